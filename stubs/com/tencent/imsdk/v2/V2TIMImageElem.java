// Stand-in for the Tencent IM SDK's image element (com.tencent.imsdk.v2.V2TIMImageElem), part of the IM
// replacement (see V2TIMManager). The sender's file is uploaded to the server stand-in when sent; the
// receiver gets one original-size image (V2TIMImage) that it downloads from there.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    /** A thumbnail; the stand-in sends only the original. */
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;

    String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    public V2TIMImageElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
    }

    /** The local file, on the sender's side only. */
    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        String uuid;
        String url;
        int width;
        int height;
        int size;

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return V2TIM_IMAGE_TYPE_ORIGIN;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getSize() {
            return size;
        }

        /** Fetches the image from the server stand-in into path; the callback comes on the main thread. */
        public void downloadImage(final String path, final V2TIMDownloadCallback callback) {
            V2TIMManager.getInstance().call("/im/file/get", V2TIMManager.json("uuid", uuid), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    try (FileOutputStream out = new FileOutputStream(new File(path))) {
                        out.write(Base64.getDecoder().decode(((JSONObject) data).getString("data")));
                    } catch (Exception e) {
                        callback.onError(6004, "file write failed: " + e.getMessage());
                        return;
                    }
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String desc) {
                    callback.onError(code, desc);
                }
            });
        }
    }
}
