/*
 * Shares one Gson instance across the app; both fromJson overloads delegate to it, and the Type
 * overload serves generic targets such as lists.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
