package camera;

import android.content.Context;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import app.ktv.CameraPreviewPresenter;
import live.ktv.listener.CompleteEmitter;

/**
 * The camera preview with beauty of the course room's landscape beauty screen (CourseBeautyLandActivity),
 * over the KTV room's CameraPreviewPresenter: the front or back camera (the front one mirrored), whether the beauty levels apply, and the four levels
 * and the filter under the names the beauty screen uses (the eye level has no setter of its own there: it
 * goes with the other three through the renderer's setBeautyLevels).
 */
public class AutoPlayPresenter extends CameraPreviewPresenter {

    /** Whether the preview is shown in landscape (the beauty screen sets it before the preview starts). */
    public boolean landscape;
    public float white, blur, eye, face;

    public AutoPlayPresenter(Context context, RelativeLayout container, boolean frontCamera, boolean useBeauty) {
        super(context, container, frontCamera);
        cameraDirection = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        setUseBeauty(useBeauty);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void startPreview() {
        preview();
    }

    public void stopPreview(CompleteEmitter emitter) {
        releaseWithCallback(emitter);
    }

    public void setWhite(float level) {
        white = level;
        setWhitenLevel(level);
    }

    public void setBlur(float level) {
        blur = level;
        setSmoothLevel(level);
    }

    public void setFace(float level) {
        face = level;
        setThinLevel(level);
    }

    public void setEye(float level) {
        eye = level;
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectHelper != null) effectHelper.setBeautyLevels(useBeauty ? white : 0, useBeauty ? blur : 0, useBeauty ? eye : 0, useBeauty ? face : 0);
                }
            });
        }
    }

    public void setFilter(String path) {
        setFilterPath(path);
    }
}
