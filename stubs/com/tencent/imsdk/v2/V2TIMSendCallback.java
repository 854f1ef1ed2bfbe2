// Stand-in for the Tencent IM SDK's send callback (com.tencent.imsdk.v2.V2TIMSendCallback), part of
// the IM replacement (see V2TIMManager): the value callback with upload progress.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {

    void onProgress(int progress);
}
