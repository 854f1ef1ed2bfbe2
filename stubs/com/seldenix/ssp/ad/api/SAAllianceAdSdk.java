// Stand-in for the Seldenix (YT) SSP ad SDK's entry (com.seldenix.ssp.ad.api; the SDK itself is not
// in the sources nor in the registries): set up with the app id; its manager makes ad requests
// that no ad network answers.
package com.seldenix.ssp.ad.api;

import android.content.Context;

public class SAAllianceAdSdk {
    private static final SAAllianceAdManager MANAGER = new SAAllianceAdManager();
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static SAAllianceAdManager getSAAllianceAdManager() {
        return MANAGER;
    }

    public static String getSdkVersion() {
        return "0";
    }
}
