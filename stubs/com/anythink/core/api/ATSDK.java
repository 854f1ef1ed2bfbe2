// Stand-in for the AnyThink (TopOn) ad SDK's ATSDK, which can't be had here: the SDK's set-up. It
// keeps what it is given (the app id and key, the device info the app shares, the fields it may not
// upload) and reports itself started; no ad network is behind it, so every ad load answers no fill.
package com.anythink.core.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class ATSDK {
    private static String appId;
    private static String appKey;
    private static ATUserDeviceInfo userDeviceInfo;
    private static final Set<String> deniedUploadInfo = new LinkedHashSet<>();

    /** The SDK's integration check prints its findings to the log; there is nothing to check here. */
    public static void integrationChecking(Context context) {
    }

    public static void deniedUploadDeviceInfo(String... keys) {
        for (String key : keys) {
            deniedUploadInfo.add(key);
        }
    }

    public static void setATUserDeviceInfo(ATUserDeviceInfo info) {
        userDeviceInfo = info;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static String getAppId() {
        return appId;
    }

    public static Set<String> getDeniedUploadInfo() {
        return deniedUploadInfo;
    }

    public static ATUserDeviceInfo getUserDeviceInfo() {
        return userDeviceInfo;
    }
}
