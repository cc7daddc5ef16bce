/*
 * Wraps one private SharedPreferences file named prefs, opened through App.instance on every call,
 * so App.instance must be set first. Writes use apply, which saves in the background. Also turns
 * question HTML into styled text for TextViews.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.TextView;

import edu.App;

/** The app's settings (SharedPreferences "prefs") and the rich text of questions. */
public class Prefs {
    public static SharedPreferences getPreferences() {
        return App.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        // A missing int key reads as 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // A missing string key reads as the empty string, never null, so callers test with isEmpty
        // rather than for null.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getUserName() {
        return getString("n");
    }

    public static void setSubjectName(String name) {
        putString("sn", name);
    }

    public static String getAvatarUrl() {
        return getString("av");
    }

    public static String getWeixinNickname() {
        return getString("wn");
    }

    public static void setHtmlText(TextView view, String html, String prefix) {
        // A null body becomes empty text, so only the prefix, or nothing, is shown.
        if (html == null)
            html = "";
        view.setText(Html.fromHtml(prefix == null ? html : prefix + html));
    }

    public static TextView createTextView(Context context, String html) {
        TextView view = new TextView(context);
        setHtmlText(view, html, null);
        return view;
    }
}
