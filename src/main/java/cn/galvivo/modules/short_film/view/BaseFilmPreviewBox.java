/*
 * Wraps a PreviewPlayer view with play/pause, a seek bar, time labels, a full-screen layer and a
 * VIP prompt, and drives it through a small state machine over Stop, Prepare, Play and Pause. Play
 * requests are ignored until the surface reports available. play() chooses playSegment or playFrom
 * by PlayerStyle; these set up the player once, prepare it and enter Prepare, and onPrepareReady
 * then starts it and enters Play. Frame callbacks are posted to the UI handler to move the seek
 * bar and time labels, and playback stops on the last frame of the prepared range. The control
 * overlay hides three seconds after it is shown, but only while preparing or playing.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.LogUtil;

import analytics2.StatUtil;
import app.config.AppConfig;
import app.richtext.TimeFormatUtils;
import pelsario.FilmRenderManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短片预览器，带播放控制逻辑的封装
 */

public class BaseFilmPreviewBox extends BasePreviewBoxView implements SeekBar.OnSeekBarChangeListener {

    /**
     * Bound in initView, which also attaches the render context and registers this view as the
     * player's listener.
     */
    public PreviewPlayer mPlayer;
    public LinearLayout mLayoutControl;
    public ImageView mImagePlayPause;
    public SeekBar mSeekBar;
    public TextView mTextTotalTime;
    public TextView mTextCurrentTime;
    public View mLayoutTotalDurationSeconds;
    public TextView mTextTotalDurationSeconds;
    public View mViewTryVip;
    public View mLayoutFullScreen;
    public View mImageExitFullScreen;
    public View mImageFullScreen;
    public ConstraintLayout mConstraintLayout;

    public FilmRenderContext mFilmRenderContext;

    /**
     * Pending auto-hide timer; scheduleHideControls replaces it on every call and onDestroy
     * cancels it.
     */
    public Timer mTimer;

    public volatile boolean mIsAvailable;  // surface 是否可用
    public volatile boolean mHasSetup;     // 播放器是否已 setup
    public boolean mIsFullScreen; // 是否全屏
    public boolean mIsControlVisible;
    /**
     * True while the user drags the seek bar, so didDrawFrame leaves the thumb where the user put
     * it.
     */
    public boolean mIsSeeking;
    public boolean mIsTotalDurationViewVisible;    // 是否显示全片时长
    public boolean mHasError;

    public int mTotalFrameCount;   // 短片总帧数
    public int mCurrentFrame;      // 当前进度帧
    /**
     * Also the seek bar maximum and the end-of-playback frame; playFrom sets it to the whole film
     * and playSegment to the segment length.
     */
    public int mFrameCount;        // 预览片段帧数

    public int mStartScenarioIndex;    // 分镜预览起始场景
    /**
     * In Transition style the played range is mEndScenarioIndex - 1 through mEndScenarioIndex, and
     * mStartScenarioIndex is not used.
     */
    public int mEndScenarioIndex;      // 分镜预览结束场景

    /**
     * initView first sets 20.0 and then replaces it with the render context's rate; dividing a
     * frame count by it gives seconds.
     */
    public double mFrameRate;      // 短片帧率
    public PlayerStyle mPlayerStyle;     // 播放模式：分镜 / 过渡分镜 / 整部视频
    public PlayerStatus mPlayerStatus;

    public PrepareCallback mPrepareCallback;
    public SurfaceTextureCallback mSurfaceTextureCallback;
    public FrameChangeCallback mFrameChangeCallback;
    public ProgressBarCallback mProgressBarCallback;
    public FullScreenCallback mFullScreenCallback;
    public PlayPauseCallback mPlayPauseCallback;

    /**
     * Analytics parameters sent when the VIP prompt is clicked; the vip entry exists only if a
     * current user was present when initView ran.
     */
    public Map<String, String> mParams;

    public BaseFilmPreviewBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The super constructor calls initView, so all setup happens there and not in this body.
     */
    public BaseFilmPreviewBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the BasePreviewBoxView constructor. It resets the state, inflates and binds the
     * views, wires the click and seek listeners, and attaches the shared render context so that
     * the player reports back to this view.
     */
    @Override
    public void initView(Context context) {
        mIsAvailable = false;
        mHasSetup = false;
        mIsFullScreen = false;
        mIsControlVisible = false;
        mIsSeeking = false;
        mIsTotalDurationViewVisible = false;
        mHasError = false;
        mTotalFrameCount = 0;
        mFrameCount = 0;
        mCurrentFrame = 0;
        mStartScenarioIndex = 0;
        mEndScenarioIndex = 0;
        mFrameRate = 20.0;
        mPlayerStatus = PlayerStatus.Stop;
        mPlayerStyle = PlayerStyle.All;

        // Attaching to this view (the true argument) is what lets the findViewById calls below
        // find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.ui_sf_video_preview2, this, true);

        mPlayer = findViewById(R.id.player);
        mLayoutControl = findViewById(R.id.layout_control);
        mImagePlayPause = findViewById(R.id.image_play_pause);
        mSeekBar = findViewById(R.id.seekbar);
        mTextTotalTime = findViewById(R.id.text_total_time);
        mTextCurrentTime = findViewById(R.id.text_current_time);
        mLayoutTotalDurationSeconds = findViewById(R.id.layout_total_duration);
        mTextTotalDurationSeconds = findViewById(R.id.text_total_duration); // 全片时长
        mViewTryVip = findViewById(R.id.view_try_vip);
        mConstraintLayout = findViewById(R.id.layout_root);

        mViewTryVip.setOnClickListener(this);
        mLayoutFullScreen = findViewById(R.id.layout_full_screen_background);
        mImageExitFullScreen = findViewById(R.id.image_exit_full_screen);
        mImageFullScreen = findViewById(R.id.button_full_screen);
        // Must come after mConstraintLayout is bound, because it clones that layout's constraints.
        applyDimensionRatio(context);
        mImageFullScreen.setOnClickListener(this);
        mImageExitFullScreen.setOnClickListener(this);
        mPlayer.setOnClickListener(this);
        mImagePlayPause.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Draw, surface and timer callbacks post through this handler, so it must be set before
        // the player gets its listener.
        handler = MyApplication.getUiHandler();
        mFilmRenderContext = FilmRenderManager.getInstance().getRenderContext();
        mPlayer.setRenderContext(mFilmRenderContext);
        mPlayer.setListener(this);
        mFrameRate = mFilmRenderContext.getFrameRate();

        mParams = new HashMap<>();
        mParams.put("udId", AppConfig.deviceId + "");
        mParams.put("videoType", "short");
        if (null != ServerHandler.getCurrentUser()) {
            mParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        // The status is still Stop here, so the button shows as not playing and showControls
        // starts no hide timer; the overlay stays visible until tapped.
        updatePlayButton();
        showControls();
    }

    /**
     * 根据是否为平板设置播放器宽高比
     * @param context
     */
    public void applyDimensionRatio(Context context) {
        // The "h," prefix makes height follow width. On tablets 16:6 turns a 1600 px width into
        // 600 px of height; elsewhere 16:9 gives 900 px.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mConstraintLayout);
        if (FoldScreenUtils.INSTANCE.isTabletContext(context)) {
            constraintSet.setDimensionRatio(R.id.player,"h,16:6");
        } else {
            constraintSet.setDimensionRatio(R.id.player,"h,16:9");
        }
        constraintSet.applyTo(mConstraintLayout);
    }

    @Override
    public void willDrawFrame(int i) {

    }

    /**
     * Receives the index of the frame just drawn and posts the view updates to the UI handler so
     * that the views are only touched there.
     */
    @Override
    public void didDrawFrame(final int i) {
        // 更新帧信息
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentFrame = i;
                if (null != mFrameChangeCallback) {
                    mFrameChangeCallback.onFrameChange(mCurrentFrame);
                }
                // update seek bar progress
                if (!mIsSeeking) {
                    // Skipped while dragging so that playback does not pull the thumb away from
                    // the user's finger.
                    mSeekBar.setProgress(mCurrentFrame);
                }
                // The frame count is divided by the frame rate and the result is truncated to
                // whole seconds; frame 130 at 20 fps gives 6.5, which becomes 6.
                String currentTimeValue = TimeFormatUtils.formatDuration((long)((long) mCurrentFrame / mFrameRate));
                String totalTimeValue = TimeFormatUtils.formatDuration((long)((long) mFrameCount / mFrameRate));
                // update text time
                mTextCurrentTime.setText(currentTimeValue);
                mTextTotalTime.setText(totalTimeValue);
                // With mFrameCount 200, drawing frame 199 stops playback; if mFrameCount is still
                // 0, the threshold is -1 and any drawn frame stops.
                if (mCurrentFrame >= mFrameCount - 1) {
                    stopPreview();
                }
            }
        });
    }

    /**
     * Tapping the video toggles the overlay; the full-screen, exit and VIP actions also log
     * analytics events.
     */
    @Override
    public void onClick(View view) {
        if (view == mPlayer) {
            toggleControls();
        } else if (view == mImagePlayPause) {
            onPlayPauseClicked();
        } else if (view == mImageExitFullScreen) {
            exitFullScreen();
            StatUtil.onEvent(20101);
        } else if (view == mImageFullScreen) {
            // The full-screen button toggles in both directions, while the exit image only leaves
            // full screen.
            if (mIsFullScreen) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
            StatUtil.onEvent(20100);
        } else if (view == mViewTryVip) {
            // Logged-in users go to the VIP center; other users are sent to login first.
            if (ServerHandler.isLoggedIn()) {
                NewVipCenterActivity.showActivity(getContext(), "studio_video_duration", "workroom");
            } else {
                RegisterAndLoginActivity.showActivity(getContext(),true, false);
            }
            StatUtil.onEvent(20212, mParams);
        }
    }

    /**
     * The callback fires before the state changes. After an error, a press rebuilds the player
     * through restartPreview instead of resuming. Otherwise Play goes to Pause, Pause goes to Play
     * and Stop calls play(), while a press during Prepare does nothing beyond the callback.
     */
    public final void onPlayPauseClicked() {
        if (null != mPlayPauseCallback) {
            mPlayPauseCallback.onPlayPause();
        }
        if (mHasError) {
            mHasError = false;
            restartPreview();
        } else {
            if (mPlayerStatus == PlayerStatus.Play) {
                pause();
            } else if (mPlayerStatus == PlayerStatus.Pause) {
                resume();
            } else if (mPlayerStatus == PlayerStatus.Stop) {
                play();
            }
        }
    }

    /**
     * Called once the player has finished preparing. Play is set before the hide timer is
     * scheduled, and scheduleHideControls only arms the timer in Prepare or Play.
     */
    @Override
    public void onPrepareReady() {
        LogUtil.log("BaseFilmPreviewBox", "onPrepareReady");

        mHasError = false;
        mPlayer.start();
        setPlayerStatus(PlayerStatus.Play);
        scheduleHideControls();     // 倒计时隐藏控制栏

        if (null != mPrepareCallback) {
            mPrepareCallback.onPrepareReadyCallback();
        }
    }

    /**
     * Only drags update the label here, because programmatic progress comes from didDrawFrame,
     * which sets the label itself. Progress 50 at 20 fps gives 2.5 s, truncated to 2.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            String currentTimeValue = TimeFormatUtils.formatDuration((long)(progress / mFrameRate));
            mTextCurrentTime.setText(currentTimeValue);
        }
    }

    /**
     * Player exceptions are only printed; mHasError is not set here.
     */
    @Override
    public void reportException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Stops playback as soon as the drag begins, so the release can prepare again from the chosen
     * frame.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeeking = true;
        stopPreview();
    }

    /**
     * Reports the released frame and range length, then restarts the style's range from that
     * frame. Releasing on or past the last frame stops playback instead; with mFrameCount 200,
     * progress 199 stops.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeeking = false;
        int progress = seekBar.getProgress();
        if (null != mProgressBarCallback) {
            mProgressBarCallback.onProgressBarChanged(progress, mFrameCount);
        }
        if (progress < mFrameCount - 1) {
            if (mPlayerStyle == PlayerStyle.Single) {
                playSegment(mStartScenarioIndex, mEndScenarioIndex, progress);
            } else if (mPlayerStyle == PlayerStyle.Transition) {
                // In Transition style the range is the previous scenario through the end scenario.
                playSegment(mEndScenarioIndex - 1, mEndScenarioIndex, progress);
            } else {
                playFrom(progress);
            }
        } else {
            stopPreview();
        }
    }

    /**
     * 按进度条当前位置重新开始播放
     */
    public void applySeekProgress() {
        // Runs the release logic without stopping first, so in Play the play calls return at once
        // and in Pause they resume without seeking.
        if (mSeekBar != null) {
            onStopTrackingTouch(mSeekBar);
        }
    }

    /**
     * Play requests are ignored until this has run; it also starts the player's draw thread.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        LogUtil.log("BaseFilmPreviewBox", "onSurfaceTextureAvailable");
        mIsAvailable = true;
        mPlayer.setupDrawThread();
        if (null != mSurfaceTextureCallback) {
            mSurfaceTextureCallback.onSurfaceTextureAvailable();
        }
    }

    /**
     * Tears the player down and clears mHasSetup, so the next play sets it up again. The status
     * field is written directly, and the button refresh is posted instead.
     */
    @Override
    public void onSurfaceTextureDestroyed() {
        LogUtil.log("BaseFilmPreviewBox", "onSurfaceTextureDestroyed");
        mIsAvailable = false;
        mHasSetup = false;
        mPlayerStatus = PlayerStatus.Stop;
        mPlayer.destroy();
        mPlayer.destroyDrawThread();
        if (null != handler) {
            handler.post(() -> refreshControls());
        }
        if (null != mSurfaceTextureCallback) {
            mSurfaceTextureCallback.onSurfaceTextureDestroy();
        }
    }

    //////////////////// begin 播放相关方法 ////////////////////
    public void playSegment(int startScenarioIndex, int endScenarioIndex, int startState) {
        // In Play this does nothing. From Pause it only resumes and ignores the arguments, and in
        // Prepare it also does nothing. From Stop it sets the player up once, prepares the
        // scenario range at startState (the seek bar passes a frame within the segment) and enters
        // Prepare until onPrepareReady.
        if (!mIsAvailable || null == mPlayer || mPlayerStatus == PlayerStatus.Play) {
            return;
        }
        if (mPlayerStatus == PlayerStatus.Pause) {
            // This writes the field directly, not through setPlayerStatus, so the play button is
            // not refreshed here.
            mPlayerStatus = PlayerStatus.Play;
            mPlayer.resume();
        } else if (mPlayerStatus != PlayerStatus.Prepare){
            if (!mHasSetup) {
                mHasSetup = true;
                LogUtil.log("VideoDetailEditACT", "setup true");
                mPlayer.setup();
            }
            mPlayer.prepare(startScenarioIndex, endScenarioIndex, startState);
            // Only the segment length is stored; mTotalFrameCount is left as it was.
            mFrameCount = mPlayer.getSegmentFrameCount(startScenarioIndex, endScenarioIndex);
            // Volumes are read again from ShortFilmJSONManager on each prepare, so edits made
            // while stopped take effect.
            applyVolumes();
            setPlayerStatus(PlayerStatus.Prepare);
            // Has to follow the mFrameCount update, because resetTimeDisplay uses it as the seek
            // bar maximum.
            resetTimeDisplay();
            if (null != mPrepareCallback) {
                mPrepareCallback.onPrepareInitCallback();
            }
        }
    }

    /**
     * Same gates and state steps as playSegment, but it prepares the whole film from startState.
     */
    public void playFrom(int startState) {
        if (!mIsAvailable || null == mPlayer || mPlayerStatus == PlayerStatus.Play) {
            return;
        }
        if (mPlayerStatus == PlayerStatus.Pause) {
            mPlayerStatus = PlayerStatus.Play;
            mPlayer.resume();
        } else if (mPlayerStatus != PlayerStatus.Prepare){
            if (!mHasSetup) {
                mHasSetup = true;
                LogUtil.log("VideoDetailEditACT", "setup true");
                mPlayer.setup();
            }
            mPlayer.prepare(startState);
            // For the whole film the range length and the total are the same number.
            mFrameCount = mTotalFrameCount = mPlayer.getFrameCount();
            applyVolumes();
            setPlayerStatus(PlayerStatus.Prepare);
            resetTimeDisplay();
            if (null != mPrepareCallback) {
                mPrepareCallback.onPrepareInitCallback();
            }
        }
    }

    /**
     * Starts the style's range from its beginning, except Transition, which starts shortly before
     * the cut.
     */
    public void play() {
        if (!mIsAvailable || null == mPlayer) {
            return;
        }
        if (mPlayerStyle == PlayerStyle.Single) {
            playSegment(mStartScenarioIndex, mEndScenarioIndex, 0);
        } else if (mPlayerStyle == PlayerStyle.Transition) {
            // Starts 2.5 s before the end of the previous scenario: 120 frames at 20 fps gives 120
            // - 50 = 70. A scenario shorter than 2.5 s yields a negative value, which is passed on
            // as it is.
            int startFrameIndex = getSegmentFrameCount(mEndScenarioIndex - 1, mEndScenarioIndex - 1) - (int)(mFrameRate * 2.5);
            playSegment(mEndScenarioIndex - 1, mEndScenarioIndex, startFrameIndex);
        } else {
            playFrom(0);
        }
    }

    // switchButton 为 true 时停止后刷新控制栏；已停止时重复调用直接返回
    public void stopPreview() {
        stop(true);
    }

    /**
     * A second call in Stop returns early. mHasSetup is kept, so the next play reuses the set-up
     * player, and the player's stop is only called once setup has happened.
     */
    public void stop(boolean switchButton) {
        LogUtil.log("VideoDetailEditACT", "stopPreview");
        if (mPlayerStatus == PlayerStatus.Stop) {
            return;
        }
        mPlayerStatus = PlayerStatus.Stop;
        if (null != mPlayer && mHasSetup) {
            mPlayer.stop();
        }
        if (null != handler && switchButton) {
            handler.post(() -> refreshControls());
        }
        LogUtil.log("VideoDetailEditACT", "stopPreview finish");
    }

    /**
     * destroyPreview leaves the status as it was, so forcing Stop is what makes play() prepare
     * anew instead of returning early or only resuming.
     */
    public void restartPreview() {
        LogUtil.log("VideoDetailEditACT", "restartPreview");
        destroyPreview();
        setPlayerStatus(PlayerStatus.Stop);
        play();
    }

    /**
     * Does nothing unless the player was set up; the flag is cleared before destroy so the next
     * prepare runs setup again.
     */
    public void destroyPreview() {
        LogUtil.log("VideoDetailEditACT", "destroyPreview start " + mHasSetup);
        if (null != mPlayer && mHasSetup) {
            mHasSetup = false;
            mPlayer.destroy();
            LogUtil.log("VideoDetailEditACT", "destroyPreview finish");
        }
    }

    /**
     * Any status other than Pause, including Stop, moves to Pause; the player itself is only
     * paused once it has been set up.
     */
    public void pause() {
        if (!mIsAvailable || null == mPlayer || mPlayerStatus == PlayerStatus.Pause) {
            return;
        }
        if (null != mPlayer && mHasSetup) {
            mPlayer.pause();
        }
        setPlayerStatus(PlayerStatus.Pause);
    }

    /**
     * Only acts from Pause, and sets Play even if the player was never set up.
     */
    public void resume() {
        if (!mIsAvailable || null == mPlayer || mPlayerStatus != PlayerStatus.Pause) {
            return;
        }
        if (null != mPlayer && mHasSetup) {
            mPlayer.resume();
        }
        setPlayerStatus(PlayerStatus.Play);
    }

    /**
     * Sets the player up on demand and records its total frame count, so this can be asked before
     * any playback; surface availability is not checked.
     */
    public int getStartFrameIndex(int scenarioIndex) {
        if (null == mPlayer) {
            return 0;
        }
        if (!mHasSetup) {
            mHasSetup = true;
            mPlayer.setup();
            mTotalFrameCount = mPlayer.getFrameCount();
        }
        return mPlayer.getStartFrameIndex(scenarioIndex);
    }

    /**
     * Sets the player up on demand like getStartFrameIndex; play() uses it to find the Transition
     * start.
     */
    public int getSegmentFrameCount(int startScenarioIndex, int endScenarioIndex) {
        if (null == mPlayer) {
            return 0;
        }
        if (!mHasSetup) {
            mHasSetup = true;
            mPlayer.setup();
            mTotalFrameCount = mPlayer.getFrameCount();
        }
        return mPlayer.getSegmentFrameCount(startScenarioIndex, endScenarioIndex);
    }

    //////////////////// end 播放相关方法 ////////////////////

    //////////////////// begin 声音相关方法 ////////////////////
    public void applyVolumes() {
        // Copies the global video and record volumes. For each scenario of type "video", its
        // volume is split between the segment and its background so the two sum to 1: 0.3 gives a
        // background of 0.7. Null items and other types are skipped, and indices are list
        // positions.
        if (null == mPlayer) {
            return;
        }
        ShortFilmJSONManager jsonManager = ShortFilmJSONManager.INS;
        mPlayer.setVideoVolume(jsonManager.getVideoVolume());
        mPlayer.setRecordVolume(jsonManager.getRecordVolume());
        int scenarioSize = jsonManager.getScenariosSize();
        for (int i = 0; i < scenarioSize; i++) {
            LocalScenariosJSONBean item = ShortFilmJSONManager.INS.getScenariosJSONBean(i);
            if (null == item || !"video".equals(item.type)) {
                continue;
            }
            LocalDataJSONBean data = item.data;
            mPlayer.setSegmentVolume(i, data.volume);
            mPlayer.setBackgroundVolume(i, 1.0F - data.volume);
        }
    }

    public void setRecordVolume(double recordVolume) {
        if (null != mPlayer) {
            mPlayer.setRecordVolume(recordVolume);
        }
    }

    public void setVideoVolume(double videoVolume) {
        if (null != mPlayer) {
            mPlayer.setVideoVolume(videoVolume);
        }
    }

    public void setSegmentVolume(int scenarioIndex, float volume) {
        if (null != mPlayer) {
            mPlayer.setSegmentVolume(scenarioIndex, volume);
        }
    }

    public void setBackgroundVolume(int segmentIndex, float volume) {
        if (null != mPlayer) {
            mPlayer.setBackgroundVolume(segmentIndex, volume);
        }
    }
    //////////////////// end 声音相关方法 ////////////////////

    //////////////////// begin 显示控制覆盖层相关方法 ////////////////////
    public final void showControls() {
        // Re-arms the hide timer, which only runs in Prepare or Play; the full-screen layer is
        // shown only in full screen.
        mIsControlVisible = true;
        scheduleHideControls();
        mLayoutControl.setVisibility(VISIBLE);
        mImagePlayPause.setVisibility(VISIBLE);
        if (mIsFullScreen) {
            mLayoutFullScreen.setVisibility(VISIBLE);
        } else {
            mLayoutFullScreen.setVisibility(GONE);
        }
    }

    /**
     * INVISIBLE keeps the controls' layout space, while the full-screen layer is removed with
     * GONE.
     */
    public final void hideControls() {
        mIsControlVisible = false;
        mImagePlayPause.setVisibility(INVISIBLE);
        mLayoutControl.setVisibility(INVISIBLE);
        mLayoutFullScreen.setVisibility(GONE);
    }

    /**
     * 显示全片时长UI （进入全屏模式隐藏全片时长 退出全屏模式显示全片时长）
     */
    public final void showTotalDuration() {
        // The seconds come from mTotalFrameCount, so this shows zero until playFrom or an
        // on-demand setup has filled it.
        mLayoutTotalDurationSeconds.setVisibility(VISIBLE);
        mTextTotalDurationSeconds.setText("全片时长：" + getTotalDurationString());
    }

    /**
     * 隐藏全片时长UI
     */
    public final void hideTotalDuration() {
        mLayoutTotalDurationSeconds.setVisibility(GONE);
    }

    public final void toggleControls() {
        if (mIsControlVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Stops only while the surface is available; when it is not, onSurfaceTextureDestroyed has
     * already reset the state.
     */
    public void onStop() {
        if (mIsAvailable && null != mPlayer) {
            LogUtil.log("BaseFilmPreviewBox", "onStop");
            stopPreview();
        }
    }

    /**
     * Cancelling the timer first stops a pending hide from being posted after teardown.
     */
    public void onDestroy() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mPlayer) {
            LogUtil.log("BaseFilmPreviewBox", "onDestroy");
            destroyPreview();
        }
    }

    /**
     * Cancels any earlier timer so that only one hide is pending. Timer tasks run on the timer's
     * own thread, so the task posts hideControls to the UI handler 3000 ms later.
     */
    public final void scheduleHideControls() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPlayerStatus == PlayerStatus.Prepare || mPlayerStatus == PlayerStatus.Play) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> hideControlsTask());
                }

                private void hideControlsTask() {
                    hideControls();
                }
            };
            mTimer.schedule(task, 3000);
        }
    }

    //////////////////// end 控制控制相关方法 ////////////////////


    //////////////////// begin 全片时长相关方法 ////////////////////

    public float getTotalDurationSeconds() {
        // Total frames divided by the frame rate: 450 frames at 20 fps gives 22.5 s.
        return (float) (mTotalFrameCount / mFrameRate);
    }

    public String getTotalDurationString() {
        float totalDurationSeconds = getTotalDurationSeconds();
        // Truncated to whole seconds, so 22.5 s is shown as 22.
        return TimeFormatUtils.formatDurationFromSeconds((int) totalDurationSeconds);
    }

    /**
     * Only sets the flag; the view appears on the next resetTimeDisplay or exitFullScreen.
     */
    public void setTotalDurationViewVisibility(boolean visible) {
        mIsTotalDurationViewVisible = visible;
    }

    public boolean getTotalDurationViewVisibility() {
        return mIsTotalDurationViewVisible;
    }

    //////////////////// end 全片时长相关方法 ////////////////////

    //////////////////// begin 全屏相关方法 ////////////////////
    /*
    离开全屏
     */
    public void exitFullScreen() {
        // Restores the total-duration view if it is enabled and hides the full-screen layer, but
        // leaves the overlay's visibility alone.
        mIsFullScreen = false;
        mImageFullScreen.setSelected(false);
        if (mIsTotalDurationViewVisible) {
            showTotalDuration();
        }
        mLayoutFullScreen.setVisibility(GONE);
        if (null != mFullScreenCallback) {
            mFullScreenCallback.onExitFullScreenClick();
        }
    }

    /*
    进入全屏
     */
    public final void enterFullScreen() {
        // The full-screen layer is shown even when the rest of the overlay is hidden.
        mIsFullScreen = true;
        mImageFullScreen.setSelected(true);
        if (mIsTotalDurationViewVisible) {  // 全片时长UI
            hideTotalDuration();
        }
        mLayoutFullScreen.setVisibility(VISIBLE);
        if (null != mFullScreenCallback) {
            mFullScreenCallback.onEnterFullScreenClick();
        }
    }

    public void hideFullScreenButton() {
        mImageFullScreen.setVisibility(GONE);
    }

    public void showFullScreenButton() {
        mImageFullScreen.setVisibility(VISIBLE);
    }

    //////////////////// end 全屏相关方法 ////////////////////

    /**
     * 刷新控制器
     * controlsLayout playPauseButton
     */
    private void refreshControls() {
        // Posted after a stop or teardown so that the button shows Stop and the overlay appears;
        // in Stop no hide timer is armed, so it stays up.
        updatePlayButton();
        showControls();
    }

    public void setSeekBarProgress(int progress) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * 重置时间显示UI
     */
    public final void resetTimeDisplay() {
        // Setting the seek bar maximum to mFrameCount makes progress values frames within the
        // prepared range.
        mSeekBar.setMax(mFrameCount);
        mTextTotalTime.setText("00:00");
        mTextCurrentTime.setText("00:00");
        if (mIsTotalDurationViewVisible && !mIsFullScreen) {
            showTotalDuration();
        }
    }

    /**
     * Selected means playing, and Prepare counts as playing so the button flips as soon as
     * playback is requested.
     */
    public final void updatePlayButton() {
        Boolean selected = mPlayerStatus == PlayerStatus.Prepare || mPlayerStatus == PlayerStatus.Play;
        mImagePlayPause.setSelected(selected);
    }

    /**
     * Replaces the width and height on the player's existing layout params and applies them again.
     */
    public void setPlayerSize(int width, int height) {
        if (mPlayer != null) {
            ViewGroup.LayoutParams params = mPlayer.getLayoutParams();
            params.width = width;
            params.height = height;
            mPlayer.setLayoutParams(params);
        }
    }

    public void setOnSurfaceTextureListener(SurfaceTextureCallback surfaceTextureListener) {
        this.mSurfaceTextureCallback = surfaceTextureListener;
    }

    public void setOnPrepareCallback(PrepareCallback playProgressBarChangedListener) {
        this.mPrepareCallback = playProgressBarChangedListener;
    }

    public void setOnFrameChangeListener(FrameChangeCallback playProgressBarChangedListener) {
        this.mFrameChangeCallback = playProgressBarChangedListener;
    }

    public void setOnProgressBarChangedCallback(ProgressBarCallback progressBarChangedCallback) {
        this.mProgressBarCallback = progressBarChangedCallback;
    }

    /**
     * Use this instead of writing mPlayerStatus directly so that the play button stays in step.
     */
    public void setPlayerStatus(PlayerStatus playerStatus) {
        mPlayerStatus = playerStatus;
        this.updatePlayButton();
    }

    public void setPlayPauseCallback(PlayPauseCallback playPauseCallback) {
        this.mPlayPauseCallback = playPauseCallback;
    }

    public void setOnFullScreenClickCallback(FullScreenCallback fullScreenClickCallback) {
        this.mFullScreenCallback = fullScreenClickCallback;
    }

    /**
     * Takes effect on the next play or seek release; any playback already running is left as it
     * is.
     */
    public void setPlayerStyle(PlayerStyle style) {
        this.mPlayerStyle = style;
    }

    public int getStartScenarioIndex() {
        return mStartScenarioIndex;
    }

    public void setStartScenarioIndex(int scenarioIndex) {
        this.mStartScenarioIndex = scenarioIndex;
    }

    public int getEndScenarioIndex() {
        return mEndScenarioIndex;
    }

    public void setEndScenarioIndex(int scenarioIndex) {
        this.mEndScenarioIndex = scenarioIndex;
    }

    public void setHasError(boolean hasError) {
        this.mHasError = hasError;
    }

    /**
     * 显示vip
     */
    public void showVip() {
        mViewTryVip.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏vip
     */
    public void hideVip() {
        mViewTryVip.setVisibility(View.GONE);
    }

    public boolean getIsPrepare() {
        return mPlayerStatus == PlayerStatus.Prepare;
    }

    public boolean getIsAvailable() {
        return mIsAvailable;
    }

    public PlayerStatus getPlayerStatus() {
        return mPlayerStatus;
    }

    public PlayerStyle getPlayerStyle() {
        return mPlayerStyle;
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    /**
     * Asks the player directly when there is one; the cached count is used only without a player.
     */
    public int getTotalFrameCount() {
        if (null != mPlayer) {
            return mPlayer.getFrameCount();
        } else {
            return mTotalFrameCount;
        }
    }

    public boolean getHasError() {
        return mHasError;
    }

    //////////////////// begin 接口相关方法 ////////////////////
    public interface PrepareCallback {
        /**
         * Init fires right after prepare is requested; ready fires after onPrepareReady has
         * started the player.
         */
        void onPrepareInitCallback();
        void onPrepareReadyCallback();
    }

    public interface SurfaceTextureCallback {
        void onSurfaceTextureAvailable();
        void onSurfaceTextureDestroy();
    }

    /**
     * Called on the UI handler with each drawn frame, before the seek bar is updated.
     */
    public interface FrameChangeCallback {
        void onFrameChange(int frameIndex);
    }

    /**
     * Called on seek release with the chosen frame and the prepared range length.
     */
    public interface ProgressBarCallback {
        void onProgressBarChanged(int currentIndex, int totalIndex);
    }

    /**
     * 点击全屏按钮的回调
     */
    public interface FullScreenCallback {
        void onEnterFullScreenClick();
        void onExitFullScreenClick();
    }

    /**
     * Fires on every play/pause press, before the state changes.
     */
    public interface PlayPauseCallback {
        void onPlayPause();
    }

    /**
     * All plays the whole film, Single plays the start through end scenarios, and Transition plays
     * the previous scenario through the end one, starting 2.5 s before the cut.
     */
    public enum PlayerStyle {
        All,
        Single,
        Transition
    }

    /**
     * Prepare lasts from the prepare request until onPrepareReady starts the player.
     */
    public enum PlayerStatus {
        Stop,
        Prepare,
        Pause,
        Play
    }

}
