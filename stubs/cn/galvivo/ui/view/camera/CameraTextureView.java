// Stands in for the app's GL camera view (cn.galvivo.ui.view.camera.CameraTextureView, a GLES
// preview and encoder engine in no file here). No frames are drawn or encoded: the view reports its
// surface to the renderer once it has a size, keeps the camera it is given, and a recording writes
// the file the app names (empty) when it stops.
package cn.galvivo.ui.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class CameraTextureView extends View {
    /** Whether preview frames refresh the surface (CameraController turns it on once the camera runs). */
    public boolean surfaceRefreshEnabled;
    private CameraRenderer renderer;
    private AudioRenderer audioRenderer;
    private Camera camera;
    private double frameRate;
    private boolean previewing;
    private File recordingFile;

    public static class AudioFrame {
    }

    public interface AudioRenderer {
        boolean isEnabled();

        AudioFrame processFrame(AudioFrame firstInputFrame);
    }

    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextureRenderer(CameraRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAudioRenderer(AudioRenderer audioRenderer) {
        this.audioRenderer = audioRenderer;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public int getSurfaceWidth() {
        return getWidth();
    }

    public int getSurfaceHeight() {
        return getHeight();
    }

    public boolean isRecording() {
        return recordingFile != null;
    }

    public void startRecording(File file) {
        recordingFile = file;
    }

    public void stopRecording() {
        if (recordingFile == null) {
            return;
        }
        try {
            File parent = recordingFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            recordingFile.createNewFile();
        } catch (IOException ignored) {
        }
        recordingFile = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && oldw == 0 && renderer != null) {
            renderer.surfaceAvailable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.surfaceDestroyed();
        }
    }
}
