// Stands in for the Tencent short-video SDK's recorder (com.tencent.ugc.TXUGCRecord): its
// frame-processing listener type, which the app implements, and the camera-preview calls. This host
// has no camera: the preview shows nothing, the torch and settings are only kept, and a snapshot
// answers the listener with no picture (null). (short-video recorder) A custom preview hands its
// first frame's texture to the process listener. Recording runs on a clock on
// the main thread: startRecord begins a part and reports the total recorded time every 100 ms,
// pauseRecord ends the part (event EVT_ID_PAUSE), resumeRecord begins the next; stopRecord, or the
// maximum duration of the custom config, ends it and writes the files the app named: the video
// (an MP4 holding the recorded time and a 720 x 1280 picture size; the parts' frames are not captured, so no picture data) and a blank cover JPEG, then
// reports onRecordComplete with retCode 0. The parts manager keeps each part's length.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    public int renderMode;
    public boolean frontCamera;
    public TXRecordCommon.TXUGCCustomConfig customConfig;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private final Handler clock = new Handler(Looper.getMainLooper());
    private String videoPath;
    private String coverPath;
    private long partStart = -1;

    public void setVideoRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /** The preview's first frame's texture goes through the app's process listener, on the main thread. */
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView videoView) {
        customConfig = config;
        frontCamera = config != null && config.isFront;
        previewing = true;
        clock.post(new Runnable() {
            @Override
            public void run() {
                if (previewing && videoProcessListener != null) videoProcessListener.onTextureCustomProcess(0, 0, 0);
            }
        });
        return 0;
    }

    public boolean switchCamera(boolean front) {
        frontCamera = front;
        return true;
    }

    public void setFocusPosition(float x, float y) {
    }

    public void stopBGM() {
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    /** 0 once a part begins; -1 while a part is being recorded, -2 for no video path. */
    public int startRecord(String videoPath, String coverPath) {
        if (partStart >= 0) return -1;
        if (videoPath == null || videoPath.isEmpty()) return -2;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        beginPart();
        return 0;
    }

    public int pauseRecord() {
        if (partStart < 0) return -1;
        endPart();
        if (videoRecordListener != null) videoRecordListener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, null);
        return 0;
    }

    public int resumeRecord() {
        if (partStart >= 0 || videoPath == null) return -1;
        beginPart();
        return 0;
    }

    public int stopRecord() {
        if (partStart >= 0) endPart();
        if (videoPath == null) return -1;
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        try {
            write(videoPath, coverPath, partsManager.getDuration());
            result.retCode = 0;
            result.descMsg = "record success";
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        }
        videoPath = null;
        if (videoRecordListener != null) videoRecordListener.onRecordComplete(result);
        return 0;
    }

    private void beginPart() {
        partStart = android.os.SystemClock.uptimeMillis();
        clock.postDelayed(tick, 100);
    }

    private void endPart() {
        clock.removeCallbacks(tick);
        partsManager.add(videoPath, android.os.SystemClock.uptimeMillis() - partStart);
        partStart = -1;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (partStart < 0) return;
            long total = partsManager.getDuration() + android.os.SystemClock.uptimeMillis() - partStart;
            int max = customConfig == null ? 0 : customConfig.maxDuration;
            if (max > 0 && total >= max) {
                if (videoRecordListener != null) videoRecordListener.onRecordProgress(max);
                stopRecord();
                return;
            }
            if (videoRecordListener != null) videoRecordListener.onRecordProgress(total);
            clock.postDelayed(this, 100);
        }
    };

    private static void write(String videoPath, String coverPath, long durationMs) throws IOException {
        Mp4Box.write(new File(videoPath), 720, 1280, durationMs);  // a valid MP4 header (720 x 1280, the recorded time), no samples
        if (coverPath != null) {
            Bitmap cover = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(coverPath)) {
                cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestroyed();

        void onDetectFacePoints(float[] points);
    }
}
