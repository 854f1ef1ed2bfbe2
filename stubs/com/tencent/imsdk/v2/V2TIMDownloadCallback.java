// Stand-in for the Tencent IM SDK's download callback (com.tencent.imsdk.v2.V2TIMDownloadCallback),
// part of the IM replacement (see V2TIMManager). Progress is not reported: a file comes in one piece.
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {

    void onSuccess();

    void onError(int code, String desc);

    /** The bytes fetched so far (the stand-in fetches a file at once and does not tell). */
    default void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
    }
}
