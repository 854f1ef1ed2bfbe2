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

    /** The object as JSON text (beans' toString). */
    public static String fromObjectToString(Object object) {
        return getGson().toJson(object);
    }
}
