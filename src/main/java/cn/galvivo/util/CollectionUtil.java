package cn.galvivo.util;

import java.util.Collection;

/**
 * Emptiness checks for strings and collections.
 */
public class CollectionUtil {

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    /** True when the array holds anything (OutShareAdapterActivity's parsed link). */
    public static boolean isNotEmptyArray(Object[] a) {
        return !isEmpty(a);
    }
}
