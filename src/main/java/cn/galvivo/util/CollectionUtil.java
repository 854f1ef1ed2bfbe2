package cn.galvivo.util;

/**
 * Emptiness checks for strings and collections.
 */
public class CollectionUtil {

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
