package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.util2.JsonUtils;

import org.json.JSONObject;

/**
 * Gson-backed parsing used by the Retrofit converters: one shared Gson, built the way
 * app.util2.JsonUtils builds it (numbers as long or double).
 */
public class JsonUtil {

    private static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtil.class) {
                if (gson == null) {
                    gson = JsonUtils.createGson();
                }
            }
        }
        return gson;
    }

    /** Parses a whole code/msg/data envelope into the given BaseResponse&lt;T&gt; type. */
    public static Object parseBaseResponse(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        return getGson().fromJson(json.toString(), clazz);
    }

    /** JSON text to the given (generic) type; null for empty text. */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /** A JSON object to the given class; null for a null object. */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    /** A JSON array's text to a list of the given class. */
    public static <T> java.util.List<T> fromJsonList(String json, Class<T> clazz) {
        return fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, clazz).getType());
    }

    /** The object as JSON text (beans' toString). */
    public static String fromObjectToString(Object object) {
        return getGson().toJson(object);
    }
}
