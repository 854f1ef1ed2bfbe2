/*
 * Beautifies frames from a TXUGCRecord capture and forwards them to TRTC as custom video. The SDK
 * calls the listener with each texture. Unless BeautyManager reports default settings, the texture
 * goes through an EffectRenderHelper that is created on first use. Any non-zero result is wrapped
 * in a TRTCVideoFrame and sent through the TRTCCloud given to bindCloudView. When the SDK destroys
 * its texture, release drops the helper, so the next processed frame builds a new one.
 */
package app.midabex;

import android.content.Context;
import android.opengl.EGL14;
import android.util.Log;

import beauty.BeautyManager;

import cn.galvivo.util.LogUtil;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.ugc.TXUGCRecord;

import effect.EffectRenderHelper;

public class TrtcBeautyHandler {
    public Context context;
    public EffectRenderHelper beautyProcessor;
    public CourseHomePresenter callback;
    public TRTCCloud trtcCloud;
    public TXCloudVideoView videoView;

    public TXUGCRecord.VideoCustomProcessListener videoProcessListener = new TXUGCRecord.VideoCustomProcessListener() {
        @Override
        public int onTextureCustomProcess(int textureId, int width, int height) {
            if (!BeautyManager.INSTANCE.isBeautyDefault()) {
                textureId = TrtcBeautyHandler.this.processTexture(textureId, width, height);
            }
            // 0 is never a valid GL texture name, so it is returned without sending anything.
            if (textureId == 0) {
                return textureId;
            }
            TrtcBeautyHandler.this.sendTextureToCloud(textureId, width, height);
            return textureId;
        }

        @Override
        public void onTextureDestroyed() {
            Log.d("KtvBeautyHandler", "onTextureDestroyed " + Thread.currentThread().getName());
            TrtcBeautyHandler.this.release();
        }

        @Override
        public void onDetectFacePoints(float[] points) {
            Log.d("KtvBeautyHandler", "TXUGCRecord.VideoCustomProcessListener,onDetectFacePoints,points=" + points);
        }
    };

    public TrtcBeautyHandler(Context context) {
        this.context = context;
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void release() {
        EffectRenderHelper effectRenderHelper = this.beautyProcessor;
        if (effectRenderHelper != null) {
            effectRenderHelper.release();
            this.beautyProcessor = null;
        }
    }

    /**
     * Must run before the first frame arrives: until then trtcCloud is null, and every send throws
     * a NullPointerException that the catch below only logs.
     */
    public void bindCloudView(TRTCCloud cloud, TXCloudVideoView view) {
        this.trtcCloud = cloud;
        this.videoView = view;
    }

    /**
     * Builds and starts the helper on the first call. If processFrame throws, the exception is
     * logged and the original texture id is returned, so the frame still goes out, just without
     * beauty.
     */
    public int processTexture(int textureId, int width, int height) {
        if (this.beautyProcessor == null) {
            Log.d("KtvBeautyHandler", "onTextureCustomProcess threadName = " + Thread.currentThread().getName());
            this.beautyProcessor = new EffectRenderHelper(this.context);
            this.beautyProcessor.initialize();
            this.beautyProcessor.start();
        }
        try {
            return this.beautyProcessor.processFrame(textureId, width, height);
        } catch (Exception e) {
            LogUtil.logException(e);
            return textureId;
        }
    }

    /**
     * Shares the lazily created helper with processTexture. Errors are logged and swallowed, so
     * the caller gets no signal that processing failed.
     */
    public void processImage(int srcTexture, int dstTexture, int width, int height) {
        if (this.beautyProcessor == null) {
            Log.d("KtvBeautyHandler", "onTextureCustomProcess threadName = " + Thread.currentThread().getName());
            this.beautyProcessor = new EffectRenderHelper(this.context);
            this.beautyProcessor.initialize();
            this.beautyProcessor.start();
        }
        try {
            this.beautyProcessor.processImage(srcTexture, dstTexture, width, height);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public final void sendTextureToCloud(int textureId, int width, int height) {
        TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
        videoFrame.texture = new TRTCCloudDef.TRTCTexture();
        videoFrame.texture.textureId = textureId;
        // eglGetCurrentContext reads the calling thread's current context, so this must run on the
        // thread whose GL context holds textureId.
        videoFrame.texture.eglContext14 = EGL14.eglGetCurrentContext();
        videoFrame.width = width;
        videoFrame.height = height;
        videoFrame.pixelFormat = 2;
        videoFrame.bufferType = 3;
        try {
            this.trtcCloud.sendCustomVideoData(videoFrame);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public void setCallback(CourseHomePresenter courseHomePresenter) {
        this.callback = courseHomePresenter;
    }
}
