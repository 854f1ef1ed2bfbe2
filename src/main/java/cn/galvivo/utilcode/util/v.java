package cn.galvivo.utilcode.util;

import android.os.Build;

/**
 * The ROM check ContactsFriendsActivity calls as {@code v.j()} (a utility class under a short name):
 * whether the device is an OPPO one (the same test as UpdateDialog.isOppoDevice).
 */
public class v {
    public static boolean j() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.BRAND.equalsIgnoreCase("oppo");
    }
}
