/*
 * Video player view built on JzvdStd that replaces its surface touch handling. A horizontal drag
 * previews and then seeks, and in fullscreen a vertical drag on the left or right half changes
 * window brightness or music volume. Playback state callbacks run the library's own handling
 * inside try/catch and then notify the optional PlayStateListener and AutoCompleteListener. After
 * auto-completion the isShowShareView flag chooses between a PlayFinishShareView overlay and the
 * replay controls. onTouch and jzvdstdTouch share the inherited gesture fields such as mDownX,
 * mChangePosition and mSeekTimePosition, and jzvdstdTouch runs first on each event.
 */
package cn.galvivo.evvivo.ui.playerview;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.util2.DisplayUtils;
import app.util2.LogUtils2;
import cn.galvivo.R;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ColorvPlayer extends JzvdStd implements PlayFinishShareView.PlayFinishShareViewCallBack {

    private static final String TAG = "ColorvPlayer";
    /**
     * Holds the last value passed to setMute; it is recorded even when no AudioManager is present.
     */
    private boolean isMute = false;
    /**
     * Read by showShareViewIfNeeded after playback completes; false shows the replay controls
     * instead of the share overlay.
     */
    private boolean isShowShareView = false;
    /**
     * When false, drags never seek or show the seek preview, the parent view may always intercept
     * touches, and clicks hide the bottom bar.
     */
    private boolean isTouchMoveEnable = true;
    private PlayStateListener mStateListener;
    private AutoCompleteListener mListener;
    private VideoSizeChangedListener mVideoSizeChangedListener;
    private ConfigurationChangedListener mConfigurationChangedListener;
    private String sceneId;
    private String slideId;
    private String channelId;
    /**
     * Horizontal pixel threshold for starting a seek outside fullscreen; fullscreen uses 80 pixels
     * instead.
     */
    private static final int SLIDING_INTERVAL = 10;

    public PlayFinishShareView mFinishShareView;
    private Context mContext;

    public ColorvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ColorvPlayer(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Main-thread handler that reset uses to re-run itself when it is called from another thread.
     */
    private Handler mMainHandler;

    private void initView() {
        mMainHandler = new Handler(Looper.getMainLooper());
        if (mFinishShareView == null) {
            // Expects the layout from getLayoutId to be in the view tree already; a null result
            // here makes the next line throw.
            mFinishShareView = (PlayFinishShareView) findViewById(R.id.play_finish_share_view);
            View rootView = mFinishShareView.findViewById(R.id.play_finish_share_view_root);
            rootView.setBackgroundResource(R.color.color_cc000000);
            mFinishShareView.setPlayFinishShareViewCallBack(ColorvPlayer.this);
            mFinishShareView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns false so the view's own onTouchEvent still runs after this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs before the handling below, so its tap test on ACTION_UP sees the mode flags set
        // during this gesture. Those flags are cleared only on the next ACTION_DOWN.
        jzvdstdTouch(v, event);
        float x = event.getX();
        float y = event.getY();

        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "onTouch surfaceContainer actionDown [" +x+ "] ");
                    requestDisallowIntercept(true);
                    mTouchingProgressBar = true;

                    // The down coordinates are the origin for every delta in this gesture, and all
                    // three mode flags start cleared.
                    mDownX = x;
                    mDownY = y;
                    mChangeVolume = false;
                    mChangePosition = false;
                    mChangeBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "onTouch surfaceContainer actionMove [" +x+ "] ");
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // 全屏
                    if (screen == 1) {
                        // The mode is picked once per gesture: once any flag is set, this block is
                        // skipped until the next ACTION_DOWN.
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (absDeltaX > 80 || absDeltaY > 80) {
                                cancelProgressTimer();
                                // A horizontal move of 80 px or more seeks. Otherwise the vertical
                                // move chooses brightness on the left half of the screen and
                                // volume on the right.
                                if (absDeltaX >= 80) {
                                    // 全屏模式下的CURRENT_STATE_ERROR状态下,不响应进度拖动事件.
                                    if (state != 7) {
                                        mChangePosition = true;
                                        mGestureDownPosition = getCurrentPositionWhenPlaying();
                                    }
                                } else {
                                    //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                                    if (mDownX < mScreenWidth * 0.5f) {//左侧改变亮度
                                        mChangeBrightness = true;
                                        WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                                        // A negative window brightness means the window follows
                                        // the system setting, so the starting level is read from
                                        // that setting and treated as 0–255. Otherwise the
                                        // window's 0–1 value is scaled to 0–255 to match.
                                        if (lp.screenBrightness < 0) {
                                            try {
                                                mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                                LogUtils2.logWithTag(TAG, "current system brightness: " + this.mGestureDownBrightness);
                                            } catch (Settings.SettingNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            mGestureDownBrightness = lp.screenBrightness * 255;
                                            LogUtils2.logWithTag(TAG, "current activity brightness: " + this.mGestureDownBrightness);
                                        }
                                    } else {//右侧改变声音
                                        mChangeVolume = true;
                                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    }
                                }
                            }
                        }
                    } else { //非全屏 左右滑动进度

                        // Beyond 10 px the player claims the gesture and, unless state is 7, 1 or
                        // 5, enters seek mode. At 10 px or less seek mode is dropped and the
                        // parent may intercept again, so small or vertical moves can still scroll
                        // a parent.
                        if (absDeltaX > SLIDING_INTERVAL) {
                            requestDisallowIntercept(true);
                            if (absDeltaX >= SLIDING_INTERVAL) {
                                if (state != 7 && state != 1 && state != 5) {
                                    mChangePosition = true;
                                    mGestureDownPosition = getCurrentPositionWhenPlaying();
                                }
                            }
                        } else {
                            mChangePosition = false;
                            // The seek base is re-read from playback here and on each move past
                            // the threshold, so the preview is measured from the current playing
                            // position.
                            mGestureDownPosition = getCurrentPositionWhenPlaying();
                            requestDisallowIntercept(false);
                        }


                    }
                    if (mChangePosition && isTouchMoveEnable) {
                        long totalTimeDuration = getDuration();
                        // One screen width of drag spans the whole duration. With duration 60000
                        // ms, width 1080 and start 10000, a 540 px drag right gives 40000, which
                        // is then clamped to 0..duration.
                        mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTimeDuration / mScreenWidth);
                        if (mSeekTimePosition > totalTimeDuration)
                            mSeekTimePosition = totalTimeDuration;
                        if (mSeekTimePosition < 0)
                            mSeekTimePosition = 0;
                        String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                        String totalTime = JZUtils.stringForTime(totalTimeDuration);
                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
                    } else {
                        // Hides the seek preview whenever no seek is active, including moves below
                        // the threshold.
                        dismissProgressDialog();
                    }
                    if (mChangeVolume) {
                        // After negation an upward drag gives a positive deltaY, which raises the
                        // level.
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // A drag of a third of the screen height sweeps the full range: with max
                        // 15 and height 1920, a 640 px drag up gives 15*640*3/1920 = 15 steps.
                        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                        //dialog中显示百分比
                        int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
                        showVolumeDialog(-deltaY, volumePercent);
                    }

                    if (mChangeBrightness) {
                        deltaY = -deltaY;
                        // Uses the same one-third-height scale on 0–255: a 256 px drag up on a
                        // 1920 px screen adds 102.
                        int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
                        WindowManager.LayoutParams params = JZUtils.getWindow(getContext()).getAttributes();
                        // The result is kept within 0.01..1 before it is written to the window.
                        // For example, a start of 100 plus 102 gives 202/255, about 0.79.
                        if (((mGestureDownBrightness + deltaV) / 255) >= 1) {//这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1;
                        } else if (((mGestureDownBrightness + deltaV) / 255) <= 0) {
                            params.screenBrightness = 0.01f;
                        } else {
                            params.screenBrightness = (mGestureDownBrightness + deltaV) / 255;
                        }
                        JZUtils.getWindow(getContext()).setAttributes(params);
                        //dialog中显示百分比
                        int brightnessPercent = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight);
                        showBrightnessDialog(brightnessPercent);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends the touch without seeking.
                    mChangePosition = false;
                // Cancel falls through to here, so both events end the gesture by closing all
                // three dialogs and restarting the progress timer. Because cancel clears seek mode
                // first, only an up event can call seekTo.
                case MotionEvent.ACTION_UP:
                    LogUtils2.logWithTag(TAG, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    if (mChangePosition && isTouchMoveEnable) {
                        mediaInterface.seekTo(mSeekTimePosition);
                        long duration = getDuration();
                        // Seek position as a percent of duration, with a duration of 0 treated as
                        // 1 to avoid division by zero: 40000 of 60000 gives 66.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    startProgressTimer();
                    break;
            }
        }
        return false;
    }

    /**
     * An up event with no seek, volume or brightness change counts as a tap and toggles the
     * controls.
     * Touching the seek bar holds the controls visible until release.
     */
    private void jzvdstdTouch(View v, MotionEvent event) {
        // Only ACTION_UP on the surface and down/up on the seek bar are handled here; cancel
        // events are ignored.
        int i = v.getId();
        if (i == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    if (mChangePosition) {
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        // Applies the same percentage that onTouch writes to progressBar, this
                        // time to bottomProgressBar.
                        bottomProgressBar.setProgress(progress);
                    }
                    if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                        onClickUiToggle();
                    }
                    break;
            }
        } else if (i == R.id.bottom_seek_progress) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }

        }
    }


    // 禁止拖动时，不屏蔽父view的事件
    private void requestDisallowIntercept(boolean bDisallow) {
        ViewParent parent = getParent();
        // Does nothing while the view has no parent.
        if (parent != null) {
            if (isTouchMoveEnable) {
                parent.requestDisallowInterceptTouchEvent(bDisallow);
            } else {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.colorv_player;
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // The library's progress handling runs first, then the listener receives the same values.
        super.onProgress(progress, position, duration);
        if (mStateListener != null) {
            mStateListener.onProgress(progress, position, duration);
        }
    }

    @Override
    public void onStateAutoComplete() {
        LogUtils2.logWithTag(TAG, "onStateAutoComplete");
        try {
            // Any exception from the library's completion handling is printed, so the share view
            // choice and the listener still run.
            super.onStateAutoComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the library's completion handling, so its visibility settings for the start
        // button and replay text are the last ones applied.
        showShareViewIfNeeded();

        if (mListener != null) {
            mListener.onAutoComplete();
        }
    }

    @Override
    public void onStateError() {
        LogUtils2.logWithTag(TAG, "onStateError");
        try {
            // Same guarded pattern as completion: the library handling may fail and onStateError3
            // is still reported.
            super.onStateError();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStateListener != null) {
            mStateListener.onStateError3();
        }
    }

    @Override
    public void onStatePreparing() {
        LogUtils2.logWithTag(TAG, "onStatePreparing");
        try {
            super.onStatePreparing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStateListener != null) {
            mStateListener.onStatePreparing();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // sensor埋点需要，用于获取点击时的View内容
        if (v.getContext() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Clicks in an Activity that is no longer alive are only tracked and never passed to the
        // library handler.
        if (!ActivityUtils.isActivityAlive(v.getContext())) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        super.onClick(v);
        // Keeps the bottom control bar hidden after the library's click handling while seeking is
        // disabled.
        if (!isTouchMoveEnable) {
            bottomContainer.setVisibility(INVISIBLE);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void addTextureView() {
        LogUtils2.logWithTag(TAG, "addTextureView");
        super.addTextureView();
        int w = textureViewContainer.getWidth();
        int h = textureViewContainer.getHeight();
        // Measures and lays out the new texture view at the container's current size at once,
        // instead of waiting for a layout pass.
        textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        textureView.layout(0, 0, w, h);
    }

    @Override
    public void onPrepared() {
        LogUtils2.logWithTag(TAG, "onPrepared");
        try {
            super.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePlaying() {
        LogUtils2.logWithTag(TAG, "onStatePlaying");
        try {
            super.onStatePlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mStateListener != null) {
            mStateListener.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        LogUtils2.logWithTag(TAG, "onStatePause");
        try {
            super.onStatePause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mStateListener != null) {
            mStateListener.onStatePause();
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        super.onVideoSizeChanged(videoWidth, videoHeight);
    }

    /**
     * Only notifies the listener through onStateBuffering2.
     */
    public void onStateBuffering() {
        LogUtils2.logWithTag(TAG, "onStateBuffering");
        if (this.mStateListener != null) {
            mStateListener.onStateBuffering2();
        }
    }

    public void gotoScreenFullscreen() {
        LogUtils2.logWithTag(TAG, "gotoScreenFullscreen");
        // Returns early when jzDataSource is null; library errors are logged rather than thrown.
        if (jzDataSource == null) {
            return;
        }
        try {
            super.gotoFullscreen();
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * Returns 0 when there is no media interface or when it throws.
     */
    public long getCurrentPosition() {
        long currentPosition = 0;
        if (mediaInterface != null) {
            try {
                currentPosition = mediaInterface.getCurrentPosition();
            } catch (Exception e) {
                LogUtils2.logException(e);
            }
        }
        return currentPosition;
    }

    @Override
    public void reset() {
        // The body runs only on the main thread; calls from other threads post a fresh reset to it
        // and return at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mFinishShareView.setVisibility(GONE);
            // The position is captured before seekTo(0) and the library reset, so onResetComplete
            // receives where playback was.
            long currentPostion = getCurrentPosition();
            try {
                if (mediaInterface != null) {
                    mediaInterface.seekTo(0);
                }
                super.reset();
            } catch (Exception e) {
                LogUtils2.logException(e);
            }
            if (mListener != null) {
                mListener.onResetComplete(currentPostion);
            }
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }


    public void gotoFullscreen() {
        // Routes this entry point through the data-source check and exception logging in
        // gotoScreenFullscreen.
        gotoScreenFullscreen();
    }

    public boolean goBackPress() {
        // Defaults to true, so a failing backPress reports the event as handled.
        boolean handled = true;
        try {
            handled = Jzvd.backPress();
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return handled;
    }

    public void setAutoCompleteListener(AutoCompleteListener listener) {
        mListener = listener;
    }

    public void detachWindow(boolean b) {
        if (mListener != null) {
            // Only forwards the flag to the AutoCompleteListener; the player itself does nothing
            // else with it.
            mListener.onDetachWindow(b);
        }
    }

    public interface AutoCompleteListener {
        void onAutoComplete();

        void onDetachWindow(boolean b);

        void onResetComplete(long position);
    }

    public AutoCompleteListener getAutoCompleteListener() {
        return mListener;
    }

    public ConfigurationChangedListener getConfigurationChangedListener() {
        return null;
    }


    public interface PlayStateListener {
        void onStatePreparing();

        void onStateBuffering2();

        void onStatePlaying();

        void onStatePause();

        void onStateError3();

        void onProgress(int percentage, long currentPosition, long duration);
    }

    public void setPlayStateListener(PlayStateListener stateListener) {
        this.mStateListener = stateListener;
    }

    public PlayStateListener getPlayStateListener() {
        return mStateListener;
    }

    public interface ConfigurationChangedListener {
    }

    public void setConfigurationChangedListener(ConfigurationChangedListener listener) {
    }

    public interface VideoSizeChangedListener {
    }

    public void setVideoSizeChangedListener(VideoSizeChangedListener listener) {
    }

    public VideoSizeChangedListener getVideoSizeChangedListener() {
        return null;
    }

    public void setMute(boolean mute) {
        this.isMute = mute;
        if (mAudioManager == null) {
            return;
        }
        // Changes the device's music stream, not just this player. API 23 and newer use
        // ADJUST_MUTE or ADJUST_UNMUTE, and older versions use setStreamMute.
        if (mute) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public boolean getMute() {
        return this.isMute;
    }

    public void showShareViewIfNeeded() {
        if (isShowShareView) {
            showFinishShareView();
        } else {
            hideFinishShareView();
        }
    }

    public void hideFinishShareView() {
        // The share overlay and the replay controls are set opposite ways here and in
        // showFinishShareView.
        mFinishShareView.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);
        replayTextView.setVisibility(VISIBLE);
    }

    public void showFinishShareView() {
        mFinishShareView.setVisibility(VISIBLE);
        replayTextView.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    public boolean isShowShareView() {
        return isShowShareView;
    }

    public void setShowShareView(boolean showShareView) {
        isShowShareView = showShareView;
    }

    public void setTouchMoveEnable(boolean enable) {
        isTouchMoveEnable = enable;
    }

    @Override
    public void onShareClick(String shareType) {
    }

    @Override
    public void onReplyClick() {
        // Replay from the overlay hides it and restarts playback through startVideo.
        mFinishShareView.setVisibility(GONE);
        startVideo();
    }

    @Override
    public void updateStartImage() {
        // State 4 shows the pause icon, and state 7 hides the button while keeping its space.
        // State 6 shows the restart icon with the replay text, and every other state shows the
        // start icon. Only state 6 shows the replay text.
        if (state == 4) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_pause);
            replayTextView.setVisibility(GONE);
        } else if (state == 7) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);

        } else if (state == 6) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_restart);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_start);
            replayTextView.setVisibility(GONE);
        }
    }

    public void setSlideId(String slildId) {
        slideId = slildId;
    }

    public void setEventExtraData(String sceneId, String channelId) {
        this.sceneId = sceneId;
        this.channelId = channelId;
    }

    public void hideBottomProgressBar(boolean hide) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.bottom_progress);
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        // Sets the height to 0 when hiding, otherwise to 1.5 dp converted to pixels.
        lp.height = hide ? 0 : DisplayUtils.dpToPx(1.5F);
        progressBar.setLayoutParams(lp);
    }

}
