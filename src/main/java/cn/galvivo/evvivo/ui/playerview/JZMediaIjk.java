/*
 * Playback starts when the first texture appears: it is saved and prepare() builds a fresh
 * IjkMediaPlayer on it, and prepareAsync later reports readiness through onPrepared to the Jzvd.
 * Size changes, completion and errors are forwarded to the Jzvd the same way. The player field is
 * null before prepare and after release, so every control call checks it and does nothing or
 * answers 0 when null.
 */
package cn.galvivo.evvivo.ui.playerview;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The media engine that plays a Jzvd player through ijkplayer (IjkMediaPlayer); the video page
 * (VideoPlayWithCommentActivity2) reads its ijkMediaPlayer to carry a playing video on to the next
 * page. It keeps the JZMediaInterface contract as the library's own JZMediaSystem does: it prepares
 * when the texture is available and hands prepared, size and completion to the Jzvd.
 */
public class JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener {

    public IjkMediaPlayer ijkMediaPlayer;

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        // Drops any earlier native player first, so calling prepare again does not leave the old
        // one running with listeners still attached.
        release();
        ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOnPreparedListener(this);
        ijkMediaPlayer.setOnCompletionListener(this);
        ijkMediaPlayer.setOnVideoSizeChangedListener(this);
        ijkMediaPlayer.setOnErrorListener(this);
        ijkMediaPlayer.setScreenOnWhilePlaying(true);
        // Requires the Jzvd's data source to be set before prepare; its current url is played.
        ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
        // With no saved texture yet, no surface is attached here; setSurface can attach one later.
        if (SAVED_SURFACE != null) {
            ijkMediaPlayer.setSurface(new Surface(SAVED_SURFACE));
        }
        // Returns at once; the Jzvd only learns the player is ready when onPrepared fires.
        ijkMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (ijkMediaPlayer != null) ijkMediaPlayer.start();
    }

    @Override
    public void pause() {
        if (ijkMediaPlayer != null) ijkMediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return ijkMediaPlayer != null && ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (ijkMediaPlayer != null) ijkMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (ijkMediaPlayer != null) ijkMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Speed requests are ignored, so playback stays at normal speed with this engine.
     */
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void setSurface(Surface surface) {
        if (ijkMediaPlayer != null) ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        jzvd.onPrepared();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        jzvd.onCompletion();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        jzvd.onError(what, extra);
        // The error is passed to the Jzvd before true marks it as handled.
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        jzvd.onVideoSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is saved and playback prepared on it; a later texture, such as from a
        // re-created view, is swapped for the saved one, so the same player keeps drawing without
        // a new prepare.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the texture, which keeps
        // SAVED_SURFACE usable for the reuse above.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
