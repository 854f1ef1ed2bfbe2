// Stand-in for the Tencent IM SDK's start-up options (com.tencent.imsdk.v2.V2TIMSDKConfig), part of the IM
// replacement (see V2TIMManager); the log level is not kept (the replacement logs nothing).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    public void setLogLevel(int level) {
    }
}
