package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util2.ImageLoader;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video page's player view: plays the file or URL it is given on an IjkMediaPlayer into its
 * texture view. It starts once the player reports prepared, keeps the play progress (duration,
 * current position, the furthest point reached) while playing, and at the end of the media stops
 * there with the finish cover shown. Its host is told when playing starts and stops
 * (StateListener). Back from full screen or landscape goes through exitFullScreen/exitLandscape.
 */
public class ColorvPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /** Told when the view starts playing and when it stops (paused, stopped or at the end). */
    public interface StateListener {
        void play();

        void pause();
    }

    /** Told when a play starts from the beginning and when it reaches the end. */
    public interface PlayCallback {
        void onPlayStart();

        void onPlayEnd();

        /** The older player header (PlayHeaderView): the player left its box (full screen) or came back; this view never leaves it. */
        default void onHiddenChanged(boolean hidden) {
        }
    }

    /**
     * The live playback page's callback (LivePlayBackActivity): a play from the beginning and its
     * end.
     */
    public interface PlayCallBack {
        void onPlayStart();

        void onPlayComplete();

        /** The full-screen player (GroupVideoDetailActivity): leaving full screen, turning, the more button. */
        default void onFullScreenOrNot(boolean fullScreenOrNot) {
        }

        default void onLandOrPortrait(boolean landOrPortrait) {
        }

        default void onLandMoreClick() {
        }
    }

    /**
     * The newer video page's listener (VideoPlayWithCommentActivity2): playing started and
     * stopped, a play from the beginning and its end, and the full screen and landscape changes
     * the page makes on the view.
     */
    public interface PlayViewListener extends StateListener {
        void onPlayStart();

        void onPlayComplete();

        void onFullScreenOrNot(boolean fullScreen);

        void onLandOrPortrait(boolean land);

        void onLandMoreClick();
    }

    /** The size the video is shown at, in pixels. */
    public static class VideoSize {
        public int width;
        public int height;
    }

    /** The play controls over the video: reset shows them afresh, as at the start of a play. */
    public class Controller {
        /** One video only: no next one is offered at its end. */
        public boolean singlePlayMode;

        public void reset() {
            finishCover.setVisibility(View.GONE);
        }

        /** Hides the controls over the video (the tap layer stays, under the finish cover). */
        public void hide() {
            controlView.setVisibility(View.GONE);
        }

        /**
         * Takes over a player that is already playing (the page before had it) with the texture
         * it draws into; startContinuePlay then goes on playing it here.
         */
        public void attachPlayer(IjkMediaPlayer playing, SurfaceTexture texture) {
            releasePlayer();
            player = playing;
            player.setOnCompletionListener(completionListener);
            if (texture != null) {
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(texture);
                player.setSurface(surface);
            }
            duration = (int) player.getDuration();
            currentPosition = player.getCurrentPosition();
        }

        /** The view turned to landscape; the page is told. */
        public void enterLandscape() {
            isLandscape = true;
            if (playViewListener != null) {
                playViewListener.onLandOrPortrait(true);
            }
        }
    }

    public final void startContinuePlay() {
        coverView.setVisibility(View.GONE);
        resumed = true;
        if (player != null && player.isPlaying()) {
            started = true;
            handler.removeCallbacks(progress);
            handler.post(progress);
            if (stateListener != null) {
                stateListener.play();
            }
            return;
        }
        start();
    }

    private static final long PROGRESS_INTERVAL = 500;

    public int duration;
    public long currentPosition;
    public boolean isFullScreen;
    public boolean isLandscape;
    public View finishCover;
    /** The work's cover, shown while its video loads (setLoading) until it plays. */
    public ImageView coverView;
    public VideoSize videoSize = new VideoSize();
    public Controller controller = new Controller();
    /** One video only (the full-screen player). */
    public boolean singlePlayMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    /** The player; the material pages reset it before a preview, so it is there from the start (it plays nothing until a source is set). */
    public IjkMediaPlayer player = new IjkMediaPlayer();
    private Surface surface;
    private long maxTime;
    private boolean resumed = true;
    private StateListener stateListener;
    private PlayCallback playCallback;
    private boolean showLandIcon;
    private boolean looping;
    private PlayViewListener playViewListener;
    private PlayCallBack callBack;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            currentPosition = player.getCurrentPosition();
            maxTime = Math.max(maxTime, currentPosition);
            if (player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (looping && player != null) {
                currentPosition = 0;
                player.seekTo(0);
                player.start();
                return;
            }
            handler.removeCallbacks(progress);
            completed = true;
            currentPosition = duration;
            maxTime = duration;
            finishCover.setVisibility(View.VISIBLE);
            if (stateListener != null) {
                stateListener.pause();
            }
            if (playCallback != null) {
                playCallback.onPlayEnd();
            }
            if (playViewListener != null) {
                playViewListener.onPlayComplete();
            }
            if (callBack != null && callBack != playViewListener) {
                callBack.onPlayComplete();
            }
        }
    };

    public ColorvPlayView(Context context) {
        this(context, null);
    }

    public ColorvPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setVisibility(View.GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        finishCover = new View(context);
        finishCover.setBackgroundColor(0x99000000);
        finishCover.setVisibility(View.GONE);
        addView(finishCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An audio-only work's photos turn over the player (photoBanner, dimmed by photoMask); a tap on
        // the video pauses or resumes it (controlView)
        photoBanner = new BannerFramelayout(context);
        photoBanner.setVisibility(View.GONE);
        addView(photoBanner, indexOfChild(finishCover), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoMask = new View(context);
        photoMask.setBackgroundColor(0x33000000);
        photoMask.setVisibility(View.GONE);
        addView(photoMask, indexOfChild(finishCover), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlView = new View(context);
        controlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pausedByUser = true;
                    pause();
                } else if (started && !completed) {
                    pausedByUser = false;
                    resume();
                }
            }
        });
        addView(controlView, indexOfChild(finishCover), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ColorvPlayView(Context context, AttributeSet attrs, int defStyleAttr, boolean showLandIcon) {
        this(context, attrs);
        this.showLandIcon = showLandIcon;
    }

    /** Whether the turn-to-landscape button shows over the video. */
    public void setShowLandIcon(boolean show) {
        this.showLandIcon = show;
    }

    // What the album recommendation popup (AlbumRecommendActivity) sets before it plays a work
    private boolean mute;

    /** Whether the video plays without sound. */
    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
    }

    /** Whether a bar of controls shows under the video; this view draws none. */
    public void setBottomBarShow(boolean show) {
    }

    /** Whether the video starts as soon as it is ready (else on resume). */
    public void setAutoPlay(boolean autoPlay) {
        this.resumed = autoPlay;
    }

    /** Plays the work (its mp4 URL, its cover first), telling callBack when it starts and ends. */
    public void playVideo(cn.galvivo.ormlite.model.Video video, PlayCallBack callBack) {
        setCallBack(callBack);
        startPlay(video.getLogoUrl(), video.getMp4Url());
    }

    /** Plays the video (file or URL) from its start; the cover URL is not shown by this view. */
    public void setCoverAndVideo(String coverUrl, String videoUrl) {
        setSource(videoUrl);
    }

    /** Whether a play that reaches the end starts again from the beginning. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setColorvPlayViewStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }

    public void setCallBack(PlayCallBack callBack) {
        this.callBack = callBack;
    }

    /** Shows the cover and plays the video (file or URL) from its start. */
    public void startPlay(String logoUrl, String videoUrl) {
        setLoading(logoUrl);
        setSource(videoUrl);
    }

    /** The video's size as the route gives it, its cover, and plays it from its start. */
    public void setVideo(int width, int height, String videoUrl, String logoUrl) {
        videoSize.width = width;
        videoSize.height = height;
        startPlay(logoUrl, videoUrl);
    }

    /** The page came to the front: as resume. */
    public void onActivityResume() {
        resume();
    }

    /** The page went to the back: as stop. */
    public void onActivityStop() {
        stop();
    }

    /** The page started (the story work page, VideoDetailActivityNew): as resume. */
    public void onActivityStart() {
        resume();
    }

    /** Shows the cover and plays the video (file or URL), as startPlay. */
    public void setVideoSource(String logoUrl, String videoUrl) {
        startPlay(logoUrl, videoUrl);
    }

    /** Where the play is, in seconds. */
    public long getCurrentTime() {
        if (player != null) {
            currentPosition = player.getCurrentPosition();
        }
        return currentPosition / 1000;
    }

    public void setPlayViewStateListener(PlayViewListener listener) {
        this.playViewListener = listener;
        this.stateListener = listener;
    }

    /** Shows the work's cover until its video plays. */
    public void setLoading(String logoUrl) {
        coverView.setVisibility(View.VISIBLE);
        ImageLoader.loadImageSimple(getContext(), logoUrl, coverView);
    }

    /**
     * The network changed ("wifi", "mobile", "not_connected"): the player here reads the whole
     * file or URL when it prepares, so a change while playing needs nothing of it.
     */
    public void onNetChange(String state) {
    }

    /** Plays the file or URL from its start; the player starts once it has prepared it. */
    public void setSource(String path) {
        releasePlayer();
        completed = false;
        isPrepared = false;
        started = false;
        pausedByUser = false;
        duration = 0;
        currentPosition = 0;
        finishCover.setVisibility(View.GONE);
        player = new IjkMediaPlayer();
        setMute(mute);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                videoSize.width = width;
                videoSize.height = height;
            }
        });
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                duration = (int) player.getDuration();
                isPrepared = true;
                if (resumed) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(completionListener);
        player.setDataSource(path);
        player.prepareAsync();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void start() {
        if (player == null || player.isPlaying()) {
            return;
        }
        boolean fromStart = currentPosition == 0;
        player.start();
        if (player.isPlaying()) {
            started = true;
            coverView.setVisibility(View.GONE);
            if (fromStart && playCallback != null) {
                playCallback.onPlayStart();
            }
            if (fromStart && playViewListener != null) {
                playViewListener.onPlayStart();
            }
            if (fromStart && callBack != null && callBack != playViewListener) {
                callBack.onPlayStart();
            }
            handler.removeCallbacks(progress);
            handler.post(progress);
            if (stateListener != null) {
                stateListener.play();
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            currentPosition = player.getCurrentPosition();
            handler.removeCallbacks(progress);
            if (stateListener != null) {
                stateListener.pause();
            }
        }
    }

    /** The page came to the front: playing goes on where it stopped (not after the end). */
    public void resume() {
        resumed = true;
        if (player != null && finishCover.getVisibility() != View.VISIBLE) {
            start();
        }
    }

    /** The page went to the back: playing pauses until resume. */
    public void stop() {
        resumed = false;
        pause();
    }

    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** Lets the player go but keeps the surface, for a player that goes on playing elsewhere. */
    public void releaseKeepSurface() {
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progress);
        if (player != null) {
            if (player.isPlaying() && stateListener != null) {
                stateListener.pause();
            }
            player.release();
            player = null;
        }
    }

    /** The furthest point played, in milliseconds. */
    public long getMaxTime() {
        return maxTime;
    }

    public void exitFullScreen() {
        isFullScreen = false;
    }

    public void exitLandscape() {
        isLandscape = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    // The slide material pages' preview (MaterialAdapter, MaterialFragment)
    /** The last play reached the end. */
    public boolean completed;
    /** The material the preview shows. */
    public cn.galvivo.ormlite.model.Material material;
    /** The width the preview box is laid out to (the screen's). */
    public int boxWidth;

    public void setBoxWidth(int width) {
        this.boxWidth = width;
    }

    /** Shows the material's cover until it plays. */
    public void setMaterial(cn.galvivo.ormlite.model.Material material) {
        this.material = material;
        setLoading(material.logo_url);
    }

    /** Plays the material's video from its start. */
    public void play(cn.galvivo.ormlite.model.Material material, boolean autoPlay) {
        this.material = material;
        setSource(material.mp4_url);
    }

    // What the story work page (story VideoDetailActivity and its header), the KTV work page
    // (SongEnjoyActivity, SongEnjoyHeaderView) and the older player header (PlayHeaderView) use
    /** The player has prepared the current source. */
    public boolean isPrepared;
    /** The current source has started playing. */
    public boolean started;
    /** The user paused the play with a tap on the video (controlView). */
    public boolean pausedByUser;
    /** An audio-only work's photos, turning over the player while it plays. */
    public BannerFramelayout photoBanner;
    /** The dim layer over photoBanner. */
    public View photoMask;
    /** The tap layer over the video: a tap pauses or resumes the play. */
    public View controlView;
    /** The player's drawing surface and how it is placed. */
    public final VideoPlayer videoPlayer = new VideoPlayer();
    private cn.galvivo.ormlite.model.Slide slide;

    public class VideoPlayer {
        /** The player sits in a page's header (not a page of its own). */
        public boolean embedded;

        /** Lays the video out again, after the view was moved to another container. */
        public void resetLayout() {
            textureView.requestLayout();
            requestLayout();
        }
    }

    /** The work this view plays (initPlayer), or null before one was given. */
    public cn.galvivo.ormlite.model.Slide getSlide() {
        return slide;
    }

    /** Plays the work (its cover first, then its mp4), telling callBack when it starts and ends. */
    public void initPlayer(cn.galvivo.ormlite.model.Slide slide, PlayCallBack callBack) {
        this.slide = slide;
        setCallBack(callBack);
        startPlay(slide.getLogoUrl(), slide.getMp4Url());
    }

    /** As initPlayer, telling the older header's callback (PlayHeaderView) when the play starts and ends. */
    public void initPlayer(cn.galvivo.ormlite.model.Slide slide, PlayCallback callback) {
        this.slide = slide;
        setPlayCallback(callback);
        startPlay(slide.getLogoUrl(), slide.getMp4Url());
    }

    /** The play reached its end: the finish cover shows over the video. */
    public void handlePlayComplete() {
        finishCover.setVisibility(View.VISIBLE);
    }

    /** Plays the current source again from its start. */
    public void replay() {
        if (player == null) {
            return;
        }
        finishCover.setVisibility(View.GONE);
        completed = false;
        pausedByUser = false;
        currentPosition = 0;
        maxTime = 0;
        resumed = true;
        player.seekTo(0);
        start();
    }
}
