package unnamed;

/** The server's answer to a new password: a toast either way (the screen has closed). */
public class PasswordUpdateCallback implements ApiCallback {
    @Override
    public void onSuccess(String data) {
        CommonUtils.showToast(null, "密码已保存");
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(null, message);
    }
}
