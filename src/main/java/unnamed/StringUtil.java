package unnamed;

import java.util.Map;

import edu.App;

public class StringUtil {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Puts the signed-in user's id under key. */
    public static void putUserId(App app, Map<String, Object> params, String key) {
        params.put(key, app.getLoginUserId());
    }
}
