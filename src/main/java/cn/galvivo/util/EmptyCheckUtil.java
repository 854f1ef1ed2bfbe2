package cn.galvivo.util;

/**
 * Empty checks; strings follow ValidationUtils (null, "null" and blank count as empty).
 */
public class EmptyCheckUtil {

    public static boolean isStringNotEmpty(String value) {
        return ValidationUtils.isStringNotEmpty(value);
    }
}
