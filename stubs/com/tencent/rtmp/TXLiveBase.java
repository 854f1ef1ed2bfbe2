// Stands in for the Tencent live SDK's base (com.tencent.rtmp.TXLiveBase): names the stand-in as the
// SDK version.
package com.tencent.rtmp;

public class TXLiveBase {

    public static String getSDKVersionStr() {
        return "stand-in";
    }
}
