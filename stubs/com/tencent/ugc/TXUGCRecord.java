// Stands in for the Tencent short-video SDK's recorder (com.tencent.ugc.TXUGCRecord): its
// frame-processing listener type, which the app implements, and the camera-preview calls. This host
// has no camera: the preview shows nothing, the torch and settings are only kept, and a snapshot
// answers the listener with no picture (null).
package com.tencent.ugc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXUGCRecord {

    private static TXUGCRecord instance;

    public boolean mute;
    public int homeOrientation;
    public int renderRotation;
    public boolean torchOn;
    public boolean previewing;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setHomeOrientation(int homeOrientation) {
        this.homeOrientation = homeOrientation;
    }

    public void setRenderRotation(int renderRotation) {
        this.renderRotation = renderRotation;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView videoView) {
        previewing = true;
        return 0;
    }

    public void stopCameraPreview() {
        previewing = false;
        torchOn = false;
    }

    public boolean toggleTorch(boolean enable) {
        torchOn = enable;
        return true;
    }

    public VideoCustomProcessListener videoProcessListener;
    public TXRecordCommon.ITXVideoRecordListener videoRecordListener;

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        videoProcessListener = listener;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        videoRecordListener = listener;
    }

    /** Ends the recorder: the next getInstance makes a new one. */
    public void release() {
        previewing = false;
        synchronized (TXUGCRecord.class) {
            if (instance == this) instance = null;
        }
    }

    public void snapshot(TXRecordCommon.ITXSnapshotListener listener) {
        if (listener != null) {
            listener.onSnapshot(null);
        }
    }

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestroyed();

        void onDetectFacePoints(float[] points);
    }
}
