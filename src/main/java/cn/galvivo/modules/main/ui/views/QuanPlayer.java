/*
 * A video player view on top of JzvdStd that passes playback state changes to optional listener
 * interfaces, runs its own swipe gestures for seek, volume and brightness on the video surface,
 * and can show a share panel when playback ends. When playback completes, onStateAutoComplete
 * first shows or hides the share panel and then notifies the auto-complete and play-finished
 * listeners. reset tells the same listeners the position it had before rewinding, and reposts
 * itself to the main thread when called from another thread. When playCheck is set, clicks on
 * start or the poster first go through a history lookup that may show a prompt before the base
 * player handles the click. Callers set the statistics fields (sceneId, channelId, slideId, place,
 * videoId) before playback; event reporting, sharing and retry reporting read them later.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.HeaderInfoBean;
import cn.galvivo.evvivo.ui.playerview.JZMediaUtil;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import ads.VideoHistoryCallback;

import app.media3.ShareProxy;

import app.util2.LogUtils2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class QuanPlayer extends JzvdStd implements PlayFinishShareView.ShareCallback {
    /**
     * Saved from the constructor and used for login screens, dialogs and sharing. shareVideo casts
     * it to Activity, so it must be one whenever sharing is triggered.
     */
    public Context context;
    public String TAG = "QuanPlayer";

    /**
     * Found in the layout under R.id.share_view. This player registers itself as its callback, so
     * replay and share taps come back to onReplyClick and onShareClick.
     */
    public PlayFinishShareView playFinishShareView;
    /**
     * When true, completion shows the share panel in place of the start and replay controls, and
     * start, show and share statistics events are sent. Set through setShowShareView.
     */
    public boolean showShareView = false;
    public PlayCallbackListener playCallbackListener;
    public PlayClickListener playClickListener;
    public PlayStateListener playStateListener;
    public AutoCompleteListener autoCompleteListener;
    public VideoSizeChangedListener videoSizeChangedListener;
    public PlayFinishCallbackListener playFinishCallbackListener;
    /**
     * Main-looper handler that reset uses to re-run itself on the UI thread.
     */
    public Handler mainHandler;
    /**
     * sceneId and channelId travel with the statistics events. A channelId of exactly "user"
     * selects a separate set of event ids that carry no scene or channel parameters.
     */
    public String sceneId;
    public String channelId;
    /**
     * Sent as the id of the share request and parsed to an int for the history lookup in
     * showHistoryPlayPrompt.
     */
    public String slideId;
    /**
     * When false, requestDisallowIntercept always lets the parent intercept, swipe seeking is
     * never applied, and the bottom container is hidden after each handled click.
     */
    public boolean touchMoveEnable = true;
    /**
     * Reported with the header info after a retry click. It stays 0 until setPlaceAndVideoId is
     * called.
     */
    public int videoId = 0;
    /**
     * When true, taps on start or the poster before playback has begun are sent to
     * showHistoryPlayPrompt instead of the base click handling.
     */
    public boolean playCheck = false;
    //视频作者是否为当前用户
    public boolean isOwnerVideo = false;
    public String place = "";
    /**
     * Overlay that enters fullscreen when tapped. It is hidden while fullscreen and shown again on
     * return only if showMidFullscreen is set.
     */
    public LinearLayout midFullscreenLayout;
    public boolean showMidFullscreen = false;
    /**
     * Replaced on each history prompt and disposed in onDetachedFromWindow, which cancels any work
     * still pending.
     */
    public VideoHistoryRepository videoHistoryRepository;
    /**
     * Decimal string of the user id passed to setIsOwnerVideo, sent as author_id with the viewer
     * popup events.
     */
    public String authorId = "";
    public QuanPlayer(Context context) {
        // initView looks up children by id, so it has to run after the base constructor has built
        // the view hierarchy.
        super(context);
        this.context = context;
        initView();
    }

    public QuanPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The layout from getLayoutId must contain share_view (with icon_theatre inside it) and
     * middle_view_for_fullscreen. If either is missing, findViewById returns null and the calls
     * below throw.
     */
    public final void initView() {
        mainHandler = new Handler(Looper.getMainLooper());
        // The null check means the share panel is wired only once even if initView runs again.
        if (playFinishShareView == null) {
            playFinishShareView = findViewById(R.id.share_view);
            playFinishShareView.findViewById(R.id.icon_theatre).setBackgroundResource(R.drawable.bg_share_view_in_player);
            playFinishShareView.setPlayFinishShareViewCallBack(this);
            playFinishShareView.setVisibility(GONE);
        }

        midFullscreenLayout = findViewById(R.id.middle_view_for_fullscreen);
        // Overlay taps go through this class's onClick, which turns them into gotoFullscreen.
        midFullscreenLayout.setOnClickListener(this);
    }

    @Override
    public void onStatePreparing() {
        LogUtil.log(TAG, "onStatePreparing");
        // The base call is wrapped so that an exception inside the library's state handling is
        // printed and does not stop the listener notification below. The other state overrides
        // follow the same pattern.
        try {
            super.onStatePreparing();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playStateListener != null) {
            playStateListener.onStatePreparing();
        }
    }

    @Override
    public void onPrepared() {
        LogUtil.log(TAG, "onPrepared");
        try {
            // Only logged and passed to the base class; no listener is told about this state.
            super.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePlaying() {
        LogUtil.log(TAG, "onStatePlaying");
        try {
            super.onStatePlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playStateListener != null) {
            playStateListener.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        LogUtil.log(TAG, "onStatePause");
        try {
            super.onStatePause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playStateListener != null) {
            playStateListener.onStatePause();
        }
    }

    @Override
    public void onStateAutoComplete() {
        LogUtil.log(TAG, "onStateAutoComplete");
        try {
            super.onStateAutoComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The share panel is updated before the listeners run, so a listener that changes the UI
        // here sees the finished-state controls.
        showShareViewIfNeeded();

        if (autoCompleteListener != null) {
            autoCompleteListener.onAutoComplete();
        }

        if (playFinishCallbackListener != null) {
            // On completion the duration is reported as the position. For example, a 60000 ms clip
            // reports 60000 whatever the last progress tick was.
            long position = getDuration();
            playFinishCallbackListener.onPlayFinished(this, position, true);
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // Not wrapped in try/catch, unlike the state overrides. Values reach the listener exactly
        // as the base class received them.
        super.onProgress(progress, position, duration);
        if (playStateListener != null) {
            playStateListener.onProgress(progress, position, duration);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        if (videoSizeChangedListener != null) {
            // The player itself is passed so that one listener shared by several players can tell
            // which video changed size.
            videoSizeChangedListener.onVideoSizeChanged2(this, width, height);
        }
    }

    /**
     * 滑动屏幕的时候，父view是否可以拦截view的touch事件，true代表禁止拦截
     */
    public final void requestDisallowIntercept(boolean disallowIntercept) {
        // With touchMoveEnable false the argument is ignored and false is always sent, so the
        // parent keeps its ability to intercept swipes.
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            if (touchMoveEnable) {
                viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
            } else {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Base-style handling runs first: control auto-hide timers and toggling the controls on a
        // tap. The gesture logic below then runs, and false is returned so the event is not
        // consumed here.
        jzvdstdTouch(v, event);

        float x = event.getX();
        float y = event.getY();
        // 视频预览区域是 surface_container
        if (v.getId() == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.log(TAG, "onTouch surfaceContainer actionDown [" + x + "] ");
                    // On press, the start point is recorded, all three gesture flags are cleared
                    // and the parent is asked not to intercept. This matters because the
                    // fullscreen branch picks a gesture only while every flag is clear.
                    requestDisallowIntercept(true);
                    mTouchingProgressBar = true;
                    mDownX = x;
                    mDownY = y;
                    mChangeVolume = false;
                    mChangePosition = false;
                    mChangeBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtil.log(TAG, "onTouch surfaceContainer actionMove [" + x + "] ");
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    //拖动进度条、亮度、声音
                    if (screen == SCREEN_FULLSCREEN) {
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                                cancelProgressTimer();
                                if (absDeltaX >= THRESHOLD) {
                                    if (state != Jzvd.STATE_ERROR) {
                                        mChangePosition = true; //变化进度
                                        mGestureDownPosition = getCurrentPositionWhenPlaying();
                                    }
                                } else {
                                    if (mDownX < mScreenWidth * 0.5f) {
                                        mChangeBrightness = true; //左侧改变亮度
                                        WindowManager.LayoutParams lp = JZUtils.getWindow(getContext()).getAttributes();
                                        // A negative window brightness means the window follows
                                        // the system setting, so the start level is read from
                                        // Settings (0–255). Otherwise the window value (0–1) is
                                        // scaled to the same range, e.g. 0.5 becomes 127.5.
                                        if (lp.screenBrightness < 0) {
                                            try {
                                                mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                                LogUtil.log(TAG, "current system brightness: " + mGestureDownBrightness);
                                            } catch (Settings.SettingNotFoundException e) {
                                                LogUtil.logException(e);
                                            }
                                        } else {
                                            mGestureDownBrightness = lp.screenBrightness * 255;
                                            LogUtil.log(TAG, "current activity brightness: " + mGestureDownBrightness);
                                        }
                                    } else {
                                        mChangeVolume = true; //右侧改变声音
                                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    }
                                }
                            }
                        }
                    } else {
                        // Outside fullscreen only horizontal seeking exists, and it is decided
                        // again on every move. Beyond 10 px the touch is claimed and seeking is
                        // enabled unless the state is error, preparing or paused. Within 10 px
                        // seeking is switched off and the parent may intercept. The base position
                        // is read from the player on every move in both cases.
                        if (absDeltaX > 10) {
                            requestDisallowIntercept(true);
                            if (absDeltaX >= 10) {
                                //横向拖动，改变进度
                                if (state != Jzvd.STATE_ERROR && state != Jzvd.STATE_PREPARING && state != Jzvd.STATE_PAUSE) {
                                    mChangePosition = true;
                                    mGestureDownPosition = getCurrentPositionWhenPlaying();
                                }
                            }
                        } else {
                            mChangePosition = false;
                            mGestureDownPosition = getCurrentPositionWhenPlaying();
                            requestDisallowIntercept(false);
                        }
                    }
                    //打开了横向滑动快进
                    if (mChangePosition && touchMoveEnable) {
                        long totalTimeDuration = getDuration();
                        // A swipe across the full screen width covers the whole duration. For
                        // example, start 30000 ms, duration 120000 ms, width 1080 px and deltaX
                        // 270 px give 30000 + 270*120000/1080 = 60000 ms. The result is clamped to
                        // the duration at the top.
                        mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTimeDuration / mScreenWidth);
                        if (mSeekTimePosition > totalTimeDuration)
                            mSeekTimePosition = totalTimeDuration;
                        String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                        String totalTime = JZUtils.stringForTime(totalTimeDuration);

                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
                    } else {
                        dismissProgressDialog();
                    }

                    if (mChangeVolume) {
                        // Y is flipped so that swiping up is positive. Swiping one third of the
                        // screen height moves the volume through its full range: with max 15 and
                        // height 1920, a 640 px upward swipe gives deltaV = 15*640*3/1920 = 15.
                        // Only one of the volume and brightness flags is set per gesture, so this
                        // sign flip runs once.
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                        //dialog中显示百分比
                        int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
                        showVolumeDialog(-deltaY, volumePercent);
                    }

                    if (mChangeBrightness) {
                        deltaY = -deltaY;
                        // Uses the same one-third-height scale over 255 levels, then divides by
                        // 255 to get the window's 0–1 value, clamped to 1 at the top and 0.01 at
                        // the bottom. For example, a start of 128 with a 320 px upward swipe on a
                        // 1920 px screen gives deltaV 127, so (128+127)/255 = 1.
                        int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
                        WindowManager.LayoutParams params = JZUtils.getWindow(getContext()).getAttributes();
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
                case MotionEvent.ACTION_UP:
                    LogUtil.log(TAG, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    // On release all three dialogs are dismissed. A swipe seek is committed only
                    // if touchMoveEnable still holds.
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    if (mChangePosition && touchMoveEnable) {
                        mediaInterface.seekTo(mSeekTimePosition);
                        long duration = getDuration();
                        // The progress is converted to a percentage, with a zero duration replaced
                        // by 1 to avoid dividing by zero; 60000 of 120000 ms gives 50.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    // Restarts the timer that a fullscreen gesture cancelled, and also after a
                    // plain tap.
                    startProgressTimer();
                    break;
            }
        }
        return false;
    }

    /**
     * On release over the surface, the control auto-hide timer is restarted, the thin bottom bar
     * gets the seek percentage, and the controls are toggled only when no seek, volume or
     * brightness gesture took place, i.e. on a plain tap. Holding the seek bar pauses auto-hide
     * until release.
     */
    public final void jzvdstdTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                startDismissControlViewTimer();
                if (mChangePosition) {
                    long duration = getDuration();
                    int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                    bottomProgressBar.setProgress(progress);
                }
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    onClickUiToggle();
                }
            }
        } else if (v.getId() == R.id.bottom_seek_progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }
        }
    }

    public ConfigurationChangedListener getConfigurationChangedListener() {
        return null;
    }

    public AutoCompleteListener getAutoCompleteListener() {
        return autoCompleteListener;
    }

    public PlayCallbackListener getPlayCallbackListener() {
        return playCallbackListener;
    }

    public PlayClickListener getPlayClickListener() {
        return playClickListener;
    }

    public PlayStateListener getPlayStateListener() {
        return playStateListener;
    }

    public VideoSizeChangedListener getVideoSizeChangedListener() {
        return videoSizeChangedListener;
    }

    public PlayFinishCallbackListener getPlayFinishCallbackListener() {
        return playFinishCallbackListener;
    }

    /**
     * Returns 0 when there is no media interface or when asking it throws.
     */
    public long getCurrentPosition() {
        long position = 0;
        if (mediaInterface != null) {
            try {
                position = mediaInterface.getCurrentPosition();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return position;
    }

    /**
     * Returns the static Jzvd.backPress result. If that throws, true is returned.
     */
    public boolean goBackPress() {
        boolean ret = true;
        try {
            ret = Jzvd.backPress();
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return ret;
    }

    /**
     * The statistics event is sent only in share-panel mode. channelId "user" sends an event with
     * no parameters; any other channel sends sceneId and channelId.
     */
    public final void startPlaybackWithStats() {
        startVideo();
        if (showShareView) {
            if ("user".equals(channelId)) {
                StatUtil.onEvent(53004006, new HashMap<>());
            } else {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("sceneId", sceneId);
                paramMap.put("channelId", channelId);
                StatUtil.onEvent(53004003, paramMap);
            }
        }
    }

    @Override
    public void reset() {
        // Runs only on the main thread and reposts itself from any other thread, so listeners are
        // always called on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (showShareView) {
                playFinishShareView.setVisibility(GONE);
            }
            // The position is captured before seekTo(0) and super.reset, so listeners get where
            // playback stopped rather than 0. They are notified even if the reset throws.
            long position = getCurrentPosition();
            try {
                if (mediaInterface != null) {
                    mediaInterface.seekTo(0L);
                }
                super.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (autoCompleteListener != null) {
                autoCompleteListener.onResetComplete(position);
            }

            if (playFinishCallbackListener != null) {
                playFinishCallbackListener.onPlayFinished(this, position, false);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }

    @Override
    public void onReplyClick() {
        // The replay tap is passed to playClickListener. If a playCallbackListener is set, it
        // receives onPauseRequested and decides what happens; only without one does playback
        // restart here.
        playFinishShareView.setVisibility(GONE);
        if (playClickListener != null) {
            playClickListener.onReplayClick(this);
        }
        if (playCallbackListener != null) {
            playCallbackListener.onPauseRequested(this);
        } else {
            startPlaybackWithStats();
        }
    }

    @Override
    public void onShareClick(int channel) {
        // Runs only when AppUtil.afterLogin returns true. The channel number is sent as a string
        // in the event parameters.
        if (AppUtil.afterLogin(context)) {
            shareVideo(slideId, channel, context);
            if ("user".equals(channelId)) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("shareType", "" + channel);
                StatUtil.onEvent(53004005, paramMap);
            } else {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("shareType", "" + channel);
                paramMap.put("sceneId", sceneId);
                paramMap.put("channelId", channelId);
                StatUtil.onEvent(53004002, paramMap);
            }
        }
    }

    public void detachWindow(boolean cleanCache) {
        if (autoCompleteListener != null) {
            autoCompleteListener.onDetachWindow(cleanCache);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getContext() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (!ActivityUtils.isActivityAlive(v.getContext())) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Gate for the history prompt: start taps in any state other than playing or paused, and
        // poster taps only in the normal state. The click is handed to showHistoryPlayPrompt,
        // which may run the base handling later.
        if (playCheck && state != STATE_PAUSE && state != STATE_PLAYING && (v == startButton || (v == posterImageView && state == Jzvd.STATE_NORMAL))) {
            showHistoryPlayPrompt(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        try {
            super.onClick(v);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }

        if (!touchMoveEnable) {
            this.bottomContainer.setVisibility(INVISIBLE);
        }

        // A retry restarts playback. The header lookup for the current URL runs on a new thread,
        // and the report combines it with place, videoId and the player's error message. The
        // response and failure callbacks are left empty, so the result is ignored.
        if (v.getId() == R.id.start_retry) {
            startVideo();
            // 在后台线程上报当前播放地址的头信息和错误信息
            Thread parserThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    HeaderInfoBean headerInfoBean = HttpClientHelper.getInstance().getHeaderInfo(jzDataSource.getCurrentUrl().toString());
                    headerInfoBean.mp4_url = jzDataSource.getCurrentUrl().toString();
                    headerInfoBean.place = place;
                    headerInfoBean.video_id = videoId;
                    headerInfoBean.error_msg = JZMediaUtil.getErrorMsg(jzDataSource.getCurrentUrl().toString());
                    ApiClient.getInstance().getApiService().reportHeaderInfo(headerInfoBean).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }
                    });
                }
            });
            parserThread.start();
        }
        if (v.getId() == R.id.middle_view_for_fullscreen) {
            // After completion the overlay does not enter fullscreen.
            if (state == STATE_AUTO_COMPLETE) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            gotoFullscreen();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void gotoFullscreen() {
        // Without a data source the fullscreen switch is skipped. The overlay is hidden only if
        // the base switch does not throw.
        if (jzDataSource == null) return;
        try {
            super.gotoFullscreen();
            midFullscreenLayout.setVisibility(GONE);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void gotoNormalScreen() {
        if (jzDataSource == null) return;
        try {
            super.gotoNormalScreen();
            // The overlay returns only when showMidFullscreen is set, matching
            // setShowMidFullscreen.
            if (showMidFullscreen) {
                midFullscreenLayout.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposes the repository's pending history work when the view leaves its window.
        if (videoHistoryRepository != null) {
            videoHistoryRepository.clearAndDispose();
        }
    }

    public void setAutoCompleteListener(AutoCompleteListener listener) {
        this.autoCompleteListener = listener;
    }

    public void setConfigurationChangedListener(ConfigurationChangedListener listener) {

    }

    public void setPlayCallbackListener(PlayCallbackListener listener) {
        this.playCallbackListener = listener;
    }

    public void setPlayClickListener(PlayClickListener listener) {
        this.playClickListener = listener;
        // A non-null listener replaces the start button's click handler with
        // setupStartButtonClick. Passing null later leaves that handler in place; it then simply
        // skips the click-listener calls.
        if (listener != null) {
            setupStartButtonClick();
        }
    }

    public void setPlayFinishCallbackListener(PlayFinishCallbackListener listener) {
        this.playFinishCallbackListener = listener;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setVideoSizeChangedListener(VideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setTouchMoveEnable(boolean enable) {
        this.touchMoveEnable = enable;
    }

    public final void showJumpDialog(Context context, final ShareObject shareObject) {
        // The dialog cannot be dismissed by back or outside taps. Its texts come from the share
        // response, confirm jumps to shareObject.route, and cancel does nothing. The listener is
        // attached after show.
        CommonDialog tipDialog = new CommonDialog(context);
        tipDialog.setMessage(shareObject.dialog_title);
        tipDialog.setCancelText(shareObject.dialog_left_text);
        tipDialog.setConfirmText(shareObject.dialog_right_text);
        tipDialog.setCancelable(false);
        tipDialog.show();

        tipDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                UnifyJumpHandler.INS.jump(context, shareObject.route, false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void setShowShareView(boolean cleanModePlay) {
        this.showShareView = cleanModePlay;
    }

    /**
     * channelDesc is stored as channelId. The value "user" switches the statistics events to their
     * parameterless ids.
     */
    public void setEventExtraData(String sceneId, String channelDesc) {
        this.sceneId = sceneId;
        this.channelId = channelDesc;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public void setPlaceAndVideoId(String place, int videoId) {
        this.place = place;
        this.videoId = videoId;
    }

    /** TaskRecommendAdapter's name for setPlaceAndVideoId: the page its plays are reported from, and the work. */
    public void setReportInfo(String place, int videoId) {
        setPlaceAndVideoId(place, videoId);
    }

    /**
     * The share panel and the start/replay controls are always shown as opposites of each other.
     */
    public void hideFinishShareView() {
        playFinishShareView.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);
        replayTextView.setVisibility(VISIBLE);
    }

    public void showFinishShareView() {
        playFinishShareView.setVisibility(VISIBLE);
        replayTextView.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    public void showShareViewIfNeeded() {
        if (showShareView) {
            showFinishShareView();
        } else {
            hideFinishShareView();
        }
        // The show event is sent only when the panel is actually displayed.
        if (showShareView) {
            if ("user".equals(channelId)) {
                StatUtil.onEvent(53004004, new HashMap<>());
            } else {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("sceneId", sceneId);
                paramMap.put("channelId", channelId);
                StatUtil.onEvent(53004001, paramMap);
            }
        }
    }

    public void setPlayCheck(boolean playCheck) {
        this.playCheck = playCheck;
    }

    public void setIsOwnerVideo(int userId) {
        // Objects.equals on the boxed id gives false when the current user id is null. authorId
        // becomes the decimal form of userId, e.g. 42 becomes "42".
        isOwnerVideo = Objects.equals(Integer.valueOf(userId), ServerHandler.getCurrentUserId());
        String User_Id = String.valueOf(userId) != null ? String.valueOf(userId) : "";
        this.authorId = User_Id;
    }

    /**
     * Called after the base handling in the matching state overrides. onStatePause and
     * onStatePlaying are also reached from the custom start button, and onProgress runs on every
     * progress tick.
     */
    public interface PlayStateListener {
        void onStatePause();
        void onProgress(int progress, long position, long duration);
        void onStatePlaying();
        void onStatePreparing();
    }

    /**
     * onPlayRequested comes from the custom start button in the normal or completed state.
     * onPauseRequested comes from the share panel's replay tap. In both cases this player does not
     * start playback itself.
     */
    public interface PlayCallbackListener {
        void onPlayRequested(QuanPlayer player);
        void onPauseRequested(QuanPlayer player);
    }

    /**
     * onReplayClick comes from the share panel. The pause and resume calls come only from the
     * handler installed by setupStartButtonClick.
     */
    public interface PlayClickListener {
        void onReplayClick(QuanPlayer player);
        void onPauseClick(QuanPlayer player);
        void onResumeClick(QuanPlayer player);
    }

    /**
     * onAutoComplete fires after completion, onResetComplete fires from reset with the position
     * before rewinding, and onDetachWindow fires only through detachWindow.
     */
    public interface AutoCompleteListener {
        void onDetachWindow(boolean cleanCache);
        void onAutoComplete();
        void onResetComplete(long position);
    }

    public interface ConfigurationChangedListener {

    }

    public interface VideoSizeChangedListener {
        void onVideoSizeChanged2(QuanPlayer player, int width, int height);
    }

    public interface PlayFinishCallbackListener {
        /**
         * autoCompelete is true from completion (position equals the duration) and false from
         * reset (position is where playback stopped).
         */
        void onPlayFinished(QuanPlayer player, long position, boolean autoCompelete);
    }

    @Override
    public int getLayoutId() {
        // This layout must provide every id looked up in initView and hideBottomProgressBar.
        return R.layout.view_quan_player;
    }

    public void setMuted(boolean mute) {
        // Without an AudioManager the call does nothing.
        if (mAudioManager == null) {
            return;
        }
        int currentVolume;
        // A stored value of 0 counts as unset: the current music volume is saved and later calls
        // reuse it. If the volume itself is 0, 0 is stored again and the next call reads the
        // stream afresh.
        if (MyPreference.INSTANCE.getSaveCurrentVolume() == 0) {
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            MyPreference.INSTANCE.setSaveCurrentVolume(currentVolume);
        } else {
            currentVolume = MyPreference.INSTANCE.getSaveCurrentVolume();
        }
        LogUtil.log(TAG, "mute, mGestureDownVolume = " +  mGestureDownVolume
                + ", currentVolume = "+currentVolume
                + ", MyPreference.INSTANCE.getSaveCurrentVolume() = " +MyPreference.INSTANCE.getSaveCurrentVolume() );
        if (mute) {
            // API 23 and above mute through ADJUST_MUTE/ADJUST_UNMUTE; older releases use
            // setStreamMute. Both act on the music stream with no UI flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public void shareVideo(String slideId, int channel, Context context) {
        // onPreExecute builds the request and shows the progress dialog on the UI thread.
        // doInBackground runs the call synchronously and returns a code. onPostExecute dismisses
        // the dialog and acts on the code: 1 shares, 2 shows the jump dialog, 3 opens phone
        // binding, and any other value shows errorMsg if one was set.
        new AsyncTask<String, Void, Integer>() {
            private String errorMsg;
            private Dialog dialog;
            private ShareProxy shareHelper;
            private RequestShareBody requestBody;
            private ShareObject shareObject;

            @Override
            protected void onPreExecute() {
                requestBody = new RequestShareBody();
                requestBody.id = slideId;
                requestBody.kind = "video";
                requestBody.channel = channel;

                // The cast requires the context given to shareVideo to be an Activity.
                shareHelper = new ShareProxy((Activity) context);
                dialog = AppUtil.showProgressDialog(context, "准备分享");
            }

            @Override
            protected Integer doInBackground(String... args) {
                Call<BaseResponse<ShareObject>> call = ApiClient.getInstance().getApiService().requestShare(requestBody, channel);
                try {
                    Response<BaseResponse<ShareObject>> response = call.execute();
                    // A missing body or data returns -1 without setting errorMsg, so no toast
                    // appears.
                    if (response.body() == null || response.body().data == null) {
                        return -1;
                    }
                    shareObject = response.body().data;
                    // Phone binding is checked before the response state, so it takes priority
                    // even when the state is not 200.
                    if (shareObject.need_bind_phone) {
                        return 3;
                    }
                    if (response.body().state == 200) {
                        // With state 200, show_dialog decides between sharing directly (code 1)
                        // and the jump dialog (code 2).
                        if (!shareObject.show_dialog) {
                            // An empty server logo falls back to the request's picture_url, but
                            // only when that value is non-empty.
                            if (ValidationUtils.isStringEmpty(shareObject.logo_url) && ValidationUtils.isStringNotEmpty(requestBody.picture_url)) {
                                shareObject.logo_url = requestBody.picture_url;
                            }
                            shareObject.channel = channel;
                            if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                                shareObject.mini_path = shareHelper.getMiniPicByLogoUrl(shareObject.logo_url);
                            }
                            return 1;
                        }
                        return 2;
                    }
                    // For any non-200 state the server's error_msg is kept for the toast, and the
                    // method falls through to -1.
                    errorMsg = shareObject.error_msg;
                } catch (IOException e) {
                    // A network failure also ends in -1; errorMsg stays unset, so the failure only
                    // reaches the log.
                    LogUtil.logException(e);
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(dialog);
                if (result == 1) {
                    shareHelper.shareAndReport(shareObject);
                } else if (result == 2) {
                    showJumpDialog(context, shareObject);
                } else if (result == 3) {
                    BindPhoneActivity.showActivity(context, "common_share", false);
                } else if (ValidationUtils.isStringNotEmpty(errorMsg)) {
                    ToastUtils2.showShortToast(context, errorMsg);
                }
            }
        }.execute();
    }

    public void setShowMidFullscreen(boolean showMidFullscreen) {
        this.showMidFullscreen = showMidFullscreen;
        // The overlay's visibility changes immediately, and the flag also decides whether
        // gotoNormalScreen brings it back.
        if (showMidFullscreen) {
           midFullscreenLayout.setVisibility(VISIBLE);
        } else {
            midFullscreenLayout.setVisibility(GONE);
        }
    }

    public final void showHistoryPlayPrompt(final View v) {
        // If the user is not logged in, the login screen opens and the click is dropped. A slideId
        // that is missing, non-numeric or 0 also drops the click.
        if (isLogin()) return;

        int id = getSlideIdAsInt();
        if (id == 0) return ;
        videoHistoryRepository = new VideoHistoryRepository();
        videoHistoryRepository.fetchVideoHistory(id, new VideoHistoryCallback() {
            @Override
            public void onSuccess(@NonNull VideoHistoryPlayBean bean) {
                // show_pop false means no prompt: the click runs through the base handler via
                // QuanPlayer.super.onClick. That call skips this class's gate, so the prompt
                // cannot loop.
                if (bean.getShow_pop()) {
                    if (isOwnerVideo) {
                        // Exposure events: the author's event is sent only when the response has
                        // cancel text; the viewer's event carries authorId.
                        if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) StatUtil.trackKeyValueEvent("video_180_author_popup_exp");
                    } else {
                        StatUtil.trackKeyValueEvent("video_180_viewer_popup_exp", new KeyValueEvent("author_id", authorId));
                    }
                    // An owner whose current user has vip above 0 skips the dialog and the click
                    // proceeds normally. Every other case gets the dialog and the click itself is
                    // not performed.
                    if (isOwnerVideo && ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                        try {
                            QuanPlayer.super.onClick(v);
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                        if (!touchMoveEnable) {
                            bottomContainer.setVisibility(INVISIBLE);
                        }
                        return;
                    }
                    CommonDialog.showOptionalCancel(context, bean.getMessage(), bean.getCancel_text(), bean.getOk_text(), new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // On confirm, an owner with cancel text goes to the storage purchase
                            // screen; a viewer triggers sendVideoHistoryNotice for the same id.
                            if (isOwnerVideo) {
                                if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                    StatUtil.trackKeyValueEvent("video_180_author_popup_vip_click");
                                    StorageBuyActivity.showActivity(context);
                                }
                            } else {
                                StatUtil.trackKeyValueEvent("video_180_viewer_popup_yes_click", new KeyValueEvent("author_id", authorId));
                                videoHistoryRepository.sendVideoHistoryNotice(id);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    try {
                        QuanPlayer.super.onClick(v);
                    } catch (Exception e) {
                        LogUtil.error(TAG, e.getMessage());
                    }

                    if (!touchMoveEnable) {
                        bottomContainer.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(@NonNull String message) {
                // On failure the error is only logged, and the original click is not performed.
                LogUtil.error(TAG, "UserVideoAdapter getVideoHistoryPlayDialogMsg request failed " + message);
            }
        });
    }

    /**
     * Returns true when the user is NOT logged in, after opening the login screen. Callers treat
     * true as a reason to stop.
     */
    public final boolean isLogin() {
        if (!ServerHandler.isLoggedIn()){
            RegisterAndLoginActivity.showActivity(context, true, false);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for null, empty or non-numeric input: "123" gives 123, "abc" gives 0. Callers
     * treat 0 as no id.
     */
    public final int getSlideIdAsInt() {
        if (slideId == null || slideId.isEmpty()) {
            return 0;
        } else {
            int result = 0;
            try {
                result = Integer.parseInt(slideId);
            } catch (NumberFormatException e) {

            }
            return result;
        }
    }

    public void setupStartButtonClick() {
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The normal and completed states hand playback to playCallbackListener when it is
                // set, and otherwise call startVideo.
                if (state == STATE_NORMAL) {
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayRequested(QuanPlayer.this);
                    } else {
                        startVideo();
                    }
                } else if (state == STATE_PLAYING) {
                    // Pausing through the media interface does not go through the base click
                    // handling, so onStatePause is called directly to update the UI and the state
                    // listener. The paused branch does the same with onStatePlaying.
                    mediaInterface.pause();
                    onStatePause();
                    if (playClickListener != null) {
                        playClickListener.onPauseClick(QuanPlayer.this);
                    }
                } else if (state == STATE_PAUSE) {
                    mediaInterface.start();
                    onStatePlaying();
                    if (playClickListener != null) {
                        playClickListener.onResumeClick(QuanPlayer.this);
                    }
                } else if (state == STATE_AUTO_COMPLETE) {
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayRequested(QuanPlayer.this);
                    } else {
                        startVideo();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void updateStartImage() {
        // Playing shows the pause icon. Error hides the button but keeps its space. Completion
        // shows the replay icon and text. Every other state shows the play icon.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_pause_white_36dp);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_replay_white_new);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.ic_video_play);
            replayTextView.setVisibility(GONE);
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideBottomProgressBar(boolean isGone) {
        // The bar is looked up by id on each call and collapsed by setting its height to 0, or set
        // to 1.5 dp converted to pixels when shown.
        ProgressBar bottomProgressBar = findViewById(R.id.bottom_progress);
        ViewGroup.LayoutParams layoutParams = bottomProgressBar.getLayoutParams();
        layoutParams.height = isGone ? 0 : AppUtil.dp2px(1.5f);
        bottomProgressBar.setLayoutParams(layoutParams);
    }
}
