/*
 * Makes a video in the cloud from a CloudPhotoCreateRequest and reports progress, failure or
 * success to a VideoMakeCallback through the UI handler. requestVideoCloud first asks for a
 * storage position. beginUpload then either uploads the first record's audio and takes the
 * position from that upload, or uses the asked position directly; both paths end in
 * createPhotoRequest. When the create call returns a temp id in the normal state, startVideoCheck
 * polls its status on a Timer until the server reports failure or completion. Progress goes from 0
 * to 50 during upload, is set to 50 at create time and rises above 50 while polling.
 */
package app.media3;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.OldPhotoVideoCheckResponse;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest.PhotoUploadResponse;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoRecordBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoMaker {

    /**
     * This is the server id of the job, set from the create response. Status polls send it, and
     * cancel only contacts the server once it is non-empty.
     */
    public String tempId;
    public VideoMakeCallback listener;
    public CloudPhotoCreateRequest request;
    /**
     * This is the base that polls add to. Upload progress sets it to half the upload figure, and
     * createPhotoRequest sets it to 50.
     */
    public int progress;
    /**
     * lastProgress and fakeFreq start at 0 and are updated from each in-progress poll, so the next
     * poll sends back what the server last reported.
     */
    public int fakeFreq;
    public int lastProgress;
    /**
     * This is non-null only while polling is scheduled. stopVideoCheck nulls it, which is also how
     * a poll already running notices it should stop.
     */
    public Timer timer;
    /**
     * Only cancel sets this, and nothing in this class resets it, so a cancelled instance stays
     * silent for progress and failure.
     */
    public boolean cancelled;

    /**
     * This is the storage position from the ask step. It stays at its previous value, null on a
     * first run, if that step fails, and is passed on as is.
     */
    public String position;

    public VideoMaker(CloudPhotoCreateRequest request) {
        this.request = request;
    }

    public void setListener(VideoMakeCallback listener) {
        this.listener = listener;
    }

    /**
     * The post* helpers call the listener directly. They are only reached through the dispatch
     * methods, which check for a null listener and post onto the UI handler first.
     */
    private void postProgress(int progress) {
        listener.videoCouldProgress(progress);
    }

    private void postFailure() {
        listener.videoCouldFail();
    }

    private void postSuccess(OldPhotoVideoCheckResponse video, String tempId) {
        listener.videoCouldSuccess(video, tempId);
    }

    public final void dispatchProgress(final int cur) {
        if (cancelled) return;
        if (listener != null) {
            // cur is captured by value, so later changes to the progress field don't alter what
            // this post reports.
            MyApplication.getUiHandler().post(() -> postProgress(cur));
        }
    }


    public final void createPhotoRequest(CloudPhotoCreateRequest request) {
        if (cancelled) return;
        // Reaching the create step marks the halfway point, whatever the upload last reported.
        progress = 50;
        dispatchProgress(progress);
        if (cancelled) return;
        Call<BaseResponse<PhotoUploadResponse>> call = ApiClient.getInstance().getApiService().uploadCloudPhotoSync(request);

        call.enqueue(new Callback<BaseResponse<PhotoUploadResponse>>() {

            @Override
            public void onResponse(Call<BaseResponse<PhotoUploadResponse>> call, Response<BaseResponse<PhotoUploadResponse>> response) {
                // A missing body, a state other than 200 or missing data all count as failure.
                if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                    dispatchFailure();
                    return;
                }

                PhotoUploadResponse data = response.body().data;
                tempId = data.temp_id;
                // video_state 1 starts polling with the new temp id and 2 reports failure; any
                // other value starts nothing here.
                switch (data.video_state) {
                    case 1:
                        LogUtil.log("videocould", "    " + tempId + "   VIDEO_STATE_NORMAL");
                        startVideoCheck();
                        break;
                    case 2:
                        dispatchFailure();
                        LogUtil.log("videocould", "    " + tempId + "   VIDEO_STATE_FAIL");
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<PhotoUploadResponse>> call, Throwable t) {
                dispatchFailure();
            }
        });
    }


    public final void startVideoCheck() {
        LogUtil.log("zxy", "videoCheck");
        if (cancelled) return;
        // A new Timer is created per call. The first poll runs after 1000 ms and then every 2000
        // ms, each on the timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // These checks catch a tick that started just as stopVideoCheck or cancel ran.
                if (timer == null) return;
                if (cancelled) return;

                Call<BaseResponse<OldPhotoVideoCheckResponse>> call = ApiClient.getInstance().getApiService().checkOldPhotoVideo(tempId, lastProgress, fakeFreq);
                try {
                    // execute blocks the timer thread, and Timer runs its tasks one at a time, so
                    // the next tick waits for this request instead of overlapping it.
                    Response<BaseResponse<OldPhotoVideoCheckResponse>> response = call.execute();
                    // timer being null here means polling was stopped while the request was in
                    // flight. That path still calls dispatchFailure, which stays silent if the
                    // stop came from cancel.
                    if (response.body() == null || response.body().state != 200 || response.body().data == null || timer == null) {
                        LogUtil.log("zxy", "response.body().state != 200");
                        stopVideoCheck();
                        dispatchFailure();
                        return;
                    } else {
                        LogUtil.log("zxy", "response.body().state == 200");
                    }

                    OldPhotoVideoCheckResponse data = response.body().data;
                    // States 2 and 3 end polling before dispatching, so no later tick reports
                    // after the final result.
                    switch (data.video_state) {
                        case 2:
                            stopVideoCheck();
                            dispatchFailure();
                            break;
                        case 3:
                            stopVideoCheck();
                            dispatchSuccess(data, tempId);
                            break;
                        case 1:
                            // report half of the server progress on top of the current progress without keeping it
                            int step = (int) (data.progress * 0.5);
                            progress = progress + step;
                            dispatchProgress(progress);
                            progress = progress - step;
                            lastProgress = data.progress;
                            fakeFreq = data.fake_freq;
                            break;
                    }

                } catch (IOException e) {
                    // A network error during a poll ends polling and reports failure.
                    LogUtil.logException(e);
                    stopVideoCheck();
                    dispatchFailure();
                }
            }
        }, 1000, 2000);
    }

    public void requestVideoCloud(CloudPhotoCreateRequest request) {
        // Starting over resets the reported progress to 0.
        progress = 0;
        dispatchProgress(progress);
        //请求云
        Call<BaseResponse<VideoCloudAskResponse>> call = ApiClient.getInstance().getApiService().askCloudPhotoVideo(request);

        call.enqueue(new Callback<BaseResponse<VideoCloudAskResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoCloudAskResponse>> call, Response<BaseResponse<VideoCloudAskResponse>> response) {
                // Even when the ask fails, the upload still goes ahead, using whatever position
                // was stored before.
                if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                    beginUpload(position);
                    return;
                }

                VideoCloudAskResponse data = response.body().data;
                position = data.position;
                beginUpload(position);
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoCloudAskResponse>> call, Throwable t) {
                beginUpload(position);
            }
        });
    }

    public final void dispatchFailure() {
        LogUtil.log("CloudPhotoCreateHandler", "videoCouldFail");
        if (cancelled) return;
        if (listener != null) {
            MyApplication.getUiHandler().post(() -> postFailure());
        }
    }

    public final void dispatchSuccess(OldPhotoVideoCheckResponse response, String tempId) {

        if (listener != null) {
            MyApplication.getUiHandler().post(() -> postSuccess(response, tempId));
        }
    }

    /**
     * When records are present, the position argument is not used, because the uploaded file's
     * storage becomes request.position instead. In both branches the work moves to a new thread.
     */
    public final void beginUpload(String position) {
        List<CloudPhotoRecordBean> records = request.user_data.records;
        if (records != null && records.size() > 0) {
            new Thread(this::uploadRecordFile).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    request.position = position;
                    submitCreateRequest(request);
                }
            }).start();
        }
    }

    private void uploadRecordFile() {
        // Only the first record is uploaded. Its local path is resolved, and the target path is
        // built from its etag.
        CloudPhotoRecordBean record = request.user_data.records.get(0);
        UploadFile upload = new UploadFile(MyApplication.getToString(R.string.word_record_upload_zone), ResourcePaths.renderAacPath(record.etag), UploadFile.FILE_TYPE.song);
        upload.setLocalPath(FilePathUtil.resolvePath(record.path));
        List<UploadFile> list = new ArrayList<>();
        list.add(upload);
        CloudAdapter.INSTANCE.getSignAndUpload(list, "qcloud", "render", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean succeed, UploadFile uploaded) {
                // On success, the record is rewritten to point at the uploaded copy before the
                // create request is sent, so the server receives the remote path and md5 instead
                // of the local values.
                if (succeed) {
                    request.position = uploaded.storage;
                    record.path = uploaded.serverPath;
                    record.etag = uploaded.md5;
                    submitCreateRequest(request);
                }
            }

            @Override
            public void onFail(String error) {
                dispatchFailure();
            }

            @Override
            public void onProgress(int progress) {
                // Upload progress is halved into the first half of the bar, so 80 becomes 40; the
                // cast truncates, so 81 also becomes 40.
                VideoMaker.this.progress = (int) (progress * 1.0f / 2.0f);
                dispatchProgress(VideoMaker.this.progress);
            }
        });
    }

    public final void submitCreateRequest(CloudPhotoCreateRequest request) {
        if (cancelled) return;
        createPhotoRequest(request);
    }

    public void stopVideoCheck() {
        // The field is read once, so the cancel and the null-out act on the same Timer.
        Timer current = timer;
        if (current != null) {
            current.cancel();
            timer = null;
        }
    }

    /**
     * Sets the flag first so any in-flight callbacks stop dispatching. The server cancel is sent
     * only once a create response has set tempId. Any running status polling is stopped here.
     */
    public void cancel() {
        cancelled = true;
        stopVideoCheck();
        if (ValidationUtils.isStringNotEmpty(tempId)) {
            ApiClient.getInstance().getApiService().killPhotoCloudVideo(tempId).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                }

                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                    call.cancel();
                }
            });
        }
    }

    public interface VideoMakeCallback {
        void videoCouldProgress(int progress);

        void videoCouldFail();

        void videoCouldSuccess(OldPhotoVideoCheckResponse response, String tempId);
    }

}
