// Stands in for the app's GL camera renderer (cn.galvivo.ui.view.camera.CameraRenderer, a GLES
// drawing engine in no file here): it draws nothing; it keeps the mirror setting and tells its
// RecordCallback when CameraTextureView's surface comes and goes.
package cn.galvivo.ui.view.camera;

public class CameraRenderer {
    private RecordCallback recordCallback;
    private boolean mirror;

    public interface RecordCallback {
        void onSurfaceAvailable(CameraRenderer renderer);

        void onSurfaceDestroyed(CameraRenderer renderer);
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    void surfaceAvailable() {
        if (recordCallback != null) {
            recordCallback.onSurfaceAvailable(this);
        }
    }

    void surfaceDestroyed() {
        if (recordCallback != null) {
            recordCallback.onSurfaceDestroyed(this);
        }
    }
}
