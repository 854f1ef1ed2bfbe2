// Stands in for the Tencent player SDK's on-demand player (com.tencent.rtmp.TXVodPlayer; a native video
// engine, not on Maven Central). It decodes and shows nothing: it reads the duration of the file or URL
// it is given (MediaMetadataRetriever; unknown counts as 0) and keeps a play clock, so begin, progress
// (once a second), pause, resume, seek and the end are reported to the listener on the main looper as
// the SDK's events are. Only the members the app calls.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private long duration;
    private boolean playing;
    private boolean started;
    private long positionAtStart;
    private long startedAt;
    private int volume = 100;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!started || !playing) return;
            long position = getPosition();
            if (duration > 0 && position >= duration) {
                positionAtStart = duration;
                playing = false;
                report(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, duration);
                report(TXLiveConstants.PLAY_EVT_PLAY_END, duration);
                return;
            }
            report(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, position);
            handler.postDelayed(this, 1000);
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /** The SDK's older name for setVodListener. */
    public void setPlayListener(ITXVodPlayListener listener) {
        setVodListener(listener);
    }

    public void setAudioPlayoutVolume(int volume) {
        this.volume = volume;
    }

    /** Starts the media from its beginning; 0 when started. */
    public int startVodPlay(String url) {
        handler.removeCallbacks(progress);
        duration = readDuration(url);
        started = true;
        playing = true;
        positionAtStart = 0;
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, 0);
                    progress.run();
                }
            }
        });
        return 0;
    }

    public void pause() {
        if (!playing) return;
        positionAtStart = getPosition();
        playing = false;
        handler.removeCallbacks(progress);
    }

    public void resume() {
        if (!started || playing) return;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        handler.post(progress);
    }

    /** Moves the play clock to the given second (within the media's length when it is known). */
    public void seek(float seconds) {
        long position = Math.max(0, (long) (seconds * 1000));
        if (duration > 0) position = Math.min(position, duration);
        positionAtStart = position;
        startedAt = SystemClock.uptimeMillis();
    }

    /** Stops playing; clearLastFrame is the SDK's choice of keeping the last frame, nothing is shown here. */
    public int stopPlay(boolean clearLastFrame) {
        started = false;
        playing = false;
        positionAtStart = 0;
        handler.removeCallbacks(progress);
        return 0;
    }

    private long getPosition() {
        return playing ? positionAtStart + (SystemClock.uptimeMillis() - startedAt) : positionAtStart;
    }

    private void report(int event, long position) {
        if (listener == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) position);
        bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) duration);
        bundle.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, (int) duration);
        listener.onPlayEvent(this, event, bundle);
    }

    private static long readDuration(String url) {
        if (url == null || url.isEmpty()) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
