/*
 * Plays one local video inside a RelativeLayout using one of two players: a ColorvPlayer with a
 * JZMediaExo media interface when isMp4 is set, or an IjkMediaPlayer otherwise. Setting the path
 * or the mp4 flag calls preparePlayer, which releases the other player type, then resets or
 * creates the matching one and prepares it. play binds a Surface built from the inflated
 * TextureView and starts whichever player exists; pause, stop and release update the STATUS field
 * that decides when the surface is rebound. An attached CropVideoView and cover image are hidden
 * while playing and shown on pause.
 */
package cn.galvivo.module_publish.view;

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

import cn.galvivo.evvivo.ui.playerview.ColorvPlayer;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.R;
import cn.jzvd.JZDataSource;

import app.util2.LogUtils2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RotateVideoView extends RelativeLayout{
    /**
     * Wraps display_view's SurfaceTexture; bindSurface releases the previous one before replacing
     * it, and stop releases it.
     */
    private Surface surface;
    private Context context;
    /**
     * Created on the constructing thread; bindSurface posts its retries here, and release clears
     * any that are still pending.
     */
    private Handler handler;
    private String videoPath;

    private boolean isMp4;
    /**
     * Set only through setRotateState; when false, the crop view's touch listener lets touches
     * pass through.
     */
    private boolean rotated;
    private int rotation;

    public TextureView display_view;
    private ImageView cover_image;

    private CropVideoView cropVideoView;

    private ColorvPlayer colorvPlayer;
    private IjkMediaPlayer ijkMediaPlayer;

    public enum STATUS{
        idle, playing, pause, stop, release
    }
    /**
     * Starts as idle and returns to idle after every preparePlayer; bindSurfaceIfReady binds only
     * in idle or stop, so resuming from pause keeps the current surface.
     */
    private STATUS status = STATUS.idle;

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void bindTouchListener() {

        cropVideoView.setOnTouchListener(new OnTouchListener() {
            // Set on ACTION_DOWN; each later event passes the total distance from that point, not
            // a per-event delta: down at y=100 then moves to 130 and 145 give setTopOffset(30) and
            // then 45.
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to other handlers, so dragging only adjusts the
                // crop while rotated.
                if (!rotated){
                    return false;
                }
                // The crop view decides the axis; only its top offset or its left offset changes
                // during a drag, never both.
                if (cropVideoView.isMoveDirectionY()){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            cropVideoView.setTopOffset((int) (event.getY() - startY));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            cropVideoView.setTopOffset((int) (event.getY() - startY));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            cropVideoView.setTopOffset((int) (event.getY() - startY));
                            break;
                    }
                }else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            cropVideoView.setLeftOffset((int) (event.getX() - startX));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            cropVideoView.setLeftOffset((int) (event.getX() - startX));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            cropVideoView.setLeftOffset((int) (event.getX() - startX));
                            break;
                    }
                }
                // Consuming every event while rotated keeps the MOVE, UP and CANCEL events coming
                // to this listener after the DOWN.
                return true;
            }
        });
    }

    public void setRotateState(boolean rotated, int rotation){
        this.rotated = rotated;
        this.rotation = rotation;
        // The state is forwarded only if a crop view is already attached.
        if (cropVideoView!=null){
            cropVideoView.setCropState(rotated, rotation);
        }
    }

    private void init(Context context) {
        this.context = context;
        handler = new Handler();
        // Attaching to this view makes the layout's children its own, so findViewById below finds
        // display_view.
        LayoutInflater.from(context).inflate(R.layout.view_rotate_video_view, this, true);
        display_view = (TextureView) findViewById(R.id.display_view);

        display_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while paused, stopped or idle do nothing here; the cover image click
                // resumes playback instead.
                if (status == STATUS.playing){
                    pause();
                }
            }
        });
    }

    private void preparePlayer() {
        if (isMp4) {

            // release() stops and nulls the existing players; its release status is overwritten by
            // idle at the end of this method.
            if (ijkMediaPlayer!=null){
                release();
            }
            if (colorvPlayer == null) {
                colorvPlayer = new ColorvPlayer(getContext());
                colorvPlayer.mediaInterfaceClass = JZMediaExo.class;
                // startVideo runs only when the player is created; a reused player goes through
                // reset instead.
                colorvPlayer.startVideo();
            } else {
                colorvPlayer.reset();
            }
            if (videoPath != null) {

                try {
                    colorvPlayer.setUp(new JZDataSource("file://" + videoPath), 0, JZMediaExo.class);
                    colorvPlayer.mediaInterface.prepare();
                } catch (Exception e) {
                    // Failures are logged, not rethrown, and the player stays unprepared.
                    LogUtils2.logException(e);
                }
            }

        } else {

            if (colorvPlayer != null) {
                release();
            }
            if (ijkMediaPlayer == null) {
                ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                ijkMediaPlayer.reset();
            }
            if (videoPath != null) {
                try {
                    ijkMediaPlayer.setDataSource(videoPath);
                    // Returns before the player is ready; readiness arrives through the listener
                    // given to setOnPreparedListener.
                    ijkMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    LogUtils2.logException(e);
                }

            }
        }
        status = STATUS.idle;
    }

    public void setIsMp4(boolean isMp4) {
        this.isMp4 = isMp4;
        preparePlayer();
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        preparePlayer();
    }

    public void play() {
        // Covers the case after release(), when both players are null.
        if (colorvPlayer == null && ijkMediaPlayer==null){
            preparePlayer();
        }
        bindSurfaceIfReady();

        status = STATUS.playing;

        // Both players are checked because either one may exist, depending on isMp4.
        if (colorvPlayer != null && colorvPlayer.mediaInterface != null) {
            colorvPlayer.mediaInterface.start();
        }
        if (ijkMediaPlayer!=null){
            ijkMediaPlayer.start();
        }

        if (cropVideoView!=null){
            cropVideoView.setVisibility(GONE);
        }

        if (cover_image != null) {
            cover_image.setVisibility(GONE);
        }
    }

    public void stop(){
        // The ColorvPlayer is only paused while Ijk is stopped; the stop status makes the next
        // play bind a new surface, since this one is released below.
        status = STATUS.stop;

        try {
            if (colorvPlayer!=null&&colorvPlayer.mediaInterface!=null){
                colorvPlayer.mediaInterface.pause();
            }

            if (ijkMediaPlayer!=null){
                ijkMediaPlayer.stop();
            }
            if (surface!=null){
                surface.release();
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }


    /**
     * Gives the players a new Surface from the current texture, whatever the status.
     */
    public void rebindSurface(){
        releaseSurface();
        bindSurface();
    }

    private void bindSurface(){
        // The texture is null until the TextureView is attached and laid out, so this retries
        // every 50 ms until it exists or release clears the handler.
        if (display_view.getSurfaceTexture() != null){
            releaseSurface();
            surface = new Surface(display_view.getSurfaceTexture());
            if (colorvPlayer != null && colorvPlayer.mediaInterface != null) {
                colorvPlayer.mediaInterface.setSurface(surface);
            }
            if (ijkMediaPlayer!=null){
                ijkMediaPlayer.setSurface(surface);
            }
        }else{
            // texture not available yet, retry shortly
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindSurface();
                }
            }, 50);
        }
    }

    private void bindSurfaceIfReady(){
        if (status==STATUS.idle || status==STATUS.stop){
            bindSurface();
        }
    }

    public void pause() {
        // Because the status becomes pause, the next play reuses the bound surface instead of
        // binding again.
        status = STATUS.pause;
        if (colorvPlayer != null && colorvPlayer.mediaInterface != null) {
            colorvPlayer.mediaInterface.pause();
        }
        if (ijkMediaPlayer!=null){
            ijkMediaPlayer.pause();
        }
        if (cropVideoView!=null){
            // Shown again so the crop can be dragged and the cover tapped to resume.
            cropVideoView.setVisibility(VISIBLE);
        }
        if (cover_image != null) {
            cover_image.setVisibility(VISIBLE);
        }
    }

    public void release() {
        status = STATUS.release;
        // Drops pending bindSurface retries so none touches a released player.
        handler.removeCallbacksAndMessages(null);
        try {
            if (colorvPlayer != null && colorvPlayer.mediaInterface != null) {
                colorvPlayer.mediaInterface.pause();
            }
            if (ijkMediaPlayer!=null){
                ijkMediaPlayer.stop();
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        // A separate try block so a failure while stopping does not skip releasing.
        try {
            if (colorvPlayer != null && colorvPlayer.mediaInterface != null) {
                colorvPlayer.mediaInterface.release();
                // Nulling lets play or preparePlayer create a fresh player later.
                colorvPlayer = null;
            }
            if (ijkMediaPlayer!=null){
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }

    private void releaseSurface(){
        if (surface!=null){
            surface.release();
        }
    }

    public void setImageViewCover(ImageView cover_image) {
        this.cover_image = cover_image;
        cover_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                if (getPlayListener()!=null){
                }
            }
        });
    }

    /**
     * The ColorvPlayer is asked first, and 0 is returned when no player exists; getDuration
     * follows the same order.
     */
    public long getCurrentPosition(){
        if (colorvPlayer!=null){
            return colorvPlayer.getCurrentPosition();
        }
        if (ijkMediaPlayer!=null){
            return ijkMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration(){
        if (colorvPlayer!=null){
            return colorvPlayer.getDuration();
        }

        if(ijkMediaPlayer!=null){
            return ijkMediaPlayer.getDuration();
        }

        return 0;
    }

    /**
     * The value is passed unchanged to whichever players exist.
     */
    public void seekTo(long time){
        if (colorvPlayer!=null&&colorvPlayer.mediaInterface!=null){
            colorvPlayer.mediaInterface.seekTo(time);
        }
        if (ijkMediaPlayer!=null){
            ijkMediaPlayer.seekTo(time);
        }
    }

    public void setPlayStateListener(ColorvPlayer.PlayStateListener playStateListener){
        // Reaches only the current ColorvPlayer; one created later by preparePlayer does not get
        // this listener. setOnPreparedListener has the same limit.
        if (colorvPlayer!=null){
            colorvPlayer.setPlayStateListener(playStateListener);
        }
    }

    public interface PlayListener{
    }

    private PlayListener getPlayListener(){
        return null;
    }

    public void setOnPlayListener(PlayListener playListener){
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener){
        if (ijkMediaPlayer!=null){
            ijkMediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    public void setCropVideoView(CropVideoView cropVideoView) {
        this.cropVideoView = cropVideoView;
        // Passing null stores null and binds no listener.
        if (cropVideoView!=null){
            bindTouchListener();
        }
    }

    public CropVideoView getCropVideoView() {
        return cropVideoView;
    }

    public boolean isPlaying() {
        // Reports what the player says, not the status field.
        if (colorvPlayer!=null&&colorvPlayer.mediaInterface!=null){
            return colorvPlayer.mediaInterface.isPlaying();
        }
        if (ijkMediaPlayer!=null){
            return ijkMediaPlayer.isPlaying();
        }
        return false;
    }

    public boolean isMp4() {
        return isMp4;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * The single value is applied to both left and right channels.
     */
    public void setVolume(float leftVolume){
        if (colorvPlayer!=null&&colorvPlayer.mediaInterface!=null){
            colorvPlayer.mediaInterface.setVolume(leftVolume, leftVolume);
        }

        if (ijkMediaPlayer!=null){
            ijkMediaPlayer.setVolume(leftVolume, leftVolume);
        }
    }

}
