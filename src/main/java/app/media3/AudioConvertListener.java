package app.media3;

import java.util.Map;

import app.draft.AudioTranscoder;

/**
 * Spreads the 0..20 audio progress range evenly across the audio_check entries.
 */
public class AudioConvertListener implements AudioTranscoder.TranscodeListener {
    public final MediaConvertTask task;
    public final Map audioCheck;

    public AudioConvertListener(MediaConvertTask task, Map audioCheck) {
        this.task = task;
        this.audioCheck = audioCheck;
    }

    @Override
    public void onProgress(double percent) {
        // percent is a percentage of the current file. Example: with 4 entries, a base of 10 and percent = 50,
        // this reports 10 + 2.5 = 12.
        int p = (int) (((20.0d / this.audioCheck.size()) * percent) / 100.0d) + this.task.progress;
        this.task.handler.reportProgress(p);
    }

    @Override
    public void onComplete() {
        // Adds one entry's share to the base. The fractional part is lost on each step, so 3
        // entries reach 18, not 20.
        this.task.progress = (int) (((double) this.task.progress) + (20.0d / ((double) this.audioCheck.size())));
    }

    @Override
    public void onError(String msg) {
    }
}
