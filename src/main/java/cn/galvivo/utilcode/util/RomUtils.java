package cn.galvivo.utilcode.util;

import android.os.Build;

/**
 * The ROM check ContactsFriendsActivity makes: whether the device is an OPPO one (the same test
 * as UpdateDialog.isOppoDevice).
 */
public class RomUtils {
    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.BRAND.equalsIgnoreCase("oppo");
    }
}
