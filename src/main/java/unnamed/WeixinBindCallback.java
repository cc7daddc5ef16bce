package unnamed;

import com.google.gson.JsonObject;

import edu.ProfileActivity;

/** Reply {"p": bound WeChat id, "a": key}: saves pref pt, then fetches the WeChat user info. */
public class WeixinBindCallback implements ApiCallback {
    public ProfileActivity activity;

    public WeixinBindCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        JsonObject o = JsonUtils.fromJson(data, JsonObject.class);
        Prefs.putString("pt", o.get("p").getAsString());
        activity.fetchWeixinInfo(o.get("a").getAsString());
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.safeDismiss(activity.loadingDialog);
        CommonUtils.showToast(activity, message);
    }
}
