/*
 * Extends the JZVideo standard player with a percent-based seek bar, a floating seek-time dialog,
 * its own start, pause and replay icon states, and share handling for a play-finish view. Dragging
 * the bar stops the progress timer, turns the percent into a target time and shows it in the
 * dialog. Releasing the bar seeks the media and restarts the timer, and onProgress then drives the
 * bar from playback again. A click on start reports the stream's header info on a background
 * thread. A share click runs an AsyncTask whose result code chooses between sharing, a server
 * confirm dialog, phone binding or a toast.
 */
package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvivo.bean.HeaderInfoBean;
import cn.galvivo.evvivo.ui.playerview.JZMediaUtil;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import api.ApiClient;

import app.media3.ShareProxy;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialSquareDetailPlayer extends JzvdStd implements PlayFinishShareView.ShareCallback {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    public String tag = "MaterialSquareDetailPlayer";

    public Context context;
    /**
     * place and videoId are only copied into the header-info report sent on a start click; they
     * are set together by setPlaceAndVideoId.
     */
    public String place;
    public int videoId;
    public SeekBarStateListener seekBarStateListener;
    public AutoCompleteListener autoCompleteListener;

    public Handler handler;
    public RelativeLayout rootLayout;
    public SeekBar seekBar;
    /**
     * Sent as the id of the share request, so setSlideId must run before a share click.
     */
    public String slideId;

    /**
     * sceneId and channelId are read only by onShareClick for analytics; a channelId of "user"
     * picks a different event that leaves both out.
     */
    public String sceneId;
    public String channelId;

    /**
     * initView runs after super, so the base player's views such as textureViewContainer and
     * bottomProgressBar already exist when it touches them.
     */
    public MaterialSquareDetailPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_material_detail_player;
    }

    public void setPlaceAndVideoId(String place, int videoId) {
        this.place = place;
        this.videoId = videoId;
    }

    public final void initView() {

        // Main-looper handler that reset() uses to repost itself when it is called from another
        // thread.
        handler = new Handler(Looper.getMainLooper());
        textureViewContainer.setEnabled(false);
        bottomProgressBar.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Stopping the timer keeps onProgress from moving the bar back while the user
                    // drags it.
                    cancelProgressTimer();

                    long duration = getDuration();
                    // progress is a 0–100 percent and the product is taken in long; for example
                    // progress 40 with a duration of 90000 ms gives 36000 ms.
                    mSeekTimePosition = (int) (progress * duration / 100);
                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                    String totalTime = JZUtils.stringForTime(duration);
                    showSeekProgress(seekTime, totalTime);
                }
                if (seekBarStateListener != null) {
                    seekBarStateListener.onSeekProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.debug(tag, " mSeekTimePosition " + mSeekTimePosition);
                // The seek happens only on release, using the last position computed in
                // onProgressChanged.
                mediaInterface.seekTo(mSeekTimePosition);
                dismissProgressDialog();
                startProgressTimer();

                if (seekBarStateListener != null) {
                    seekBarStateListener.onSeekStop(seekBar);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * Returning false without calling super skips the base player's touch handling and leaves the
     * event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click whose context is null or whose activity is no longer alive is still tracked for
        // analytics, but nothing else happens.
        if (null == v.getContext()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (!ActivityUtils.isActivityAlive(v.getContext())) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The state is saved before super.onClick, because super can change it.
        int stateBeforeClick = state;
        super.onClick(v);

        if (v.getId() == R.id.start && jzDataSource != null) {
            // startVideo() is called again after super.onClick, which may already have acted on
            // the start button, unless the click paused or resumed playback.
            if (stateBeforeClick != STATE_PLAYING && stateBeforeClick != STATE_PAUSE) {
                startVideo();
            }
            // Report the header info of the current video in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Assumes getHeaderInfo returns non-null; otherwise this background thread
                    // throws.
                    HeaderInfoBean headerInfo = HttpClientHelper.getInstance().getHeaderInfo(jzDataSource.getCurrentUrl().toString());
                    // The header fields are overwritten with this player's url, place, id and
                    // error message before the report is enqueued; its result is ignored.
                    headerInfo.mp4_url = jzDataSource.getCurrentUrl().toString();
                    headerInfo.place = place;
                    headerInfo.video_id = videoId;
                    headerInfo.error_msg = JZMediaUtil.getErrorMsg(jzDataSource.getCurrentUrl().toString());

                    ApiClient.getInstance().getApiService().reportHeaderInfo(headerInfo).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                        }

                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                        }
                    });
                }
            }).start();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    /**
     * Does nothing without a data source; an IllegalStateException from the base call is logged
     * instead of thrown.
     */
    @Override
    public void gotoFullscreen() {
        if (jzDataSource == null) {
            return;
        }

        try {
            super.gotoFullscreen();
        }catch (IllegalStateException e){
            LogUtil.error(tag, e.getMessage());
        }
    }

    public AutoCompleteListener getAutoCompleteListener() {
        return autoCompleteListener;
    }

    public void setAutoCompleteListener(AutoCompleteListener listener) {
        this.autoCompleteListener = listener;
    }

    /**
     * These set and get methods for the video-size, configuration and play-state listeners keep
     * nothing: the setters discard the listener and the getters always return null.
     */
    public void setVideoSizeChangedListener(VideoSizeChangedListener listener) {
    }

    public VideoSizeChangedListener getVideoSizeChangedListener() {
        return null;
    }

    public void setConfigurationChangedListener(ConfigurationChangedListener listener) {
    }

    public ConfigurationChangedListener getConfigurationChangedListener() {
        return null;
    }

    public void setPlayStateListener(PlayStateListener listener) {
    }

    public PlayStateListener getPlayStateListener() {
        return null;
    }

    public void setSeekBarStateListener(SeekBarStateListener listener) {
        this.seekBarStateListener = listener;
    }

    public SeekBarStateListener getSeekBarStateListener() {
        return seekBarStateListener;
    }

    /**
     * Returns 0 when there is no media interface or when reading the position throws.
     */
    public long getCurrentPosition() {
        long position = 0;
        if (mediaInterface != null) {
            try {
                position = mediaInterface.getCurrentPosition();
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }

        return position;
    }

    @Override
    public void reset() {
        // Runs only on the main thread. The position is read before seekTo(0), so a reset at 12000
        // ms calls onResetComplete(12000). Exceptions from the seek or from super.reset are
        // logged, and the listener still runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            long position = getCurrentPosition();
            try {
                if (null != mediaInterface) {
                    mediaInterface.seekTo(0);
                }
                super.reset();
            } catch (Exception e) {
                LogUtil.printException(e);
            }
            if (null != autoCompleteListener) {
                autoCompleteListener.onResetComplete(position);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }

    @Override
    public void onPrepared() {
        LogUtil.debug(tag, "onPrepared");
        try {
            // Each base state callback here is wrapped so that an exception prints a stack trace
            // instead of propagating.
            super.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePreparing() {
        LogUtil.debug(tag, "onStatePreparing");
        try {
            super.onStatePreparing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePlaying() {
        LogUtil.debug(tag, "onStatePlaying");
        try {
            super.onStatePlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePause() {
        LogUtil.debug(tag, "onStatePause");
        try {
            super.onStatePause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateError() {
        try {
            super.onStateError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateAutoComplete() {
        LogUtil.debug(tag, "onStateAutoComplete");
        try {
            super.onStateAutoComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forces the replay text and start button to show after completion, whatever
        // super.onStateAutoComplete did to them.
        replayTextView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        if (null != autoCompleteListener) {
            autoCompleteListener.onAutoComplete();
        }
    }

    @Override
    public void updateStartImage() {
        // Playing shows pause, error hides the start button, completion shows replay with its
        // text, and every other state shows play.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.detail_pause);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(R.drawable.detail_replay);
            replayTextView.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(R.drawable.detail_play);
            replayTextView.setVisibility(GONE);
        }
    }

    /**
     * true gives a black background, false the white_seventy color.
     */
    public void setBackgroundColor(boolean dark) {
        if (dark) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white_seventy));
        }
    }

    public void showSeekProgress(String seekTime, String totalTime) {
        // The dialog and its two text views are built once and reused on later drags; it is shown
        // again only if it is hidden.
        if (mProgressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(cn.jzvd.R.layout.jz_dialog_progress, null);
            mDialogSeekTime = ((TextView) localView.findViewById(cn.jzvd.R.id.tv_current));
            mDialogTotalTime = ((TextView) localView.findViewById(cn.jzvd.R.id.tv_duration));
            mProgressDialog = createProgressDialog(localView);
        }

        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }

        mDialogSeekTime.setText(seekTime);
        // The total time is prefixed with " / ", so the two views read like "00:36 / 01:30".
        mDialogTotalTime.setText(" / " + totalTime);
    }

    /**
     * Builds the dialog used by showSeekProgress and shows it at once.
     */
    public Dialog createProgressDialog(View view) {
        Dialog dialog = new Dialog(getContext(), R.style.jz_style_dialog_progress);

        dialog.setContentView(view);
        try {
            dialog.show();
            dialog.setContentView(view);
            // Window attributes are applied after show(): transparent, no dimming, not focusable,
            // bottom gravity with y raised 190 dp from the bottom edge. Any failure here is logged
            // and the dialog is still returned.
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.format = PixelFormat.RGBA_8888;
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            attributes.y = AppUtil.dp2px(190.0f);
            window.setAttributes(attributes);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return dialog;
    }

    @Override
    public void onProgress(int progress, long position, long duration) {

        super.onProgress(progress, position, duration);

        if (null != seekBar) {
            // Mirrors the base player's progress percent onto this player's own seek bar.
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onShareClick(final int type) {
        // Shares only when AppUtil.afterLogin returns true; shareType is sent as the decimal text
        // of type.
        if (AppUtil.afterLogin(context)) {
            shareVideo(slideId, type, context);
            HashMap<String, String> event = new HashMap<>();
            event.put("shareType", type + "");
            if("user".equals(channelId)) {
                StatUtil.onEvent(53004005, event);
            }else {
                event.put("sceneId", sceneId);
                event.put("channelId", channelId);
                StatUtil.onEvent(53004002, event);
            }
        }
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    @Override
    public void onReplyClick() {
        startVideo();
    }

    public interface PlayStateListener {
    }

    /**
     * onResetComplete gets the position read just before the reset; onAutoComplete runs after the
     * completion views are shown.
     */
    public interface AutoCompleteListener {
        void onResetComplete(long position);

        void onAutoComplete();
    }

    public interface VideoSizeChangedListener {
    }

    /**
     * onSeekProgressChanged runs on every progress change, whether from the user or from
     * onProgress; onSeekStop runs after the seek has been applied.
     */
    public interface SeekBarStateListener {
        void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onSeekStop(SeekBar seekBar);
    }

    public interface ConfigurationChangedListener {
    }


    /**
     * Result codes from doInBackground: 1 share now, 2 show the server's confirm dialog, 3 phone
     * binding needed, -1 failure. The context must be an Activity because ShareProxy is built
     * from it.
     */
    public void shareVideo(final String id, final int channel, final Context context) {
        // onPreExecute builds the request and shows a progress dialog on the UI thread,
        // doInBackground makes the request synchronously, and onPostExecute dismisses the dialog
        // and branches on the returned code.
        new AsyncTask<String, Void, Integer>() {

            RequestShareBody requestBody;
            ShareObject shareObj;
            ShareProxy shareHelper;
            String errorMsg;
            Dialog progressDialog;
            protected void onPreExecute() {
                requestBody = new RequestShareBody();
                requestBody.id = id;
                requestBody.kind = "video";
                requestBody.channel = channel;
                // The cast fails unless the caller's context is an Activity.
                shareHelper = new ShareProxy((Activity) context);
                progressDialog = AppUtil.showProgressDialog(context, "准备分享");
            }

            @Override
            protected Integer doInBackground(String... params) {
                Call<BaseResponse<ShareObject>> shareObject = ApiClient.getInstance().getApiService().requestShare(requestBody, channel);
                try {
                    Response<BaseResponse<ShareObject>> response = shareObject.execute();
                    // With no body or no data the result is -1 and errorMsg stays unset, so no
                    // toast appears.
                    if (response.body() == null || response.body().data == null) {
                        return -1;
                    }
                    shareObj = response.body().data;
                    // need_bind_phone is checked before the response state, so it wins even on a
                    // non-200 state.
                    if (shareObj.need_bind_phone) {
                        return 3;
                    }

                    if (response.body().state == 200 && !shareObj.show_dialog) {
                        // An empty logo_url falls back to the request's picture_url when that is
                        // non-empty.
                        if (ValidationUtils.isStringEmpty(shareObj.logo_url) && ValidationUtils.isStringNotEmpty(requestBody.picture_url)) {
                            shareObj.logo_url = requestBody.picture_url;
                        }
                        shareObj.channel = channel;
                        if (ValidationUtils.isStringNotEmpty(shareObj.logo_url)) {
                            // mini_path is derived from logo_url only when the logo is non-empty.
                            shareObj.mini_path = shareHelper.getMiniPicByLogoUrl(shareObj.logo_url);
                        }
                        return 1;
                    } else if (response.body().state == 200 && shareObj.show_dialog) {
                        return 2;
                    } else {
                        // A non-200 state keeps the server's error message for the toast.
                        errorMsg = shareObj.error_msg;
                        return -1;
                    }
                } catch (IOException e) {
                    // An IOException is logged and falls through to -1 with no message.
                    LogUtil.printException(e);
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                AppUtil.safeDismiss(progressDialog);
                if (errorCode == 1) {
                    shareHelper.shareAndReport(shareObj);
                } else if (errorCode == 2) {
                    showConfirmDialog(context, shareObj);
                } else if (errorCode == 3) {
                    BindPhoneActivity.showActivity(context, "common_share", false);
                } else if (ValidationUtils.isStringNotEmpty(errorMsg)) {
                    ToastUtil.showShortToast(context, errorMsg);
                }
            }
        }.execute();
    }

    /**
     * Builds a non-cancelable dialog from the server's title and button texts. Cancel only closes
     * it, and confirm jumps to the route in shareObject.
     */
    public final void showConfirmDialog(final Context context, final ShareObject shareObject) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(shareObject.dialog_title);
        dialog.setCancelText(shareObject.dialog_left_text);
        dialog.setConfirmText(shareObject.dialog_right_text);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                UnifyJumpHandler.INS.jump(context, shareObject.route, false);
            }
        });
    }
}
