// Stand-in for the Tencent IM SDK v1 image element (com.tencent.TIMImageElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): the sender's file, or the received image
// (V2TIMImageElem.V2TIMImage), which getImage downloads.
package com.tencent;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMImageElem;

public class TIMImageElem extends TIMElem {
    private String path;
    V2TIMImageElem.V2TIMImage image;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The received image's id on the server, null for an image not sent yet. */
    public String getUuid() {
        return image == null ? null : image.getUUID();
    }

    /** Downloads the received image into path. */
    public void getImage(String path, final TIMCallBack callback) {
        if (image == null) {
            callback.onError(6004, "no image to download");
            return;
        }
        image.downloadImage(path, new V2TIMDownloadCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
