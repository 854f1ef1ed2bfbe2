// Stand-in for the BeiZi ad SDK (com.beizi.fusion, not in the registries): set up with the app's key
// and privacy controller; no ad network is behind it.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static BeiZiCustomController customController;

    public static void init(Context context, String appId, BeiZiCustomController controller) {
        customController = controller;
    }

    public static String getSdkVersion() {
        return "0";
    }

    /** The OAID SDK version the app names; nothing reads it here. */
    public static void setOaidVersion(String version) {
    }
}
