package cn.galvivo.modules.shoot.listener;

/**
 * What a camera screen hears from CameraController: the camera opened (or not) and whether it has a
 * flash, the flash switched, a recording failed.
 */
public interface CameraListener {
    void onCameraOpened(boolean success, boolean isFlashOn);

    void onFlashStateChanged(boolean success);

    void onRecordError();
}
