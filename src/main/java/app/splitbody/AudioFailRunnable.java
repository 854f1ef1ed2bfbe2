/*
 * Posted to the UI handler by AudioTranscodeCallback.onError; it dismisses the task's progress
 * dialog, then calls onFail only if a listener was supplied.
 */
package app.splitbody;

import cn.galvivo.util.AppUtil;

public class AudioFailRunnable implements Runnable{
    public final AudioTranscodeCallback callback;
    public AudioFailRunnable(AudioTranscodeCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        AppUtil.safeDismiss(callback.task.prgDialog);
        if (callback.task.listener != null) {
            callback.task.listener.onFail();
        }
    }
}
