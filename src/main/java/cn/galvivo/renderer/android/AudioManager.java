package cn.galvivo.renderer.android;

import android.content.Context;

/**
 * The device's optimal audio output sample rate and buffer size (in frames), which the renderer's
 * audio preview and encode use.
 */
public class AudioManager {

    private static final AudioManager INSTANCE = new AudioManager();

    public static AudioManager getInstance() {
        return INSTANCE;
    }

    private int sampleRate = 44100;
    private int bufSize = 256;

    /**
     * Reads the output properties the system reports; a property it doesn't report keeps its
     * current value.
     */
    public void readOptimalSampleRateAndBufSize(Context context) {
        android.media.AudioManager am = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        String rate = am.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String frames = am.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (rate != null) {
            sampleRate = Integer.parseInt(rate);
        }
        if (frames != null) {
            bufSize = Integer.parseInt(frames);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBufSize() {
        return bufSize;
    }
}
