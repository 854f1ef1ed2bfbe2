package cn.galvivo.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Number and list formatting. The list members store string lists as JSON arrays.
 */
public class NumberFormatUtil {

    public static String toJsonString(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        return array.toString();
    }

    public static String listToString(List<String> values) {
        return values == null ? new JSONArray().toString() : new JSONArray(values).toString();
    }

    /** A JSON array of strings as a list; anything that isn't one gives an empty list. */
    public static ArrayList<String> parseStringList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return list;
    }
}
