package unnamed;

import com.google.gson.JsonObject;

import edu.App;
import edu.MainActivity;
import edu.SplashActivity;

/** Reply {"i": user id, "at": token, "fl": feature bits, "wp": WeChat AppID}: kept in prefs and App; then the home screen opens, with what is saved when the server can't be reached. */
public class SignInCallback implements ApiCallback {
    public SplashActivity activity;

    public SignInCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        JsonObject o = JsonUtils.fromJson(data, JsonObject.class);
        // All four values are read before anything is saved. A missing key throws here and leaves
        // prefs and App unchanged.
        int userId = o.get("i").getAsInt(), features = o.get("fl").getAsInt();
        String token = o.get("at").getAsString(), appId = o.get("wp").getAsString();
        // Prefs keep the values for later starts, and App holds them for this run.
        Prefs.putInt("i", userId);
        Prefs.putString("at", token);
        Prefs.putInt("fl", features);
        Prefs.putString("wp", appId);
        App.instance.setUser(userId, token);
        App.instance.setFeatures(features);
        App.instance.setWeixinAppId(appId);
        MainActivity.start(activity);
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        // Failure still opens the home screen, which then runs on what earlier sign-ins saved.
        CommonUtils.showToast(activity, message);
        MainActivity.start(activity);
        activity.finish();
    }
}
