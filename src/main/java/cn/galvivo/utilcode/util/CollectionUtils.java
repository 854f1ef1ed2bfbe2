package cn.galvivo.utilcode.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import cn.galvivo.util.CollectionUtil;

/**
 * Null-safe collection checks: CollectionUtil's emptiness checks (for collections and text) and
 * isEqualCollection.
 */
public class CollectionUtils extends CollectionUtil {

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
