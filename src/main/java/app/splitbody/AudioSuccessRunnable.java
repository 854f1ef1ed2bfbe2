/*
 * Posted to the UI handler by AudioTranscodeCallback.onComplete; it dismisses the task's progress
 * dialog, then calls onSuccess only if a listener was supplied.
 */
package app.splitbody;

import cn.galvivo.util.AppUtil;

public class AudioSuccessRunnable implements Runnable {
    public final AudioTranscodeCallback callback;
    public AudioSuccessRunnable(AudioTranscodeCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        AppUtil.safeDismiss(callback.task.prgDialog);
        if (callback.task.listener != null) {
            callback.task.listener.onSuccess();
        }
    }
}
