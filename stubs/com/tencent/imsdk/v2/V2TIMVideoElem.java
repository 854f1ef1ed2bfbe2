// Stand-in for the Tencent IM SDK's video element (com.tencent.imsdk.v2.V2TIMVideoElem), part of the IM
// replacement (see V2TIMManager): the video file, its length and snapshot on the sender's side.
// The server stand-in keeps no video messages (the chat's videos wait with their select screens), so the
// downloads answer an error.
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    String videoType;
    int duration;
    String snapshotPath;

    public V2TIMVideoElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getVideoUUID() {
        return null;
    }

    public int getVideoSize() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotUUID() {
        return null;
    }

    public int getSnapshotWidth() {
        return 0;
    }

    public int getSnapshotHeight() {
        return 0;
    }

    /** The snapshot file's size in bytes (0 when there is none). */
    public int getSnapshotSize() {
        return snapshotPath == null ? 0 : (int) new java.io.File(snapshotPath).length();
    }

    /** No video is kept on the server, so there is no snapshot address. */
    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        callback.onError(6004, "no video is kept");
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        callback.onError(6004, "no video is kept");
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        callback.onError(6004, "no video is kept");
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        callback.onError(6004, "no video is kept");
    }
}
