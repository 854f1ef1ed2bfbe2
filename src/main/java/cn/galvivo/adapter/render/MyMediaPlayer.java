/*
 * Wraps two playback engines behind one interface, choosing Android's MediaPlayer or
 * IjkMediaPlayer per URL in selectPlayer and forwarding every later call to whichever one
 * playerType marks. Only one engine is kept alive at a time, because switching type releases the
 * other. selectPlayer must run first: while playerType is none, every switch matches no case and
 * does nothing. isPlaying, stop, release and setVolume catch and print exceptions, while
 * setDataSource, prepareAsync, pause, start, seekTo and setOnPreparedListener let them reach the
 * caller.
 */
package cn.galvivo.adapter.render;

import android.media.MediaPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyMediaPlayer {

    private MediaPlayer mediaPlayer;
    private IjkMediaPlayer ijkPlayer;

    /**
     * Starts as none, so calls made before selectPlayer fall through every switch without effect.
     */
    private enum PLAYER_TYPE {none, ijk, normal}
    private PLAYER_TYPE playerType = PLAYER_TYPE.none;

    /**
     * The extension check is case-sensitive and looks only at the string's end. "a.mp4" takes
     * MediaPlayer, while "a.MP4" or "a.mp4?x=1" goes to IjkMediaPlayer. An existing instance of
     * the chosen type is reused rather than recreated.
     */
    public void selectPlayer(String url) {
        if (url.endsWith(".m4a") || url.endsWith(".mp4") || url.endsWith(".aac")) {
            playerType = PLAYER_TYPE.normal;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // Releasing the unused engine also drops any listener set on it, so
            // setOnPreparedListener has to be called again after a type change.
            if (ijkPlayer != null) {
                ijkPlayer.release();
                ijkPlayer = null;
            }
        } else {
            playerType = PLAYER_TYPE.ijk;
            if (ijkPlayer == null) {
                ijkPlayer = new IjkMediaPlayer();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public boolean isPlaying() {
        boolean result = false;
        try {
            switch (playerType) {
                case normal: {
                    result = mediaPlayer.isPlaying();
                    break;
                }
                case ijk: {
                    result = ijkPlayer.isPlaying();
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void stop() {
        try {
            switch (playerType) {
                case normal: {
                    mediaPlayer.stop();
                    // reset returns the engine to its idle state, so setDataSource can be called
                    // on it again.
                    mediaPlayer.reset();
                    break;
                }
                case ijk: {
                    ijkPlayer.stop();
                    ijkPlayer.reset();
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            switch (playerType) {
                case normal: {
                    mediaPlayer.release();
                    break;
                }
                case ijk: {
                    ijkPlayer.release();
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        try {
            switch (playerType) {
                case normal: {
                    // Here a missing engine is checked and the call is skipped.
                    if (mediaPlayer != null) mediaPlayer.setVolume(leftVolume, rightVolume);
                    break;
                }
                case ijk: {
                    if (ijkPlayer != null) ijkPlayer.setVolume(leftVolume, rightVolume);
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, so an IOException from the engine reaches the caller.
     */
    public void setDataSource(String url) throws IOException {
        switch (playerType) {
            case normal: {
                mediaPlayer.setDataSource(url);
                break;
            }
            case ijk: {
                ijkPlayer.setDataSource(url);
                break;
            }
        }
    }

    public void prepareAsync() {
        switch (playerType) {
            case normal: {
                mediaPlayer.prepareAsync();
                break;
            }
            case ijk: {
                ijkPlayer.prepareAsync();
                break;
            }
        }
    }

    public void pause() {
        switch (playerType) {
            case normal: {
                mediaPlayer.pause();
                break;
            }
            case ijk: {
                ijkPlayer.pause();
                break;
            }
        }
    }

    public void start() {
        switch (playerType) {
            case normal: {
                mediaPlayer.start();
                break;
            }
            case ijk: {
                ijkPlayer.start();
                break;
            }
        }
    }

    public void seekTo(int msec) {
        switch (playerType) {
            case normal: {
                mediaPlayer.seekTo(msec);
                break;
            }
            case ijk: {
                ijkPlayer.seekTo(msec);
                break;
            }
        }
    }

    /**
     * Both engine callbacks are adapted to one PreparedListener, which receives this wrapper
     * rather than the engine. A null listener is accepted and ignored when preparation finishes.
     */
    public void setOnPreparedListener(final PreparedListener listener) {
        switch (playerType) {
        case normal: {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (listener != null) listener.onPrepared2(MyMediaPlayer.this);
                }
            });
            break;
        }
        case ijk: {
            ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    if (listener != null) listener.onPrepared2(MyMediaPlayer.this);
                }
            });
            break;
        }
        }
    }

    /**
     * Single-method callback used by setOnPreparedListener to report that the active engine has
     * finished preparing.
     */
    public interface PreparedListener {
        void onPrepared2(MyMediaPlayer mp);
    }
}
