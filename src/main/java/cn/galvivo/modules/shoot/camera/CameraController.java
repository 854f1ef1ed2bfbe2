/*
 * The constructor opens a camera at once and reports to the listener before it returns, so the
 * listener must be ready when the controller is built. Each open first releases the camera held,
 * and a null camera field means none is open. Switching sides, and starting a preview with no
 * camera, both go through a fresh open and so report to the listener again.
 */
package cn.galvivo.modules.shoot.camera;

import android.hardware.Camera;

import java.util.List;

import cn.galvivo.modules.shoot.listener.CameraListener;
import cn.galvivo.ui.view.camera.CameraTextureView;

/**
 * Opens the device camera (the back one first) into a camera view and answers the record screen's
 * switches: flash, front/back, beauty, preview. The listener hears whether it opened and whether
 * that camera has a flash.
 */
public class CameraController {
    /** Whether a new controller takes over the camera an earlier one holds; the caller clears it. */
    public static boolean reuseCamera;

    private final CameraTextureView view;
    private final CameraListener listener;
    private Camera camera;
    private boolean front;
    private boolean flashOn;
    private boolean beautyEnabled;

    public CameraController(CameraTextureView view, CameraListener listener, boolean front, int width, int height, boolean audio) {
        this.view = view;
        this.listener = listener;
        this.front = front;
        open();
    }

    private void open() {
        release();
        try {
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Takes the first camera whose facing matches; if none matches, camera stays null and
            // the failure is reported.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    camera = Camera.open(i);
                    break;
                }
            }
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            listener.onCameraOpened(false, false);
            return;
        }
        view.setCamera(camera);
        view.startPreview();
        listener.onCameraOpened(true, hasFlash());
    }

    private boolean hasFlash() {
        try {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            // Only torch mode counts as a flash, as it is the mode toggleFlash switches to.
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isFrontCamera() {
        return front;
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public void toggleFlash() {
        boolean ok = false;
        if (camera != null && hasFlash()) {
            try {
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                flashOn = !flashOn;
                // The listener gets true only when the torch is now on; turning it off, a camera
                // without a torch, or a failed set all report false.
                ok = flashOn;
            } catch (RuntimeException e) {
                ok = false;
            }
        }
        listener.onFlashStateChanged(ok);
    }

    public void switchCamera() {
        front = !front;
        // The newly opened camera is treated as flash off, so the next toggle asks for the torch.
        flashOn = false;
        open();
    }

    public void startPreview() {
        if (camera == null) {
            open();
        } else {
            view.startPreview();
        }
    }

    public void stopPreview() {
        view.stopPreview();
    }

    public void release() {
        if (camera != null) {
            // The view's preview stops before the camera it draws from is released; a failing
            // release is ignored and the field is cleared anyway.
            view.stopPreview();
            try {
                camera.release();
            } catch (RuntimeException ignored) {
            }
            camera = null;
        }
    }
}
