package unnamed;

/** What an API call hands its reply to, on the main thread: the reply's data as JSON text, or the failure's message. */
public interface ApiCallback {
    void onSuccess(String data);

    void onFailure(String message);
}
