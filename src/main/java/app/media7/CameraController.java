/*
 * Drives an Android camera for a texture view that previews, records video and takes photos. The
 * renderer built in the constructor calls back onSurfaceAvailable once the surface exists. That
 * stores the surface size and opens either the default or a front-facing camera through
 * openCamera, which runs configureParameters to pick focus, preview and picture sizes, reshapes
 * the view through adjustPreviewLayout and hands the camera to the texture view. The fields
 * camera, cameraReleased and usingDefaultCamera are shared by opening, closing, restart and
 * resumePreview, so which camera reopens depends on the last one opened. toggleFlash and takePhoto
 * use camera without a null check, so they need it open.
 */
package app.media7;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.ui.view.camera.CameraRenderer;
import cn.galvivo.ui.view.camera.CameraTextureView;
import cn.galvivo.util.LogUtil;
import app.media6.RecordState;
import app.player.CameraCallback;
import presenter.BasePresenter2;

import java.io.File;
import java.util.List;

public class CameraController extends BasePresenter2 implements CameraRenderer.RecordCallback{


    public CameraTextureView textureView;

    /**
     * toggleFlash reads this to choose the next flash mode and flips it only after the new
     * parameters are applied.
     */
    public boolean flashOn = false;

    /**
     * Consulted only in onSurfaceAvailable while usingDefaultCamera is false, so it steers the
     * first open toward the front camera.
     */
    public boolean preferFrontCamera = false;
    /**
     * activeRenderer is the renderer whose surface is live, set by onSurfaceAvailable and cleared
     * by onSurfaceDestroyed; renderer is the one created in the constructor and used for
     * mirroring.
     */
    public CameraRenderer activeRenderer;
    public CameraRenderer renderer;

    public CameraCallback listener;

    /**
     * Read from the texture view in onSurfaceAvailable; while either is zero, configureParameters
     * does nothing at all.
     */
    public int surfaceHeight;
    public int surfaceWidth;
    public Camera camera;

    /**
     * Set when the constructor's hasSetSize is true; configureParameters then applies them
     * swapped, as height by width, without checking the supported sizes.
     */
    public int requestedWidth;
    public int requestedHeight;
    /**
     * Set when hasSetSize is false, with the constructor's width and height swapped on storing;
     * used as the target for selectPreviewSize.
     */
    public int fallbackWidth;
    public int fallbackHeight;

    /**
     * -1 means no front-facing index has been looked up yet; openFrontCamera caches the first one
     * it finds here.
     */
    public int cameraId=-1;

    /**
     * True after opening through the no-argument Camera.open(), false after opening by index;
     * restart and onSurfaceAvailable pick the next camera from it.
     */
    public boolean usingDefaultCamera;

    public boolean isFrontCamera() {
        return !usingDefaultCamera;
    }

    public boolean isSurfaceReady() {
        return textureView.isRecording();
    }

    /**
     * 销毁
     */
    public void destroy() {
        closeCamera();
        // Cleared after closeCamera, so later open, flash and surface callbacks skip notifying.
        listener = null;
    }

    /**
     * True once a camera has been released by releaseCamera or closeCamera; reset on a successful
     * open and in onSurfaceAvailable.
     */
    public boolean cameraReleased;
    public void resumePreview() {
        // Reopens only when the camera was released while a surface is still live; after
        // onSurfaceDestroyed activeRenderer is null and this does nothing.
        if (cameraReleased && activeRenderer != null) {
            onSurfaceAvailable(activeRenderer);
        }
    }



    public void openDefaultCamera() {
        openCamera(null);
    }

    /**
     * A null id opens through Camera.open(); any other value opens that index. On success
     * configureParameters runs before setCamera and startPreview so sizes are set first; on any
     * exception the listener gets false, any camera handle is released and the error is logged.
     */
    public void openCamera(Integer cameraId) {
        try {
            if (cameraId == null) {
                camera = Camera.open();
                usingDefaultCamera = true;
                // The shared static RecordState.isRecording is set true on this branch and false
                // on the indexed one.
                RecordState.isRecording = true;
            } else {
                camera = Camera.open(cameraId);
                usingDefaultCamera = false;
                RecordState.isRecording = false;
            }
            // Camera.open() with no id returns null when the device has no back-facing camera;
            // then nothing is configured and the listener is not told.
            if (camera != null) {
                cameraReleased = false;
                configureParameters();
                textureView.setCamera(camera);
                textureView.startPreview();
                if (listener != null) {
                    listener.onOpenCamera(camera != null, usingDefaultCamera);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onOpenCamera(false, usingDefaultCamera);
            }
            releaseCamera();
            LogUtil.logException(e);
        }
    }

    /**
     * The search runs only while cameraId is -1, so the first front-facing index is found once and
     * reused on later reopens; if none exists, -1 is passed to openCamera unchanged.
     */
    public void openFrontCamera() {
        if (cameraId == -1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }
        openCamera(cameraId);
    }

    public void enableSurfaceRefresh() {
        textureView.surfaceRefreshEnabled = true;
    }

    /**
     * Unlike closeCamera, this does not stop the texture view's preview; openCamera uses it on
     * failure. A second call does nothing because camera is nulled.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }


    public final void configureParameters() {
        if (camera != null && surfaceHeight != 0 && surfaceWidth != 0) {
            Parameters params = camera.getParameters();
            //set focus mode
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            //set size
            Size previewSize = null;

            // Preview size is chosen in order: the requested size as given, else the closest
            // supported size to the fallback or, lacking one, to the surface, else the camera's
            // preferred video preview size, else 640 by 480. Each choice also reshapes the view
            // through adjustPreviewLayout.
            if (requestedWidth != 0 && requestedHeight != 0) { // 高宽后给出
                params.setPreviewSize(requestedHeight, requestedWidth);
                adjustPreviewLayout(requestedHeight, requestedWidth);

            } else {
                if (fallbackHeight != 0 && fallbackWidth != 0) {
                    //选择兼容的preview
                    previewSize = selectPreviewSize(camera, fallbackWidth, fallbackHeight);
                } else {
                    // Surface height is passed as the target width, so a 720 by 1280 surface looks
                    // for a 1280 by 720 preview.
                    previewSize = selectPreviewSize(camera, surfaceHeight, surfaceWidth);
                }

                if (previewSize != null) {
                    params.setPreviewSize(previewSize.width, previewSize.height);
                    adjustPreviewLayout(previewSize.width, previewSize.height);
                } else {
                    Size videoPreferSize = camera.getParameters().getPreferredPreviewSizeForVideo();
                    if (videoPreferSize != null) {
                        params.setPreviewSize(videoPreferSize.width, videoPreferSize.height);
                        adjustPreviewLayout(videoPreferSize.width, videoPreferSize.height);
                    } else {
                        params.setPreviewSize(640, 480);
                        adjustPreviewLayout(640, 480);
                    }
                }
            }

            //set picture size
            Size pictureSize = selectPictureSize(camera, 1920, 1080);
            // selectPictureSize falls back to the nearest height in any ratio, so for 1920 by 1080
            // it returns null only when the list is missing or empty, or every height is 1000 or
            // more away; the 720 by 1280 and 640 by 480 steps cover those cases.
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            } else {
                pictureSize = selectPictureSize(camera, 720, 1280);
                if (pictureSize != null) {
                    params.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    params.setPictureSize(640, 480);
                }
            }

            //apply
            camera.setParameters(params);
            // Preview starts here and again through textureView.startPreview in openCamera after
            // setCamera.
            camera.startPreview();

            // Fixed 90 degree display rotation, applied the same for either camera.
            int rotation = 90;
            camera.setDisplayOrientation(rotation);
        }
    }

    /**
     * An exact width and height match wins at once. Otherwise sizes within 0.1 of the target
     * aspect ratio compete on height distance, and earlier sizes win ties. If none qualifies, any
     * size whose height is closer than 1000 is taken by the same rule. Example for 1280 by 720
     * from 1920x1080, 1280x960, 960x540: 1920x1080 (distance 360) is kept, 1280x960 fails the
     * ratio, and 960x540 (distance 180) replaces it. A null list returns null.
     */
    public static Size selectPreviewSize(Camera camera, int previewWidth, int previewHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Size> sizes;
        int minDistance = 1000;//最小距离（高度）
        Size bestSize = null;//不完全一样情况下的备选最优解
        sizes = parameters.getSupportedPreviewSizes();
        double targetRatio = (double) previewWidth / (double) previewHeight;
        if (sizes == null) return null;
        for (Size size : sizes) {//遍历所有的可用预览尺寸
            if (size.width == previewWidth && size.height == previewHeight) {
                return size;
            } else {
                double ratio = (double) size.width / (double) size.height;
                if (Math.abs(ratio - targetRatio) <= 0.1
                        && Math.abs(size.height - previewHeight) < minDistance) {
                    bestSize = size;
                    if (Math.abs(size.height - previewHeight) < minDistance) {
                        minDistance = Math.abs(size.height - previewHeight);
                    }
                }
            }
        }
        if (bestSize == null) {
            for (Size size : sizes) {
                if (Math.abs(size.height - previewHeight) < minDistance) {
                    bestSize = size;
                    if (Math.abs(size.height - previewHeight) < minDistance) {
                        minDistance = Math.abs(size.height - previewHeight);
                    }
                }
            }
        }
        return bestSize;
    }
    /**
     * Takes the chosen camera size and compares its width over height with the surface's height
     * over width, then sets negative margins so the view's shape matches the camera's. Example:
     * preview 1280x720 (1.778) on a 720x1200 surface (1.667) gives (720 × 1.778 − 1200) / 2 = 40,
     * so margins of −40 top and bottom grow the view to 720x1280. Equal ratios or other layout
     * param types leave the layout unchanged.
     */
    public final void adjustPreviewLayout(int screenWidth, int screenHeight) {

        double ratioSurfaceView = (1.0 * screenWidth / screenHeight);
        double ratioPreview = (1.0 * surfaceHeight / surfaceWidth);
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            if (ratioSurfaceView > ratioPreview) {
                // 当SurfaceView的长宽比大于Preview的长宽比
                double correctValue = Math.abs((surfaceWidth * ratioSurfaceView - surfaceHeight) / 2.0);
                // Ceil on one side and floor on the other split an odd total exactly: 40.5 becomes
                // −41 and −40.
                params.setMargins(0, (int) -Math.ceil(correctValue), 0, (int) -Math.floor(correctValue));
                textureView.setLayoutParams(params);
            } else if (ratioSurfaceView < ratioPreview) {
                // 当SurfaceView的长宽比小于Preview的长宽比
                double correctValue = Math.abs((surfaceHeight / ratioSurfaceView - surfaceWidth) / 2.0);
                // Example: preview 1280x720 on a 720x1440 surface (2.0) gives (1440 / 1.778 − 720)
                // / 2 = 45, so margins of −45 left and right widen the view to 810.
                params.setMargins((int) -Math.ceil(correctValue), 0, (int) -Math.floor(correctValue), 0);
                textureView.setLayoutParams(params);
            }

        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            // Same margin rules as above, for a LinearLayout parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            if (ratioSurfaceView > ratioPreview) {
                // 当SurfaceView的长宽比大于Preview的长宽比
                double correctValue = Math.abs((surfaceWidth * ratioSurfaceView - surfaceHeight) / 2.0);
                params.setMargins(0, (int) -Math.ceil(correctValue), 0, (int) -Math.floor(correctValue));
                textureView.setLayoutParams(params);
            } else if (ratioSurfaceView < ratioPreview) {
                // 当SurfaceView的长宽比小于Preview的长宽比
                double correctValue = Math.abs((surfaceHeight / ratioSurfaceView - surfaceWidth) / 2.0);
                params.setMargins((int) -Math.ceil(correctValue), 0, (int) -Math.floor(correctValue), 0);
                textureView.setLayoutParams(params);
            }
        }
    }


    @Override
    public void onSurfaceAvailable(CameraRenderer renderer) {
        activeRenderer = renderer;
        cameraReleased = false;

        // Read before opening, because configureParameters skips all setup while the size is zero.
        surfaceWidth = textureView.getSurfaceWidth();
        surfaceHeight = textureView.getSurfaceHeight();

        // The front camera opens when the last open was not the default one and either the front
        // camera is preferred or one was already found, so the choice survives surface
        // re-creation; otherwise the default camera opens.
        if (!usingDefaultCamera && (preferFrontCamera || cameraId != -1)) {
            openFrontCamera();
        } else {
            openDefaultCamera();
        }
    }



    /**
     * Same selection as selectPreviewSize, run over the supported picture sizes.
     */
    public static Size selectPictureSize(Camera camera, int previewWidth, int previewHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Size> sizes;
        int minDistance = 1000;//最小距离（高度）
        Size bestSize = null;//不完全一样情况下的备选最优解
        sizes = parameters.getSupportedPictureSizes();

        double targetRatio = (double) previewWidth / (double) previewHeight;
        if (sizes == null) return null;
        for (Size size : sizes) {//遍历所有的可用图片尺寸
            if (size.width == previewWidth && size.height == previewHeight) {
                return size;
            } else {
                double ratio = (double) size.width / (double) size.height;
                if (Math.abs(ratio - targetRatio) <= 0.1
                        && Math.abs(size.height - previewHeight) < minDistance) {
                    bestSize = size;
                    if (Math.abs(size.height - previewHeight) < minDistance) {
                        minDistance = Math.abs(size.height - previewHeight);
                    }
                }
            }
        }
        if (bestSize == null) {
            for (Size size : sizes) {
                if (Math.abs(size.height - previewHeight) < minDistance) {
                    bestSize = size;
                    if (Math.abs(size.height - previewHeight) < minDistance) {
                        minDistance = Math.abs(size.height - previewHeight);
                    }
                }
            }
        }
        return bestSize;
    }

    @Override
    public void onSurfaceDestroyed(CameraRenderer renderer) {
        // Clearing this keeps resumePreview idle until a new surface arrives; the camera itself is
        // not released here.
        activeRenderer = null;
        if (listener != null) {
            listener.onSurfaceDestoryed();
        }
    }

    /**
     * 设置预览是否镜像
     * @param mirror
     */
    public void setPreviewMirror(boolean mirror){
        // Goes to the renderer built in the constructor, the one handed to the texture view.
        renderer.setMirror(mirror);
    }

    /**
     * With hasSetSize the width and height become the requested preview size; otherwise they are
     * stored swapped as the fallback target. The renderer is wired to this object for surface
     * callbacks before the texture view gets it. The audio renderer reports audioEnabled and
     * passes each frame through unchanged.
     */
    public CameraController(CameraTextureView textureView, CameraCallback listener, boolean hasSetSize, int width, int height, boolean audioEnabled, boolean preferFrontCamera) {

        this.textureView = textureView;
        this.listener = listener;
        this.preferFrontCamera = preferFrontCamera;
        if (hasSetSize) {
            requestedWidth = width;
            requestedHeight = height;
        } else {
            fallbackHeight = width;
            fallbackWidth = height;
        }

        renderer = new CameraRenderer();
        renderer.setRecordCallback(this);

        textureView.setTextureRenderer(renderer);


        textureView.setAudioRenderer(new CameraTextureView.AudioRenderer() {

            @Override
            public boolean isEnabled() {
                return audioEnabled; // 是否开启音频录音
            }

            @Override
            public CameraTextureView.AudioFrame processFrame(CameraTextureView.AudioFrame firstInputFrame) {
                return firstInputFrame;
            }
        });


    }

    /**
     * 开始录制
     * @param path
     */
    public void startRecordingTo(String path){
        textureView.startRecording(new File(path));
    }

    /**
     * 停止录制
     */
    public void closeCamera(){
        // Preview stops before the release; usingDefaultCamera is left as it is, which restart
        // relies on.
        if(camera != null){
            textureView.stopPreview();
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }

    /** Stops the preview and leaves the camera open (TakePhotoAndVideoActivity closes it next). */
    public void stopPreview() {
        textureView.stopPreview();
    }

    public void stopRecordingIfActive() {
        // Checked first, so calling this when idle leaves the texture view untouched.
        if (textureView.isRecording()) {
            textureView.stopRecording();
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        // Needs an open camera; only the JPEG callback is given, with no shutter or raw callback.
        camera.takePicture(null, null, callback);
    }


    /**
     * 开关fangguang灯
     */
    public void toggleFlash() {
        // Needs an open camera. Off switches to torch and on switches to off; flashOn flips only
        // after setParameters succeeds, and then the listener gets the new state.
        Parameters parameters = camera.getParameters();
        String flashMode = this.flashOn ? Parameters.FLASH_MODE_OFF : Parameters.FLASH_MODE_TORCH;
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        this.flashOn = !this.flashOn;
        if (listener != null) {
            listener.onToggleFlashLight(flashOn);
        }
    }

    /**
     * 翻转镜头
     */
    public void restart() {
        // closeCamera keeps usingDefaultCamera, so the check below sees the camera just closed and
        // opens the other one: default to front, front to default.
        closeCamera();
        if (usingDefaultCamera) {
            openFrontCamera();
        } else {
            openDefaultCamera();
        }
    }
}
