// Stand-in for the Tencent IM SDK's file element (com.tencent.imsdk.v2.V2TIMFileElem), part of the IM
// replacement (see V2TIMManager): the file and its name on the sender's side. The server
// stand-in keeps no file messages, so downloadFile answers an error.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    String path;
    String fileName;

    public V2TIMFileElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_FILE;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return null;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        callback.onError(6004, "no file is kept");
    }
}
