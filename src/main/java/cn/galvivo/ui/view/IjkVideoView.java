package cn.galvivo.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A view that plays a stream (a live room's preview in the live hall) through ijkplayer: the
 * stream, muted or not, its size, start, stop and release, and the prepared and error listeners.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer player;
    private Uri uri;
    private boolean mute;
    private int videoWidth;
    private int videoHeight;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private float speed = 1.0f;
    private boolean canSpeed;
    /** Set by the story's video preview once it has turned the view for a rotated clip. */
    public boolean videoRotated;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUri(Context context, Uri uri) {
        this.uri = uri;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    /** The stream's size in pixels, as its room gives it. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
        if (player != null) {
            player.setOnPreparedListener(listener);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** A local file (the story's video preview). */
    public void setVideoPath(String path) {
        this.uri = Uri.parse(path);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    /** Whether setSpeed may change the speed (the story preview allows it once the clip is laid out). */
    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

    public void setSpeed(float speed) {
        if (canSpeed) {
            this.speed = speed;
        }
    }

    public long getCurrentPlayTime() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /** Goes on from where pause left it; start() opens the source again only when nothing is open. */
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    /** Opens the stream and plays it once it is prepared. */
    public void start() {
        if (uri == null) {
            return;
        }
        release();
        player = new IjkMediaPlayer();
        player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                ((IjkMediaPlayer) mp).start();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(onCompletionListener);
        player.setDataSource(uri.toString());
        player.prepareAsync();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
