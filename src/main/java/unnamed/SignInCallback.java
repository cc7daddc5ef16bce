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
        Prefs.putInt("i", o.get("i").getAsInt());
        Prefs.putString("at", o.get("at").getAsString());
        Prefs.putInt("fl", o.get("fl").getAsInt());
        Prefs.putString("wp", o.get("wp").getAsString());
        App.instance.setUser(o.get("i").getAsInt(), o.get("at").getAsString());
        App.instance.setFontLevel(o.get("fl").getAsInt());
        App.instance.setWrongPracticeKey(o.get("wp").getAsString());
        MainActivity.start(activity);
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message);
        MainActivity.start(activity);
        activity.finish();
    }
}
