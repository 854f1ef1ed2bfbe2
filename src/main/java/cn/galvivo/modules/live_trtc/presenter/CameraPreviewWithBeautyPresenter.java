/*
 * Shows a live camera preview with beauty and filter effects inside a given container. start()
 * puts a GLSurfaceView in the container and opens the camera on the GL thread. After that, each
 * new camera frame requests one render, which runs the camera's OES texture through the effect
 * helper and draws the result. Every effect-helper call happens on the GL thread, either inside
 * the renderer callbacks or through queueEvent, so updates made from other threads are queued
 * rather than applied at once. onDestroy() releases the camera and the orientation listener, and
 * preview() rebuilds the whole preview by calling onDestroy() and then start().
 */
package cn.galvivo.modules.live_trtc.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import texture.CameraHelper;
import texture.CameraOpenCallback;
import cn.galvivo.modules.bytedance.beauty.effectsdk.BytedEffectConstants;
import cn.galvivo.util.LogUtil;
import effect.EffectRenderHelper;
import app.base.mvp.LifecycleBase;
import app.device.OrientationHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreviewWithBeautyPresenter extends LifecycleBase {

    public final String tag = getClass().getSimpleName();
    /**
     * Created fresh by each start() and released and set to null by onDestroy(). The renderer and
     * the queued camera-open code check it for null before using it.
     */
    public CameraHelper cameraHelper;

    public GLSurfaceView glSurfaceView;
    //美颜与滤镜效果渲染工具
    public EffectRenderHelper effectHandler;
    public Context context;
    //预览界面的容器
    public RelativeLayout container;
    //是否停止预览
    public volatile boolean paused = false;
    //左8行的镜像问题
    public volatile boolean leftEightMirror = true;
    //开启前置相机
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public int processedTextureId = -1;
    /**
     * When false, each queued beauty or filter update is applied and then immediately cleared back
     * to zero or null. The field starts out false, so updates have no visible effect until
     * setUseBeauty(true) is called.
     */
    public boolean useBeauty;

    /**
     * Only stores the references; nothing is created until start(). A null container is accepted
     * here, but start() then returns without doing anything.
     */
    public CameraPreviewWithBeautyPresenter(Context context, RelativeLayout container) {
        LogUtil.debug(tag, "CameraPreviewWithBeautyPresenter");

        if (context == null)
            throw new RuntimeException("context can not be null");

        this.context = context;
        this.container = container;

    }

    /**
     * Adds a view to the container, so it belongs on the main thread. preview() calls onDestroy()
     * before this, so the previous camera is released before a new CameraHelper is created.
     */
    public final void start() {
        LogUtil.debug(tag, "start， mainthreadId = " + Thread.currentThread().getId());
        if (container == null)
            return;

        cameraHelper = new CameraHelper(context);
        OrientationHelper.startListening(context);
        glSurfaceView = new GLSurfaceView(context);
        // Removes any earlier preview so that only this surface is shown.
        container.removeAllViews();
        container.addView(glSurfaceView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(lp);
        // GLSurfaceView needs this before setRenderer, and an OpenGL ES 2 context is needed for
        // the GLES20 calls in the renderer.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onDrawFrame(GL10 gl) {
                // Returns before the clear, so nothing is drawn for this frame while paused or
                // before the helper exists.
                if (paused)
                    return;
                if (effectHandler == null)
                    return;

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // The clear has already happened, so while the camera is not yet open, or after it
                // has been released, the view shows transparent black.
                if (null == cameraHelper || !cameraHelper.isCameraOpen())
                    return;

                cameraHelper.updateTexture();
                BytedEffectConstants.Rotation cameraOrientation = OrientationHelper.getRotation();
                effectHandler.setFrontCamera(cameraHelper.isFrontCamera());
                // For example, with leftEightMirror true and the front camera, mirror is true.
                // With the back camera, or with leftEightMirror false, mirror is false. The same
                // flag is used for both processing and drawing.
                boolean mirror = false;
                //只有开启左右镜像时才按前置摄像头做镜像
                if (leftEightMirror) {
                    mirror = cameraHelper.isFrontCamera();
                }
                // Passes the external OES camera texture, the preview size, the camera
                // orientation, the device rotation and the frame timestamp. The helper returns the
                // id of the processed 2D texture.
                processedTextureId = effectHandler.processTexture(
                                cameraHelper.getTextureId(),
                                BytedEffectConstants.TextureFormat.Texture_Oes,
                                cameraHelper.getPreviewWidth(),
                                cameraHelper.getPreviewHeight(),
                                cameraHelper.getOrientation(),
                                mirror,
                                cameraOrientation,
                                cameraHelper.getTimestamp());

                // A result of -1 skips drawing, and processedTextureId stays -1 until a later
                // frame succeeds.
                if (processedTextureId == -1) {
                    return;
                }

                // Draws with the orientation inverted: a camera orientation of 270 is drawn at 90,
                // and 90 is drawn at 270.
                effectHandler.drawFrame(processedTextureId, BytedEffectConstants.TextureFormat.Texure2D, cameraHelper.getPreviewWidth(), cameraHelper.getPreviewHeight(),
                        360 - cameraHelper.getOrientation(), mirror, false);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                LogUtil.debug(tag, "onSurfaceChanged: ,gl=" + gl + ",width=" + width + ",height=" + height);
                if (effectHandler == null)
                    return;
                // Gives the helper the size of the output view, which drawFrame uses when it
                // places the frame.
                effectHandler.setViewSize(width, height);
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                LogUtil.debug(tag, "onSurfaceCreated: ， threadId = " + Thread.currentThread().getId());
                GLES20.glEnable(GL10.GL_DITHER);
                GLES20.glClearColor(0, 0, 0, 0);
                // If a helper already exists when the surface is created again, the GL thread
                // waits 1.5 s and drops it. An interrupt skips that step, but the helper is
                // replaced a few lines below in either case.
                if (effectHandler != null) {
                    try {
                        Thread.sleep(1500);
                        effectHandler = null;
                    } catch (InterruptedException e) {
                        LogUtil.error(e);
                    }
                }

                // The helper is built here, on the GL thread with the surface's context current.
                // Until this runs, onDrawFrame and every queued update do nothing.
                effectHandler = new EffectRenderHelper(context);
                effectHandler.init();
                effectHandler.setup();
                effectHandler.setTextureListener(new EffectRenderHelper.TextureOperateListener(){

                    @Override
                    public void onTextureProcessed(int processTextureId, int width, int height) {

                    }

                });
            }
        });
        // Renders only when requestRender() is called, and the frame listener calls it once per
        // camera frame, so the draw rate follows the camera.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.onResume();
        // The camera is opened from a task run on the GL thread rather than on the calling thread.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The isCameraOpen check stops a second open while the camera is already open.
                if (cameraHelper != null && !cameraHelper.isCameraOpen()) {
                    cameraHelper.openCamera(cameraFacing, new CameraOpenCallback() {
                        @Override
                        public void onOpenFail() {
                            LogUtil.debug(tag, "onOpenFail");
                        }

                        @Override
                        public void onOpenSuccess() {
                            if (glSurfaceView != null) {
                                // After a successful open, bindFrameListener is queued back onto
                                // the GL thread, so renders start only once the camera is open. A
                                // failed open is only logged, and the view keeps showing the clear
                                // color.
                                glSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindFrameListener();
                                    }
                                });
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * 调整美白大眼瘦脸参数
     */
    public void updateBeautyParam(final float white, final float smooth, final float eye, final float face) {
        // Does nothing if start() has not yet created the surface view. The queued task is also
        // dropped if the helper does not exist by the time it runs.
        LogUtil.debug(tag, "updateBeautyParam,white=" + white + ",smooth=" + smooth + ",eye=" + eye + ",face=" + face);
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectHandler != null) {
                        effectHandler.setBeautyParams(white, smooth, eye, face);
                        // For example, (0.5, 0.3, 0.2, 0.4) with useBeauty false is set and then
                        // overwritten with (0, 0, 0, 0).
                        if (!useBeauty) {
                            effectHandler.setBeautyParams(0, 0, 0, 0);
                        }
                    }
                }
            });
        }
    }

    public void updateFilter(final String filePath) {
        LogUtil.debug(tag, "updateFilter,filePath=" + filePath);
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectHandler != null) {
                        effectHandler.setFilter(filePath);
                        // Likewise, with useBeauty false the filter path is set and then replaced
                        // by null.
                        if (!useBeauty) {
                            effectHandler.setFilter(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops orientation updates, removes the surface view and releases the camera. The effect
     * helper and surface view fields are not cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.debug(tag, "onDestroy");
        OrientationHelper.stopListening();
        if (container != null) {
            container.removeAllViews();
        }
        if (null != cameraHelper) {
            // The preview is stopped before release. Setting the field to null makes onDrawFrame
            // and any queued camera open skip it afterwards.
            cameraHelper.stopPreview();
            cameraHelper.release();
            cameraHelper = null;
        }
    }

    /**
     * Each frame from the camera's SurfaceTexture requests one render unless paused is set.
     * cameraHelper must already be set, as it is when this is called from onOpenSuccess.
     */
    public final void bindFrameListener() {
        LogUtil.debug(tag, "CameraSurfaceView onCameraOpen");
        cameraHelper.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (paused)
                    return;

                if (glSurfaceView != null)
                    glSurfaceView.requestRender();
            }
        });
    }

    /**
     * 切换到后台
     */
    public void onPause() {
        LogUtil.debug(tag, "onPause");
        // Pauses only the effect helper, on the GL thread. The camera stays open and the frame
        // listener keeps requesting renders.
        if (glSurfaceView != null) {
            LogUtil.debug(tag, "onPause threadId = " + Thread.currentThread().getId());
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(tag, "onPause222 threadId = " + Thread.currentThread().getId());
                    if (effectHandler != null) {
                        effectHandler.pause();
                    }
                }
            });
        }
    }

    /**
     * 从后台切换回预览画面
     */
    public void preview() {
        // Builds a new camera helper and a new surface view, and with them a new GL context and
        // effect helper.
        LogUtil.debug(tag, "preview");
        onDestroy();
        start();
    }

    /**
     * 左右八行反向处理
     */
    public void setLeftEightMirror(boolean mirror) {
        LogUtil.debug(tag, "setLeftEightMirror,mirror=" + mirror);
        // Read by onDrawFrame, so the change applies from the next drawn frame.
        this.leftEightMirror = mirror;
    }

    /**
     * 是否使用美颜
     */
    public void setUseBeauty(boolean useBeauty) {
        LogUtil.debug(tag, "setUseBeauty,useBeauty=" + useBeauty);
        // Affects only later updateBeautyParam and updateFilter calls; values already applied stay
        // as they are.
        this.useBeauty = useBeauty;
    }

    public interface PreviewCallback {
    }
}
