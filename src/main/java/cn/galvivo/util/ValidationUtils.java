package cn.galvivo.util;

import java.util.Collection;

public class ValidationUtils {

    public static boolean isArrayNotEmpty(Object[] arr) {
        return arr != null && arr.length > 0;
    }

    public static boolean isArrayEmpty(Object[] arr) {
        return !isArrayNotEmpty(arr);
    }

    public static boolean isCollectionNotEmpty(Collection<?> list) {
        return list != null && list.size() > 0;
    }

    public static boolean isCollectionEmpty(Collection<?> list) {
        return !isCollectionNotEmpty(list);
    }

    // 字符串 "null" 也视为空
    public static boolean isStringNotEmpty(String value) {
        // Null, the literal "null" and whitespace-only strings all count as empty.
        return value != null && !value.equals("null") && value.trim().length() > 0;
    }

    /** The same check as isStringNotEmpty, under the name other callers use. */
    public static boolean isNotEmpty(String value) {
        return isStringNotEmpty(value);
    }

    /** The same check as isStringEmpty, under the name other callers use. */
    public static boolean isEmpty(String value) {
        return isStringEmpty(value);
    }

    public static boolean isStringEmpty(String value) {
        return !isStringNotEmpty(value);
    }

    /** The same check as isCollectionNotEmpty, under the name other callers use. */
    public static boolean isNotEmpty(Collection<?> list) {
        return isCollectionNotEmpty(list);
    }

    /** The same check as isCollectionEmpty, under the name other callers use. */
    public static boolean isEmpty(Collection<?> list) {
        return isCollectionEmpty(list);
    }

    /** The same check as isStringNotEmpty, under the name the live playback page uses. */
    public static boolean isNotBlank(String value) {
        return isStringNotEmpty(value);
    }

    /** The same check as isStringEmpty, under the name the live playback page uses. */
    public static boolean isBlank(String value) {
        return isStringEmpty(value);
    }

}
