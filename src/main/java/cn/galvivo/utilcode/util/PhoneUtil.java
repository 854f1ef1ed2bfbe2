package cn.galvivo.utilcode.util;

import java.util.regex.Pattern;

/** Phone number checks. */
public class PhoneUtil {

    /** A mainland mobile number: 11 digits, starting 1 and then 3 to 9. */
    public static boolean isMobileNumber(String number) {
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }
}
