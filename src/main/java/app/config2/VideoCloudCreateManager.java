/*
 * Drives one video creation job against the server. start3 builds the ask bean and posts the ask
 * on the main looper; the reply sends the job either to local rendering through VideoAudioMuxer or
 * to the cloud path. On the cloud path, handleTransCheck applies paths the server already holds,
 * CreateTask converts the rest on a worker thread, startUploadFiles uploads the media,
 * requestSourceUpload submits the user data, and a Timer polls until the server reports done or
 * failed. Progress runs 0~10 for audio, 10~30 for video, 30~50 for upload, then 50 plus half the
 * server's figure. The cancelled flag silences progress and failure reports.
 */
package app.config2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import analytics2.StatUtil;
import app.config.AppConfig;
import app.media3.ResourcePaths;
import api.ApiClient;
import api.ApiService;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.split_body.bean.SplitBodyAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodySourceUploadRequest;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.split_body.manager.SplitBodyUploadManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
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

public class VideoCloudCreateManager {
    private final static String TAG = "SplitBodyVideoCloudCreateManager";
    public Context context;

    public VideoCloudCreateManager(Context context) {
        this.context = context;
    }

    /**
     * Set only on the local path by startLocalUpload; cancel() cancels and clears it.
     */
    public VideoAudioMuxer uploader;

    /**
     * Handed to the muxer when startLocalUpload runs, so it must be set before a local render
     * starts.
     */
    public VideoAudioMuxer.ExportCallback uploadCallback;

    public Timer timer; // 轮询上传状态
    /**
     * Base progress of the current stage. Listeners add their share to it, and polling posts it
     * plus half the server's figure while leaving it unchanged.
     */
    public int progress;

    /**
     * Set only by cancel(). Each stage checks it before starting, and a set flag silences
     * postProgress and postFailure.
     */
    public boolean cancelled = false;

    /**
     * Paths of the local export, both set by startLocalUpload and deleted by cleanTempFiles.
     */
    public String sourcePath;
    public String segmentPath;

    public boolean renderingLocally = false;

    /**
     * If this is null when startLocalUpload runs, the primary render config is filled in.
     */
    public RenderConfigUtils.RenderConfig mediaConfig;

    public String tempId;           //转换的tempId
    public String position;         //转换渠道，设置不用上传
    /**
     * Filled from the ask reply's position and written into the video on the local path.
     */
    public String storage;

    /**
     * Reused by createLocally if already set, otherwise created there.
     */
    public Video video;

    /**
     * The ask reply. handleTransCheck removes the check entries the server already holds, and
     * CreateTask and startUploadFiles work on what remains.
     */
    public VideoCloudAskResponse askResponse;

    /**
     * Request body whose user_data entries (audios, records, segments, background) are rewritten
     * in place with converted paths, etags and upload paths as the job runs.
     */
    public SplitBodyAskBean askBean;

    /**
     * The last progress and fake_freq returned by polling, sent back on the next poll; both are 0
     * before the first reply.
     */
    public int serverProgress;
    public int fakeFreq;

    public interface VideoCloudCallback {
        void videoCouldFail(String msg);
        void videoCouldProgress(int progress);
        void videoCouldSuccess(VideoCheckResponse check, String position);
        void videoParam(VideoCloudAskResponse ask);
    }

    /**
     * May be null, in which case every notification is skipped.
     */
    public VideoCloudCallback listener;

    public void cancel() {
        cancelled = true;
        stopPolling();
        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
        // The server is asked to stop the job only once a tempId exists, which is after a
        // successful ask reply.
        if (ValidationUtils.isStringNotEmpty(tempId)) {
            ApiService service = ApiClient.getInstance().getApiService();
            Call<BaseResponse<EmptyResponse>> call = service.killCloudVideoV2(tempId);
            call.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call,
                                          Throwable t) {
                        // The result of the stop request is not reported either way.
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                           Response<BaseResponse<EmptyResponse>> response) {
                        // ignore
                    }
                }
            );
        }
    }

    public void setUploadCallback(VideoAudioMuxer.ExportCallback callback) {
        this.uploadCallback = callback;
    }

    public void setListener(VideoCloudCallback listener) {
        this.listener = listener;
    }

    /**
     * Delivers listener callbacks, plus the request and upload continuations, on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The ask bean is built on the caller's thread, and the request is posted to the main thread.
     */
    public void start3() {
        LogUtil.debug(TAG, "videoCouldAsk");

        // ask
        askBean = SplitBodyUploadManager.getInstance().createAskBean();

        mainHandler.post(() -> {
            requestCloudVideo();
        });
    }

    private void requestCloudVideo() {
        progress = 0;
        postProgress(0);

        ApiClient.getInstance().getApiService()
                .askMattingCloud(askBean)
                .enqueue(new Callback<BaseResponse<VideoCloudAskResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<VideoCloudAskResponse>> call, Throwable t) {
                        postFailure(t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<VideoCloudAskResponse>> call,
                                           Response<BaseResponse<VideoCloudAskResponse>> response) {
                        // Accepted only with state 200 and non-null data; otherwise the body's
                        // msg, or "" with no body, is passed to postFailure.
                        if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                            askResponse = response.body().data;
                            // Both position and storage take the server's position value.
                            storage = position = askResponse.position;
                            tempId = askResponse.temp_id;
                            if (listener != null) {
                                LogUtil.debug(TAG, "videoCouldAskResponse.cloud: " + askResponse.toString());
                                // The listener receives the ask parameters before either path
                                // starts.
                                listener.videoParam(askResponse);
                            }

                            if (askResponse.cloud) {
                                renderingLocally = false;
                                handleTransCheck(askResponse);
                            } else {
                                // rendering local
                                LogUtil.debug(TAG, "createVideoByLocal");
                                createLocally(askResponse);
                            }
                        } else {
                            String msg = response.body() != null ? response.body().msg : "";
                            postFailure(msg);
                        }
                    }
                });
    }

    public final void applyPlace() {
        // fall back to "add" when no place is set
        String place = SplitBodySingleManager.INS.mPlace;
        if (!ValidationUtils.isStringNotEmpty(place)) {
            place = "add";
        }
        // video must be non-null here; createLocally creates it before calling.
        video.setPlace(place);
    }

    /**
     * If video was already set, fields not overwritten below keep their earlier values.
     */
    public final void createLocally(VideoCloudAskResponse ask) {
        LogUtil.debug(TAG, "createVideoByLocal: " + ask.toString());
        Renderer.setup();
        progress = 0;
        renderingLocally = true;
        if (video == null) {
            video = new Video();
            video.setUploaded(false);
        }
        video.setMp4Width(ask.width_pixel);
        video.setMp4Height(ask.height_pixel);
        video.setRace("matting");
        video.setPublished(true);
        video.setRenderer(AppConfig.versionCode);
        video.setStorage(storage);
        video.setSlideType(5);
        video.setDuration((int) SplitBodySingleManager.INS.mDuration);

        // Clears any earlier cloud result and links the video to this job's tempId.
        video.setMp4Url(null);
        video.cloudVersion = null;
        video.tempId = tempId;
        applyPlace();

        // local upload
        startLocalUpload(ask);
    }

    public final void startLocalUpload(final VideoCloudAskResponse ask) {
        String baseName = AppUtil.getUUID();
        String tmp = ResourcePaths.videoMp4Path(baseName);
        sourcePath = FilePathUtil.resolvePath(tmp);
        // Example: ".../abc.mp4" becomes ".../abc_0.mp4". replace rewrites every ".mp4" in the
        // path, not only the suffix.
        segmentPath = sourcePath.replace(".mp4", "_0.mp4");
        uploader = new VideoAudioMuxer(segmentPath, sourcePath, uploadCallback);
        if (mediaConfig == null) {
            mediaConfig = RenderConfigUtils.getPrimaryRenderConfig();
        }
        uploader.export(mediaConfig, ask);

        StatUtil.onEvent(166);
    }

    public final void handleTransCheck(VideoCloudAskResponse ask) {
        if (cancelled) {
            return;
        }
        // With nothing to convert or trim, CreateTask is skipped and progress goes from 0 straight
        // to 50.
        if ((ask.audio_check == null || ask.audio_check.size() == 0)
                && (ask.source_check == null || ask.source_check.size() == 0)) {
            // source check 都不用转换也不用裁剪时直接调用上传接口
            requestSourceUpload(ask);
            return;
        }

        if (ask.audio_check != null && ask.audio_check.size() > 0) {
            Map<String, VideoCloudAskResponse.TransInfo> audioCheck = ask.audio_check;
            for (Iterator<String> iterator = audioCheck.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                VideoCloudAskResponse.TransInfo info = audioCheck.get(key);
                // A non-empty path means the server already holds the file. The entry is removed,
                // so CreateTask and startUploadFiles skip it, and the path goes into askBean.
                // iterator.remove avoids the ConcurrentModificationException that Map.remove would
                // cause inside this loop.
                if (info != null && ValidationUtils.isStringNotEmpty(info.path)) {
                    // 不需要转换
                    iterator.remove();
                    applyAudioPath(key, info.path);
                }
            }
        }
        if (ask.source_check != null && ask.source_check.size() > 0) {
            Map<String, VideoCloudAskResponse.TransInfo> sourceCheck = ask.source_check;
            for (Iterator<String> iterator = sourceCheck.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                VideoCloudAskResponse.TransInfo info = sourceCheck.get(key);
                if (info != null && ValidationUtils.isStringNotEmpty(info.path)) {
                    // 不需要转换
                    iterator.remove();
                    applySegmentPath(key, info.path);
                }
            }
        }

        if (cancelled) {
            return;
        }

        // A new thread is started even when both maps are now empty. CreateTask then only posts 10
        // and 30 and calls startUploadFiles.
        Thread thread = new Thread(new CreateTask(this));
        thread.start();
    }

    /**
     * Updates mv and every matching entry in audios; records are not searched here.
     */
    public final void applyAudioPath(String etag, String path) {
        if (askBean != null && askBean.user_data != null) {
            if (askBean.user_data.mv != null && etag.equals(askBean.user_data.mv.etag)) {
                askBean.user_data.mv.path = path;
            }
            if (askBean.user_data.audios != null) {
                for (CloudAudioInfo audio : askBean.user_data.audios) {
                    if (etag.equals(audio.etag)) {
                        audio.path = path;
                    }
                }
            }
        }
    }

    /**
     * Every segment with this etag gets the path, not just the first one, and so does the
     * background data.
     */
    public final void applySegmentPath(String etag, String path) {
        if (askBean != null && askBean.user_data != null) {
            if (askBean.user_data.segments != null) {
                for (SplitBodyUserData.Segment segment : askBean.user_data.segments) {
                    if (etag.equals(segment.etag)) {
                        segment.path = path;
                    }
                }
            }
            if (askBean.user_data.background != null &&
                    askBean.user_data.background.data != null) {
                if (etag.equals(askBean.user_data.background.data.etag)) {
                    askBean.user_data.background.data.path = path;
                }
            }
        }
    }

    /**
     * Also sets hd on the caller's mp4Info object. mp4_path is the render path derived from
     * baseName.
     */
    public SplitBodySourceUploadRequest buildSourceRequest(
            SplitBodyUserData userData,
            String tempId,
            VideoSrcUploadRequest.MP4Info mp4Info,
            String baseName) {

        SplitBodySourceUploadRequest sourceRequest = new SplitBodySourceUploadRequest();
        sourceRequest.temp_id = tempId;
        sourceRequest.mp4_info = mp4Info;
        mp4Info.hd = SplitBodySingleManager.INS.mHd;
        sourceRequest.user_data = userData;
        // add disk path
        String tmp = ResourcePaths.renderVideoPath(baseName);
        sourceRequest.mp4_path = tmp;
        return sourceRequest;
    }

    public final void requestSourceUpload(final VideoCloudAskResponse ask) {
        if (cancelled) {
            return;
        }
        // Forces 50, whether this call follows the upload or the shortcut in handleTransCheck.
        progress = 50;
        postProgress(progress);

        VideoSrcUploadRequest.MP4Info mp4Info = new VideoSrcUploadRequest.MP4Info();
        mp4Info.height_pixel = ask.height_pixel;
        mp4Info.width_pixel = ask.width_pixel;
        mp4Info.bit_rate = ask.bit_rate;
        mp4Info.profile_type = ask.profile_type;

        String name = AppUtil.getUUID();

        // The ask's temp_id is what is sent; the tempId field is replaced by the reply's temp_id
        // below.
        String tempId = ask.temp_id;
        SplitBodySourceUploadRequest sourceRequest = buildSourceRequest(
                SplitBodyUploadManager.getInstance().getUserData(),
                tempId,
                mp4Info,
                name);

        if (cancelled) {
            return;
        }
        // 添加位置信息
        sourceRequest.position = position;

        ApiClient.getInstance().getApiService()
                .uploadMattingSource(sourceRequest)
                .enqueue(new Callback<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> call, Throwable t) {
                        postFailure(t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> call,
                                           Response<BaseResponse<VideoSrcUploadRequest.SourceUploadResponse>> response) {
                        if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                            VideoSrcUploadRequest.SourceUploadResponse resp = response.body().data;
                            // A non-empty error_msg is shown as a toast whatever the video_state.
                            if (ValidationUtils.isStringNotEmpty(resp.error_msg)) {
                                ToastUtils2.showShortToast(MyApplication.getAppContext(), resp.error_msg);
                            }
                            // From here on, polling and cancel() use the server-returned temp_id.
                            VideoCloudCreateManager.this.tempId = resp.temp_id;
                            // State 2 fails the job and state 1 starts polling; any other value
                            // leaves the job with no further step.
                            if (resp.video_state == 2) {
                                postFailure(resp.error_msg);
                            } else if (resp.video_state == 1) {
                                // 开始轮询
                                startPolling();
                            }
                        } else {
                            String msg = response.body() != null ? response.body().msg : "";
                            postFailure(msg);
                        }
                    }
                });
    }

    public void cleanTempFiles() {
        // Only the local export creates these files; on the cloud path both stay null and nothing
        // is deleted.
        if (sourcePath != null) {
            FileUtil.INS.deleteFileOnExist(sourcePath);
        }
        if (segmentPath != null) {
            FileUtil.INS.deleteFileOnExist(segmentPath);
        }
    }

    public final void postFailure(String msg) {
        LogUtil.debug(TAG, "videoCouldFail: " + msg);
        // The message is logged even after cancel, but the listener is not told.
        if (cancelled) {
            return;
        }
        if (listener != null) {
            mainHandler.post(() -> VideoCloudCreateManager.this.notifyCloudFailure(msg));
        }
    }

    /**
     * Unlike postFailure and postProgress, this does not check cancelled; the polling task checks
     * it before each request.
     */
    public final void postSuccess(final VideoCheckResponse response, String position) {
        if (listener != null) {
            mainHandler.post(() -> VideoCloudCreateManager.this.notifyCloudSuccess(response, position));
        }
    }

    private void continueSourceUpload(VideoCloudAskResponse ask) {
        requestSourceUpload(ask);
    }

    public final void postProgress(final int progress) {
        if (cancelled) {
            return;
        }
        if (listener != null) {
            mainHandler.post(() -> VideoCloudCreateManager.this.notifyProgress(progress));
        }
    }

    /**
     * Runs on the main thread; listener is read again here and was non-null when the task was
     * posted.
     */
    private void notifyProgress(int progress) {
        listener.videoCouldProgress(progress);
    }

    /**
     * Written by each upload result, so it holds the most recently reported file's outcome.
     */
    public boolean uploadFailed;

    /**
     * Runs on the CreateTask thread. Each file to upload keeps its local source in setLocalPath,
     * and the askBean entry is then rewritten to the remote path, so the order of those two steps
     * matters.
     */
    public final void startUploadFiles(final VideoCloudAskResponse ask) {
        if (cancelled) {
            return;
        }
        List<UploadFile> uploadFiles = new ArrayList<>();
        // audios
        Map<String, VideoCloudAskResponse.TransInfo> audioMap = ask.audio_check;
        // Only audio whose etag is still a key in audio_check is uploaded; keys removed by
        // handleTransCheck are skipped.
        if (audioMap != null && audioMap.size() > 0 && askBean != null && askBean.user_data != null) {
            if (askBean.user_data.audios != null) {
                for (CloudAudioInfo audio : askBean.user_data.audios) {
                    VideoCloudAskResponse.TransInfo info = audioMap.get(audio.etag);
                    if (info != null) {
                        // A converted file is named by its own MD5, takes that hash as its etag,
                        // and has convert_etag cleared, so a later pass treats it as an ordinary
                        // file.
                        if (audio.convert_etag != null) {
                            String dstPath = ResourcePaths.renderAudioPath(audio.convert_etag);
                            UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.music), dstPath, UploadFile.FILE_TYPE.song);
                            uploadFile.setLocalPath(audio.path);
                            audio.path = dstPath;
                            audio.etag = audio.convert_etag;
                            audio.convert_etag = null;
                            uploadFiles.add(uploadFile);
                        } else {
                            String dstPath = ResourcePaths.renderAudioPath(audio.etag);
                            UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.music), dstPath, UploadFile.FILE_TYPE.song);
                            uploadFile.setLocalPath(audio.path);
                            audio.path = dstPath;
                            uploadFiles.add(uploadFile);
                        }
                    }
                }
            }
            // Records use the AAC path helper, and their local path is resolved through
            // FilePathUtil before upload.
            if (askBean.user_data.records != null) {
                for (CloudAudioInfo audio : askBean.user_data.records) {
                    VideoCloudAskResponse.TransInfo info = audioMap.get(audio.etag);
                    if (info != null) {
                        if (audio.convert_etag != null) {
                            String dstPath = ResourcePaths.renderAacPath(audio.convert_etag);
                            UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.music), dstPath, UploadFile.FILE_TYPE.song);
                            uploadFile.setLocalPath(FilePathUtil.resolvePath(audio.path));
                            audio.path = dstPath;
                            audio.etag = audio.convert_etag;
                            audio.convert_etag = null;
                            uploadFiles.add(uploadFile);
                        } else {
                            String dstPath = ResourcePaths.renderAacPath(audio.etag);
                            UploadFile uploadFile = new UploadFile(MyApplication.getToString(R.string.music), dstPath, UploadFile.FILE_TYPE.song);
                            uploadFile.setLocalPath(FilePathUtil.resolvePath(audio.path));
                            audio.path = dstPath;
                            uploadFiles.add(uploadFile);
                        }
                    }
                }
            }
        }
        // segments
        Map<String, VideoCloudAskResponse.TransInfo> segmentMap = ask.source_check;
        if (segmentMap != null && segmentMap.size() > 0 && askBean != null && askBean.user_data != null) {
            if (askBean.user_data.segments != null) {
                for (SplitBodyUserData.Segment segment : askBean.user_data.segments) {
                    VideoCloudAskResponse.TransInfo info = segmentMap.get(segment.etag);
                    if (info != null) {
                        // A transcoded video uses convert_etag; otherwise the file is hashed.
                        // Either way the segment's etag becomes that value.
                        if (segment.type.equals("video")) {
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.showMsg = "视频";
                            String path = segment.path;
                            uploadFile.setLocalPath(path);
                            String etag = null;
                            if (ValidationUtils.isStringNotEmpty(segment.convert_etag)) {
                                etag = segment.convert_etag;
                            } else {
                                etag = FileMd5Util.getFileMd5(path);
                            }
                            uploadFile.path = ResourcePaths.renderVideoPath(etag);
                            uploadFiles.add(uploadFile);
                            segment.path = uploadFile.path;
                            segment.etag = etag;
                            segment.convert_etag = null;
                        } else if (segment.type.equals("photo")) {
                            // A photo keeps its existing etag and is hashed only when that etag is
                            // empty.
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.showMsg = "图片";
                            String path = segment.path;
                            uploadFile.setLocalPath(path);
                            String etag = null;
                            if (ValidationUtils.isStringNotEmpty(segment.etag)) {
                                etag = segment.etag;
                            } else {
                                etag = FileMd5Util.getFileMd5(path);
                            }
                            uploadFile.path = ResourcePaths.renderPhotoPath(etag);
                            uploadFiles.add(uploadFile);
                            segment.path = uploadFile.path;
                        }
                    }
                }
            }
            if (askBean.user_data.background != null &&
                    askBean.user_data.background.data != null) {
                VideoCloudAskResponse.TransInfo info = segmentMap.get(askBean.user_data.background.data.etag);
                if (info != null) {
                    UploadFile uploadFile = new UploadFile();
                    String path = askBean.user_data.background.data.path;
                    uploadFile.setLocalPath(path);
                    // The path must contain a dot: lastIndexOf returns -1 otherwise, and
                    // substring(-1) throws. Example: "/x/bg.png" gives ".png", which selects the
                    // photo path.
                    String suffix = path.substring(path.lastIndexOf("."));
                    // The background is always hashed from its current file, which after a
                    // transcode is the transcoder's output.
                    String etag = FileMd5Util.getFileMd5(path);
                    if (suffix.equals(".jpg") || suffix.equals(".png")) {
                        uploadFile.path = ResourcePaths.renderPhotoPathWithSuffix(etag, suffix);
                    } else {
                        uploadFile.path = ResourcePaths.renderVideoPathWithSuffix(etag, suffix);
                    }
                    uploadFiles.add(uploadFile);

                    askBean.user_data.background.data.path = uploadFile.path;
                    askBean.user_data.background.data.etag = etag;
                    askBean.user_data.background.data.convert_etag = null;
                }
            }
        }
        if (cancelled) {
            return;
        }
        progress = 30;
        postProgress(progress);

        if (ValidationUtils.isCollectionNotEmpty(uploadFiles)) {
            CloudAdapter.UploadCallback uploadCallback = new CloudAdapter.UploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int percent) {
                    // upload -> 30~50
                    progress = (int) (percent * 20f / 100 + 30);
                    postProgress(progress);
                }

                @Override
                public void onResult(boolean success, UploadFile file) {
                    uploadFailed = !success;
                }

                @Override
                public void onFail(String desc) {
                    // ignore
                }
            };
            CloudAdapter.INSTANCE.getSignAndUpload(uploadFiles, "qcloud", "matting", uploadCallback);
        }

        if (cancelled) {
            return;
        }
        // Reads whatever onResult has stored by the time getSignAndUpload returns; with no files
        // to upload it keeps its earlier value.
        if (uploadFailed) {
            postFailure("上传失败");
        } else {
            // Continues on the main thread, where requestSourceUpload sets progress to 50 and
            // submits the user data.
            mainHandler.post(() -> continueSourceUpload(ask));
        }
    }

    /**
     * The first poll runs after 1000 ms, then every 2000 ms, on the Timer's own thread;
     * call.execute blocks that thread for each request.
     */
    public final void startPolling() {
        if (cancelled) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A null timer means stopPolling already ran, so a run that was already scheduled
                // does nothing.
                if (timer == null) {
                    return;
                }
                if (cancelled) {
                    return;
                }
                ApiService service = ApiClient.getInstance().getApiService();
                Call<BaseResponse<VideoCheckResponse>> call = service.checkMattingCloudVideo(tempId, serverProgress, fakeFreq);
                try {
                    Response<BaseResponse<VideoCheckResponse>> resp = call.execute();
                    // The timer is checked again because stopPolling may have run while the
                    // request was in flight.
                    if (resp.body() != null && resp.body().state == 200 && resp.body().data != null && timer != null) {
                        VideoCheckResponse videoCheck = resp.body().data;
                        if (videoCheck.video_state == 1) {
                            // Example: base 50 and a server progress of 60 post 50 + 30 = 80, then
                            // the base goes back to 50.
                            int serverProgress = (int) (videoCheck.progress * 0.5);
                            progress += serverProgress;
                            postProgress(progress);

                            progress -= serverProgress;

                            VideoCloudCreateManager.this.serverProgress = videoCheck.progress;
                            VideoCloudCreateManager.this.fakeFreq = videoCheck.fake_freq;
                        } else if (videoCheck.video_state == 2) {
                            // State 2 means the server failed the job, and state 3 means it is
                            // done; both end polling. State 1 keeps it going.
                            stopPolling();
                            postFailure("video_state=" + videoCheck.video_state);
                        } else if (videoCheck.video_state == 3) {
                            stopPolling();

                            postSuccess(videoCheck, tempId);
                        }
                    } else {
                        // A non-200 state or missing data ends polling as a failure.
                        stopPolling();
                        String msg = resp.body() != null ? resp.body().msg : "";
                        postFailure(msg);
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                    stopPolling();
                    postFailure(e.getMessage());
                }
            }
        }, 1000, 2000);
    }

    public void stopPolling() {
        if (timer != null) {
            // Timer.cancel lets a task that is already running finish but schedules no more runs;
            // nulling the field makes repeat calls do nothing.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the main thread; listener was non-null when the task was posted.
     */
    private void notifyCloudFailure(String msg) {
        listener.videoCouldFail(msg);
    }

    private void notifyCloudSuccess(VideoCheckResponse response, String position) {
        listener.videoCouldSuccess(response, position);
    }

    /**
     * Searches audios before records and returns the first match; null if none.
     */
    public final CloudAudioInfo findAudioInfo(String etag) {
        if (askBean != null && askBean.user_data != null) {
            if (askBean.user_data.audios != null) {
                for (CloudAudioInfo audio : askBean.user_data.audios) {
                    if (etag.equals(audio.etag)) {
                        return audio;
                    }
                }
            }
            if (askBean.user_data.records != null) {
                for (CloudAudioInfo audio : askBean.user_data.records) {
                    if (etag.equals(audio.etag)) {
                        return audio;
                    }
                }
            }
        }
        return null;
    }

    // returns the segment or background data with the given etag
    public final Object findMediaItem(String etag) {
        // Segments are searched before the background, and the result is returned as Object, so
        // callers tell the two types apart with instanceof.
        if (askBean != null && askBean.user_data != null) {
            if (askBean.user_data.segments != null) {
                for (SplitBodyUserData.Segment segment : askBean.user_data.segments) {
                    if (etag.equals(segment.etag)) {
                        return segment;
                    }
                }
            }
            SplitBodyUserData.Background background = askBean.user_data.background;
            if (background != null) {
                SplitBodyUserData.BGData data = background.data;
                if (data != null && etag.equals(data.etag)) {
                    return background.data;
                }
            }
        }
        return null;
    }
}
