// Stand-in for ijkplayer's IjkMediaPlayer (native, not on Maven Central). It decodes nothing: it
// reads the duration and size of the file or URL it is given (MediaMetadataRetriever; else
// the duration an MP4's movie header gives, as Robolectric's retriever reads no file), reports
// prepared (and the video size) on the main looper after prepareAsync, and keeps a play clock so
// position, pause, seek and the end of the media behave as a player's do; at the end it stops at
// the duration and reports completion on the main looper. Only the members the build calls.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private boolean prepared;
    private boolean playing;
    private long positionAtStart;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (playing && getCurrentPosition() >= duration) {
                playing = false;
            }
            if (!playing && positionAtStart >= duration && onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setDataSource(String path) {
        dataSource = path;
    }

    /** The feed players' form (AutoPlayView): the URI's text as the source. */
    public void setDataSource(android.content.Context context, android.net.Uri uri) {
        setDataSource(uri.toString());
    }

    public void prepareAsync() {
        final String source = dataSource;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (duration == 0 && source != null) {
            duration = mp4Duration(source);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null || !source.equals(dataSource)) {
                    return;
                }
                prepared = true;
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    /**
     * The duration (ms) an MP4 file or URL gives in its movie header (moov/mvhd), where the
     * metadata retriever gives none (Robolectric's reads no file); 0 when it has none.
     */
    private static long mp4Duration(String source) {
        try (java.io.InputStream raw = source.startsWith("http://") || source.startsWith("https://")
                ? open(new java.net.URL(source)) : new java.io.FileInputStream(source)) {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(raw));
            long left = Long.MAX_VALUE;
            while (left >= 8) {
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "ISO-8859-1");
                if (name.equals("moov")) {
                    left = size - 8;
                    continue;
                }
                if (name.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long scale = in.readInt() & 0xFFFFFFFFL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
                if (size < 8) return 0;
                for (long skip = size - 8; skip > 0; ) {
                    int n = in.skipBytes((int) Math.min(skip, 1 << 20));
                    if (n <= 0) return 0;
                    skip -= n;
                }
                left -= size;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private static java.io.InputStream open(java.net.URL url) throws java.io.IOException {
        java.net.URLConnection connection = url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        return connection.getInputStream();
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        positionAtStart = getCurrentPosition() >= duration ? 0 : getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    /** The end of the media is told when the play clock reaches the duration. */
    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing) {
            handler.postAtTime(completion, startedAt + duration - positionAtStart);
        }
    }

    public void pause() {
        positionAtStart = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        dataSource = null;
        positionAtStart = 0;
        duration = 0;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onVideoSizeChangedListener = null;
        onCompletionListener = null;
    }

    public void seekTo(long msec) {
        positionAtStart = Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public long getCurrentPosition() {
        if (!playing) {
            return positionAtStart;
        }
        long position = positionAtStart + SystemClock.uptimeMillis() - startedAt;
        if (position >= duration) {
            // The end of the media: the clock stops there.
            playing = false;
            positionAtStart = duration;
            return duration;
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        getCurrentPosition();
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
