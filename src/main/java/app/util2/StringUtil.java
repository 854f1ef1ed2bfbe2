/*
 * Null-tolerant checks: empty means null or zero length or size, while blank also counts a string
 * that trim leaves empty, such as "  "; each negative form inverts its positive one.
 */
package app.util2;

import java.util.Collection;

/**
 * 字符串操作
 *
 */
public class StringUtil {

    public static boolean isEmpty(Collection<?> coll) {
        return !isNotEmpty(coll);
    }

    public static boolean isBlank(String trim) {
        return !isNotBlank(trim);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return coll != null && coll.size() > 0;
    }

    public static boolean isNotBlank(String trim) {
        return trim != null && trim.trim().length() > 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
