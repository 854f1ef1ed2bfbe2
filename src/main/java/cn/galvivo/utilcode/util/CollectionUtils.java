package cn.galvivo.utilcode.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    /** Text checks under the same name (the old cn.galvivo.util.CollectionUtils had them). */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** True when both hold the same elements the same number of times, in any order. */
    public static boolean isEqualCollection(Collection<?> a, Collection<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        Map<Object, Integer> counts = new HashMap<>();
        for (Object o : a) {
            Integer c = counts.get(o);
            counts.put(o, c == null ? 1 : c + 1);
        }
        for (Object o : b) {
            Integer c = counts.get(o);
            if (c == null || c == 0) {
                return false;
            }
            counts.put(o, c - 1);
        }
        return true;
    }
}
