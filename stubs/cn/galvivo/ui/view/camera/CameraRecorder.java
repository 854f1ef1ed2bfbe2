// Stands in for the app's camera recorder (cn.galvivo.ui.view.camera.CameraRecorder, an encoder
// engine in no file here): only its callback type, which app.media6.RecordState implements.
package cn.galvivo.ui.view.camera;

public class CameraRecorder {
    public interface RecordCallback {
    }
}
