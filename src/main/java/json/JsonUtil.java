package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.util2.JsonUtils;

import cn.galvivo.util.LogUtil;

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

    /** r5 chat5: the map as a JSON object (a chat button's route); null for a null map. */
    public static JSONObject toJSONObject(java.util.Map<?, ?> map) {
        return map == null ? null : new JSONObject(map);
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
    /** r8 tabs8: GlobalDialogModelView's name for fromJsonList. */
    public static <T> java.util.List<T> fromStringToList(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }

    public static <T> java.util.List<T> fromJsonList(String json, Class<T> clazz) {
        return fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, clazz).getType());
    }

    /** The object as JSON text; "" when it can't be written (app.util2.JsonUtils.toJson2). */
    public static String toJson(Object object) {
        return JsonUtils.toJson2(object);
    }

    /** A JSON array's text to a list (app.util2.JsonUtils.parseList: empty when it isn't an array). */
    public static <T> java.util.ArrayList<T> parseList(String json, Class<T> clazz) {
        return JsonUtils.parseList(json, clazz);
    }

    /** A JSON object's text to the class (app.util2.JsonUtils.parseObject: null when it isn't an object). */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return JsonUtils.parseObject(json, clazz);
    }

    /** The object as JSON text (beans' toString). */
    public static String fromObjectToString(Object object) {
        return getGson().toJson(object);
    }

    /** JSON text to the class; null for empty text or text that is not that JSON. */
    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        try {
            return fromJson(json, clazz);
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** The name the live room's parsers use for fromJsonSafe. */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return fromJsonSafe(json, clazz);
    }

    /** The name the live room's IM handler uses for fromJson(String, Class). */
    public static <T> T jsonStringToObj(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** The name the live room's system messages use for parseObject(JSONObject, Class). */
    public static <T> T fromJsonObject(JSONObject json, Class<T> clazz) {
        return parseObject(json, clazz);
    }
}
