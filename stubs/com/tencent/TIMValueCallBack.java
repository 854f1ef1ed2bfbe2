// Stand-in for the Tencent IM SDK v1 result-with-value callback (com.tencent.TIMValueCallBack), over the
// IM replacement (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T t);
}
