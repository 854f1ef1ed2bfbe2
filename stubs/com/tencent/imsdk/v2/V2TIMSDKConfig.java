// Stand-in for the Tencent IM SDK's start-up options (com.tencent.imsdk.v2.V2TIMSDKConfig), which
// can't be had here; the stand-in SDK starts nothing, so the options are not kept.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    public void setLogLevel(int level) {
    }
}
