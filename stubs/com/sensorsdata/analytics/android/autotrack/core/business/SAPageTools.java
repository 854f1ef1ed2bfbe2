// Stand-in for Sensors Analytics' SAPageTools (com.sensorsdata SDK, not served): remembers the
// current screen so the next one can name it as its referrer.
package com.sensorsdata.analytics.android.autotrack.core.business;

public class SAPageTools {
    private static String currentScreenUrl;
    private static String referrer;

    public static void setCurrentScreenUrl(String url) {
        referrer = currentScreenUrl;
        currentScreenUrl = url;
    }

    public static String getReferrer() {
        return referrer;
    }

    public static String getReferrerTitle() {
        return null;
    }
}
