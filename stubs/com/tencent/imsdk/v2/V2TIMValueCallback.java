// Stand-in for the Tencent IM SDK's result-with-value callback (com.tencent.imsdk.v2.V2TIMValueCallback),
// part of the IM replacement (see V2TIMManager).
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {

    void onSuccess(T t);

    void onError(int code, String desc);
}
