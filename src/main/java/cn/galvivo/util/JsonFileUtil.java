package cn.galvivo.util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON config file read whole.
 */
public class JsonFileUtil {

    /** The file's JSON object; null when the file can't be read or holds no JSON object. */
    public static JSONObject readJsonFile(String path) {
        String text = FileUtil.INS.readFile2String(new File(path));
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The file's JSON array; null when the file can't be read or holds no JSON array. */
    public static JSONArray readJsonArray(String path) {
        String text = FileUtil.INS.readFile2String(new File(path));
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
