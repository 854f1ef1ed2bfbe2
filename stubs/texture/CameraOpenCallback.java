// Stands in for the camera helper's open callback (texture.CameraOpenCallback) of the effect SDK's camera
// pipeline, which can't be had here (see CameraHelper).
package texture;

public interface CameraOpenCallback {
    void onOpenSuccess();

    void onOpenFail();
}
