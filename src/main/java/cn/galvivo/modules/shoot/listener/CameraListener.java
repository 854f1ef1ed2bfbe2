package cn.galvivo.modules.shoot.listener;

/**
 * What a camera screen hears from CameraController: the camera opened (or not) and whether it has a
 * flash, the flash switched, a recording failed. No file holds this interface: written from its
 * implementer VideoImportCameraFragment.
 */
public interface CameraListener {
    void onCameraOpened(boolean success, boolean isFlashOn);

    void onFlashStateChanged(boolean success);

    void onRecordError();
}
