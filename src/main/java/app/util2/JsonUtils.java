/*
 * Converts between JSON text and objects with Gson and org.json. Each conversion that uses
 * createGson builds a fresh Gson, so numbers are read the same way everywhere. Each failure is
 * caught and handed to LogUtils2.logException, which prints only in debug builds. Callers get a
 * fallback instead of an exception: "" from toJson2, an empty or partly filled list from
 * parseList, and null from the object parsers and mapToJsonObject.
 */
package app.util2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 * 
 * 提供JSON解析、序列化等功能
 */
public class JsonUtils {

    /**
     * 创建Gson实例
     *
     * @return Gson实例
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // 数字默认解析为 long 或 double（优先使用 long）
        builder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        // LONG_OR_DOUBLE reads a number into an Object, Map value or Number field as Long when it
        // has no fraction or exponent and as Double otherwise, so 3 reads as 3L and 3.5 as 3.5,
        // where Gson's default would give 3.0.
        builder.setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        return builder.create();
    }

    /**
     * 将对象转换为JSON字符串，失败时返回空字符串
     *
     * @param object 要转换的对象
     * @return JSON字符串
     */
    public static String toJson2(Object object) {
        String jsonString = "";
        try {
            // Gson writes a null object as the text "null", so only an exception leaves the ""
            // result.
            jsonString = createGson().toJson(object);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return jsonString;
    }


    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            Gson gson = createGson();
            // A top-level value that is not an array makes getAsJsonArray throw, which ends in an
            // empty list; the list itself is never null.
            Iterator<JsonElement> iterator = new JsonParser().parse(json).getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                JsonElement element = iterator.next();
                // Elements are converted one at a time, so if one fails, the list returned holds
                // only the elements before it.
                list.add(gson.fromJson(element, clazz));
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return list;
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        T t = null;
        try {
            // A top-level array or primitive is not a JSON object, so getAsJsonObject throws and
            // null is returned.
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            Gson gson = createGson();
            t = gson.fromJson(jsonObject, clazz);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return t;
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    public static <T> T fromJsonObject(JSONObject object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        // Round-trips through the object's text, so the bean is filled by the same Gson rules as
        // parseObject.
        return fromJsonString(object.toString(), clazz);
    }

    /**
     * 将Map转换为JSONObject
     */
    public static JSONObject mapToJsonObject(Map map) {
            try {
                // Goes through Gson's text and back into org.json. A null map serialises as
                // "null", which JSONObject rejects with a JSONException, so null is returned.
                return new JSONObject(createGson().toJson(map));
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        return null;
    }

    /** The beans' toString (UserNewTask); the same text as json.JsonUtil.fromObjectToString. */
    public static String fromObjectToString(Object object) {
        return json.JsonUtil.fromObjectToString(object);
    }
}
