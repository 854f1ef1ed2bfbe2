// Stand-in for the Tencent IM SDK v1 sound element (com.tencent.TIMSoundElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): a voice message's recording (its bytes or the
// sender's file) and length in seconds. The server stand-in keeps no sound, so none is sent or received.
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TIMSoundElem extends TIMElem {
    private byte[] data;
    private String path;
    private long duration;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The recording's bytes: those set, else the file's. */
    public void getSound(TIMValueCallBack<byte[]> callback) {
        if (data != null) {
            callback.onSuccess(data);
            return;
        }
        try {
            callback.onSuccess(Files.readAllBytes(new File(path == null ? "" : path).toPath()));
        } catch (IOException e) {
            callback.onError(6004, "no sound to read");
        }
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
