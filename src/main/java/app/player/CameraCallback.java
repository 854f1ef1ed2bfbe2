/*
 * Callbacks reporting camera open results, surface destruction and flashlight toggles.
 */
package app.player;

public interface CameraCallback {

    void onOpenCamera(boolean onOpened,boolean needToggleFlash);
    void onSurfaceDestoryed();
    void onToggleFlashLight(boolean flashLightOpened);
}
