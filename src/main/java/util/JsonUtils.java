package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of strings kept as JSON text in KvStore (e.g. the permissions denied forever).
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** The list a JSON array holds; null, empty or malformed text gives an empty list. */
    public static List<String> jsonStringToList(String json) {
        if (json == null || json.isEmpty()) return new ArrayList<>();
        try {
            List<String> list = GSON.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
            return list != null ? list : new ArrayList<String>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    public static String listToJsonString(List<String> list) {
        return GSON.toJson(list != null ? list : new ArrayList<String>());
    }
}
