package unnamed;

import android.content.Context;

/** Stand-in for the WeChat SDK's reader of WeChat's shared config: no WeChat here, so no value. */
public class ConfigReader {
    public ConfigReader(Context context) {
    }

    public Object get(String key) {
        return null;
    }
}
