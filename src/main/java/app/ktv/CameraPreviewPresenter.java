/*
 * Shows a camera preview with beauty effects in a GLSurfaceView that it places inside the given
 * container. startRendering creates the camera helper and the view and installs a renderer:
 * onSurfaceCreated builds the EffectRenderHelper on the GL thread, and each onDrawFrame updates
 * the camera texture and passes it through two effect passes. The camera is opened through the GL
 * thread's queue, and once it is open a frame listener asks for a render per camera frame, because
 * the view only draws when asked. The switching flag pauses drawing and render requests while the
 * camera is reopened. Effect setters are queued onto the GL thread, and teardown releases the
 * camera before the effect helper.
 */
package app.ktv;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import effect.EffectRenderHelper;
import cn.galvivo.modules.bytedance.beauty.effectsdk.BytedEffectConstants;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;

import live.ktv.listener.CompleteEmitter;
import app.base.mvp.LifecycleBase;
import app.device.OrientationHelper;
import texture.CameraHelper;
import texture.CameraOpenCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreviewPresenter extends LifecycleBase{
    public final String TAG = getClass().getSimpleName();
    public GLSurfaceView glSurfaceView;
    public Context context;
    /**
     * It is volatile because it is written from the caller's thread and the GL thread but read by
     * the renderer and the frame listener.
     */
    public volatile boolean switching = false;
    public CameraHelper cameraHelper;
    public EffectRenderHelper effectHelper;
    /**
     * This is only a default; startRendering overwrites it from preferences before opening the
     * camera.
     */
    public int cameraDirection = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Holds the output of the OES pass; -1 means that pass produced nothing, and the 2D pass is
     * then skipped.
     */
    public int textureId = -1;
    public RelativeLayout container;
    /**
     * When true, both effect passes get angle 0 instead of the camera's angle.
     */
    public boolean mirrored;
    /**
     * It defaults to false, so every setter applies 0 and the filter is cleared until
     * setUseBeauty(true) is called.
     */
    public boolean useBeauty;

    public CameraPreviewPresenter(Context context, RelativeLayout container, boolean mirrored) {
        LogUtil.log(TAG, "CameraPreviewWithBeautyPresenter");
        // A null container is allowed here, but it makes startRendering return without creating
        // anything.
        if(context==null){
            throw new RuntimeException("context can not be null");
        }
        this.context = context;
        this.container = container;
        this.mirrored = mirrored;
    }

    public final void startRendering() {
        LogUtil.log(TAG, "start");
        if (this.container == null) return;
        // The stored flag defaults to true, meaning the front camera; false selects the back
        // camera.
        cameraDirection = MyPreference.INSTANCE.getAttributeBoolean("ktv_camera_direction", true) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraHelper = new CameraHelper(context);
        glSurfaceView = new GLSurfaceView(context);
        // Old views are removed first, so a repeated call replaces the previous surface instead of
        // stacking a second one.
        container.removeAllViews();
        container.addView(glSurfaceView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(layoutParams);
        // GLES 2.0 is required because the renderer issues only GLES20 calls.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onDrawFrame(GL10 icon) {
                LogUtil.log(TAG, "onDrawFrame: ,gl=" + icon);
                // While the camera is being switched, the frame is skipped entirely and not even
                // cleared.
                if (switching)return;
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // This shares the presenter lock with onDestroy, so the helpers cannot be released
                // halfway through a frame.
                synchronized (CameraPreviewPresenter.this) {
                if (cameraHelper != null && cameraHelper.isOpened()) {
                    // 更新纹理，然后才能取到矩阵
                    cameraHelper.updateTexture();

                    BytedEffectConstants.Rotation rotation = OrientationHelper.getRotation();
                    effectHelper.setCameraOrientation(cameraHelper.getOrientation());
                    // The first pass turns the camera's OES texture into a 2D texture with
                    // effects, using the device rotation and the camera angle, or 0 when mirrored.
                    textureId = effectHelper.processOesTexture(cameraHelper.getTextureId(), BytedEffectConstants.TextureFormat.Texture_Oes,
                            cameraHelper.getWidth(), cameraHelper.getHeight(), mirrored?0:cameraHelper.getAngle(), cameraHelper.getOrientation(), rotation, cameraHelper.getMatrix());
                    if (textureId != -1) {
                        // The second pass draws that texture with the opposite angle, so a camera
                        // angle of 90 gives 360 - 90 = 270; mirrored passes 0.
                        effectHelper.processTexture2D(textureId, BytedEffectConstants.TextureFormat.Texure2D,
                                cameraHelper.getWidth(), cameraHelper.getHeight(), mirrored?0:360 - cameraHelper.getAngle(), cameraHelper.getOrientation(), false);
                    }

                }
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                LogUtil.log(TAG, "onSurfaceCreated: ,gl=" + gl + ",width=" + width + ",height=" + height);
                // The effect helper needs the view's size so its output fills the surface.
                effectHelper.setSurfaceSize(width, height);
            }

            @Override

            public void onSurfaceCreated(GL10 icon, EGLConfig eglConfig) {
                LogUtil.log(TAG, "onSurfaceCreated: ");
                GLES20.glEnable(GLES20.GL_DITHER);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

                // The helper is created here so it is built on the GL thread with the context
                // current; onDrawFrame and onSurfaceChanged depend on it existing.
                effectHelper = new EffectRenderHelper(context);
                effectHelper.init();
                effectHelper.start();

                effectHelper.setOperateListener(new EffectRenderHelper.TextureOperateListener() {
                    @Override
                    public void onTextureOperate(int textureId, int width, int heigth) {
                        LogUtil.log(TAG, "mEffectRenderHelper,operateTexture: ,textureId="+textureId+",width="+width+",height="+heigth);
                    }
                });
            }
        });
        // In this mode frames are drawn only on requestRender, which the frame listener bound
        // after the camera opens supplies.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Resumes the view's GL thread so the runnables queued next can run.
        glSurfaceView.onResume();
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Opening is skipped if the helper is already open, so repeated queued opens do
                // nothing.
                if (cameraHelper != null && !cameraHelper.isOpened()) {
                    cameraHelper.open(cameraDirection, new CameraOpenCallback() {
                        @Override
                        public void onOpenSuccess() {
                            if (glSurfaceView==null)return;
                            glSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.log(TAG, "onOpenSuccess");
                                    // The listener is bound back on the GL thread, after the
                                    // camera reports it has opened.
                                    bindFrameListener();
                                }
                            });
                        }

                        @Override
                        public void onOpenFail() {
                            LogUtil.log(TAG, "onOpenFail");
                        }
                    });
                }
            }
        });
    }

    public void switchCamera(boolean isInversion) {
        LogUtil.log(TAG, "switchCamera");
        if (glSurfaceView == null) return;
        // 摄像头数量大于1才处理
        if (Camera.getNumberOfCameras() == 1 || switching) {
            return;
        }
        // isInversion true selects the front camera, false the back one.
        cameraDirection = isInversion ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The flag is set before the reopen is queued, so drawing and render requests stop until a
        // callback clears it.
        switching = true;
        if (glSurfaceView == null) return;
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraHelper.reopen(cameraDirection, new CameraOpenCallback() {
                    @Override
                    public void onOpenSuccess() {
                        if (glSurfaceView==null)return;
                        glSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.log(TAG, "onOpenSuccess");
                                cameraHelper.release();
                                // The listener is rebound for the reopened camera; then switching
                                // is cleared and a render is requested to restart drawing.
                                bindFrameListener();
                                switching = false;
                                if(glSurfaceView!=null)  glSurfaceView.requestRender();
                            }
                        });
                    }

                    @Override
                    public void onOpenFail() {
                        LogUtil.log(TAG, "camera openFail!!");
                        // Clearing the flag on failure lets drawing and later switches resume.
                        switching = false;
                    }
                });
            }
        });
    }

    /**
     * Levels are applied on the GL thread and are dropped if the effect helper is not created yet;
     * with useBeauty false, a call such as setSmoothLevel(0.6f) applies 0.
     */
    public void setSmoothLevel(final float level) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(effectHelper!=null)  effectHelper.setSmoothLevel(useBeauty?level:0);
                }
            });
        }
    }

    public void setWhitenLevel(final float level) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(effectHelper!=null)  effectHelper.setWhitenLevel(useBeauty?level:0);
                }
            });
        }
    }

    public void setFilterPath(final String filePath) {
        LogUtil.log(TAG, "updateFilter,filePath="+filePath);
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(effectHelper!=null){
                        effectHelper.setFilterPath(filePath);
                        // With beauty off, the path is set and then cleared at once, so a filter
                        // only stays while useBeauty is true.
                        if(!useBeauty){
                            effectHelper.setFilterPath(null);
                        }
                    }
                }
            });
        }
    }

    public void setRedLevel(final float level) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(effectHelper!=null)  effectHelper.setRedLevel(useBeauty?level:0);
                }
            });
        }
    }

    public void setThinLevel(final float level) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(effectHelper!=null)  effectHelper.setThinLevel(useBeauty?level:0);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log(TAG, "onDestroy");
        OrientationHelper.stopListening();
        // This holds the same lock as onDrawFrame; the camera is stopped and released before the
        // effect helper.
        synchronized (this) {
        if (cameraHelper != null) {
            cameraHelper.stopPreview();
            cameraHelper.release();
            cameraHelper = null;
        }

        if (effectHelper != null) {
            effectHelper.release();
            effectHelper = null;
        }
        }
    }

    /**
     * Call this only after the camera is open, since it uses cameraHelper directly.
     */
    public final void bindFrameListener() {
        LogUtil.log(TAG, "CameraSurfaceView onCameraOpen");
        cameraHelper.setFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Frames that arrive during a switch do not trigger renders.
                if(switching){
                    return;
                }
                if(glSurfaceView!=null){
                    glSurfaceView.requestRender();
                }
            }
        });
    }

    public void preview() {
        LogUtil.log(TAG, "preview");
        startRendering();
    }

    /**
     * Does the same teardown as onDestroy, but also empties the container and calls the emitter
     * after everything is released.
     */
    public void releaseWithCallback(CompleteEmitter completeEmitter) {
        LogUtil.log(TAG, "onDestroy");
        OrientationHelper.stopListening();
        if (container != null) container.removeAllViews();
        if (cameraHelper != null) {
            cameraHelper.stopPreview();
            cameraHelper.release();
            cameraHelper = null;
        }

        if (effectHelper != null) {
            effectHelper.release();
            effectHelper = null;
        }
        completeEmitter.onComplete();
    }

    /**
     * Only later setter calls see the new value; levels already applied stay as they are.
     */
    public void setUseBeauty(boolean useBeauty) {
        LogUtil.log(TAG, "setUseBeauty,useBeauty="+useBeauty);
        this.useBeauty = useBeauty;
    }


    public interface PlaceholderHost {
    }
}
