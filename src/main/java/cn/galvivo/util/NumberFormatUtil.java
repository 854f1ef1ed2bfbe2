package cn.galvivo.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

    /** The parts of a text shown in the accent colour: its numbers. */
    public static final Pattern HIGHLIGHT_PATTERN = Pattern.compile("\\d+");

    /** The text with [start, end) in the colour. */
    public static SpannableString colorText(String text, int start, int end, int color) {
        return colorSpan(new SpannableString(text), start, end, color);
    }

    /** Colours [start, end) of the spannable and gives it back. */
    public static SpannableString colorSpan(SpannableString text, int start, int end, int color) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The name the newer chat's image tips use for parseInt. */
    public static int toInt(String text) {
        return parseInt(text);
    }

    /** The whole number in text; 0 when text is empty or not a number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A count as the feeds show it: as is below 10000, else in 万 with one decimal (12345 -> 1.2万). */
    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
    }

    /** The live room's counts: as CountFormatter shows them (no count shows as 0). */
    public static String formatCount(Integer count) {
        return CountFormatter.format(count);
    }
}
