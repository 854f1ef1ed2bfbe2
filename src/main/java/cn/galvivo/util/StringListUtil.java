package cn.galvivo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of words kept as one string (the search screen keeps its hot words in preferences so):
 * the words joined with commas, and split back.
 */
public class StringListUtil {

    /** The words joined with commas; "" for none. */
    public static String join(List<String> list) {
        StringBuilder out = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (out.length() > 0) {
                    out.append(',');
                }
                out.append(s);
            }
        }
        return out.toString();
    }

    /** The words of a joined string; an empty list for null or "". */
    public static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
