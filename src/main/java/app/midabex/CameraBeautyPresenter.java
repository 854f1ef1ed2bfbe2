/*
 * Shows a beautified camera preview inside a given layout. startPreview puts a new GLSurfaceView
 * into the container and opens the camera on the GL thread; once the camera opens, one render is
 * requested per camera frame. Each draw passes the camera's OES texture through an
 * EffectRenderHelper, which is created when the surface is created. The setters for beauty levels
 * and filters queue their work onto the GL thread, where the helper is used, and send zero values
 * while useBeauty is false. onDestroy and destroyAsync release the camera and the helper under
 * this object's lock, which is the same lock every draw holds, so neither is freed in the middle
 * of a frame.
 */
package app.midabex;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import cn.galvivo.modules.bytedance.beauty.effectsdk.BytedEffectConstants;
import cn.galvivo.util.LogUtil;

import app.device.OrientationHelper;

import effect.EffectRenderHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import live.ktv.listener.CompleteEmitter;

import app.base.mvp.LifecycleBase;

import texture.CameraHelper;
import texture.CameraOpenCallback;

public class CameraBeautyPresenter extends LifecycleBase {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * When true, the frame listener stops requesting renders and onDrawFrame draws nothing. It is
     * volatile because it is read both from the frame listener and on the GL thread.
     */
    public volatile boolean released = false;
    public Context context;
    public RelativeLayout container;
    public GLSurfaceView glSurfaceView;
    public EffectRenderHelper beautyProcessor;
    public boolean useBeauty;
    /**
     * Camera index passed to openCamera. startPreview overwrites it with 1 for a front camera and
     * 0 otherwise.
     */
    public int cameraId = 1;
    /**
     * Result of processOes for the current frame; a value of -1 means there is no processed
     * texture, and the second pass is skipped.
     */
    public int extraTextureId = -1;
    public CameraHelper cameraManager;
    public boolean frontCamera;
    public boolean mirror;

    public interface EffectCallback {
    }

    /**
     * Only context is checked. A null container is accepted, but it makes startPreview do nothing.
     */
    public CameraBeautyPresenter(Context context, RelativeLayout container, boolean frontCamera, boolean mirror) {
        LogUtil.log(this.tag, "CameraPreviewWithBeautyPresenter");
        if (context != null) {
            this.context = context;
            this.container = container;
            this.frontCamera = frontCamera;
            this.mirror = mirror;
            return;
        }
        throw new RuntimeException("context can not be null");
    }

    /**
     * The level is applied later on the GL thread, and only if the surface view exists, so a level
     * set before startPreview is lost. useBeauty is read when the queued event runs, not when this
     * is called: if it is false at that moment, 0 is sent instead of whitenLevel.
     */
    public void setWhitenLevel(float whitenLevel) {
        if (this.glSurfaceView != null) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.beautyProcessor != null) {
                        CameraBeautyPresenter.this.beautyProcessor.setWhiten(CameraBeautyPresenter.this.useBeauty ? whitenLevel : 0.0f);
                    }
                }
            });
        }
    }

    /**
     * Queued the same way as setWhitenLevel; setBlusherLevel and setSharpenLevel below follow this
     * pattern too.
     */
    public void setSmoothLevel(float smoothLevel) {
        if (this.glSurfaceView != null) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.beautyProcessor != null) {
                        CameraBeautyPresenter.this.beautyProcessor.setSmooth(CameraBeautyPresenter.this.useBeauty ? smoothLevel : 0.0f);
                    }
                }
            });
        }
    }

    /**
     * The path is set first and then cleared with null when useBeauty is false, so with beauty off
     * no filter stays active, whatever path was given.
     */
    public void setFilterPath(String filePath) {
        LogUtil.log(this.tag, "updateFilter,filePath=" + filePath);
        if (this.glSurfaceView != null) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.beautyProcessor != null) {
                        CameraBeautyPresenter.this.beautyProcessor.setFilter(filePath);
                        if (!CameraBeautyPresenter.this.useBeauty) {
                            CameraBeautyPresenter.this.beautyProcessor.setFilter((String) null);
                        }
                    }
                }
            });
        }
    }

    public void setBlusherLevel(float blusherLevel) {
        if (this.glSurfaceView != null) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.beautyProcessor != null) {
                        CameraBeautyPresenter.this.beautyProcessor.setBlusher(CameraBeautyPresenter.this.useBeauty ? blusherLevel : 0.0f);
                    }
                }
            });
        }
    }

    public void setSharpenLevel(float sharpenLevel) {
        if (this.glSurfaceView != null) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.beautyProcessor != null) {
                        CameraBeautyPresenter.this.beautyProcessor.setSharpen(CameraBeautyPresenter.this.useBeauty ? sharpenLevel : 0.0f);
                    }
                }
            });
        }
    }

    /**
     * Releases resources the same way as destroyAsync, but leaves the container's views in place
     * and notifies no one.
     */
    @Override
    public void onDestroy() {
        LogUtil.log(this.tag, "onDestroy");
        OrientationHelper.stopListening();
        // Holding the lock means a draw already running on the GL thread finishes before the
        // camera and helper are freed. Later draws find both fields null and skip processing.
        synchronized (this) {
            if (this.cameraManager != null) {
                this.cameraManager.close();
                this.cameraManager.release();
                this.cameraManager = null;
            }
            if (this.beautyProcessor != null) {
                this.beautyProcessor.release();
                this.beautyProcessor = null;
            }
        }
    }

    /**
     * Runs on the GL thread after the camera opens. Because the render mode is when-dirty, these
     * requestRender calls are what drive drawing, one per frame the camera delivers.
     */
    public final void attachFrameListener() {
        LogUtil.log(this.tag, "CameraSurfaceView onCameraOpen");
        if (this.cameraManager != null) {
            this.cameraManager.setFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (!CameraBeautyPresenter.this.released && CameraBeautyPresenter.this.glSurfaceView != null) {
                        CameraBeautyPresenter.this.glSurfaceView.requestRender();
                    }
                }
            });
        }
    }

    public void preview() {
        LogUtil.log(this.tag, "preview");
        startPreview();
    }

    /**
     * The emitter must not be null. onComplete fires only after both the camera and the helper
     * have been released, so the caller can count on them being gone.
     */
    public void destroyAsync(CompleteEmitter completeEmitter) {
        LogUtil.log(this.tag, "onDestroy");
        OrientationHelper.stopListening();
        if (this.container != null) {
            this.container.removeAllViews();
        }
        synchronized (this) {
            if (this.cameraManager != null) {
                this.cameraManager.close();
                this.cameraManager.release();
                this.cameraManager = null;
            }
            if (this.beautyProcessor != null) {
                this.beautyProcessor.release();
                this.beautyProcessor = null;
            }
        }
        completeEmitter.onComplete();
    }

    /**
     * Only stores the flag. Levels and filters already applied stay as they are until the next
     * setter call queues new values.
     */
    public void setUseBeauty(boolean useBeauty) {
        LogUtil.log(this.tag, "setUseBeauty,useBeauty=" + useBeauty);
        this.useBeauty = useBeauty;
    }

    /**
     * Does nothing without a container. Calling it again closes and releases the old camera helper
     * under the lock before replacing it, and swaps in a fresh GLSurfaceView, because
     * removeAllViews drops the previous one.
     */
    public final void startPreview() {
        LogUtil.log(this.tag, "start");
        if (this.container != null) {
            this.cameraId = this.frontCamera ? 1 : 0;
            synchronized (this) {
                if (this.cameraManager != null) {
                    this.cameraManager.close();
                    this.cameraManager.release();
                }
                this.cameraManager = new CameraHelper(this.context);
            }
            this.glSurfaceView = new GLSurfaceView(this.context);
            this.container.removeAllViews();
            this.container.addView(this.glSurfaceView);
            // A value of -1 for both dimensions is MATCH_PARENT, so the preview fills the
            // container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            this.glSurfaceView.setLayoutParams(layoutParams);
            // This must come before setRenderer. It requests an OpenGL ES 2.0 context, which the
            // GLES20 calls in the renderer rely on.
            this.glSurfaceView.setEGLContextClientVersion(2);
            this.glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
                    LogUtil.log(CameraBeautyPresenter.this.tag, "onSurfaceCreated: ");
                    GLES20.glEnable(GL10.GL_DITHER);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    // Created here on the GL thread. GLSurfaceView calls onSurfaceCreated before
                    // onSurfaceChanged, so the setSize call below finds the helper already built.
                    CameraBeautyPresenter.this.beautyProcessor = new EffectRenderHelper(CameraBeautyPresenter.this.context);
                    CameraBeautyPresenter.this.beautyProcessor.initialize();
                    CameraBeautyPresenter.this.beautyProcessor.start();
                    CameraBeautyPresenter.this.beautyProcessor.setTextureOperateListener(new EffectRenderHelper.TextureOperateListener() {
                        @Override
                        public void onTextureOperate(int textureId, int width, int height) {
                            LogUtil.log(CameraBeautyPresenter.this.tag, "mEffectRenderHelper,operateTexture: ,textureId=" + textureId + ",width=" + width + ",height=" + height);
                            EffectCallback unused = CameraBeautyPresenter.this.getEffectCallback();
                        }
                    });
                }

                @Override
                public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    LogUtil.log(CameraBeautyPresenter.this.tag, "onSurfaceCreated: ,gl=" + gl10 + ",width=" + width + ",height=" + height);
                    CameraBeautyPresenter.this.beautyProcessor.setSize(width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl10) {
                    LogUtil.log(CameraBeautyPresenter.this.tag, "onDrawFrame: ,gl=" + gl10);
                    synchronized (CameraBeautyPresenter.this) {
                        if (!CameraBeautyPresenter.this.released) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                            // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, so each frame
                            // starts cleared to transparent black.
                            GLES20.glClear(16640);
                            // Processing happens only with an open camera and a live helper;
                            // otherwise the frame stays cleared.
                            if (CameraBeautyPresenter.this.cameraManager != null && CameraBeautyPresenter.this.beautyProcessor != null && CameraBeautyPresenter.this.cameraManager.isOpened()) {
                                CameraBeautyPresenter.this.cameraManager.updateTexture();
                                BytedEffectConstants.Rotation lastRotation = OrientationHelper.getRotation();
                                CameraBeautyPresenter.this.beautyProcessor.setFacing(CameraBeautyPresenter.this.cameraManager.getFacing());
                                CameraBeautyPresenter.this.extraTextureId = CameraBeautyPresenter.this.beautyProcessor.processOes(CameraBeautyPresenter.this.cameraManager.getTextureId(), BytedEffectConstants.TextureFormat.Texture_Oes, CameraBeautyPresenter.this.cameraManager.getWidth(), CameraBeautyPresenter.this.cameraManager.getHeight(), CameraBeautyPresenter.this.mirror ? 0 : CameraBeautyPresenter.this.cameraManager.getRotation(), CameraBeautyPresenter.this.cameraManager.getFacing(), lastRotation, CameraBeautyPresenter.this.cameraManager.getTimestamp());
                                if (CameraBeautyPresenter.this.extraTextureId != -1) {
                                    // The second pass uses the complementary angle: a camera
                                    // rotation of 90 gives 360 - 90 = 270 here, while processOes
                                    // above got 90. When mirror is on, both passes get 0.
                                    CameraBeautyPresenter.this.beautyProcessor.processTexture2D(CameraBeautyPresenter.this.extraTextureId, BytedEffectConstants.TextureFormat.Texure2D, CameraBeautyPresenter.this.cameraManager.getWidth(), CameraBeautyPresenter.this.cameraManager.getHeight(), CameraBeautyPresenter.this.mirror ? 0 : 360 - CameraBeautyPresenter.this.cameraManager.getRotation(), CameraBeautyPresenter.this.cameraManager.getFacing(), false);
                                }
                            }
                        }
                    }
                }
            });
            // Mode 0 is RENDERMODE_WHEN_DIRTY, so nothing is drawn until requestRender is called,
            // which the frame listener does.
            this.glSurfaceView.setRenderMode(0);
            this.glSurfaceView.onResume();
            // Queuing the open runs it on the GL thread after the renderer has started. The
            // isOpened check stops a second open on a helper that is already open.
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (CameraBeautyPresenter.this.cameraManager != null && !CameraBeautyPresenter.this.cameraManager.isOpened()) {
                        CameraBeautyPresenter.this.cameraManager.openCamera(CameraBeautyPresenter.this.cameraId, new CameraOpenCallback() {
                            @Override
                            public void onOpenSuccess() {
                                if (CameraBeautyPresenter.this.glSurfaceView != null) {
                                    // The success callback does not attach the listener itself; it
                                    // queues that work back onto the GL thread.
                                    CameraBeautyPresenter.this.glSurfaceView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.log(CameraBeautyPresenter.this.tag, "onOpenSuccess");
                                            CameraBeautyPresenter.this.attachFrameListener();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onOpenFail() {
                                LogUtil.log(CameraBeautyPresenter.this.tag, "onOpenFail");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Override point; this class returns null, and the texture listener above fetches the value
     * without using it.
     */
    public EffectCallback getEffectCallback() {
        return null;
    }

}
