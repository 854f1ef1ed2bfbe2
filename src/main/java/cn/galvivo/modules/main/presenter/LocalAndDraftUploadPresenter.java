/*
 * Uploads locally saved works (Video) and drafts (Draft) to cloud storage one at a time, queueing
 * any request that arrives while another is in flight. A request goes through UploadTask, which
 * gathers the record's files and asks the server to prepare the upload; PrepareCallback then
 * stores the returned storage and calls uploadWorkFile, which on a worker thread uploads each
 * listed file, then writes, uploads and registers a JSON config. Each single-file upload blocks on
 * a latch until the cloud callback and a file-info registration call have both finished. Listeners
 * hear start, waiting, progress, failure and completion on the UI thread, and each fail or
 * complete clears currentSlideCode and starts the next queued item.
 */
package cn.galvivo.modules.main.presenter;

import android.os.Build;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp;
import cn.galvivo.modules.main.model.bean.CloudVideoConfig;
import cn.galvivo.modules.main.model.bean.FileCloudBean;
import cn.galvivo.modules.main.model.bean.UploadFileCloudBean;
import cn.galvivo.modules.main.utils.VideoCloudUtil;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import listener.DownloadProgressListener;
import json.JsonUtil;

import app.config.AppConfig;
import app.util2.DeviceInfo;
import app.media3.ResourcePaths;

import api.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Response;

//说明：该presenter是单例，不要轻易添加临时变量！！！！
public enum LocalAndDraftUploadPresenter {
    sInstance;
    private static final String TAG = "LocalAndDraftUploadPres---";

    /**
     * Registered progress listeners; every notification method iterates this list inside a
     * runnable posted to the UI handler, and fail falls back to a toast when it is empty.
     */
    private List<DownloadProgressListener> listeners = new ArrayList<>();

    /**
     * FIFO queue of Video or Draft objects that arrived while another upload was running;
     * doNextUpLoad removes from index 0.
     */
    private List<Object> videos = new ArrayList<>();

    /**
     * Shared across calls. upLoadFile resets this field and returns it once the upload callback
     * has run.
     */
    private boolean upLoadSuccess = false;

    /**
     * Slide code of the record being uploaded; non-empty means an upload is in flight, so new
     * requests are queued. Cleared only by doNextUpLoad.
     */
    private String currentSlideCode;

    /**
     * Storage name from the prepare response, written by PrepareCallback and sent with every file
     * upload, file-info registration and config registration of the current work.
     */
    String storage;

    public void addListener(DownloadProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    public void uploadLocalWork(Video video) {
        uploadLocalObject(video);
    }

    public void uploadLocalDraft(Draft draft) {
        uploadLocalObject(draft);
    }

    private synchronized void uploadLocalObject(Object videoOrDraft) {
        // When this check returns true the request is dropped: it is neither queued nor reported
        // to listeners.
        if(ShowActivityCheckManger.INS.checkFloatWindowState()){
            return;
        }
        // Synchronized with doNextUpLoad, so a request cannot see currentSlideCode cleared and
        // start in parallel with the dequeued item.
        if (isUpLoading()) {
            videos.add(videoOrDraft);
            this.waitIng(getSlideCodeByObject(videoOrDraft));
        } else {
            uploadWorkPrepare(videoOrDraft);
        }
    }

    /**
     * True only for the record currently uploading; a null code on either side gives false.
     */
    public boolean isUpLoading(String slideCode) {
        return currentSlideCode != null && slideCode != null && currentSlideCode.equals(slideCode);
    }

    public boolean isUpLoading() {
        return ValidationUtils.isStringNotEmpty(currentSlideCode);
    }

    /**
     * Scans the queue only, so the record currently uploading is not reported as waiting;
     * slideCode is dereferenced and must not be null.
     */
    public synchronized boolean isWaiting(String slideCode) {
        for (Object videoOrDraft : this.videos) {
            if (slideCode.equals(getSlideCodeByObject(videoOrDraft))) {
                return true;
            }
        }
        return false;
    }

    private void uploadWorkPrepare(Object videoOrDraft) {
        // currentSlideCode is set before the thread starts, so isUpLoading turns true at once and
        // any later request is queued.
        this.start(this.currentSlideCode = getSlideCodeByObject(videoOrDraft));

        // Empty list that UploadTask fills with the gathered files; the same object later becomes
        // the config's resource list.
        List<FileCloudBean> files = new ArrayList<>();
        // The task runs on its own thread, so the caller returns without waiting for file
        // gathering or the prepare request.
        new Thread(new UploadTask(this, videoOrDraft, files)).start();
    }

    /**
     * Called by PrepareCallback after a successful prepare; files to upload come from the
     * response's file_list, while files (the locally gathered list) goes into the config.
     */
    final void uploadWorkFile(final CloudPrepareAskOrResp cloudPrepareResp, final Object videoOrDraft, final List<FileCloudBean> files) {
        // The server's work_id is stored and persisted before any upload, so a later upload of the
        // same record sends it in UploadTask's prepare request.
        if (videoOrDraft instanceof Video) {
            Video video = (Video) videoOrDraft;
            video.setWorkId(cloudPrepareResp.work_id);
            VideoDao.getInstance().createOrUpdateVideo(video);
        } else if (videoOrDraft instanceof Draft) {
            Draft draft = (Draft) videoOrDraft;
            draft.setWorkId(cloudPrepareResp.work_id);
            DraftDao.getInstance().createOrUpdate(draft);
        }
        // Retrofit delivers enqueue callbacks on the Android main thread, and upLoadFile blocks,
        // so the upload loop runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileCloudBean> fileList = cloudPrepareResp.file_list;
                if (ValidationUtils.isCollectionNotEmpty(fileList)) {
                    int size = fileList.size();
                    for (int i = 0; i < size; i++) {
                        FileCloudBean file = fileList.get(i);
                        // Each file is tagged with the work id so upLoadFile registers it under
                        // this work.
                        file.work_id = cloudPrepareResp.work_id;
                        UploadFile uploadFile = new UploadFile(file.path);
                        uploadFile.setLocalPath(file.absolute_path);
                        LogUtil.debug("LocalAndDraftUploadPresenter", "uploadFile path " + file.path);
                        LogUtil.debug("LocalAndDraftUploadPresenter", "uploadFile localPath " + file.absolute_path);
                        boolean changed = upLoadFile(uploadFile, file);
                        if (changed) {
                            // Progress is scaled before dividing, so the last file reports 100.
                            progress(getSlideCodeByObject(videoOrDraft), 100 * (i + 1) / size);
                            // The config is uploaded only after the last file succeeds; any
                            // failure breaks out first, so it is never reached.
                            if (i == size - 1) {
                                if (videoOrDraft instanceof Video) {
                                    upLoadWorkConfig((Video) videoOrDraft, files);
                                } else if (videoOrDraft instanceof Draft) {
                                    upLoadWorkConfig((Draft) videoOrDraft, files);
                                }
                            }
                        } else {
                            // fail also advances the queue, and the break skips the remaining
                            // files.
                            fail(getSlideCodeByObject(videoOrDraft), "上传用户文件失败");
                            break;
                        }
                    }
                } else {
                    // An empty or null file_list means nothing needs uploading, so the config step
                    // runs directly.
                    if (videoOrDraft instanceof Video) {
                        upLoadWorkConfig((Video) videoOrDraft, files);
                    } else if (videoOrDraft instanceof Draft) {
                        upLoadWorkConfig((Draft) videoOrDraft, files);
                    }
                }
            }
        }).start();
    }


    /**
     * 上传json参数
     */
    private void upLoadWorkConfig(final Draft draft, List<FileCloudBean> files) {
        LogUtil.debug(TAG, "upLoadWorkConfig, draft = " + draft);
        final CloudVideoConfig cloudVideoConfig = new CloudVideoConfig();
        cloudVideoConfig.work_id = draft.getWorkId();
        cloudVideoConfig.name = draft.getName();
        cloudVideoConfig.kind = "draft";
        cloudVideoConfig.logo_path = draft.getLogoPath();
        cloudVideoConfig.logo_etag = draft.getLogoEtag();
        // The logo etag is computed from the local file only when none is stored but a logo path
        // exists; the result is not saved on the draft.
        if (ValidationUtils.isStringEmpty(draft.getLogoEtag()) && ValidationUtils.isStringNotEmpty(draft.getLogoPath()) ) {
            String localPath = FilePathUtil.resolvePath(draft.getLogoPath());
            // 计算logo的etag
            cloudVideoConfig.logo_etag = FileMd5Util.md5(localPath);
        }

        CloudVideoConfig.DetailConfig cloudConfig = getCloudConfig(draft);
        // Slide type 8 selects the album renderer version; every other type is treated as film.
        if (8 == draft.getSlideType()) {
            // 相册类型相关字段设置
            cloudVideoConfig.type = "album";
            cloudConfig.version = AlbumRenderContext.getRenderVersion();
            cloudConfig.type = "album";
            cloudConfig.resource = files;
            cloudConfig.param = VideoCloudUtil.buildDraftConfig(draft);

        } else {
            cloudVideoConfig.type = "film";
            cloudConfig.version = FilmRenderContext.getRenderVersion();
            cloudConfig.type = "film";
            cloudConfig.resource = files;
            cloudConfig.param = VideoCloudUtil.buildDraftConfig(draft);
        }
        Integer duration = draft.duration;
        // A null duration is sent as 0.
        cloudConfig.duration = duration==null? 0 : duration;
        cloudConfig.device_name = Build.MANUFACTURER;
        cloudConfig.device_type = Build.MODEL;
        cloudConfig.device_os = DeviceInfo.getOsVersion();
        cloudConfig.app_version = AppInfoUtil.getVersionName();
        cloudConfig.storage = "qcloud";

        String configJson = JsonUtil.toJson(cloudConfig);
        // The config file name comes from the current time, so each call writes a new JSON file.
        String fileName = AppConfig.cloudConfigDir + System.currentTimeMillis() + ".json";
        File file = new File(fileName);
        FileUtil.mkParentDir(fileName);
        FileUtil.INS.writeString2File(file, configJson);

        FileCloudBean cloudFile = new FileCloudBean();
        cloudFile.absolute_path = file.getAbsolutePath();
        cloudFile.file_size = file.length();
        // The etag is the MD5 of the written JSON and the remote path is built from it, so
        // identical config content maps to the same remote path.
        cloudFile.etag = FileMd5Util.md5(file.getAbsolutePath());
        cloudFile.path = ResourcePaths.cloudTemplatePath(cloudFile.etag);
        cloudFile.work_id = draft.getWorkId();

        UploadFile uploadFile = new UploadFile(cloudFile.path);
        uploadFile.setLocalPath(cloudFile.absolute_path);

        // Blocks this worker thread until the config file is uploaded and its file info
        // registered.
        boolean changed = upLoadFile(uploadFile, cloudFile);
        if (changed) {
            cloudVideoConfig.config_path = cloudFile.path;
            cloudVideoConfig.config_etag = cloudFile.etag;

            cloudVideoConfig.storage = storage;
            // Executes synchronously on the worker thread; success needs a non-null body with
            // state 200.
            Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().uploadWorkConfig(cloudVideoConfig);
            try {
                Response<BaseResponse<EmptyResponse>> response = call.execute();
                if (response.body() != null && response.body().state == 200) {
                    //配置文件上传成功，并在服务器登记
                    draft.setCloudConfigPath(cloudVideoConfig.config_path);
                    draft.setCloudConfigEtag(cloudVideoConfig.config_etag);
                    draft.setUploadedCloudStorage(true);
                    // The draft is marked uploaded and persisted only after the server accepts the
                    // config registration.
                    DraftDao.getInstance().createOrUpdate(draft);
                    complete(draft.getSlideCode());
                } else {
                    fail(draft.getSlideCode(), "上传配置文件失败");
                }
            } catch (IOException e) {
                LogUtil.error(e);
                fail(draft.getSlideCode(), "上传配置文件失败");
            }
        } else {
            fail(draft.getSlideCode(), "上传配置文件失败");
        }
    }

    private CloudVideoConfig.DetailConfig getCloudConfig(Draft draft) {
        CloudVideoConfig.DetailConfig cloudConfig = new CloudVideoConfig.DetailConfig();
        cloudConfig.code = draft.getSlideCode();
        cloudConfig.old_code = draft.getOldSlideCode();
        return cloudConfig;
    }


    /**
     * Unlike the draft version, this also fills duration, video id, temp id and template id from
     * the video.
     */
    private CloudVideoConfig.DetailConfig getCloudConfig(Video video) {
        CloudVideoConfig.DetailConfig cloudConfig = new CloudVideoConfig.DetailConfig();
        cloudConfig.code = video.getSlideCode();
        cloudConfig.old_code = video.getOldSlideCode();
        cloudConfig.duration = video.getDuration();
        cloudConfig.video_id = video.getIdInServer() == null ? null : video.getIdInServer().toString();
        cloudConfig.temp_id = video.tempId;
        cloudConfig.template_id = video.template_id;
        return cloudConfig;
    }

    /**
     * 上传json参数
     */
    private void upLoadWorkConfig(final Video video, List<FileCloudBean> files) {
        //服务器需要的参数
        final CloudVideoConfig cloudVideoConfig = new CloudVideoConfig();
        cloudVideoConfig.work_id = video.getWorkId();
        cloudVideoConfig.name = video.getName();
        cloudVideoConfig.kind = "work";
        cloudVideoConfig.logo_path = video.getLogoPath();
        // The stored logo etag is sent as is; unlike the draft path, no etag is computed for a
        // missing value.
        cloudVideoConfig.logo_etag = video.getLogoEtag();

        //mp4文件，相关参数
        cloudVideoConfig.mp4_path = video.getMp4Path();
        cloudVideoConfig.mp4_etag = video.getMp4Etag();
        cloudVideoConfig.mp4_width = video.getMp4Width();
        cloudVideoConfig.mp4_height = video.getMp4Height();

        //客户端需要的参数
        CloudVideoConfig.DetailConfig cloudConfig = getCloudConfig(video);
        // Only race "new_album" selects album; a null or other race is treated as film.
        if (video.getRace() != null && video.getRace().equals("new_album")) {
            // 相册类型相关字段设置
            cloudVideoConfig.type = "album";
            cloudConfig.version = AlbumRenderContext.getRenderVersion();
            cloudConfig.type = "album";
        } else {
            cloudVideoConfig.type = "film";
            cloudConfig.version = FilmRenderContext.getRenderVersion();
            cloudConfig.type = "film";
        }
        cloudConfig.resource = files;
        cloudConfig.param = VideoCloudUtil.buildVideoConfig(video);
        cloudConfig.storage = "qcloud";

        cloudConfig.uploaded = video.getUploaded();
        cloudConfig.duration = video.getDuration();
        cloudConfig.device_name = Build.MANUFACTURER;
        cloudConfig.device_type = Build.MODEL;
        cloudConfig.device_os = DeviceInfo.getOsVersion();
        cloudConfig.app_version = AppInfoUtil.getVersionName();

        String configJson = JsonUtil.toJson(cloudConfig);
        String fileName = AppConfig.cloudConfigDir + System.currentTimeMillis() + ".json";
        File file = new File(fileName);
        FileUtil.mkParentDir(fileName);
        FileUtil.INS.writeString2File(file, configJson);

        FileCloudBean cloudFile = new FileCloudBean();
        cloudFile.absolute_path = file.getAbsolutePath();
        cloudFile.file_size = file.length();
        cloudFile.etag = FileMd5Util.md5(file.getAbsolutePath());
        cloudFile.path = ResourcePaths.cloudTemplatePath(cloudFile.etag);
        cloudFile.work_id = video.getWorkId();

        UploadFile uploadFile = new UploadFile(cloudFile.path);
        uploadFile.setLocalPath(cloudFile.absolute_path);

        boolean changed = upLoadFile(uploadFile, cloudFile);
        if (changed) {
            cloudVideoConfig.config_path = cloudFile.path;
            cloudVideoConfig.config_etag = cloudFile.etag;

            cloudVideoConfig.storage = storage;
            // video_id and temp_id are copied from the detail config into the top-level
            // registration request.
            cloudVideoConfig.video_id = cloudConfig.video_id;
            cloudVideoConfig.temp_id = cloudConfig.temp_id;
            Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().uploadWorkConfig(cloudVideoConfig);
            try {
                Response<BaseResponse<EmptyResponse>> response = call.execute();
                if (response.body() != null && response.body().state == 200) {
                    //配置文件上传成功，并在服务器登记
                    video.setCloudConfigPath(cloudVideoConfig.config_path);
                    video.setCloudConfigEtag(cloudVideoConfig.config_etag);
                    video.setUploadedCloudStorage(true);
                    // Persisted only after a state 200 reply, so a failed registration leaves the
                    // stored record unmarked.
                    VideoDao.getInstance().createOrUpdateVideo(video);
                    complete(video.getSlideCode());
                } else {
                    fail(video.getSlideCode(), "上传配置文件失败");
                }
            } catch (IOException e) {
                LogUtil.error(e);
                fail(video.getSlideCode(), "上传配置文件失败");
            }
        } else {
            fail(video.getSlideCode(), "上传配置文件失败");
        }
    }


    /**
     * 返回是否已经上传
     */
    private boolean upLoadFile(UploadFile file, FileCloudBean workFile) {
        // Reset because the field is shared across calls; only one record uploads at a time, so
        // one upLoadFile runs at once.
        upLoadSuccess = false;
        // Released once by whichever of onUploadResult or onFail runs.
        final CountDownLatch latch = new CountDownLatch(1);
        List<UploadFile> needUploads = new ArrayList<>();
        needUploads.add(file);
        // Uploads a one-element list using the storage from the prepare response.
        CloudAdapter.INSTANCE.getSignAndUpload(needUploads, storage, "cloudspace", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onUploadResult(boolean success, UploadFile uploadFile) {
                if (success) {
                    // The server path is read from the UploadFile passed in and copied onto
                    // workFile before registration.
                    workFile.serverPath = file.serverPath;
                    UploadFileCloudBean uploadFileCloudBean = new UploadFileCloudBean();
                    uploadFileCloudBean.setWork_id(workFile.work_id);
                    uploadFileCloudBean.setFile_path(workFile.serverPath);
                    uploadFileCloudBean.setFile_etag(workFile.etag);
                    uploadFileCloudBean.setAbsolute_path(workFile.absolute_path);
                    uploadFileCloudBean.setFile_size(workFile.file_size);

                    uploadFileCloudBean.setStorage(storage);
                    // File-info registration runs synchronously inside the callback, so the latch
                    // opens only after the server has answered.
                    Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().uploadFileInfo(uploadFileCloudBean);
                    try {
                        Response<BaseResponse<EmptyResponse>> response = call.execute();
                        if (response.body() != null && response.body().state == 200) {
                            upLoadSuccess = true;
                        } else {
                            upLoadSuccess = false;
                        }
                    } catch (IOException e) {
                        LogUtil.error(e);
                        upLoadSuccess = false;
                    }
                } else {
                    upLoadSuccess = false;
                }
                latch.countDown();
            }

            @Override
            public void onFail(String message) {
                upLoadSuccess = false;
                latch.countDown();
            }
        });
        try {
            // Blocks the calling thread; callers here are the worker threads started by
            // uploadWorkFile.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the file as not uploaded.
            Thread.currentThread().interrupt();
            return false;
        }
        // countDown happens before await returns, so the flag written in the callback is visible
        // here.
        return upLoadSuccess;
    }


    private synchronized void doNextUpLoad() {

        // When the queue is empty currentSlideCode stays null, so the next request starts
        // immediately instead of queueing.
        this.currentSlideCode = null;
        if (ValidationUtils.isCollectionNotEmpty(videos)) {
            this.uploadWorkPrepare(videos.remove(0));
        }
    }

    /**
     * Called from worker threads and from PrepareCallback; listeners run later on the UI thread,
     * but the queue advances right away on the calling thread.
     */
    final void fail(String slideCode, final String msg) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (DownloadProgressListener listener : listeners) {
                        listener.onFail(slideCode, msg);
                    }
                } else {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), msg);
                }
            }
        });
        this.doNextUpLoad();
    }

    /**
     * Returns null for any other type, which makes isUpLoading(String) false and sends listeners a
     * null code.
     */
    final String getSlideCodeByObject(Object o) {
        if (o instanceof Video) {
            return ((Video) o).getSlideCode();
        } else if (o instanceof Draft) {
            return ((Draft) o).getSlideCode();
        }
        return null;
    }

    private void progress(final String slideCode, final int progress) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (DownloadProgressListener listener : listeners) {
                        listener.onProgress(slideCode, progress);
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI handler, so onStart reaches listeners on the main thread after
     * uploadWorkPrepare has already started the task.
     */
    private void start(final String slideCode) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (DownloadProgressListener listener : listeners) {
                        listener.onStart(slideCode);
                    }
                }
            }
        });
    }

    /**
     * Like fail, this notifies on the UI thread and then advances the queue on the calling thread.
     */
    private void complete(final String slideCode) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (DownloadProgressListener listener : listeners) {
                        listener.onComplete(slideCode);
                    }
                }
            }
        });
        this.doNextUpLoad();
    }

    private void waitIng(final String slideCode) {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null && listeners.size() > 0) {
                    for (DownloadProgressListener listener : listeners) {
                        listener.onWaiting(slideCode);
                    }
                }
            }
        });
    }
}
