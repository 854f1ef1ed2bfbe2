// Stands in for the Tencent live SDK's base (com.tencent.rtmp.TXLiveBase): names the stand-in as the
// SDK version; takes the app's licence (no licence check runs here).
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
    }

    public static String getSDKVersionStr() {
        return "stand-in";
    }
}
