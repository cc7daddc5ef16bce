/*
 * Sends each API call and delivers its outcome on the main thread. post form-encodes the params
 * and uploadImage sends raw JPEG bytes; both go through send, which prefixes the api_url string,
 * runs httpClient on a new thread, parses the JSON reply and calls either onSuccess or onFailure.
 * setHttpClient must run first; otherwise the execute call throws and every call reports the
 * network-failure message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.beikaobaodian.chujijingji_16.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import edu.App;

/**
 * Calls the quiz-bank API: posts the params as a form to the base URL (string api_url) plus the endpoint on a
 * background thread and hands the reply to the callback on the main thread. Reply: {"c":0,"d":data} or {"c":1,"m":message}.
 */
public class ApiClient {
    public static HttpClient httpClient;
    public static ApiClient instance = new ApiClient();
    /**
     * Bound to the main looper so callbacks can touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static void setHttpClient(HttpClient client) {
        httpClient = client;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public void post(String endpoint, Map<String, Object> params, ApiCallback callback) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                // Keys are appended as given and only values are URL-encoded as UTF-8, in the
                // map's iteration order; e.g. u=5 and w="a b" give u=5&w=a+b.
                form.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        send(endpoint, "application/x-www-form-urlencoded", form.toString().getBytes(), callback);
    }

    public void uploadImage(byte[] jpeg, String uploadType, String tag, ApiCallback callback) {
        send("upload?t=" + uploadType + "&g=" + tag, "image/jpeg", jpeg, callback);
    }

    public void send(String endpoint, String contentType, byte[] body, ApiCallback callback) {
        String url = App.instance.getString(R.string.api_url) + endpoint;
        new Thread(() -> {
            String data = null;
            String error;
            try {
                // Any exception here, whether from the transport, the JSON parsing or a missing c
                // field, becomes the same network-failure message.
                JsonObject reply = JsonParser.parseString(new String(httpClient.execute(url, contentType, body), "UTF-8")).getAsJsonObject();
                if (reply.get("c").getAsInt() == 0) {
                    // String.valueOf gives the element's JSON text, so an object arrives
                    // serialized, a string keeps its quotes, and a missing d becomes the text
                    // null.
                    data = String.valueOf(reply.get("d"));
                    error = null;
                } else error = reply.get("m").getAsString();
            } catch (Exception e) {
                error = "网络连接失败";
            }
            // Copied into effectively final locals, because the lambda below cannot capture data
            // and error, which are reassigned above.
            String ok = data, failure = error;
            handler.post(() -> {
                if (failure == null)
                    callback.onSuccess(ok);
                else callback.onFailure(failure);
            });
        }).start();
    }
}
