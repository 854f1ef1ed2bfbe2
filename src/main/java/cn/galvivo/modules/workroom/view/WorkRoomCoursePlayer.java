/*
 * Extends the JZVD standard player for course videos. It forwards state changes to an optional
 * PlayStateListener. When the start button is tapped, it reports header info for the current URL
 * to the API. Once playback begins, it can grab one frame of the video and use it as the poster.
 * Most base-class state callbacks are wrapped in try/catch so the listener is still notified if
 * the library throws, and a main-looper Handler lets background threads and off-thread reset calls
 * move their view work back onto the main thread.
 */
package cn.galvivo.modules.workroom.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.richtext.VideoFrameUtils;

import cn.galvivo.bean.HeaderInfoBean;
import cn.galvivo.evvivo.ui.playerview.JZMediaUtil;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JzvdStd;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkRoomCoursePlayer extends JzvdStd {

    public Context context;
    /**
     * Created on the main looper in the constructor; reset and captureThumbnail depend on it being
     * non-null.
     */
    public Handler handler;
    /**
     * Read by the header-info report at tap time, so setPlaceAndVideoId must run before a start
     * tap for the report to carry them.
     */
    public String place;
    public int videoId;
    public PlayStateListener playStateListener;
    public boolean captureThumb;
    /**
     * Stays null until a capture succeeds; while it is null, each entry into the playing state
     * starts a new capture attempt.
     */
    public Bitmap thumbnail;

    /**
     * Only the XML-inflation constructor exists, so this view is created from a layout and not
     * directly in code.
     */
    public WorkRoomCoursePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public int getLayoutId() {
        return 2131560153;
    }

    public final void initView() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setPlaceAndVideoId(String place, int videoId) {
        this.place = place;
        this.videoId = videoId;
    }

    public void setCaptureThumb(boolean capture) {
        this.captureThumb = capture;
    }

    @Override
    public void gotoFullscreen() {
        // Without a data source there is nothing to show, so the call returns without entering
        // fullscreen; an IllegalStateException raised by the base switch is logged, not thrown.
        if (jzDataSource == null) {
            return;
        }
        try {
            super.gotoFullscreen();
        } catch (IllegalStateException ise) {
            LogUtil.error("JZVD", ise.getMessage());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);

        // After the base handling, a start tap also reports the URL's header info from a
        // background thread, since getHeaderInfo performs network I/O.
        if (v.getId() == R.id.start && jzDataSource != null) {
            // The report runs off the main thread because getHeaderInfo is called synchronously
            // here; the API call is then enqueued, and both of its callbacks ignore the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HeaderInfoBean headerInfoBean = HttpClientHelper.getInstance().getHeaderInfo(jzDataSource.getCurrentUrl().toString());
                    // The URL, place, video id and error message for that URL are written onto the
                    // fetched bean before it is sent.
                    headerInfoBean.mp4_url = jzDataSource.getCurrentUrl().toString();
                    headerInfoBean.place = place;
                    headerInfoBean.video_id = videoId;
                    headerInfoBean.error_msg = JZMediaUtil.getErrorMsg(jzDataSource.getCurrentUrl().toString());
                    Call<BaseResponse<EmptyResponse>> apiCall = ApiClient.getInstance().getApiService().reportHeaderInfo(headerInfoBean);
                    apiCall.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> apiResponse) {

                        }

                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable throwable) {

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
    public void onPrepared() {
        LogUtil.logDebug("JZVD", "onPrepared");
        try {
            super.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (playStateListener != null) {
            playStateListener.onProgress(progress, position, duration);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void onStateError() {
        // Exceptions from the base error handling are printed and swallowed so that onStateError2
        // still reaches the listener.
        try {
            super.onStateError();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playStateListener != null) {
            playStateListener.onStateError2();
        }
    }

    @Override
    public void onStatePause() {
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
    public void onStatePlaying() {
        try {
            super.onStatePlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playStateListener != null) {
            playStateListener.onStatePlaying();
        }
        // Capture needs the media to be prepared, so it starts on entering the playing state, runs
        // on a new thread, and only happens when captureThumb is on and no frame exists yet.
        if (captureThumb && thumbnail == null) {
            new Thread(this::captureThumbnail).start();
        }
    }

    @Override
    public void onStatePreparing() {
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
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void reset() {
        // Work that touches the media interface and the view must run on the main thread; a call
        // from any other thread is re-posted through the main handler and runs this same branch
        // there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            getCurrentPosition();
            try {
                if (mediaInterface != null) {
                    // Seeking to 0 before the base reset rewinds the media, and each step is
                    // guarded on its own so a failure in one step still lets the other run.
                    mediaInterface.seekTo(0);
                }
            } catch (Exception e) {
               LogUtil.logException(e);
            }
            try {
                super.reset();
            } catch (Exception e) {
               LogUtil.logException(e);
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

    private void showThumbnail() {
        posterImageView.setImageBitmap(thumbnail);
    }

    private void captureThumbnail() {
        try {
            // Requests a frame at the player's duration multiplied by 1000. The poster is set one
            // second later on the main thread, because a background thread must not touch
            // posterImageView directly. Only IllegalArgumentException is caught here.
            thumbnail = VideoFrameUtils.getVideoFrameAt(jzDataSource.getCurrentUrl().toString(), mediaInterface.getDuration() * 1000l,true);
            handler.postDelayed(() -> showThumbnail(), 1000l);
        } catch (IllegalArgumentException e) {
            LogUtil.log(e.getMessage());
        }
    }

    public long getCurrentPosition() {
        // Returns 0 when no media interface is attached or when reading the position throws, so
        // callers always get a number.
        if (mediaInterface != null) {
            try {
                return mediaInterface.getCurrentPosition();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return 0;
    }

    public ConfigurationChangedListener getConfigurationChangedListener() {
        return null;
    }

    public void setConfigurationChangedListener(ConfigurationChangedListener configurationChangedListener) {
    }

    public AutoCompleteListener getAutoCompleteListener() {
        return null;
    }

    public void setAutoCompleteListener(AutoCompleteListener autoCompleteListener) {
    }

    public VideoSizeChangedListener getVideoSizeChangedListener() {
        return null;
    }

    public void setVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedListener) {
    }

    public interface ConfigurationChangedListener {
    }

    public interface AutoCompleteListener {
    }

    public interface VideoSizeChangedListener {
    }

    /**
     * Each callback is fired by the matching override above after the base handling has run, even
     * if that handling threw. onStateError2 is fired from onStateError, and onProgress passes
     * along the same three values the player receives.
     */
    public interface PlayStateListener {
        void onStatePreparing();

        void onStatePlaying();

        void onStateError2();

        void onStatePause();

        void onProgress(int progress, long secProgress, long current);
    }

    public PlayStateListener getPlayStateListener() {
        return playStateListener;
    }

    public void setPlayStateListener(PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }
}
