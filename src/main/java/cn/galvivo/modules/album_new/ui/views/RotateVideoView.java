/*
 * Plays one local video on a TextureView through one of two back ends: a QuanPlayer driving a
 * JZMediaExo media interface when isMp4 is set, otherwise an IjkMediaPlayer. setVideoPath and
 * setIsMp4 both go through prepareMedia, which builds or resets the matching player and releases
 * the other one. start creates a player if needed, binds a Surface made from the texture's
 * SurfaceTexture, and starts whichever player exists. The status field records the lifecycle step
 * and gates surface binding and tap-to-pause. Optional cover and crop overlays are hidden while
 * playing and shown again on pause or stop, and the crop overlay can then be dragged along one
 * axis.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RotateVideoView extends RelativeLayout {
    public Context context;
    public String videoPath;
    public boolean isMp4;
    public QuanPlayer quanPlayer;
    public IjkMediaPlayer ijkPlayer;
    public TextureView textureView;
    /**
     * Set to idle by prepareMedia, playing by start, and pause, stop or release by those methods;
     * preparePlayback binds a surface only in idle or stop, and a tap on the video pauses only in
     * playing.
     */
    public STATUS status = STATUS.idle;
    /**
     * Wraps the texture's SurfaceTexture; bindSurface replaces it, and stop and releaseSurface
     * release it.
     */
    public Surface surface;
    /**
     * Gates the crop overlay's touch listener: when false the listener returns false and touches
     * are not consumed.
     */
    public boolean cropEnabled;
    /**
     * Stored here and passed on to the crop overlay's setCropState.
     */
    public int cropMode;

    public CropVideoView cropVideoView;
    public PlayListener playListener;
    public ImageView coverView;

    /**
     * Created in init with no looper argument, so it posts to the thread that built the view; it
     * only carries bindSurface retries, which release and onDetachedFromWindow clear.
     */
    public Handler handler;

    public enum STATUS {
        idle,
        playing,
        pause,
        stop,
        release
    }

    public RotateVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Gives a fresh Surface to whichever players exist; if the SurfaceTexture is not available
     * yet, it reposts itself every 50 ms until it is, or until release or detach removes the
     * pending callback.
     */
    public final void bindSurface() {
        if (textureView.getSurfaceTexture() != null) {
            // The previous Surface is released before a new one is made on every call.
            releaseSurface();
            surface = new Surface(textureView.getSurfaceTexture());
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.setSurface(surface);
            }
            if (ijkPlayer != null) {
                ijkPlayer.setSurface(surface);
            }
        } else {
            // 纹理还没准备好，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindSurface();
                }
            }, 50);
        }
    }

    /**
     * Creates a player if neither exists, then rebinds the surface only from idle or stop, so
     * resuming from pause keeps the surface already bound.
     */
    public final void preparePlayback() {
        if (quanPlayer == null && ijkPlayer == null) {
            prepareMedia();
        }
        if (status == STATUS.idle || status == STATUS.stop) {
            bindSurface();
        }
    }

    /**
     * Inflates the layout into this view and makes a tap on the video pause it; a tap while not
     * playing only reaches the tracking call.
     */
    public final void init(Context context) {
        this.context = context;
        handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.view_rotation_textureview, this, true);
        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (status == STATUS.playing) {
                    pause();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setCropVideoView(CropVideoView cropVideoView) {
        this.cropVideoView = cropVideoView;

        if (cropVideoView != null) {
            attachCropTouchListener();
        }
    }

    public CropVideoView getCropVideoView() {
        return cropVideoView;
    }

    /**
     * QuanPlayer takes priority when both exist; returns 0 when no player has been created yet.
     */
    public long getCurrentPosition() {
        if (quanPlayer != null) {
            return quanPlayer.getCurrentPosition();
        } else if (ijkPlayer != null) {
            return ijkPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public long getDuration() {
        if (quanPlayer != null) {
            return quanPlayer.getDuration();
        } else if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Picks the back end by isMp4: releases the other back end if present, then creates or resets
     * the matching one and, when a path is set, loads it and starts preparing. A null path leaves
     * the player without a source. Setup exceptions are only logged, and status ends idle in every
     * case, so the next start rebinds the surface.
     */
    public final void prepareMedia() {
        if (isMp4) {
            if (ijkPlayer != null) {
                release();
            }
            if (quanPlayer == null) {
                quanPlayer = new QuanPlayer(getContext());
                quanPlayer.mediaInterfaceClass = JZMediaExo.class;
                quanPlayer.startVideo();
            } else {
                quanPlayer.reset();
            }
            if (videoPath != null) {
                try {
                    // This back end gets the path as a file URI, while the ijk player below takes
                    // the plain path.
                    quanPlayer.setUp(new JZDataSource("file://" + videoPath), 0, JZMediaExo.class);
                    quanPlayer.mediaInterface.prepare();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } else {
            if (quanPlayer != null) {
                release();
            }
            if (ijkPlayer == null) {
                ijkPlayer = new IjkMediaPlayer();
                ijkPlayer.setScreenOnWhilePlaying(true);
            } else {
                ijkPlayer.reset();
            }
            if (videoPath != null) {
                try {
                    ijkPlayer.setDataSource(videoPath);
                    // Preparation completes asynchronously; a listener set through
                    // setOnPreparedListener hears when it is done.
                    ijkPlayer.prepareAsync();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        // Overrides the release status that the release() calls above set.
        status = STATUS.idle;
    }

    public boolean isMp4() {
        return isMp4;
    }

    /**
     * Asks the player itself rather than trusting status, which can differ after a failed setup.
     */
    public boolean isPlaying() {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            return quanPlayer.mediaInterface.isPlaying();
        } else if (ijkPlayer != null) {
            return ijkPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Shows the cover and crop overlay again so the crop box can be dragged while the frame is
     * held.
     */
    public void pause() {
        status = STATUS.pause;
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.pause();
        }
        if (ijkPlayer != null) {
            ijkPlayer.pause();
        }
        if (cropVideoView != null) {
            cropVideoView.setVisibility(VISIBLE);
        }
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stopping and freeing happen in separate try blocks, so an exception while stopping still
     * lets the release step run. Pending surface retries are dropped first. Each player whose
     * release runs is set to null, so a later start or preparePlayback calls prepareMedia again.
     */
    public void release() {
        status = STATUS.release;
        handler.removeCallbacksAndMessages(null);
        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.pause();
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.release();
                quanPlayer = null;
            }
            if (ijkPlayer != null) {
                ijkPlayer.release();
                ijkPlayer = null;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Cancels pending bindSurface retries so none runs after the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * The field still holds the released object afterwards, until bindSurface assigns a new one.
     */
    public final void releaseSurface() {
        if (surface != null) {
            surface.release();
        }
    }

    /**
     * If the texture has no SurfaceTexture yet, the players get a new surface only when a
     * bindSurface retry succeeds.
     */
    public void recreateSurface() {
        releaseSurface();
        bindSurface();
    }

    /**
     * The same time value is passed to whichever players exist.
     */
    public void seekTo(long timeMs) {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.seekTo(timeMs);
        }
        if (ijkPlayer != null) {
            ijkPlayer.seekTo(timeMs);
        }
    }

    /**
     * The overlay's isMoveDirectionY picks the axis. On move, cancel and up, the offset sent is
     * the distance from the down point, not from the previous event. Example: down at y=100, move
     * to 160 gives setTopOffset(60), and moving back to 130 gives 30. startX and startY live in
     * the listener across events of one gesture.
     */
    public final void attachCropTouchListener() {
        cropVideoView.setOnTouchListener(new OnTouchListener() {
            public int startY;
            public int startX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cropEnabled) {
                    if (cropVideoView.isMoveDirectionY()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startY = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int y = (int) (event.getY() - startY);
                                cropVideoView.setTopOffset(y);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                int yy = (int) (event.getY() - startY);
                                cropVideoView.setTopOffset(yy);
                                break;
                            case MotionEvent.ACTION_UP:
                                // The listener consumes the touch, so performClick is called on
                                // release to keep click handling and accessibility informed of the
                                // tap.
                                v.performClick();
                                int yyy = (int) (event.getY() - startY);
                                cropVideoView.setTopOffset(yyy);
                                break;
                        }
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = (int) event.getX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int x = (int) (event.getX() - startX);
                                cropVideoView.setLeftOffset(x);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                int xx = (int) (event.getX() - startX);
                                cropVideoView.setLeftOffset(xx);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.performClick();
                                int xxx = (int) (event.getX() - startX);
                                cropVideoView.setLeftOffset(xxx);
                                break;
                        }
                    }
                    // Consuming ACTION_DOWN is what keeps the MOVE and UP events of the gesture
                    // coming to this listener.
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * The flags are stored even when no overlay is set, because the touch listener reads
     * cropEnabled.
     */
    public void setCropParams(boolean enabled, int cropMode) {
        this.cropEnabled = enabled;
        this.cropMode = cropMode;
        if (cropVideoView != null) {
            cropVideoView.setCropState(enabled, cropMode);
        }
    }

    /**
     * The pick box type is applied before the crop state.
     */
    public void setCropParamsWithType(boolean cropEnabled, int cropMode, int pickBoxType) {
        this.cropEnabled = cropEnabled;
        this.cropMode = cropMode;
        if (cropVideoView != null) {
            cropVideoView.setPickBoxType(pickBoxType);
            cropVideoView.setCropState(cropEnabled, cropMode);
        }
    }

    /**
     * Order matters. A missing player is created. An ijk player left stopped is prepared again,
     * because stop leaves it needing preparation. preparePlayback then binds the surface. Finally
     * status becomes playing, both back ends are started and the overlays are hidden.
     */
    public void start() {
        if (quanPlayer == null && ijkPlayer == null) {
            prepareMedia();
        }
        if (status == STATUS.stop && ijkPlayer != null) {
            ijkPlayer.prepareAsync();
        }
        preparePlayback();
        status = STATUS.playing;
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.start();
        }
        if (ijkPlayer != null) {
            ijkPlayer.start();
        }
        if (cropVideoView != null) {
            cropVideoView.setVisibility(GONE);
        }
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Replaces any click listener on the cover; tapping it starts playback and then notifies
     * playListener.
     */
    public void setImageViewCover(ImageView imageViewCover) {
        this.coverView = imageViewCover;
        imageViewCover.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                start();
                if (playListener != null) {
                    playListener.onPlay();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Rebuilds the player at once, so setting both this and the path prepares twice.
     */
    public void setIsMp4(boolean isMp4) {
        this.isMp4 = isMp4;
        prepareMedia();
    }

    public void setOnPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Reaches only an ijk player that already exists and is not kept for later, so it must follow
     * setVideoPath or setIsMp4 with isMp4 false.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        if (ijkPlayer != null) {
            ijkPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    /**
     * Like setOnPreparedListener, it applies only to a QuanPlayer that already exists.
     */
    public void setPlayStateListener(QuanPlayer.PlayStateListener playStateListener) {
        if (quanPlayer != null) {
            quanPlayer.setPlayStateListener(playStateListener);
        }
    }

    /**
     * Each call resets the current player and begins preparing the new path.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        prepareMedia();
    }

    /**
     * The same value is used for the left and right channels.
     */
    public void setVolume(float volume) {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.setVolume(volume, volume);
        }
        if (ijkPlayer != null) {
            ijkPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Pauses the QuanPlayer interface but stops the ijk player, which is why start re-prepares
     * ijk. It releases the surface so preparePlayback binds a new one, and shows the overlays
     * again. Errors are logged after status is already stop.
     */
    public void stop() {
        status = STATUS.stop;
        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.pause();
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
            }
            if (surface != null) {
                surface.release();
            }
            if (cropVideoView != null) {
                cropVideoView.setVisibility(VISIBLE);
            }
            if (coverView != null) {
                coverView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Called only from the cover's click, after start.
     */
    public interface PlayListener {
        void onPlay();
    }

}
