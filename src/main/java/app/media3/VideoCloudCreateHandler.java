/*
 * Drives making one film, first through the cloud and otherwise by rendering on the device. start4
 * loads the parameters and posts requestCloudAsk; a reply with cloud set goes to
 * prepareConversion, which either starts MediaConvertTask, whose run ends in uploadCloudFiles, or
 * calls uploadSource directly. uploadCloudFiles rewrites model paths to remote names and uploads
 * the files, then uploadSource sends the request and, for a job in progress, startPolling checks
 * its state every two seconds until success or failure. Each cloud failure goes through
 * notifyCloudFail, which tells the listener and calls startRender, which runs a Recorder on a new
 * thread that reports back through the Recorder.Listener methods. Listener calls are posted to the
 * main looper, and the cancelled flag is checked at each step.
 */
package app.media3;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.modules.short_film.bean.CloudVideoParam;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudCustomScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudHeadScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoDataInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTextScenariosInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoScenariosInfo;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.renderer.android.AndroidRecorder;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FilmRenderManager;
import app.tools.CrashReporter;

public class VideoCloudCreateHandler implements Recorder.Listener {

    /** 渲染回调，监听渲染进度和结果 */
    public interface RenderListener {
        void start();
        /**
         * Receives the percentage worked out in onRecordProgress.
         */
        void publishProgress(int progress);
        void success();
        void fail(String errorMsg);
    }

    /** 云端生成回调，监听云端生成进度和结果 */
    public interface CloudListener {
        /**
         * Receives whatever value was passed to reportProgress, from the fixed 0, 20, 25 and 50
         * steps, the polling estimate or the upload callback.
         */
        void videoCloudProgress(int time);
        void videoCloudSuccess(VideoCheckResponse response);
        /**
         * Always followed on the same main-thread task by startRender, so a cloud failure leads to
         * a local render.
         */
        void videoCloudFail();
        /**
         * Receives the ask response before any conversion or upload starts.
         */
        void videoCloudParam(VideoCloudAskResponse response);
    }

    /**
     * Defaults come from configureResolution; startRender replaces each with the ask response's
     * value when that value is nonzero.
     */
    public int bitRate;
    public int videoWidth;
    public int videoHeight;

    /**
     * Read by startRender: 0 selects Baseline, 1 Main and 2 High.
     */
    public int profileType;
    /**
     * Shared step value: 0, 20, 25 and 50 on the cloud path, the base for polling estimates, and
     * the render percentage once recording runs; MediaConvertTask also writes it from its own
     * thread.
     */
    public int progress;

    public CloudVideoParam cloudParam;
    public VideoCloudAskResponse askResponse;
    public String tmpOutputPath;
    public String outputPath;
    public ArgumentSet renderArgs;
    /**
     * Set by startRender.
     */
    public boolean started = false;
    public FilmRenderContext renderContext;
    /**
     * Every listener call goes through this so it runs on the main thread, whichever thread raised
     * it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Recorder recorder;
    public RenderListener renderListener;
    public CloudListener cloudListener;
    /**
     * Set when recording finishes and when the cloud job succeeds.
     */
    public boolean recordDone = false;
    /**
     * Volatile because the conversion thread, the timer thread and the recording thread all read
     * it.
     */
    public volatile boolean cancelled;
    /**
     * Job id from uploadSource's reply; polling sends it and cancel asks the server to stop that
     * job.
     */
    public String tempId;

    /**
     * Sent back on each status check and replaced by the latest reply's progress, as fakeFrequency
     * is by its fake_freq.
     */
    public int progressValue;
    public int fakeFrequency;
    /**
     * Taken from the ask response and copied into the source upload request.
     */
    public String position;
    public String cachedPosition;
    /**
     * Last outcome reported by the upload callback's onResult; it is not reset here, and an empty
     * file list leaves it as it was.
     */
    public boolean uploadFailed;

    /**
     * Null means no polling; the timer task checks it so that work already running stops reporting
     * after stopPolling.
     */
    public Timer pollTimer;

    /**
     * Returns the first entry of user_data.audios whose etag equals the key, or null; records are
     * not searched, and the etag is the receiver of equals so it must not be null.
     */
    public final CloudAudioInfo findAudioInfo(String etag) {
        if (cloudParam != null && cloudParam.user_data != null && cloudParam.user_data.audios != null) {
            for (CloudAudioInfo audioInfo : cloudParam.user_data.audios) {
                if (etag.equals(audioInfo.etag)) {
                    return audioInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match: for head, photo, text and custom scenes the background video, and
     * for video scenes the scene's data itself; photos and conf entries are not searched, and
     * other scene types are ignored.
     */
    public final Object findSceneMedia(String etag) {
        if (cloudParam != null && cloudParam.user_data != null && cloudParam.user_data.scenarios != null) {
            for (CloudScenariosInfo scenario : cloudParam.user_data.scenarios) {

                if (scenario instanceof CloudHeadScenariosInfo) {
                    CloudHeadScenariosInfo s = (CloudHeadScenariosInfo) scenario;
                    if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                        return s.data.background_video;
                    }
                } else if (scenario instanceof CloudPhotoScenariosInfo) {
                    CloudPhotoScenariosInfo s = (CloudPhotoScenariosInfo) scenario;
                    if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                        return s.data.background_video;
                    }
                } else if (scenario instanceof CloudVideoScenariosInfo) {
                    CloudVideoScenariosInfo s = (CloudVideoScenariosInfo) scenario;
                    if (s.data != null && etag.equals(s.data.etag)) {
                        return s.data;
                    }
                } else if (scenario instanceof CloudTextScenariosInfo) {
                    CloudTextScenariosInfo s = (CloudTextScenariosInfo) scenario;
                    if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                        return s.data.background_video;
                    }
                } else if (scenario instanceof CloudCustomScenariosInfo) {
                    CloudCustomScenariosInfo s = (CloudCustomScenariosInfo) scenario;
                    if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                        return s.data.background_video;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The flag is set first so the worker threads and posted tasks see it, then polling and any
     * recorder are stopped; a job id already received is also reported to the server, whose reply
     * is ignored.
     */
    public void cancel() {
        cancelled = true;
        stopPolling();
        // A local copy keeps the null check and the cancel on the same reference if another thread
        // clears the field in between.
        Recorder current = recorder;
        if (current != null) {
            current.cancel();
            recorder = null;
        }
        if (ValidationUtils.isStringNotEmpty(tempId)) {
            ApiClient.getInstance().getApiService().killCloudVideoV2(tempId).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                }
            });
        }
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public void setCloudListener(CloudListener listener) {
        this.cloudListener = listener;
    }

    /**
     * 1080p wins when both flags are set: true and true give 1920x1080 at 2500000, and neither
     * gives 852x480 at 1200000. profileType becomes 1 from API 23 on and is otherwise left
     * unchanged.
     */
    public void configureResolution(boolean is720p, boolean is1080p) {
        if (is1080p) {
            videoWidth = 1920;
            videoHeight = 1080;
            bitRate = 2500000;
        } else if (is720p) {
            videoWidth = 1280;
            videoHeight = 720;
            bitRate = 2000000;
        } else {
            videoWidth = 852;
            videoHeight = 480;
            bitRate = 1200000;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            profileType = 1;
        }
    }

    /**
     * Dropped once cancelled; the value is captured at call time and posted, so a caller on any
     * thread reaches the listener on the main thread.
     */
    public final void reportProgress(final int value) {
        if (cancelled) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudListener != null) {
                    cloudListener.videoCloudProgress(value);
                }
            }
        });
    }

    /**
     * Same posting and cancel rule as reportProgress, for the ask response.
     */
    public final void notifyCloudParam(final VideoCloudAskResponse response) {
        if (cancelled) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudListener != null) {
                    cloudListener.videoCloudParam(response);
                }
            }
        });
    }

    /**
     * Sends the final request built from the ask response and cloudParam, whose paths
     * uploadCloudFiles has already rewritten to remote names. A reply with state 200 and data
     * stores temp_id, toasts any error_msg and goes on; video_state 2 fails and 1 starts polling,
     * while other values start nothing further. A network failure or other reply calls
     * notifyCloudFail.
     */
    public final void uploadSource(VideoCloudAskResponse response) {
        if (cancelled) return;

        progress = 50;
        reportProgress(progress);

        // The request is built before the second cancel check, so a cancel during the build still
        // stops the send.
        final VideoSrcUploadRequest request = new VideoUploadRequestFactory(response, cloudParam).buildUploadRequest();
        if (cancelled) return;
        request.position = this.position;

        ApiClient.getInstance().getApiService().uploadVideoSrcSync(request).enqueue(new Callback<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>>() {

            @Override
            public void onFailure(Call<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> call, Throwable t) {
                notifyCloudFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> call, Response<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> response) {

                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    VideoSrcUploadRequest.SourceUploadResponse resp = response.body().data;
                    if (ValidationUtils.isStringNotEmpty(resp.error_msg)) {
                        ToastUtils2.showShortToast(MyApplication.getAppContext(), resp.error_msg);
                    }

                    tempId = resp.temp_id;
                    if (resp.video_state == 2) {
                        // 视频生成失败
                        notifyCloudFail();
                        LogUtil.debug("videocould", "    " + tempId + "   VIDEO_STATE_FAIL");
                    } else if (resp.video_state == 1) {
                        // 视频正在生成
                        LogUtil.debug("videocould", "    " + tempId + "   VIDEO_STATE_NORMAL");
                        startPolling();
                    }
                } else {
                    notifyCloudFail();
                }
            }
        });
    }

    /**
     * Runs from the main-thread task posted at the end of uploadCloudFiles.
     */
    private void resumeUpload(VideoCloudAskResponse response) {
        uploadSource(response);
    }

    /**
     * Collects one UploadFile per model entry whose etag is a key of audio_check or source_check,
     * sets each local path from the model, and then overwrites the model's path with the remote
     * name so the later request carries remote names. A convert_etag, when set, names the remote
     * file in place of the etag. After the upload, success posts resumeUpload and an upload
     * failure calls notifyCloudFail.
     */
    public final void uploadCloudFiles(final VideoCloudAskResponse response) {
        if (cancelled) return;

        List<UploadFile> fileList = new ArrayList<>();

        Map<String, VideoCloudAskResponse.TransInfo> audioCheck = response.audio_check;
        if (audioCheck != null && audioCheck.size() > 0) {
            Iterator<String> keys = audioCheck.keySet().iterator();
            String etag;
            VideoCloudAskResponse.TransInfo value;
            while (keys.hasNext()) {
                etag = keys.next();
                value = audioCheck.get(etag);

                // Every matching entry in audios and records is added, not just the first, and a
                // null value in the map skips the entry.
                if (cloudParam != null && cloudParam.user_data != null && cloudParam.user_data.audios != null) {
                    for (CloudAudioInfo audioInfo : cloudParam.user_data.audios) {
                        if (etag.equals(audioInfo.etag) && value != null) {
                            if (audioInfo.convert_etag != null) {
                                // Audios get m4a-style remote names here, while records below get
                                // aac-style names.
                                String path = ResourcePaths.renderM4aPath(audioInfo.convert_etag);
                                UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.msg_loading_audios), path, UploadFile.FILE_TYPE.song);
                                // The local path is read before the next line overwrites
                                // audioInfo.path, so the upload still reads the file on disk.
                                uploadFile.setLocalPath(FilePathUtil.resolvePath(audioInfo.path));
                                audioInfo.path = path;
                                fileList.add(uploadFile);
                            } else {
                                String path = ResourcePaths.renderM4aPath(audioInfo.etag);
                                UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.msg_loading_audios), path, UploadFile.FILE_TYPE.song);
                                uploadFile.setLocalPath(FilePathUtil.resolvePath(audioInfo.path));
                                audioInfo.path = path;
                                fileList.add(uploadFile);
                            }
                        }
                    }
                    // Only reached when audios is non-null, since it sits inside that check.
                    if (cloudParam.user_data.records != null) {
                        for (CloudAudioInfo audioInfo : cloudParam.user_data.records) {
                            if (etag.equals(audioInfo.etag) && value != null) {
                                if (audioInfo.convert_etag != null) {
                                    String path = ResourcePaths.renderAacPath(audioInfo.convert_etag);
                                    UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.msg_loading_audios), path, UploadFile.FILE_TYPE.song);
                                    uploadFile.setLocalPath(FilePathUtil.resolvePath(audioInfo.path));
                                    audioInfo.path = path;
                                    fileList.add(uploadFile);
                                } else {
                                    String path = ResourcePaths.renderAacPath(audioInfo.etag);
                                    UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.msg_loading_audios), path, UploadFile.FILE_TYPE.song);
                                    uploadFile.setLocalPath(FilePathUtil.resolvePath(audioInfo.path));
                                    audioInfo.path = path;
                                    fileList.add(uploadFile);
                                }
                            }
                        }
                    }
                }
            }
        }

        Map<String, VideoCloudAskResponse.TransInfo> sourceCheck = response.source_check;
        if (sourceCheck != null && sourceCheck.size() > 0) {

            Iterator<String> keys = sourceCheck.keySet().iterator();

            String etag;
            UploadFile uploadFile;

            while (keys.hasNext()) {
                etag = keys.next();

                if (cloudParam != null && cloudParam.user_data != null && cloudParam.user_data.scenarios != null) {
                    for (CloudScenariosInfo scenario : cloudParam.user_data.scenarios) {

                        if (scenario instanceof CloudHeadScenariosInfo) {
                            CloudHeadScenariosInfo s = (CloudHeadScenariosInfo) scenario;
                            if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                                CloudBgVideo bgVideo = s.data.background_video;
                                uploadFile = new UploadFile();
                                uploadFile.showMsg = "视频";
                                // For videos the local path is the model's path as it stands, not
                                // passed through resolvePath as audio paths are.
                                if (bgVideo.convert_etag != null) {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.convert_etag);
                                } else {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.etag);
                                }
                                LogUtil.debug("VideoCouldCreateHandler", "HeadScenario bg uploadFile path = " + uploadFile.path);
                                // From here the model holds the remote name; the local path lives
                                // only in the UploadFile.
                                bgVideo.path = uploadFile.path;
                                fileList.add(uploadFile);
                            }
                        } else if (scenario instanceof CloudPhotoScenariosInfo) {
                            CloudPhotoScenariosInfo s = (CloudPhotoScenariosInfo) scenario;
                            if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                                CloudBgVideo bgVideo = s.data.background_video;
                                uploadFile = new UploadFile();
                                uploadFile.showMsg = "视频";
                                if (bgVideo.convert_etag != null) {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.convert_etag);
                                } else {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.etag);
                                }
                                LogUtil.debug("VideoCouldCreateHandler", "PhotoScenario bg uploadFile path = " + uploadFile.path);
                                bgVideo.path = uploadFile.path;
                                fileList.add(uploadFile);
                            }
                            // Photos in a photo scene are matched by etag too and always named by
                            // their etag, since they have no converted form.
                            if (s.data != null && s.data.photos != null) {
                                for (CloudPhotoInfo pi : s.data.photos) {
                                    if (etag.equals(pi.etag)) {
                                        uploadFile = new UploadFile();
                                        uploadFile.showMsg = "图片";
                                        uploadFile.setLocalPath(pi.path);
                                        uploadFile.path = ResourcePaths.renderPhotoPath(pi.etag);
                                        pi.path = uploadFile.path;
                                        fileList.add(uploadFile);
                                    }
                                }
                            }
                        } else if (scenario instanceof CloudVideoScenariosInfo) {
                            CloudVideoScenariosInfo s = (CloudVideoScenariosInfo) scenario;
                            if (s.data != null && etag.equals(s.data.etag)) {
                                CloudVideoInfo vi = s.data;
                                uploadFile = new UploadFile();
                                uploadFile.showMsg = "视频";
                                if (vi.convertEtag != null) {
                                    uploadFile.setLocalPath(vi.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(vi.convertEtag);
                                } else {
                                    uploadFile.setLocalPath(vi.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(vi.etag);
                                }
                                vi.path = uploadFile.path;
                                fileList.add(uploadFile);
                            }
                        } else if (scenario instanceof CloudTextScenariosInfo) {
                            CloudTextScenariosInfo s = (CloudTextScenariosInfo) scenario;
                            if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                                CloudBgVideo bgVideo = s.data.background_video;
                                uploadFile = new UploadFile();
                                uploadFile.showMsg = "视频";
                                if (bgVideo.convert_etag != null) {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.convert_etag);
                                } else {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.etag);
                                }
                                bgVideo.path = uploadFile.path;
                                fileList.add(uploadFile);
                            }
                        } else if (scenario instanceof CloudCustomScenariosInfo) {
                            CloudCustomScenariosInfo s = (CloudCustomScenariosInfo) scenario;
                            if (s.data != null && s.data.background_video != null && etag.equals(s.data.background_video.etag)) {
                                CloudBgVideo bgVideo = s.data.background_video;
                                uploadFile = new UploadFile();
                                uploadFile.showMsg = "视频";
                                if (bgVideo.convert_etag != null) {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.convert_etag);
                                } else {
                                    uploadFile.setLocalPath(bgVideo.path);
                                    uploadFile.path = ResourcePaths.renderVideoPath(bgVideo.etag);
                                }
                                bgVideo.path = uploadFile.path;
                                fileList.add(uploadFile);
                            }
                        }
                    }
                }
            }
        }

        if (cancelled) return;

        // An empty list skips the upload and goes straight to the check of uploadFailed below.
        if (ValidationUtils.isCollectionNotEmpty(fileList)) {
            CloudAdapter.INSTANCE.getSignAndUpload(fileList, "qcloud", "render", new CloudAdapter.UploadCallback() {
                @Override
                public void onResult(boolean isFinished, UploadFile uploadFile) {
                    // Each result overwrites the flag, so the last one reported decides the
                    // outcome.
                    uploadFailed = !isFinished;
                }

                @Override
                public void onFail(String msg) {
                }

                @Override
                public void onProgress(int progress) {
                    reportProgress(progress);
                }

                @Override
                public void onStart() {
                }
            });
        }

        if (cancelled) return;

        // Success posts resumeUpload to the main thread, which calls uploadSource.
        if (!uploadFailed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resumeUpload(response);
                }
            });
        } else {
            notifyCloudFail();
        }
    }

    /**
     * A Timer runs the check on its own thread after 1000 ms and then every 2000 ms; the request
     * is executed synchronously there. State 1 reports an estimate, 2 fails, 3 succeeds, and any
     * other state leaves polling running; a bad reply or an IOException stops polling and fails.
     */
    public final void startPolling() {
        if (cancelled) return;

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Guards against a run that starts after stopPolling has cleared the field.
                if (pollTimer == null) return;
                if (VideoCloudCreateHandler.this.cancelled) return;

                Call<BaseResponse<VideoCheckResponse>> call = ApiClient.getInstance().getApiService()
                        .checkLiveVideoStatus(tempId, progressValue, fakeFrequency);
                try {
                    Response<BaseResponse<VideoCheckResponse>> response = call.execute();
                    if (response.body() != null && response.body().state == 200
                            && response.body().data != null && pollTimer != null) {
                        VideoCheckResponse video = response.body().data;
                        if (video.video_state == 1) {
                            // Shows the step base plus half the server's progress without changing
                            // the base: base 50 and server progress 40 give i = 20, a report of
                            // 70, and progress back at 50.
                            int i = (int) (0.5 * video.progress);
                            progress += i;
                            reportProgress(progress);
                            progress -= i;
                            progressValue = video.progress;
                            fakeFrequency = video.fake_freq;
                        } else if (video.video_state == 2) {
                            stopPolling();
                            notifyCloudFail();
                        } else if (video.video_state == 3) {
                            stopPolling();
                            notifyCloudSuccess(video);
                        }
                    } else {
                        stopPolling();
                        notifyCloudFail();
                    }
                } catch (IOException e) {
                    LogUtil.error(e);
                    stopPolling();
                    notifyCloudFail();
                }
            }
        }, 1000, 2000);
    }

    /**
     * Entry point: fills duration and hd into the loaded parameters, then posts requestCloudAsk to
     * the main thread.
     */
    public void start4() {
        cloudParam = ShortFilmJSONManager.INS.getCloudVideoParams();
        cloudParam.mp4_duration = (int) ShortFilmJSONManager.INS.getVideoDuration();
        cloudParam.hd = ShortFilmJSONManager.INS.getShortFilmHD();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestCloudAsk();
            }
        });
    }

    /**
     * Logs before the cancel check; after that, it always falls back to a local render, using
     * askResponse, which is null if the ask never succeeded, in which case startRender keeps its
     * defaults.
     */
    public final void notifyCloudFail() {
        LogUtil.debug("VideoCouldCreateHandler", "videoCouldFail");
        if (cancelled) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudListener != null) {
                    cloudListener.videoCloudFail();
                }
                startRender(askResponse);
            }
        });
    }

    /**
     * Unlike the other notify methods, this one has no cancel check.
     */
    public final void notifyCloudSuccess(final VideoCheckResponse response) {
        recordDone = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudListener != null) {
                    cloudListener.videoCloudSuccess(response);
                }
            }
        });
    }

    /**
     * Resets progress to 0; a reply without cloud set, an error reply and a network failure all go
     * to notifyCloudFail, so they lead to a local render.
     */
    private void requestCloudAsk() {
        progress = 0;
        reportProgress(progress);

        ApiClient.getInstance().getApiService().askCloudVideo(cloudParam).enqueue(new Callback<BaseResponse<VideoCloudAskResponse>>() {

            @Override
            public void onFailure(Call<BaseResponse<VideoCloudAskResponse>> call, Throwable t) {
                notifyCloudFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<VideoCloudAskResponse>> call, Response<BaseResponse<VideoCloudAskResponse>> response) {
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    askResponse = response.body().data;
                    // The position is kept in two fields: one copied into the upload request and
                    // one cached copy.
                    cachedPosition = position = askResponse.position;
                    LogUtil.debug("VideoCloudCreateHandler", "videoCouldAskResponse = "
                            + askResponse.qp_value + " "
                            + askResponse.rc_max_rate + " "
                            + askResponse.rc_min_rate + " "
                            + askResponse.mode + " "
                            + askResponse.crf_value + " "
                            + askResponse.width_pixel + " "
                            + askResponse.height_pixel);

                    notifyCloudParam(askResponse);
                    if (askResponse.cloud) {
                        // Parameters are reported before the conversion starts, so the listener
                        // sees them whichever path follows.
                        prepareConversion(askResponse);
                    } else {
                        notifyCloudFail();
                    }
                } else {
                    notifyCloudFail();
                }
            }
        });
    }

    /**
     * The field is cleared at once on the calling thread; the source is then detached and
     * destroyed on the main thread. Status 0 reports success, 1 reports failure, 2 only writes a
     * cancel note to the log, and other values do nothing.
     */
    @Override
    public void onRecordFinished(final Recorder source, final int status) {
        recordDone = true;
        if (recorder != null) {
            recorder.setListener(null);
            recorder = null;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("VideoCouldCreateHandler", "onRecordFinished: status = " + status);

                if (source != null) {
                    source.setListener(null);
                    source.__destroy__();
                }

                if (status == 0) {
                    if (renderListener != null) {
                        renderListener.success();
                    }
                } else if (status == 1) {
                    if (renderListener != null) {
                        renderListener.fail("视频生成失败");
                    }
                } else if (status == 2) {
                    CrashReporter.writeLogAsync("VideoCouldCreateHandler", "用户自己取消生成视频");
                }
            }
        });
    }

    @Override
    public void onRecordProgress(Recorder recorder, final int current, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("VideoCouldCreateHandler", "onRecordProgress: " + current + ", " + total);
                // The product is taken in long math, and a zero total reports nothing. Example:
                // current 30 and total 120 gives 25.
                if (total == 0) {
                    return;
                }
                // Overwrites the shared progress field, which the cloud path also uses.
                progress = (int) ((long) current * 100 / total);
                if (renderListener != null) {
                    renderListener.publishProgress(progress);
                }
            }
        });
    }

    /**
     * Can be called more than once; clearing the field lets the timer task's null checks stop any
     * work still running.
     */
    public void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Sets the path on mv when a non-empty etag matches it and on every matching audio, not just
     * the first; records are not touched.
     */
    public final void updateAudioPath(String etag, String path) {
        if (cloudParam != null && cloudParam.user_data != null) {
            if (cloudParam.user_data.mv != null && ValidationUtils.isStringNotEmpty(etag)
                    && etag.equals(cloudParam.user_data.mv.etag)) {
                cloudParam.user_data.mv.path = path;
            }
            if (cloudParam.user_data.audios != null) {
                for (CloudAudioInfo ai : cloudParam.user_data.audios) {
                    if (etag.equals(ai.etag)) {
                        ai.path = path;
                    }
                }
            }
        }
    }

    /**
     * Writes the path to every entry that matches across all scenes, including each scene's conf,
     * photos, and the custom scene's mask and text videos, which are stored as plain path fields.
     */
    public final void updateScenePath(String etag, String path) {
        if (cloudParam != null && cloudParam.user_data != null && cloudParam.user_data.scenarios != null) {
            for (CloudScenariosInfo scenario : cloudParam.user_data.scenarios) {

                if (scenario instanceof CloudHeadScenariosInfo) {
                    CloudHeadScenariosInfo s = (CloudHeadScenariosInfo) scenario;
                    if (s.conf != null && etag.equals(s.conf.etag)) {
                        s.conf.path = path;
                    }
                    if (s.data != null) {
                        CloudHeadDataInfo d = s.data;
                        if (d.background_video != null && etag.equals(d.background_video.etag)) {
                            d.background_video.path = path;
                        }
                    }
                } else if (scenario instanceof CloudPhotoScenariosInfo) {
                    CloudPhotoScenariosInfo s = (CloudPhotoScenariosInfo) scenario;
                    if (s.conf != null && etag.equals(s.conf.etag)) {
                        s.conf.path = path;
                    }
                    if (s.data != null) {
                        CloudPhotoDataInfo d = s.data;
                        if (d.background_video != null && etag.equals(d.background_video.etag)) {
                            d.background_video.path = path;
                        }
                        if (d.photos != null) {
                            for (CloudPhotoInfo pi : d.photos) {
                                if (etag.equals(pi.etag)) {
                                    pi.path = path;
                                }
                            }
                        }
                    }
                } else if (scenario instanceof CloudVideoScenariosInfo) {
                    CloudVideoScenariosInfo s = (CloudVideoScenariosInfo) scenario;
                    if (s.conf != null && etag.equals(s.conf.etag)) {
                        s.conf.path = path;
                    }
                    if (s.data != null && etag.equals(s.data.etag)) {
                        s.data.path = path;
                    }
                } else if (scenario instanceof CloudTextScenariosInfo) {
                    CloudTextScenariosInfo s = (CloudTextScenariosInfo) scenario;
                    if (s.conf != null && etag.equals(s.conf.etag)) {
                        s.conf.path = path;
                    }
                    if (s.data != null) {
                        CloudTextInfo d = s.data;
                        if (d.background_video != null && etag.equals(d.background_video.etag)) {
                            d.background_video.path = path;
                        }
                    }
                } else if (scenario instanceof CloudCustomScenariosInfo) {
                    CloudCustomScenariosInfo s = (CloudCustomScenariosInfo) scenario;
                    if (s.conf != null && etag.equals(s.conf.etag)) {
                        s.conf.path = path;
                    }
                    if (s.data != null) {
                        CloudCustomDataInfo d = s.data;
                        if (d.background_video != null && etag.equals(d.background_video.etag)) {
                            d.background_video.path = path;
                        }
                        if (etag.equals(d.mask_video_etag)) {
                            d.mask_video = path;
                        }
                        if (etag.equals(d.text_video_etag)) {
                            d.text_video = path;
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to a local render. It derives the output names, for example a.mp4 and a_0.mp4 as
     * the temporary file, merges the encoder settings from the ask response over the defaults,
     * maps each render config mode to a decode device, tells the listener the render started, and
     * begins recording on a new thread.
     */
    public final void startRender(VideoCloudAskResponse askResponse) {
        this.progress = 0;
        started = true;
        outputPath = FilePathUtil.resolvePath(ShortFilmJSONManager.INS.getVideoMp4Path());
        tmpOutputPath = outputPath.replace(".mp4", "_0.mp4");
        FileUtil.mkParentDir(tmpOutputPath);
        FileUtil.mkParentDir(outputPath);

        renderArgs = FilmRenderManager.getInstance().getArgumentSet();
        renderArgs.setTmpOutput(tmpOutputPath);
        renderArgs.setOutput(outputPath);

        // profile_type is taken whenever a response is present, even when it is 0, unlike the
        // values below, which are applied only when nonzero or positive.
        if (askResponse != null) profileType = askResponse.profile_type;
        if (askResponse != null && askResponse.bit_rate != 0) bitRate = askResponse.bit_rate;
        if (askResponse != null && askResponse.width_pixel != 0) videoWidth = askResponse.width_pixel;
        if (askResponse != null && askResponse.height_pixel != 0) videoHeight = askResponse.height_pixel;
        if (askResponse != null && askResponse.qp_value != 0) renderArgs.setQPValue(askResponse.qp_value);
        if (askResponse != null && askResponse.rc_max_rate > 0) renderArgs.setRcMaxValue(askResponse.rc_max_rate);
        if (askResponse != null && askResponse.rc_min_rate > 0) renderArgs.setRcMinValue(askResponse.rc_min_rate);
        if (askResponse != null && askResponse.crf_value > 0) renderArgs.setCRFValue(askResponse.crf_value);
        if (askResponse != null && askResponse.mode != null) renderArgs.setBpsMode(askResponse.mode);

        renderArgs.setWidth(videoWidth);
        // Render size is capped: 1920x1080 renders at 1704x960, while 1280x720 and smaller keep
        // their size.
        renderArgs.setRenderWidth(videoWidth > 1280 ? 1704 : videoWidth);
        renderArgs.setHeight(videoHeight);
        renderArgs.setRenderHeight(videoHeight > 720 ? 960 : videoHeight);
        renderArgs.setBitrate(bitRate);
        renderArgs.setDecodeDevice(0);

        // Baseline picks its level from the smaller side: 852x480 gives 3 and 1280x720 gives 4.
        // Profile values other than 0, 1 and 2 leave profile and level unset here.
        if (profileType == 0) {
            renderArgs.setVideoEncodeProfile("Baseline");
            if (Math.min(videoWidth, videoHeight) >= 720) {
                renderArgs.setVideoEncodeLevel("4");
            } else {
                renderArgs.setVideoEncodeLevel("3");
            }
        } else if (profileType == 1) {
            renderArgs.setVideoEncodeProfile("Main");
            renderArgs.setVideoEncodeLevel("4");
        } else if (profileType == 2) {
            renderArgs.setVideoEncodeProfile("High");
            renderArgs.setVideoEncodeLevel("4");
        }

        // The ask response's video_param wins; otherwise the secondary config is used. In each of
        // the three checks below, gpu selects device 1 and anything else 0.
        RenderConfigUtils.RenderConfig config = (askResponse != null && askResponse.video_param != null)
                ? askResponse.video_param
                : RenderConfigUtils.getSecondaryRenderConfig();

        if ("gpu".equals(config.decodeMode)) {
            renderArgs.setBackgroundVideoDecodeDevice(1);
        } else {
            renderArgs.setBackgroundVideoDecodeDevice(0);
        }

        if ("gpu".equals(config.previewMode)) {
            renderArgs.setForegroundVideoDecodeDevice(1);
        } else {
            renderArgs.setForegroundVideoDecodeDevice(0);
        }

        if ("gpu".equals(config.exportMode)) {
            renderArgs.setUserVideoDecodeDevice(1);
        } else {
            renderArgs.setUserVideoDecodeDevice(0);
        }

        renderArgs.setAudioSampleRate(44100);
        renderArgs.setAudioPreviewBufferSize(4096);
        renderArgs.setAudioEncodeInputSize(4096);

        // Called on the thread that called startRender, before recording begins.
        if (renderListener != null) {
            renderListener.start();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                startRecording(askResponse);
            }
        }).start();
    }

    /**
     * A null response or a false hardware flag selects FFMpegRecorder. The recorder is stored
     * before the cancel check is repeated, because a cancel that ran earlier found no recorder to
     * stop, so this path destroys it instead of starting it.
     */
    private void startRecording(VideoCloudAskResponse response) {
        if (cancelled) return;
        ShortFilmJSONManager.INS.updateUserConfig();
        renderContext = FilmRenderManager.getInstance().getRenderContext();

        Recorder r;
        if (response != null && response.hardware) {
            r = new AndroidRecorder().init(renderContext);
        } else {
            r = new FFMpegRecorder().init(renderContext);
        }

        r.setListener(this);
        recorder = r;
        if (cancelled) {
            r.setListener(null);
            r.__destroy__();
            recorder = null;
            return;
        }
        r.start();
    }

    /**
     * Entries that already carry a path in the ask response are removed from their map through the
     * iterator, which avoids a concurrent modification error, and the path is written into the
     * model, so the task and uploadCloudFiles never see them. If both maps start empty, it goes
     * straight to uploadSource; otherwise the task runs even when every entry was removed, ending
     * in uploadCloudFiles.
     */
    public final void prepareConversion(VideoCloudAskResponse response) {
        if (cancelled) return;

        if ((response.audio_check != null && response.audio_check.size() != 0)
                || (response.source_check != null && response.source_check.size() != 0)) {

            if (response.audio_check != null && response.audio_check.size() > 0) {
                Map<String, VideoCloudAskResponse.TransInfo> audioCheck = response.audio_check;
                Iterator<String> keys = audioCheck.keySet().iterator();
                String etag;
                VideoCloudAskResponse.TransInfo value;
                while (keys.hasNext()) {
                    etag = keys.next();
                    value = audioCheck.get(etag);
                    if (value != null && ValidationUtils.isStringNotEmpty(value.path)) {
                        keys.remove();
                        updateAudioPath(etag, value.path);
                    }
                }
            }

            if (response.source_check != null && response.source_check.size() > 0) {
                Map<String, VideoCloudAskResponse.TransInfo> sourceCheck = response.source_check;
                Iterator<String> keys = sourceCheck.keySet().iterator();
                String etag;
                VideoCloudAskResponse.TransInfo value;
                while (keys.hasNext()) {
                    etag = keys.next();
                    value = sourceCheck.get(etag);
                    if (value != null && ValidationUtils.isStringNotEmpty(value.path)) {
                        keys.remove();
                        updateScenePath(etag, value.path);
                    }
                }
            }

            if (cancelled) return;
            new Thread(new MediaConvertTask(this, response)).start();
        } else {
            uploadSource(response);
        }
    }

    /**
     * Each path is set only by startRender, so before a render both are null and nothing is
     * deleted.
     */
    public void deleteOutputs() {
        if (outputPath != null) {
            FileUtil.INS.deleteFileOnExist(outputPath);
        }
        if (tmpOutputPath != null) {
            FileUtil.INS.deleteFileOnExist(tmpOutputPath);
        }
    }
}
