package cn.galvivo.renderer.android;

import cn.galvivo.renderer.library.foundation.NativeObject;

/**
 * Records a render context's output into the file its argument set names, on the renderer's own
 * thread, telling the listener the progress and, at the end, the status: 0 done, 1 failed, 2
 * cancelled.
 */
public class Recorder extends NativeObject {

    public interface Listener {
        void onRecordFinished(Recorder recorder, int status);

        void onRecordProgress(Recorder recorder, int timestampUs, int duration);
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public native void start();

    public native void cancel();

    /** Called by the native recorder as it goes. */
    private void onProgress(int timestampUs, int duration) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onRecordProgress(this, timestampUs, duration);
        }
    }

    /** Called by the native recorder when it stops. */
    private void onFinished(int status) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onRecordFinished(this, status);
        }
    }
}
