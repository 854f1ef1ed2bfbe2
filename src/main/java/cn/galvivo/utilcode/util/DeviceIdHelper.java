package cn.galvivo.utilcode.util;

import android.provider.Settings;

import java.util.UUID;

import cn.galvivo.application.MyApplication;

/**
 * Device ids for app.util2.UserSession: the system's id of this device, or a new random one.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    /** The system's ANDROID_ID; empty when it can't be read. */
    public static String readDeviceId() {
        String id = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String createDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
