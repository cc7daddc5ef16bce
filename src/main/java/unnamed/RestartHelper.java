package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities, so that the app can close them all (its caller starts the launcher again). */
public class RestartHelper {
    public static List<Activity> activities = new ArrayList<Activity>();

    public static void restart() {
        for (int i = activities.size(); --i >= 0; )
            activities.remove(i).finish();
    }
}
