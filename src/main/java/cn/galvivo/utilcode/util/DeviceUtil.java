package cn.galvivo.utilcode.util;

import android.os.Build;

/**
 * The phone's model and brand as the system names them.
 */
public class DeviceUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
