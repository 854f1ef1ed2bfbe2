package app.draft;

import cn.galvivo.renderer.library.video.TranscodeAAC;

import java.io.File;

/**
 * Re-encodes the audio of the input file (an audio or a video file) to AAC in the output file,
 * through the renderer's TranscodeAAC, on a thread of its own. start() returns at once; the
 * listener hears progress in percent (0 to 100), then completion or the error.
 */
public class AudioTranscoder {

    public interface TranscodeListener {
        void onProgress(double progress);

        void onComplete();

        void onError(String msg);
    }

    private final File input;
    private final File output;
    private TranscodeListener listener;

    public AudioTranscoder(File input, File output) {
        this.input = input;
        this.output = output;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TranscodeAAC aac = new TranscodeAAC().init(input.getAbsolutePath(), output.getAbsolutePath());
                    try {
                        aac.prepare();
                        aac.start();
                    } finally {
                        aac.__destroy__();
                    }
                } catch (Throwable e) {
                    // The native renderer may be missing (UnsatisfiedLinkError): the waiter still
                    // has to hear the end.
                    if (listener != null) listener.onError(String.valueOf(e.getMessage()));
                    return;
                }
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onComplete();
                }
            }
        }, "AudioTranscoder").start();
    }
}
