/*
 * Singleton that loads the device's videos with short ones removed and uploads a chosen set with
 * their cover images. An upload crops each selected video into cropVideoDir, builds one cover
 * entry and one video entry per item keyed by MD5, asks the server which MD5s it already holds and
 * drops those, uploads the rest through CloudAdapter, and reports through UploadHandler as a
 * DataBundle named "multi_video_upload" on EventBus. Loading and upload tasks run on one
 * single-thread executor, so they never overlap. Each step fills fields (pendingFiles, fileByMd5,
 * fileMediaMap, uploadResult) that the next step reads.
 */
package cn.galvivo.modules.year_summary;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.config.AppConfig;
import app.data.DataBundle;
import app.media3.ResourcePaths;
import app.splitbody.CropVideoUtil;
import api.ApiClient;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.UploadFilesBean;
import cn.galvivo.modules.album_new.model.bean.CheckPhotoTagBean;
import cn.galvivo.modules.album_new.model.bean.CheckPhotosResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.NeedCheckPhotosRequest;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

public class YearEndUploadManager {

    public static YearEndUploadManager instance;

    /**
     * cacheVideos writes cropped videos here, and clearCropCache empties it.
     */
    public static final String cropVideoDir = AppConfig.externalDir + "H5CropVideo/";

    /**
     * Written on the executor thread and read through getMediaList from other threads, hence
     * volatile.
     */
    public volatile List<MediaInfo> mediaList;
    public List<MediaInfo> selectedMedia;
    public String storage;
    public String uploadFolder;
    public LoadListener listener;
    public volatile boolean loaded = false;
    /**
     * Videos whose MediaInfo.duration is below 3 are dropped by filterShortVideos.
     */
    public int minDuration = 3;
    public List<UploadFile> uploadFiles;
    /**
     * Every cover and video entry built for the selection, in selection order, including ones the
     * server already has.
     */
    public List<UploadFile> pendingFiles;
    public Map<UploadFile, MediaInfo> fileMediaMap;
    /**
     * MD5 to entry still needing upload. checkUploadedFiles removes server-known MD5s, and
     * collectUploadFiles reads what remains.
     */
    public Map<String, UploadFile> fileByMd5;
    /**
     * Holds the server-known files from checkUploadedFiles, later merged into the success result.
     */
    public final UploadFilesBean uploadResult = new UploadFilesBean();
    public AtomicInteger checkedCount = new AtomicInteger(0);
    public int uploadCount = 0;
    public AtomicInteger finishedCount = new AtomicInteger(0);
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so handleMessage runs on that thread.
     */
    public UploadHandler handler = new UploadHandler();
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * After release sets instance to null, the next call builds a fresh manager with a new
     * executor and a new handler.
     */
    public synchronized static YearEndUploadManager getInstance() {
        if (instance == null) {
            instance = new YearEndUploadManager();
        }
        return instance;
    }

    /**
     * Fields are set when the queued task runs, so doUpload reads the values of this call.
     */
    public synchronized void startUpload(List<MediaInfo> selectedMedia, String storage, String uploadFolder) {
        // Runs after any earlier queued load or upload, so a second call cannot interleave with a
        // running one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                YearEndUploadManager.this.selectedMedia = selectedMedia;
                YearEndUploadManager.this.storage = storage;
                YearEndUploadManager.this.uploadFolder = uploadFolder;
                doUpload();
            }
        });
    }

    /**
     * The crop step runs before the entries are built, because buildUploadFiles prefers
     * media.videoTempPath whenever that file exists. The check must follow the build, since it
     * reads pendingFiles and prunes fileByMd5 before collectUploadFiles reads it.
     */
    public final void doUpload() {
        cacheVideos();
        buildUploadFiles(selectedMedia);
        checkUploadedFiles();
        uploadFiles = collectUploadFiles();
        uploadFiles(uploadFiles, pendingFiles);
    }

    // Asks the server which files already exist and drops them from the upload queue
    public final void checkUploadedFiles() {
        // Reset first so an early return or an exception leaves an empty server-known list and
        // every entry stays queued for upload.
        uploadResult.setFiles(new ArrayList<UploadFile>());
        List<String> md5List = new ArrayList<>(pendingFiles.size());
        for (UploadFile item : pendingFiles) {
            md5List.add(item.md5);
        }
        NeedCheckPhotosRequest request = new NeedCheckPhotosRequest();
        request.source_etag = md5List;

        Call<CheckPhotosResponse> call = ApiClient.getInstance().getApiService().checkPhotos(request);
        List<UploadFile> files = new ArrayList<>();
        try {
            // This is a blocking call, made on the executor thread.
            Response<CheckPhotosResponse> response = call.execute();
            if (response == null || response.body() == null) return;
            Map<String, CheckPhotoTagBean> tagMap = response.body().source_check;
            for (String etag : tagMap.keySet()) {
                CheckPhotoTagBean bean = tagMap.get(etag);
                // Incomplete entries are skipped and stay in fileByMd5, so they are uploaded
                // anyway.
                if (bean == null || bean.storage == null
                        || bean.path == null || bean.url == null) continue;
                // Example: two selected items give four pending entries; if the server knows one
                // cover MD5, three remain to upload and files holds one.
                fileByMd5.remove(etag);
                // With several matches, the storage of the last one iterated wins.
                uploadResult.setStorage(bean.storage);
                UploadFile uf = new UploadFile();
                uf.etag = etag;
                uf.path = bean.path;
                uf.url = bean.url;
                files.add(uf);
            }
            uploadResult.setFiles(files);
            uploadResult.setUploadFiles(pendingFiles);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public final void uploadFiles(List<UploadFile> uploadFiles,
                                  List<UploadFile> pendingFiles) {
        // When everything already exists, a success message is sent with uploadResult as is. The
        // handler never reads arg2.
        if (uploadFiles.size() == 0) {
            Message message = handler.obtainMessage(1);
            message.arg1 = 0;
            message.arg2 = 1;
            message.obj = uploadResult;
            handler.sendMessage(message);
            return;
        }
        CloudAdapter.INSTANCE.getSignAndUpload(uploadFiles, storage, uploadFolder, new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onResult(boolean success, UploadFile upload) {
                // The result merges every queued file, taking its md5 as etag with its serverPath,
                // url and length, with the server-known files. The handler then matches this
                // combined list against the pending MD5s.
                if (success) {
                    Message message = handler.obtainMessage(1);
                    message.arg1 = 0;
                    UploadFilesBean result = new UploadFilesBean();
                    List<UploadFile> files = new ArrayList<>();
                    for (UploadFile item : uploadFiles) {
                        UploadFile uf = new UploadFile();
                        uf.etag = item.md5;
                        uf.path = item.serverPath;
                        uf.url = item.url;
                        uf.length = item.length;
                        files.add(uf);
                    }

                    if (ValidationUtils.isCollectionNotEmpty(uploadResult.getFiles())) {
                        files.addAll(uploadResult.getFiles());
                    }

                    result.setFiles(files);
                    result.setUploadFiles(pendingFiles);
                    // Only the first element is tested, while storage comes from the callback's
                    // upload argument.
                    if (uploadFiles.get(0) != null) {
                        result.setStorage(upload.storage);
                    }
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    // Failure sends arg1 1, which the handler reports as null items without
                    // calling release.
                    Message message = handler.obtainMessage(1);
                    message.arg1 = 1;
                    message.obj = null;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * handleMessage runs on the handler's Looper thread. It turns a success result into one
     * description map per video, and it reports failure or a count mismatch as null items.
     */
    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                DataBundle dataBundle = new DataBundle();
                dataBundle.count = 1;
                dataBundle.name = "multi_video_upload";
                if (msg.arg1 == 0) {
                    UploadFilesBean result = (UploadFilesBean) msg.obj;
                    List<UploadFile> files = result.getFiles();
                    List<UploadFile> uploadFiles = result.getUploadFiles();
                    // Any mismatch between distinct pending and server file counts is reported as
                    // failure with null items.
                    Set<String> pendingMd5 = new HashSet<>();
                    for (UploadFile item : uploadFiles) {
                        pendingMd5.add(item.md5);
                    }
                    // Example: two items with four distinct MD5s need exactly four files. A
                    // pending entry whose MD5 duplicates another counts once here.
                    if (pendingMd5.size() != files.size()) {
                        dataBundle.items = null;
                        EventBus.getDefault().post(dataBundle);
                        return;
                    }
                    // Attach server path and url to each uploaded video
                    List<UploadFile> videoFiles = new ArrayList<>();
                    // A video is added once for each file entry whose etag equals its md5, so
                    // duplicate etags in files would add it more than once.
                    for (UploadFile video : uploadFiles) {
                        for (int i = 0; i < files.size(); i++) {
                            UploadFile file = files.get(i);
                            if ((video != null) && (file != null) &&
                                    TextUtils.equals(video.md5, file.etag) &&
                                    TextUtils.equals(video.fileType, "video")) {
                                new UploadFile();
                                video.videoPath = file.path;
                                video.videoUrl = file.url;
                                videoFiles.add(video);
                            }
                        }
                    }

                    // Attach the cover image's server path and url to each video
                    for (int i = 0; i < files.size(); i++) {
                        UploadFile file = files.get(i);
                        for (UploadFile video : videoFiles) {
                            if ((video != null) && (file != null) &&
                                    TextUtils.equals(video.logoMd5, file.etag) &&
                                    TextUtils.equals(video.fileType, "video")) {
                                video.logoPath = file.path;
                                video.logoUrl = file.url;
                            }
                        }
                    }

                    List<Map<String, String>> uploadFileDesList = new LinkedList<>();
                    for (UploadFile file : videoFiles) {
                        Map<String, String> fileDesMap = new HashMap<>();
                        fileDesMap.put("logo_path", file.logoPath);
                        fileDesMap.put("logo_url", file.logoUrl);
                        fileDesMap.put("logo_etag", file.logoMd5);
                        fileDesMap.put("video_path", file.videoPath);
                        fileDesMap.put("video_etag", file.md5);
                        fileDesMap.put("video_url", file.videoUrl);
                        fileDesMap.put("rotate", "0");
                        // fileMediaMap lookups work because videoFiles holds the same UploadFile
                        // objects that buildUploadFiles stored as keys, since
                        // result.getUploadFiles() is pendingFiles.
                        fileDesMap.put("duration", String.valueOf(fileMediaMap.get(file).duration));
                        fileDesMap.put("width", String.valueOf(fileMediaMap.get(file).width));
                        fileDesMap.put("height", String.valueOf(fileMediaMap.get(file).height));
                        uploadFileDesList.add(fileDesMap);
                    }
                    dataBundle.label = result.getStorage();
                    dataBundle.items = uploadFileDesList;
                    dataBundle.enabled = true;
                    EventBus.getDefault().post(dataBundle);
                    // Only the success path releases the singleton, which clears the crop cache
                    // after the current executor work.
                    YearEndUploadManager.getInstance().release();
                } else if (msg.arg1 == 1) {
                    dataBundle.items = null;
                    EventBus.getDefault().post(dataBundle);
                }
            }
        }
    }

    public final List<UploadFile> collectUploadFiles() {
        List<UploadFile> result = new ArrayList<>();
        // HashMap order is unspecified, so the upload order need not follow the selection.
        for (Map.Entry<String, UploadFile> entry : fileByMd5.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    /**
     * Each item adds its cover first and then its video. Identical content produces the same MD5,
     * so fileByMd5 keeps one entry per MD5 while pendingFiles keeps every entry.
     */
    public final void buildUploadFiles(List<MediaInfo> mediaList) {
        pendingFiles = new ArrayList<>(mediaList.size());
        fileByMd5 = new HashMap<>();
        fileMediaMap = new HashMap<>();
        for (MediaInfo media : mediaList) {
            String logoPath = media.imagePath;
            // The cover's MD5 is taken from the raw imagePath, while its local path and the
            // video's MD5 use FilePathUtil.resolvePath.
            String logoMd5 = FileMd5Util.getFileMd5(logoPath);
            UploadFile logoFile = new UploadFile();
            logoFile.md5 = logoMd5;
            logoFile.path = ResourcePaths.renderPhotoPath(logoMd5);
            logoFile.setLocalPath(FilePathUtil.resolvePath(logoPath));
            logoFile.storage = storage;
            logoFile.fileType = "logo";
            pendingFiles.add(logoFile);
            fileByMd5.put(logoMd5, logoFile);

            String videoPath = FileUtils.isFileExists(media.videoTempPath) ?
                    media.videoTempPath : media.videoPath;
            String videoMd5 = FileMd5Util.getFileMd5(FilePathUtil.resolvePath(videoPath));
            UploadFile videoFile = new UploadFile();
            videoFile.md5 = videoMd5;
            videoFile.logoMd5 = logoMd5;
            videoFile.path = ResourcePaths.renderVideoPath(videoMd5);
            videoFile.setLocalPath(FilePathUtil.resolvePath(videoPath));
            videoFile.storage = storage;
            videoFile.duration = media.duration;
            videoFile.fileType = "video";
            pendingFiles.add(videoFile);
            fileByMd5.put(videoMd5, videoFile);
            fileMediaMap.put(videoFile, media);
        }
    }

    public interface LoadListener {
        void onLoadStart();
        void onLoadFinish();
    }

    public List<MediaInfo> getMediaList() {
        return this.mediaList;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this for chaining, and the load runs later on the executor.
     */
    public YearEndUploadManager startLoadMediaList() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadMediaList();
            }
        });
        return this;
    }

    /**
     * Only the first load per instance does any work. Both listener callbacks run on the executor
     * thread.
     */
    public final synchronized void loadMediaList() {
        if (loaded) {
            return;
        }
        if (listener != null) listener.onLoadStart();
        List<MediaInfo> videos = AlbumMediaLoader.getInstance().getVideosSorted();
        filterShortVideos(videos);
        mediaList = videos;
        loaded = true;
        if (listener != null) listener.onLoadFinish();
    }

    /**
     * Removes entries in place through the iterator, so the list returned by the loader is itself
     * modified.
     */
    public final void filterShortVideos(List<MediaInfo> videos) {
        Iterator<MediaInfo> iterator = videos.iterator();
        while (iterator.hasNext()) {
            MediaInfo media = iterator.next();
            if (media.duration < minDuration) {
                iterator.remove();
            }
        }
    }

    public final void cacheVideos() {
        for (MediaInfo video : selectedMedia) {
            CropVideoUtil.cropVideo(video, null, cropVideoDir);
        }
    }

    private void clearCache() {
        clearCropCache();
    }

    /**
     * The cache clearing is queued before shutdown, so it runs after any queued upload finishes.
     * After this the old instance's executor accepts no new tasks, and callers must obtain a fresh
     * instance from getInstance.
     */
    public void release() {
        executor.execute(this::clearCache);
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
        checkedCount.set(0);
        finishedCount.set(0);
        uploadCount = 0;
        instance = null;
    }

    public final void clearCropCache() {
        File cacheDir = new File(cropVideoDir);
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable. Only files directly
        // inside the directory are deleted.
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
