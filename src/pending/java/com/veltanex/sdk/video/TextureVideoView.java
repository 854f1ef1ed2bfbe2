/*
 * Plays a video on a TextureView through a MediaPlayer and implements
 * MediaController.MediaPlayerControl, so a VideoController can drive it. setVideoUri stores the
 * source and calls openVideo, which proceeds only when a URI and a Surface both exist. openVideo
 * releases any old player, attaches the internal listener objects, prepares asynchronously and
 * starts a TimeEventRunnable thread alongside a ConditionVariable that it closes first. The
 * listener objects are built with this view, and the static accessors expose its private fields
 * and openVideo outside the instance. currentState follows what the player has done, and
 * targetState records what callers asked for, even before a player exists.
 */
package com.veltanex.sdk.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.MediaController;

import com.evrabex.zyz.downloads.AdCacheManager;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import unnamed.BufferingUpdateHandler;
import unnamed.CompletionHandler;
import unnamed.ErrorHandler;
import unnamed.InfoHandler;
import unnamed.Logger;
import unnamed.PreparedHandler;
import unnamed.StartCallback;
import unnamed.SurfaceTextureHandler;
import unnamed.TimeEventListener;
import unnamed.TimeEventRunnable;
import unnamed.VideoController;
import unnamed.VideoSizeChangedHandler;

public class TextureVideoView extends TextureView implements MediaController.MediaPlayerControl {
    /**
     * Obtained in the constructors; restoreVolume reads the music stream's levels from it.
     */
    AudioManager audioManager;
    /**
     * Created in initVideoView, so it is bound to the looper of the thread that constructs the
     * view.
     */
    public Handler handler;
    /**
     * Passed to setDataSource together with the URI; null when the one-argument setVideoUri is
     * used.
     */
    private Map videoHeaders;
    private MediaPlayer mediaPlayer = null;
    /**
     * Zero means no session yet; once known, the same id is applied to every player this view
     * creates.
     */
    private int audioSessionId;
    private boolean canPause;
    private boolean canSeekBack;
    private boolean canSeekForward;
    /**
     * Fired only when start moves the state from 2 to 3.
     */
    private StartCallback startCallback;
    private int videoHeight;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * 0 after construction, release and stopPlayback, 1 after a successful openVideo, -1 after a
     * failed one, 3 after start, 4 after pause; other values arrive only through setCurrentState.
     */
    private int currentState;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Reset to 0 on each open and otherwise changed only through setBufferPercent.
     */
    private int bufferPercent;
    private MediaPlayer.OnInfoListener infoListener;
    private String logTag = "TextureVideoView";
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Seek position requested while not in a playback state; getSeekWhenPaused exposes it, and
     * seekTo clears it when a seek is applied directly.
     */
    private int seekWhenPaused;
    /**
     * Null until setSurface is called; openVideo does nothing without it.
     */
    private Surface surface;
    private int targetState;
    private Uri videoUri;
    private int videoWidth;
    private VideoController mediaController;
    private View.OnClickListener clickListener;
    private float clickX1, clickX2;
    private float clickY1, clickY2;
    /**
     * openVideo closes it before starting the time-event thread; openTimeEventCondition and
     * release open it.
     */
    private ConditionVariable openCondition;
    private Runnable timeEventRunnable;
    /**
     * Maps a time to a Vector of TimeEventListener; filled by setOnTimeEventListener.
     */
    private SparseArray timeEventListeners;
    private Thread playerThread;
    TextureView.SurfaceTextureListener surfaceTextureListener;
    private int lastEvent;
    private int pendingSeek;

    /**
     * Every listener object is built before initVideoView registers surfaceTextureListener, so the
     * listener passed there is not null.
     */
    public TextureVideoView(Context context) {
        super(context);
        currentState = 0;
        openCondition = new ConditionVariable(false);
        targetState = 0;
        timeEventListeners = new SparseArray();
        seekWhenPaused = 0;
        surfaceTextureListener = new SurfaceTextureHandler(this);
        internalBufferingListener = new BufferingUpdateHandler(this);
        videoUri = null;
        audioSessionId = 0;
        bufferPercent = 0;
        videoSizeListener = new VideoSizeChangedHandler(this);
        internalPreparedListener = new PreparedHandler(this);
        internalCompletionListener = new CompletionHandler(this);
        internalInfoListener = new InfoHandler(this);
        internalErrorListener = new ErrorHandler(this);
        surface = null;
        canPause = false;
        canSeekBack = false;
        canSeekForward = false;
        initVideoView();
        this.audioManager = AdCacheManager.getAudioManager(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initVideoView();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defSyle) {
        super(context, attrs, defSyle);
        currentState = 0;
        openCondition = new ConditionVariable(false);
        targetState = 0;
        timeEventListeners = new SparseArray();
        seekWhenPaused = 0;
        surfaceTextureListener = new SurfaceTextureHandler(this);
        internalBufferingListener = new BufferingUpdateHandler(this);
        videoUri = null;
        audioSessionId = 0;
        bufferPercent = 0;
        videoSizeListener = new VideoSizeChangedHandler(this);
        internalPreparedListener = new PreparedHandler(this);
        internalCompletionListener = new CompletionHandler(this);
        internalInfoListener = new InfoHandler(this);
        internalErrorListener = new ErrorHandler(this);
        surface = null;
        canPause = false;
        canSeekBack = false;
        canSeekForward = false;
        initVideoView();
        this.audioManager = AdCacheManager.getAudioManager(context);
    }

    private void openVideo() {
        if (videoUri == null || surface == null)
            return;

        // ask a running music player to pause before playback starts
        Intent mIntent = new Intent("com.android.music.musicservicecommand");
        mIntent.putExtra("command", "pause");
        getContext().sendBroadcast(mIntent);
        // Frees any previous player but keeps targetState as it was requested.
        release(false);
        try {
            mediaPlayer = new MediaPlayer();
            // The first player's session id becomes the view's id, and every later player is given
            // that same id.
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }
            // All internal listeners are attached before prepareAsync, so they are in place when
            // preparation reports back.
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(getContext().getApplicationContext(), videoUri, videoHeaders);
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; preparation finishes later and is reported to
            // internalPreparedListener.
            mediaPlayer.prepareAsync();
            Logger.debug(logTag, "TextureVideoView OpenVideo mTimeEventRunnable:");
            // Closed before the thread starts; only openTimeEventCondition and release open it
            // again.
            openCondition.close();
            timeEventRunnable = new TimeEventRunnable(this);
            this.playerThread = new Thread(timeEventRunnable);
            playerThread.start();
            // State 1 keeps isInPlaybackState false, so the controller attached next starts
            // disabled.
            currentState = 1;
            attachMediaController();
        } catch (IOException ex) {
            Logger.log(logTag, "Unable to open content: " + videoUri, ex);
            currentState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            Logger.log(logTag, "Unable to open content: " + videoUri, ex);
            currentState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * Resets the video size and both states, registers the surface listener, and takes focus so
     * that key events reach onKeyDown.
     */
    private void initVideoView() {
        handler = new Handler();
        videoWidth = 0;
        videoHeight = 0;

        setSurfaceTextureListener(surfaceTextureListener);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    /**
     * True only with a player whose state is none of -1, 0 or 1; for example 3 after start or 4
     * after pause passes. Position, duration, seeking, start and pause touch the player only when
     * this holds.
     */
    private boolean isInPlaybackState() {
        return (this.mediaPlayer != null) && (this.currentState != -1) && (this.currentState != 0) && (this.currentState != 1);
    }

    private void toggleMediaControls() {
        if (this.mediaController.isShowing()) {
            this.mediaController.hide();
        } else {
            this.mediaController.show();
        }
    }

    /**
     * Each static accessor from here on reads or writes one private field, or calls openVideo; the
     * setters change only the field, with no call into the player and no relayout.
     */
    public static int getVideoWidth(TextureVideoView video) {
        return video.videoWidth;
    }

    public static void setVideoWidth(TextureVideoView video, int width) {
        video.videoWidth = width;
    }

    public static void setSurface(TextureVideoView video, Surface surface) {
        video.surface = surface;
    }

    public static void setVideoHeight(TextureVideoView video, int height) {
        video.videoHeight = height;
    }

    public static MediaPlayer.OnPreparedListener getPreparedListener(TextureVideoView video) {
        return video.preparedListener;
    }

    public static void setCurrentState(TextureVideoView video, int state) {
        video.currentState = state;
    }

    public static MediaPlayer getMediaPlayer(TextureVideoView video) {
        return video.mediaPlayer;
    }

    public static void setTargetState(TextureVideoView video, int state) {
        video.targetState = state;
    }

    public static VideoController getMediaController(TextureVideoView video) {
        return video.mediaController;
    }

    public static void setBufferPercent(TextureVideoView video, int percent) {
        video.bufferPercent = percent;
    }

    public static int getSeekWhenPaused(TextureVideoView video) {
        return video.seekWhenPaused;
    }

    public static void setLastEvent(TextureVideoView video, int event) {
        video.lastEvent = event;
    }

    public static int getTargetState(TextureVideoView video) {
        return video.targetState;
    }

    public static void setPendingSeek(TextureVideoView video, int pendingSeek) {
        video.pendingSeek = pendingSeek;
    }

    public static int getCurrentState(TextureVideoView video) {
        return video.currentState;
    }

    public static MediaPlayer.OnCompletionListener getCompletionListener(TextureVideoView video) {
        return video.completionListener;
    }

    public static MediaPlayer.OnInfoListener getInfoListener(TextureVideoView video) {
        return video.infoListener;
    }

    public static String getLogTag(TextureVideoView video) {
        return video.logTag;
    }

    public static MediaPlayer.OnErrorListener getErrorListener(TextureVideoView video) {
        return video.errorListener;
    }

    /**
     * Static route into the private openVideo.
     */
    public static void openVideo(TextureVideoView video) {
        video.openVideo();
    }

    public static Surface getSurface(TextureVideoView video) {
        return video.surface;
    }

    public static SparseArray getTimeEventListeners(TextureVideoView video) {
        return video.timeEventListeners;
    }

    public static ConditionVariable getOpenCondition(TextureVideoView video) {
        return video.openCondition;
    }

    public static int getVideoHeight(TextureVideoView video) {
        return video.videoHeight;
    }

    public static void setSeekForwardable(TextureVideoView video, boolean able) {
        video.canSeekForward = able;
    }

    public static void setSeekBackable(TextureVideoView video, boolean able) {
        video.canSeekBack = able;
    }

    public static void setPausable(TextureVideoView video, boolean canPause) {
        video.canPause = canPause;
    }

    /**
     * Needs both a player and a controller, so it runs from openVideo and from setMediaController,
     * whichever comes second; the controller is enabled only if isInPlaybackState holds at that
     * moment.
     */
    private void attachMediaController() {
        if ((this.mediaPlayer != null) && (this.mediaController != null)) {
            this.mediaController.setMediaPlayer(this);
            View view =
                    null;
            if ((this.getParent() instanceof View)) {
                view = (View) this.getParent();
            }
            this.mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Opens the condition that openVideo closed.
     */
    public void openTimeEventCondition() {
        openCondition.open();
    }

    /**
     * Several listeners may share one time: each is appended to that time's Vector, and the same
     * listener added twice is kept twice.
     */
    public void setOnTimeEventListener(int time, TimeEventListener listener) {
        Vector listeners = (Vector) timeEventListeners.get(time);
        if (listeners == null) {
            listeners = new Vector();
            Logger.log("", "TextureVideoView setOnTimeEventListener time:" + time);
            timeEventListeners.put(time, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Has no effect before a player exists, and a player created by a later openVideo is not muted
     * here.
     */
    public void mute() {
        if (mediaPlayer != null)
            mediaPlayer.setVolume(0, 0);
    }

    /**
     * Sets the player to the music stream's current level as a fraction of its maximum; stream
     * volume 6 of 15 gives 0.4 on both channels.
     */
    public void restoreVolume() {
        if (mediaPlayer != null) {
            float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamNo = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(streamNo / streamMax, streamNo / streamMax);
        }
    }

    /**
     * Internal listeners built in the constructors and attached by openVideo to each new player;
     * the public setters store separate listener fields.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    MediaPlayer.OnPreparedListener internalPreparedListener;

    private MediaPlayer.OnCompletionListener internalCompletionListener;

    private MediaPlayer.OnInfoListener internalInfoListener;

    private MediaPlayer.OnErrorListener internalErrorListener;

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener;

    /**
     * Without a known session, creates a temporary MediaPlayer only to get an id, then releases
     * it; openVideo later applies that id to the real player.
     */
    public int getAudioSessionId() {
        if (this.audioSessionId == 0) {
            MediaPlayer mPlayer = new MediaPlayer();
            this.audioSessionId = mPlayer.getAudioSessionId();
            mPlayer.release();
        }
        return this.audioSessionId;
    }

    /**
     * Value last stored through setBufferPercent, reset on each open; 0 without a player.
     */
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * -1 when not in a playback state.
     */
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    /**
     * These three flags are false until the static setters change them.
     */
    public boolean canPause() {
        return canPause;
    }

    public boolean canSeekBackward() {
        return canSeekBack;
    }

    public boolean canSeekForward() {
        return canSeekForward;
    }

    public boolean isPlaying() {
        return (isInPlaybackState()) && (mediaPlayer.isPlaying());
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TextureVideoView.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureVideoView.class.getName());
    }

    /**
     * Seven key codes are excluded and always go straight to super. In a playback state with a
     * controller, 79 and 85 toggle between pause and start, 126 only starts, and 86 and 127 only
     * pause; these return true, showing the controller on pause and hiding it on start. Any other
     * code toggles the controller and still goes on to super.
     */
    public boolean onKeyDown(int eventcode, KeyEvent event) {
        boolean handlesKey =
                (eventcode != 4) && (eventcode != 24) && (eventcode != 25) && (eventcode != 164) && (eventcode != 82) && (eventcode != 5) && (eventcode != 6);
        if ((this.isInPlaybackState()) && (handlesKey) && (this.mediaController != null)) {
            if ((eventcode == 79) || (eventcode == 85)) {
                if (this.mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                    return true;
                }
                this.start();
                this.mediaController.hide();
                return true;
            }
            if (eventcode == 126) {
                if (!mediaPlayer.isPlaying()) {
                    this.start();
                    this.mediaController.hide();
                }
                return true;
            }
            if ((eventcode == 86) || (eventcode == 127)) {
                if (mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                }
                return true;
            }
            toggleMediaControls();
        }
        return super.onKeyDown(eventcode, event);
    }

    /**
     * With a known video size, fits the video's aspect ratio inside the measure specs; otherwise
     * uses the default sizes from the specs. Both specs EXACTLY at 1080x1080 with a 1920x1080
     * video: 1920*1080 > 1080*1080, so height becomes 1080*1080/1920 = 607 and width stays 1080.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Compares ratios by cross-multiplying instead of dividing: a video narrower than
                // the box shrinks the width, and a wider one shrinks the height.
                if (this.videoWidth * height < this.videoHeight * widthSpecSize) {
                    width = this.videoWidth * height / this.videoHeight;
                } else if (this.videoWidth * height > this.videoHeight * widthSpecSize) {
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                    width = widthSpecSize;
                } else {
                    width = widthSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                int scaledHeight = this.videoHeight * widthSpecSize / this.videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && scaledHeight > height) {
                    width = widthSpecSize;
                } else {
                    height = scaledHeight;
                    width = widthSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                width = this.videoWidth * height / this.videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                width = this.videoWidth;
                int naturalHeight = this.videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && naturalHeight > height) {
                    width = this.videoWidth * height / this.videoHeight;
                } else {
                    height = naturalHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                    width = widthSpecSize;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Consumes every touch event and calls the video click listener on each ACTION_UP, whatever
     * the playback state.
     */
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log("", "TextureVideoView onTouchEvent VideoAdActivity clickX1,clickX2,clickY1,clickY1:" + clickX1 + "," + clickX2 + "," + clickY1 + "," + clickY2 + " ev:" + event.getX() + "," + event.getY());
        if (isInPlaybackState()) {
        }
        boolean hasClickPoints = clickX1 != 0 & clickX2 != 0;
        if (hasClickPoints) {
            event.getX();
            event.getX();
            event.getY();
            event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            clickListener.onClick(this);
        }

        return true;
    }

    /**
     * Toggles the controller during playback when one is attached, but reports the event as not
     * handled.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        if ((isInPlaybackState()) && (this.mediaController != null)) {
            toggleMediaControls();
        }
        return false;
    }

    /**
     * targetState becomes 4 even without a player, keeping the request; currentState changes only
     * if the player was playing.
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = 4;
            }
        }
        targetState = 4;
    }

    /**
     * Opens openCondition before dropping the thread reference, which wakes any thread waiting on
     * it, then resets and releases the player; targetState is cleared only on request, and
     * openVideo passes false.
     */
    public void release(boolean clearTargetState) {
        Logger.log("", "TextureVideoView release cleartargetstate:" + clearTargetState);
        if (mediaPlayer != null) {
            currentState = 0;
            if (playerThread != null) {
                openCondition.open();
                playerThread = null;
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if (clearTargetState) {
                targetState = 0;
            }
        }
    }

    /**
     * In a playback state the seek is applied at once and any stored position is dropped;
     * otherwise the position is stored in seekWhenPaused.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPaused = 0;
        } else {
            this.seekWhenPaused = msec;
        }
    }

    /**
     * Hides the old controller before replacing it; the new one is attached at once only if a
     * player already exists.
     */
    public void setMediaController(VideoController controller) {
        if (mediaController != null) {
            this.mediaController.hide();
        }
        this.mediaController = controller;
        attachMediaController();
    }

    /**
     * These public listeners are stored apart from the internal ones on the player and are exposed
     * through the static getters.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnVideoClickListener(View.OnClickListener listener)
    {
        // Called from onTouchEvent on every ACTION_UP.
        this.clickListener = listener;
    }

    public void setStartCallback(StartCallback callback) {
        startCallback = callback;
    }

    public void setVideoPath(String path) {
        setVideoUri(Uri.parse(path));
    }

    public void setVideoUri(Uri uri) {
        setVideoUri(uri, null);
    }

    /**
     * Clears any stored seek and tries to open at once; with no surface yet, openVideo returns and
     * only the URI and headers are kept.
     */
    public void setVideoUri(Uri uri, Map headers) {
        videoUri = uri;
        videoHeaders = headers;
        seekWhenPaused = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * startCallback fires only when starting from state 2, so resuming from state 4 after pause
     * does not fire it; targetState becomes 3 either way.
     */
    public void start() {
        if (isInPlaybackState()) {
            Logger.log("", "TextureVideoView start  in playback state");
            mediaPlayer.start();
            if ((currentState == 2)
                    && (startCallback != null)
            )
                startCallback.onStart();
            currentState = 3;
        } else {
            Logger.log("", "TextureVideoView start not in playback state");
        }
        targetState = 3;
    }

    /**
     * Stops and releases the player and sets both states to 0; unlike release, it leaves
     * openCondition and playerThread as they are.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;
        }
    }
}
