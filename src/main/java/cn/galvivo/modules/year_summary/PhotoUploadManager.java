/*
 * Keeps one shared manager that picks photos, turns them into 720x960 thumbnails, hashes them with
 * MD5, asks the server which hashes it already holds, uploads the rest through CloudAdapter and
 * posts the merged list to EventBus. Loading, filtering, month picking, hashing, the check call
 * and the upload start all run in order on one single-thread executor, so a loadMedia call queued
 * before startAutoUpload fills mediaList before filterByYear reads it. Results go back through
 * UploadHandler. It tells auto runs (what 0) from manual runs (what 1), and success (arg1 0) from
 * failure (arg1 1). A successful run calls release, which drops the instance and shuts its
 * executor.
 */
package cn.galvivo.modules.year_summary;

import android.os.Handler;
import android.os.Message;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;

import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.UploadFilesBean;
import cn.galvivo.modules.album_new.model.bean.CheckPhotoTagBean;
import cn.galvivo.modules.album_new.model.bean.CheckPhotosResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.NeedCheckPhotosRequest;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import app.data.DataBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.media3.PhotoUtil;
import app.media3.ResourcePaths;

import retrofit2.Call;
import retrofit2.Response;

public class PhotoUploadManager {
    /**
     * Cleared by release, so the next getInstance call builds a new manager with a new executor
     * and handler.
     */
    public static PhotoUploadManager instance;

    /**
     * Filled by loadAllMedia or loadSelectedMedia on the executor thread; filterByYear removes
     * entries from this same list in place.
     */
    public volatile List<MediaInfo> mediaList;
    /**
     * Holds the photos for the current run: one per month in auto mode, or the caller's list as
     * given in manual mode.
     */
    public List<MediaInfo> monthlyMedia;
    public String uploadKey;
    public String storageName;
    public boolean autoUpload = true;
    public AtomicInteger uploadCounter = new AtomicInteger(0);
    public int attemptCount = 0;
    public AtomicInteger completedCount = new AtomicInteger(0);
    public List<UploadFile> pendingFiles;
    public List<UploadFile> uploadFiles;
    /**
     * Keyed by thumbnail MD5; entries the server already holds are removed, and what remains is
     * what gets uploaded.
     */
    public Map<String, UploadFile> filesByMd5;
    /**
     * Collects files the server already holds, and is merged into the upload result or sent as is
     * when nothing needs uploading.
     */
    public final UploadFilesBean uploadResult = new UploadFilesBean();
    public LoadListener listener;
    public int minCount = 1;
    public int batchSize = 12;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * manager, so the first getInstance call must run on a thread with a Looper; messages are then
     * handled there.
     */
    public UploadHandler handler = new UploadHandler();

    /**
     * Turns upload messages into DataBundle events: on success each file becomes a map with
     * photo_path, photo_etag and photo_url, and on failure the bundle carries null items.
     */
    public static class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {//自动上传
                    DataBundle bundleData = new DataBundle();
                    bundleData.name = "auto_photo_upload";
                    switch (msg.arg1) {
                        case 0://上传多张照片成功
                            UploadFilesBean result = (UploadFilesBean) msg.obj;
                            List<UploadFile> files = result.getFiles();
                            List<Map<String, String>> photoList = new LinkedList<Map<String, String>>();
                            for (UploadFile file : files) {
                                Map<String, String> photoMap = new HashMap<String, String>();
                                photoMap.put("photo_path", file.path);
                                photoMap.put("photo_etag", file.etag);
                                photoMap.put("photo_url", file.url);
                                photoList.add(photoMap);
                            }
                            bundleData.label = result.getStorage();
                            bundleData.items = photoList;
                            // Released before the event is posted. The bundle is already built, so
                            // the post still goes out, but the removeCallbacksAndMessages in
                            // release drops any other message still queued.
                            PhotoUploadManager.getInstance().release();
                            break;
                        case 1://失败
                            bundleData.items = null;
                            break;
                    }
                    EventBus.getDefault().post(bundleData);
                    break;
                }
                case 1: {//手动上传
                    DataBundle bundleData = new DataBundle();
                    bundleData.name = "multi_photo_upload";
                    switch (msg.arg1) {
                        case 0://上传多张照片成功
                            UploadFilesBean result = (UploadFilesBean) msg.obj;
                            List<UploadFile> files = result.getFiles();
                            List<Map<String, String>> photoList = new LinkedList<Map<String, String>>();
                            for (UploadFile file : files) {
                                // Manual results may contain null files, which are skipped here;
                                // the auto branch does not check.
                                if (file == null) {
                                    continue;
                                }
                                Map<String, String> photoMap = new HashMap<String, String>();
                                photoMap.put("photo_path", file.path);
                                photoMap.put("photo_etag", file.etag);
                                photoMap.put("photo_url", file.url);
                                photoList.add(photoMap);
                            }
                            bundleData.label = result.getStorage();
                            bundleData.items = photoList;
                            // Only manual success sets enabled, so a listener can tell it apart
                            // from a manual failure bundle, which keeps the default.
                            bundleData.enabled = true;
                            EventBus.getDefault().post(bundleData);
                            PhotoUploadManager.getInstance().release();
                            break;
                        case 1://失败
                            bundleData.items = null;
                            EventBus.getDefault().post(bundleData);
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lazily creates the shared manager; synchronized so two threads cannot each build one.
     */
    public static synchronized PhotoUploadManager getInstance() {
        if (instance == null) {
            instance = new PhotoUploadManager();
        }
        return instance;
    }

    /**
     * 自动上传
     */
    public synchronized void startAutoUpload(final int minCount, final int batchSize, final int year, final String multiphotoUploadKey, final String multiphotoStorage) {

        // Fields are set inside the task, not in the caller, so they change only after earlier
        // queued tasks, such as media loading, have finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PhotoUploadManager.this.autoUpload = true;
                PhotoUploadManager.this.minCount = minCount;
                PhotoUploadManager.this.batchSize = batchSize;
                PhotoUploadManager.this.uploadKey = multiphotoUploadKey;
                PhotoUploadManager.this.storageName = multiphotoStorage;
                // Needs mediaList to be already loaded; if no load task ran first, mediaList is
                // null and iteration fails.
                filterByYear(year);
                processMedia();
            }
        });
    }

    /**
     * 手动上传
     */
    public synchronized void startManualUpload(final List<MediaInfo> uploadList, final String multiphotoUploadKey, final String multiphotoStorage) {

        // Manual uploads skip the year filter and month picking, so minCount does not apply and
        // every given item is processed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PhotoUploadManager.this.autoUpload = false;
                PhotoUploadManager.this.monthlyMedia = uploadList;
                PhotoUploadManager.this.uploadKey = multiphotoUploadKey;
                PhotoUploadManager.this.storageName = multiphotoStorage;
                uploadPhotos();
            }
        });
    }

    /**
     * @param type 1代表读取所有照片，其他根据相机路径获取
     */
    public PhotoUploadManager loadMedia(int type) {
        // Type 1 loads all images through loadSortedImages; any other value loads camera images
        // only. Both run on the executor, so they finish before any upload task queued after them.
        if (type == 1) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAllMedia();
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSelectedMedia();
                }
            });
        }

        // Returns the manager so a start call can follow in the same expression.
        return this;
    }

    /**
     * Used only by the auto path, so the failure message always uses what 0.
     */
    public final void processMedia() {
        // The return value is ignored; the method's result arrives through the monthlyMedia field,
        // which is null when fewer than minCount months were found.
        dedupeByMonth(mediaList);
        if (monthlyMedia == null) {
            Message msg = handler.obtainMessage(0);
            msg.arg1 = 1;
            msg.obj = null;
            handler.sendMessage(msg);
        } else {
            uploadPhotos();
        }
    }

    public final void uploadPhotos() {
        //图片压缩
        compressImages();
        //构建上传图片
        buildUploadFiles(monthlyMedia);
        //查询已经上传的图片
        checkExistingPhotos();
        //获取需要上传的图片
        uploadFiles = collectUploadFiles();
        //开始上传图片
        uploadFiles(uploadFiles, pendingFiles);
    }

    /*******************************加载数据*****************************************/
    /**
     * 加载所有照片
     */
    public final synchronized void loadAllMedia() {
        // Listener callbacks run on the executor thread, not the handler's thread.
        if (listener != null) {
            listener.onLoading();
        }

        mediaList = AlbumMediaLoader.getInstance().loadSortedImages();
        if (listener != null) {
            listener.onLoaded(mediaList);
        }
    }

    /***
     * 加载相机路径的图片
     */
    public final synchronized void loadSelectedMedia() {
        if (listener != null) {
            listener.onLoading();
        }

        mediaList = AlbumMediaLoader.getInstance().getCameraImages();
        if (listener != null) {
            listener.onLoaded(mediaList);
        }
    }

    /*******************************去重*****************************************/
    /**
     * 根据月份去重，数量少于minCount时返回null
     */
    public final List<MediaInfo> dedupeByMonth(List<MediaInfo> sources) {
        List<MediaInfo> result = new LinkedList<MediaInfo>();
        Set<String> months = new LinkedHashSet<String>();
        for (MediaInfo item : sources) {
            String month = DateUtils.formatDateWithPattern(item.date_modified, "yyyy-MM");
            if (months.contains(month)) {
                continue;
            }

            months.add(month);
            result.add(item);
        }
        monthlyMedia = result;

        if (monthlyMedia.size() < minCount) {
            monthlyMedia = null;
        }

        return monthlyMedia;
    }

    /**
     * Keeps photos modified from February 1 of the given year through January 31 of the next year
     * at 23:59:59.999. For year Y, an item from mid-January of Y+1 stays and one from January 15
     * of Y is removed.
     */
    public final void filterByYear(final int year) {
        Calendar calendar = Calendar.getInstance();
        //year-02-01
        calendar.set(year, Calendar.FEBRUARY, 1, 0, 0, 0);
        Date min = calendar.getTime();
        calendar = Calendar.getInstance();
        //(year+1)-01-31
        calendar.set(year + 1, Calendar.JANUARY, 31, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date max = calendar.getTime();

        Iterator<MediaInfo> it = mediaList.iterator();
        while (it.hasNext()) {
            MediaInfo item = it.next();
            if (item.date_modified.before(min) || item.date_modified.after(max)) {
                it.remove();
            }
        }
    }

    /********************************图片压缩************************************/
    public final void compressImages() {
        // An existing temp file is reused. Otherwise a thumbnail bounded by 720 by 960 is made,
        // and its path becomes the file that is hashed and uploaded.
        for (MediaInfo entry : monthlyMedia) {
            if (!ValidationUtils.isStringEmpty(entry.imageTempPath) && new File(entry.imageTempPath).exists()) {
            } else {
                entry.imageTempPath = PhotoUtil.getPhotoThumbPath(entry.imagePath, 720, 960);
            }
        }
    }

    /********************************构建上传************************************/
    public final void buildUploadFiles(List<MediaInfo> sources) {
        // Hashes the thumbnail, not the original, and derives the server path from that hash. Two
        // entries whose thumbnails share a hash both go into pendingFiles but share one map slot,
        // the later one winning.
        pendingFiles = new ArrayList<UploadFile>(sources.size());
        filesByMd5 = new HashMap<String, UploadFile>();
        for (MediaInfo entry : sources) {
            String md5 = FileMd5Util.getFileMd5(entry.imageTempPath);
            UploadFile file = new UploadFile();
            file.md5 = md5;
            file.path = ResourcePaths.renderPhotoPath(md5);
            file.setLocalPath(FilePathUtil.resolvePath(entry.imageTempPath));
            file.storage = storageName;
            pendingFiles.add(file);
            filesByMd5.put(md5, file);
        }
    }

    /********************************是否已经上传过************************************/
    public final void checkExistingPhotos() {
        List<String> md5s = new ArrayList<String>(pendingFiles.size());
        for (UploadFile file : pendingFiles) {
            md5s.add(file.md5);
        }
        NeedCheckPhotosRequest request = new NeedCheckPhotosRequest();
        request.source_etag = md5s;
        // Runs the request synchronously with execute, which is allowed because this runs on the
        // executor thread, not the main thread.
        Call<CheckPhotosResponse> requestCall = ApiClient.getInstance().getApiService().checkPhotos(request);
        List<UploadFile> availableFiles = new ArrayList<UploadFile>();
        try {
            Response<CheckPhotosResponse> response = requestCall.execute();
            if (response != null && response.body() != null) {
                Map<String, CheckPhotoTagBean> checkMap = response.body().source_check;
                for (String key : checkMap.keySet()) {
                    CheckPhotoTagBean entry = checkMap.get(key);
                    // Only entries with storage, path and url all present count as already
                    // uploaded; others stay in filesByMd5 and are uploaded again.
                    if (entry != null && entry.storage != null && entry.path != null && entry.url != null) {
                        filesByMd5.remove(key);

                        // Each match overwrites the storage, so the last matching entry decides
                        // the stored value.
                        uploadResult.setStorage(entry.storage);
                        UploadFile resFile = new UploadFile();
                        resFile.etag = key;
                        resFile.path = entry.path;
                        resFile.url = entry.url;
                        availableFiles.add(resFile);
                    }
                }
                uploadResult.setFiles(availableFiles);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The order follows HashMap iteration order, not the order of the chosen photos.
     */
    public final List<UploadFile> collectUploadFiles() {
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        for (Map.Entry<String, UploadFile> entry : filesByMd5.entrySet()) {
            uploadFiles.add(entry.getValue());
        }
        return uploadFiles;
    }

    /********************************上传照片************************************/
    public final void uploadFiles(final List<UploadFile> files, final List<UploadFile> filesLastTime) {
        // Captures the mode now, so the async callback reports under this run's mode even if a
        // later start call changes autoUpload.
        final boolean auto = autoUpload;
        // An empty list means the server already had every photo, so success is reported straight
        // away with only the already uploaded files.
        if (files.size() == 0) {
            Message msg = handler.obtainMessage(autoUpload ? 0 : 1);
            msg.arg1 = 0;
            msg.arg2 = 1;
            msg.obj = uploadResult;
            handler.sendMessage(msg);
            return;
        }
        CloudAdapter.INSTANCE.getSignAndUpload(files, storageName, uploadKey, new CloudAdapter.UploadCallback() {
            @Override
            public void onResult(boolean stored, UploadFile tmp) {

                if (stored) {
                    // Builds the result from the uploaded files after CloudAdapter has run, using
                    // the md5 as etag plus the serverPath, url and length each file carries at
                    // this point.
                    List<UploadFile> uploadFileList = new ArrayList<UploadFile>();
                    for (UploadFile item : files) {
                        UploadFile uploadFile = new UploadFile();
                        uploadFile.etag = item.md5;
                        uploadFile.path = item.serverPath;
                        uploadFile.url = item.url;
                        uploadFile.length = item.length;
                        uploadFileList.add(uploadFile);
                    }

                    UploadFilesBean resultTmp = new UploadFilesBean();
                    if (ValidationUtils.isCollectionNotEmpty(uploadResult.getFiles())) {
                        // Already uploaded files are added after the new uploads, so listeners get
                        // one combined list.
                        uploadFileList.addAll(uploadResult.getFiles());
                    }
                    resultTmp.setFiles(uploadFileList);
                    if (files.get(0) != null) {
                        // Storage comes from the callback's file, replacing any storage set by
                        // checkExistingPhotos.
                        resultTmp.setStorage(tmp.storage);
                    }
                    if (auto) {
                        Message msg = handler.obtainMessage(0);
                        msg.arg1 = 0;
                        msg.obj = resultTmp;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = 0;
                        msg.obj = resultTmp;
                        handler.sendMessage(msg);
                    }
                } else {
                    if (auto) {
                        Message msg = handler.obtainMessage(0);
                        msg.arg1 = 1;
                        msg.obj = null;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = 1;
                        msg.obj = null;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(String s) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Shutdown lets tasks already queued finish but rejects new ones, so this manager cannot take
     * more work; callers must call getInstance again.
     */
    public void release() {
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
        uploadCounter.set(0);
        completedCount.set(0);
        attemptCount = 0;
        instance = null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onLoading();

        void onLoaded(List<MediaInfo> list);
    }
}
