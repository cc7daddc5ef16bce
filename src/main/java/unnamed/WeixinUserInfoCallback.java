/*
 * Handles the WeChat user-info reply; the loading dialog is closed on both the success and the
 * failure path.
 */
package unnamed;

import com.google.gson.JsonObject;

import edu.ProfileActivity;

/** Reply {"n": WeChat nickname}: saves pref wn and shows it. */
public class WeixinUserInfoCallback implements ApiCallback {
    public ProfileActivity activity;

    /**
     * The key argument is accepted but not stored.
     */
    public WeixinUserInfoCallback(ProfileActivity activity, String key) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        // If the reply lacks "n", Gson's get returns null and getAsString throws.
        String nickname = JsonUtils.fromJson(data, JsonObject.class).get("n").getAsString();
        Prefs.putString("wn", nickname);
        LoadingDialog.safeDismiss(activity.loadingDialog);
        activity.weixinView.setText(nickname);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        CommonUtils.showToast(activity, message);
    }
}
