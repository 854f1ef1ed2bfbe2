/*
 * Applies beauty effects to frames from a Tencent UGC recorder and pushes the result to TRTC as
 * custom video. The recorder calls videoProcessListener: onTextureCustomProcess runs the effect
 * helper unless BeautyManager reports default beauty and then sends the texture to trtcCloud,
 * while onTextureDestroyed releases the helper. The helper is created lazily, the first time the
 * calling thread needs it. bindCloud must come before frames arrive, or each send throws and is
 * only logged.
 */
package app.ktv;

import android.content.Context;
import android.opengl.EGL14;
import android.util.Log;

import effect.EffectRenderHelper;
import beauty.BeautyManager;
import cn.galvivo.util.LogUtil;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.ugc.TXUGCRecord;

public class KtvBeautyHandler {
    public Context context;
    public EffectRenderHelper effectHelper;
    public TRTCCloud trtcCloud;
    public TXCloudVideoView videoView;
    public KtvHomePresenter lifecycle;

    public KtvBeautyHandler(Context context) {
        this.context = context;
    }

    public void setLifecycle(KtvHomePresenter lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setVideoView(TXCloudVideoView videoView) {
        this.videoView = videoView;
    }

    public void bindCloud(TRTCCloud trtcCloud, TXCloudVideoView videoView) {
        this.trtcCloud = trtcCloud;
        this.videoView = videoView;
    }

    /**
     * Only stops the presenter's local preview; the effect helper is released when the recorder
     * reports its texture destroyed.
     */
    public void destroy() {
        Log.d("KtvBeautyHandler", "onDestroy");
        if (this.lifecycle != null) {
            this.lifecycle.stopLocalPreview();
        }
    }

    public TXUGCRecord.VideoCustomProcessListener videoProcessListener = new TXUGCRecord.VideoCustomProcessListener() {
        @Override
        public void onDetectFacePoints(float[] floats) {
            Log.d("KtvBeautyHandler", "TXUGCRecord.VideoCustomProcessListener,onDetectFacePoints,points=" + floats);
        }

        @Override
        public void onTextureDestroyed() {
            Log.d("KtvBeautyHandler", "onTextureDestroyed " + Thread.currentThread().getName());
            releaseEffectHelper();
        }

        @Override
        public int onTextureCustomProcess(int textureId, int width, int height) {
            int processTextureId = textureId;
            // With default beauty the original texture id is passed through unchanged.
            if (!BeautyManager.INSTANCE.isBeautyDefault()) {
                processTextureId = processTexture(textureId, width, height);
            }
            // An id of 0 is not sent to TRTC but is still returned to the recorder.
            if (processTextureId != 0) {
                sendTextureToTrtc(processTextureId, width, height);
            }
            return processTextureId;
        }
    };

    /**
     * The helper is built on first call on the current thread; if processing throws, the input id
     * is returned so the frame still goes out.
     */
    public int processTexture(int textureId, int width, int height) {
        int processTextureId = textureId;
        if (effectHelper == null) {
            Log.d("KtvBeautyHandler", "onTextureCustomProcess threadName = " + Thread.currentThread().getName());
            effectHelper = new EffectRenderHelper(context);
            effectHelper.init();
            effectHelper.start();
        }
        try {
            processTextureId = effectHelper.processTexture(textureId, width, height);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return processTextureId;
    }

    public void renderFrame(int textureId, int width, int height, int timestamp) {
        if (effectHelper == null) {
            Log.d("KtvBeautyHandler", "onTextureCustomProcess threadName = " + Thread.currentThread().getName());
            effectHelper = new EffectRenderHelper(context);
            effectHelper.init();
            effectHelper.start();
        }
        try {
            effectHelper.renderFrame(textureId, width, height, timestamp);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    public final void sendTextureToTrtc(int processTextureId, int width, int height) {
        TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
        TRTCCloudDef.TRTCTexture trtcTexture = new TRTCCloudDef.TRTCTexture();
        videoFrame.texture = trtcTexture;
        videoFrame.texture.textureId = processTextureId;
        // The current thread's EGL context is captured so TRTC can read the texture, so this must
        // run on the thread whose context owns it.
        videoFrame.texture.eglContext14 = EGL14.eglGetCurrentContext();
        videoFrame.width = width;
        videoFrame.height = height;
        videoFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D;
        videoFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE;
        try {
            trtcCloud.sendCustomVideoData(videoFrame);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Nulling the field makes the next processTexture or renderFrame call build a fresh helper.
     */
    public void releaseEffectHelper() {
        if (effectHelper != null) {
            effectHelper.release();
            effectHelper = null;
        }
    }
}
