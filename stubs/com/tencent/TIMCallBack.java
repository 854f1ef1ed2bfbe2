// Stand-in for the Tencent IM SDK v1 result callback (com.tencent.TIMCallBack), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
