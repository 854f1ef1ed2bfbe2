/*
 * Turns audio-conversion callbacks into progress for the 0~10 band. Each entry in audioCheck gets
 * an equal, truncated share: live reports add the fraction done to task.progress, and each
 * completion adds a full share to it.
 */
package app.config2;

import app.draft.AudioTranscoder;

import java.util.Map;

class AudioConvertListener implements AudioTranscoder.TranscodeListener {
    private final CreateTask task;
    private final Map audioCheck;

    public AudioConvertListener(CreateTask task, Map audioCheck) {
        this.task = task;
        this.audioCheck = audioCheck;
    }

    @Override
    public void onProgress(double rate) {
        // audio conversion -> 0~10
        int progress = task.progress + (int) (10f / audioCheck.size() * rate / 100);

        task.manager.postProgress(progress);
    }

    @Override
    public void onComplete() {
        // The share is truncated. With three entries each completion adds (int) 3.33 = 3, so the
        // band reaches only 9 before CreateTask sets 10.
        task.progress += (int) (10f / audioCheck.size());
    }

    @Override
    public void onError(String msg) {

    }
}
