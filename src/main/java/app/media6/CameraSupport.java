/*
 * Checks that the microphone works by really recording. It opens a mono 16-bit PCM AudioRecord at
 * 44100 Hz, starts it and reads one buffer of samples. Any failure on the way releases the
 * recorder and returns false.
 */
package app.media6;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import presenter.BasePresenter2;

public class CameraSupport extends BasePresenter2 {

    /**
     * 尝试实际录制一段音频，以判断麦克风是否可用
     */
    public static boolean isMicrophoneAvailable() {
        int SAMPLE_RATE = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 100);
        short[] audioBuffer = new short[bufferSize];

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord.release();
            return false;
        }

        // startRecording can return without throwing yet leave the recorder idle, so the state is
        // checked as well.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }

        int numberRead = audioRecord.read(audioBuffer, 0, bufferSize);

        // A read of zero samples or a negative error code counts as no working microphone.
        if(numberRead <= 0){
            audioRecord.stop();
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        return true;
    }
}
