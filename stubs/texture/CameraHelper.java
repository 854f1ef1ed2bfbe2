// Stands in for the camera helper of the effect SDK's camera pipeline (texture.CameraHelper: a camera
// feeding an OES texture on the GL thread), which can't be had here: there is no camera, so opening
// succeeds but no frame ever comes (the frame listener is kept and never told); the preview is 1280x720,
// turned 270 degrees for the front camera and 90 for the back one. The presenters call it under two sets
// of names; each is here.
package texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

public class CameraHelper {
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;

    private boolean opened;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public CameraHelper(Context context) {
    }

    public void open(int cameraFacing, CameraOpenCallback callback) {
        facing = cameraFacing;
        opened = true;
        if (callback != null) {
            callback.onOpenSuccess();
        }
    }

    public void openCamera(int cameraFacing, CameraOpenCallback callback) {
        open(cameraFacing, callback);
    }

    public void reopen(int cameraFacing, CameraOpenCallback callback) {
        open(cameraFacing, callback);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isCameraOpen() {
        return opened;
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        setFrameListener(listener);
    }

    /** Latches the newest frame into the texture; with no camera there is none. */
    public void updateTexture() {
    }

    public int getTextureId() {
        return 0;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public long getTimestamp() {
        return 0;
    }

    public int getWidth() {
        return PREVIEW_WIDTH;
    }

    public int getHeight() {
        return PREVIEW_HEIGHT;
    }

    public int getPreviewWidth() {
        return PREVIEW_WIDTH;
    }

    public int getPreviewHeight() {
        return PREVIEW_HEIGHT;
    }

    public int getOrientation() {
        return isFrontCamera() ? 270 : 90;
    }

    public int getAngle() {
        return getOrientation();
    }

    public void stopPreview() {
    }

    // The names app.midabex.CameraBeautyPresenter gives them
    public void close() {
        opened = false;
    }

    public int getFacing() {
        return facing;
    }

    public int getRotation() {
        return getOrientation();
    }

    public void release() {
        opened = false;
        frameListener = null;
    }
}
