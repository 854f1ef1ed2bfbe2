package cn.galvivo.util;

/**
 * Empty checks; strings and collections follow ValidationUtils (null, "null" and blank count as empty).
 */
public class EmptyCheckUtil {

    public static boolean isStringNotEmpty(String value) {
        return ValidationUtils.isStringNotEmpty(value);
    }

    public static boolean isCollectionNotEmpty(java.util.Collection<?> list) {
        return ValidationUtils.isCollectionNotEmpty(list);
    }
}
