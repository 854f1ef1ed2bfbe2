package app.im.chat;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one voice message at a time; the stop listener hears when it ends or is stopped.
 */
public class MediaPlayerUtil {
    private static final MediaPlayerUtil instance = new MediaPlayerUtil();

    private final MediaPlayer player = new MediaPlayer();
    private StopListener stopListener;

    public static MediaPlayerUtil getInstance() {
        return instance;
    }

    private MediaPlayerUtil() {
        player.setOnCompletionListener(mp -> {
            if (stopListener != null) {
                stopListener.onStop();
            }
        });
    }

    /** Stops what plays (its listener hears it) and plays the stream from its start. */
    public void play(FileInputStream inputStream) {
        stop();
        try {
            player.reset();
            player.setDataSource(inputStream.getFD());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            player.reset();
            // Callers set their listener right after play, so the stop is posted to reach that one.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            });
        }
    }

    public void stop() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    public interface StopListener {
        void onStop();
    }
}
