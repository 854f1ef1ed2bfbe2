// Stand-in for the Tencent IM SDK's voice element (com.tencent.imsdk.v2.V2TIMSoundElem), part of the IM
// replacement (see V2TIMManager): the recorded file and its length on the sender's side. The
// server stand-in keeps no voice: such a message is not sent through it (only text, faces, images and
// custom messages are), so no voice arrives and downloadSound answers an error.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    String path;
    String uuid;
    int duration;

    public V2TIMSoundElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
    }

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    /** The file's size in bytes (0 when there is no file). */
    public int getDataSize() {
        return path == null ? 0 : (int) new java.io.File(path).length();
    }

    /** No voice is kept on the server, so there is no address. */
    public void getUrl(V2TIMValueCallback<String> callback) {
        callback.onError(6004, "no voice is kept");
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        callback.onError(6004, "no voice is kept");
    }
}
