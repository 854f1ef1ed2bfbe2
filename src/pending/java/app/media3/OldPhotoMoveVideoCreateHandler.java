/*
 * Asks the server to animate an old photo, then polls the job's status until it ends, relaying
 * progress, failure or success to a listener on the UI thread. createVideo runs the blocking
 * create request on a new thread. A successful reply stores animation_id and starts a Timer that
 * polls one second later and every two seconds after that. Each poll sends back the progress and
 * fakeFreq from the previous reply. cancelRequest sets the cancelled flag, stops the timer and,
 * when an id is known, asks the server to cancel the job.
 */
package app.media3;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PhotoMoveVideoCheckResponse;
import cn.galvivo.modules.main.model.bean.OldPhotoMakeRequestBody;
import cn.galvivo.modules.main.model.bean.OldPhotoMakeResponseBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//老照片动起来生成动画逻辑处理
public class OldPhotoMoveVideoCreateHandler {

    /**
     * Set only after the create request succeeds; while it is empty, cancelRequest stops locally
     * without calling the server.
     */
    public String animationId;

    /**
     * Volatile because the timer thread reads it while cancelTimer, which can run on another
     * thread or on the timer thread itself, sets it to null.
     */
    public volatile Timer timer;
    public volatile boolean cancelled;
    public VideoCreateListener listener;
    /**
     * Holds the values from the last server reply; the timer thread writes them and sends them
     * back on the next poll, and both start at 0.
     */
    public int progress;
    public int lastProgress;
    public int fakeFreq;

    public interface VideoCreateListener {
        void videoCouldProgress(int progress);
        void videoCouldSuccess(PhotoMoveVideoCheckResponse bean);
        void videoCouldFail();
    }


    //请求制作老照片视频
    public void createVideo(OldPhotoMakeRequestBody requestBody) {
        lastProgress = 0;
        // Reports 0 before any network work, so the listener can show its progress display
        // immediately.
        dispatchProgress(lastProgress);
        //请求制作
        new Thread(()->{
            requestVideoCreate(requestBody);

        }).start();
    }
    private void requestVideoCreate(OldPhotoMakeRequestBody requestBody) {
        final Call<BaseResponse<OldPhotoMakeResponseBean>> call = ApiClient.getInstance().getApiService().createOldPhotoVideo(requestBody);
        try {
            final Response<BaseResponse<OldPhotoMakeResponseBean>> response = call.execute();
            // Requires a body, state 200 and non-null data; anything else, or an IOException,
            // reports failure and no polling starts.
            if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                LogUtil.debug("devlog", "response.body().state == 200");
                OldPhotoMakeResponseBean bean = response.body().data;
                this.animationId = bean.animation_id;
                startPolling(bean);

            } else {
                dispatchFailure();
            }
        } catch (IOException e) {
            dispatchFailure();
        }
    }


    public final void startPolling(final OldPhotoMakeResponseBean bean) {
        LogUtil.debug("devlog", "videoCheckV2");
        // A cancel that arrives while the create request is in flight stops the timer from ever
        // being created.
        if (cancelled) {
            return;
        }
        timer = new Timer();
        // Timer schedule with delay 1000 and period 2000: the first poll comes after one second,
        // and later polls come every two seconds on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick because cancelTimer may run between ticks, and a tick
                // already running when the cancel happens still runs to the end.
                if (timer == null) return;
                if (cancelled) return;
                Call<BaseResponse<PhotoMoveVideoCheckResponse>> call = ApiClient.getInstance().getApiService().checkOldPhotoVideo(bean.animation_id, progress, fakeFreq);
                try {
                    Response<BaseResponse<PhotoMoveVideoCheckResponse>> response = call.execute();
                    if (response.body() != null && response.body().state == 200 && response.body().data != null && timer != null) {
                        LogUtil.debug("devlog", "response.body().state == 200");

                        PhotoMoveVideoCheckResponse data = response.body().data;

                        int videoState = data.videoState;

                        // State 3 is the finished video and state 2 is reported as failure. Both
                        // end states cancel the timer before notifying, so no further polls
                        // happen. Any other state value leaves the timer running without a
                        // callback.
                        if (videoState == 1) {
                            dispatchProgress(data.progress);
                            progress = data.progress;
                            fakeFreq = data.fakeFreq;
                        } else if (videoState == 2) {

                            cancelTimer();
                            dispatchFailure();
                        } else if (videoState == 3) { // 视频生成成功
                            cancelTimer();
                            dispatchSuccess(data);
                        }
                    } else {
                        LogUtil.debug("devlog", "response.body().state != 200");
                        cancelTimer();
                        dispatchFailure();
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                    cancelTimer();
                    dispatchFailure();
                }
            }
        }, 1000L, 2000L);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * From here on, progress and failure callbacks are suppressed.
     */
    public void cancelRequest() {
        cancelled = true;
        cancelTimer();
        if (!ValidationUtils.isStringNotEmpty(animationId)) {
            return;
        }
        Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().cancelOldPhotoVideo(animationId);
        call.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                call.cancel();
            }
        });
    }

    public void setListener(VideoCreateListener listener) {
        this.listener = listener;
    }

    public final void dispatchProgress(final int progress) {
        if (cancelled) return;
        if (listener != null) {
            // Posting to the UI handler means listener methods run on the main thread even when
            // they are dispatched from the timer.
            MyApplication.getUiHandler().post(() -> notifyProgress(progress));
        }
    }

    public final void dispatchFailure() {
        LogUtil.debug("OldPhotoMoveVideoCreateHandler", "videoCouldFail");
        if (cancelled) return;
        if (listener != null) {
            MyApplication.getUiHandler().post(() -> notifyFail());
        }
    }

    /**
     * Unlike the progress and failure paths, this one does not check cancelled.
     */
    public final void dispatchSuccess(final PhotoMoveVideoCheckResponse bean) {
        LogUtil.debug("OldPhotoMoveVideoCreateHandler", "videoCouldSuccess");
        if (listener != null) {
            MyApplication.getUiHandler().post(() -> notifySuccess(bean));
        }
    }

    private void notifyProgress(final int progress) {
        listener.videoCouldProgress(progress);
    }

    private void notifyFail() {
        listener.videoCouldFail();

    }

    private void notifySuccess(final PhotoMoveVideoCheckResponse bean) {
        listener.videoCouldSuccess(bean);
    }

}
