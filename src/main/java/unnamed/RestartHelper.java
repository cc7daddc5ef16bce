package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import edu.App;
import edu.SplashActivity;

/** The open activities, so that the app can close them all and start again. */
public class RestartHelper {
    public static List<Activity> activities = new ArrayList<Activity>();

    public static void restart() {
        Intent intent = new Intent(App.instance, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.instance.startActivity(intent);
        for (int i = activities.size(); --i >= 0; )
            activities.remove(i).finish();
    }
}
