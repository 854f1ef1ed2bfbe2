/*
 * Plays one audio file at a time through a shared MediaPlayer and loops the span from startMs to
 * endMs with a rewind task on a main-looper Handler. play stops and releases any earlier player
 * before it builds a new one. pause, stop and release cancel the pending rewind, and resume posts
 * it again for the time left in the span.
 */
package audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The short-video screens' background music: plays one file from a start to an end time (ms), from
 * the start again when the end is reached.
 */
public class MusicPlayer {
    private static final MusicPlayer INSTANCE = new MusicPlayer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private int startMs;
    private int endMs;

    private final Runnable rewind = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                player.seekTo(startMs);
                // The next rewind comes one span later, so with start 2000 and end 5000 the player
                // seeks back every 3000 ms.
                handler.postDelayed(this, endMs - startMs);
            }
        }
    };

    public static MusicPlayer getInstance() {
        return INSTANCE;
    }

    public void play(String path, long startMs, long endMs) {
        stop();
        this.startMs = (int) startMs;
        this.endMs = (int) endMs;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.seekTo(this.startMs);
            player.start();
            // When endMs is not above startMs no rewind is posted, and the file plays on without
            // looping.
            if (endMs > startMs) handler.postDelayed(rewind, endMs - startMs);
        } catch (Exception e) {
            release();
        }
    }

    public void pause() {
        handler.removeCallbacks(rewind);
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
            // A pause at 4200 with end 5000 leaves 800 ms. A position past the end gives a
            // negative gap, which is clamped to 0 so the rewind runs at once.
            int left = endMs - player.getCurrentPosition();
            if (endMs > startMs) handler.postDelayed(rewind, Math.max(left, 0));
        }
    }

    public void stop() {
        handler.removeCallbacks(rewind);
        if (player != null) {
            try {
                // A player in a state where stop is not allowed throws; ignoring that lets release
                // still run.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        release();
    }

    public void release() {
        handler.removeCallbacks(rewind);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
