package cn.galvivo.utilcode.util;

import android.os.Build;

/**
 * The ROM check the first-commit ContactsFriendsActivity calls as {@code v.j()} (a utility class under a
 * short name in no file). Written from its caller, which goes on to read the OPPO ROM version: whether
 * the device is an OPPO one (the same test as UpdateDialog.isOppoDevice).
 */
public class v {
    public static boolean j() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.BRAND.equalsIgnoreCase("oppo");
    }
}
