package cn.galvivo.util;

import java.util.Collection;

/**
 * Null-safe checks on collections. No file holds this class (46 importers); written with the
 * members the built callers use.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
