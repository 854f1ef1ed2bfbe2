// Stand-in for the Tencent IM SDK's result callback (com.tencent.imsdk.v2.V2TIMCallback), part of the IM replacement (see V2TIMManager).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {

    void onSuccess();

    void onError(int code, String desc);
}
