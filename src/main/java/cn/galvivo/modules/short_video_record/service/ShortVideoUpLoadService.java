/*
 * Background service that uploads a short video and its thumbnail to cloud storage and reports the
 * outcome as a sticky ShortVideoUploadEvent. Start commands queue ShortVideoUploadTask objects,
 * each carrying its own storage and place values, and the head runs on the executor. When a task's
 * callback finishes or fails, runNext drops that task and starts the next unstarted head. A delete
 * event drops the head and its video file, then starts the next task or stops the service.
 */
package cn.galvivo.modules.short_video_record.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.config.AppConfig;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.short_video_record.model.SVUploadDeleteEvent;
import cn.galvivo.modules.short_video_record.model.ShortVideoUploadEvent;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传Service
 */

public class ShortVideoUpLoadService extends Service {
    public ExecutorService executor;
    /**
     * The head is the running task; it stays queued until runNext or a delete event removes it.
     */
    public ConcurrentLinkedQueue<ShortVideoUploadTask> taskQueue;
    /**
     * Set on the first task run, so share settings refresh once per service instance.
     */
    public boolean uploading = false;
    public String videoPath;
    public String thumbPath;
    public String uploadPosition;
    /**
     * Bundle keys for place and storage; they are static and mutable, so all instances share them.
     */
    public static String placeKey = "file_place";
    public static String storageKey = "file_storage";
    public String storage;
    public String place;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        taskQueue = new ConcurrentLinkedQueue<>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);

        if (taskQueue == null) taskQueue = new ConcurrentLinkedQueue<>();
        // Fallback when the field is unset; this one is a cached pool rather than the single
        // thread built in onCreate.
        if (executor == null) executor = Executors.newCachedThreadPool();
        // A null intent comes from a sticky restart: nothing is read, and the head is not
        // resubmitted on this call.
        if (intent == null) return Service.START_NOT_STICKY;

        Bundle bundle = intent.getBundleExtra("sv_bundle");
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
            thumbPath = bundle.getString("thumb_path");
            // upload_position becomes the task constructor's fourth argument, which the task
            // stores as storage.
            uploadPosition = bundle.getString("upload_position");
            // place and storage are service-wide, so each queued task keeps its own copy of them.
            place = bundle.getString(placeKey);
            storage = bundle.getString(storageKey);
            Video video = (Video) bundle.getSerializable("video");
            if (ValidationUtils.isStringNotEmpty(videoPath)
                    && ValidationUtils.isStringNotEmpty(thumbPath)
                    && video != null) {
                ShortVideoUploadTask task = new ShortVideoUploadTask(videoPath, thumbPath, video, uploadPosition);
                task.uploadStorage = storage;
                task.place = place;
                taskQueue.add(task);
            }
        }

        // peek returns null on an empty queue, so no separate emptiness check is needed.
        ShortVideoUploadTask head = taskQueue.peek();
        // The started flag stops a later start command from submitting the running head again.
        if (head != null && !head.started && !executor.isShutdown()) {
            head.started = true;
            executor.execute(head);
        }
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteTask(SVUploadDeleteEvent event) {
        ShortVideoUploadTask task;
        // 移除所在任务
        if (!taskQueue.isEmpty()) {
            task= taskQueue.remove();
            FileUtil.INS.deleteFileOnExist(task.videoPath);
        }
        // 如果队列还有任务在等待，执行下一个，否则停止Service
        if (!taskQueue.isEmpty()) {
            ShortVideoUploadTask next = taskQueue.element();
            next.started = true;
            executor.execute(next);
        } else {
            stopSelf();
        }
    }

    /** Takes a finished task off the queue and starts the next one. */
    public void runNext(ShortVideoUploadTask done) {
        // Removal is by reference, since the task class does not override equals; if a delete
        // event already removed the task, nothing is removed.
        taskQueue.remove(done);
        ShortVideoUploadTask next = taskQueue.peek();
        // Only starts a task that is not yet started, so a head started elsewhere is not submitted
        // twice.
        if (next != null && !next.started && !executor.isShutdown()) {
            next.started = true;
            executor.execute(next);
        }
    }

    /**
     * A task leaves the queue when its upload ends, or through SVUploadDeleteEvent.
     */
    public class ShortVideoUploadTask implements Runnable {
        public String videoPath;
        public String thumbPath;
        public Video video;
        /**
         * Holds the constructor's fourth argument (upload_position from the start command) and
         * becomes the storage of each UploadFile.
         */
        public String storage;
        /**
         * Storage name passed to CloudAdapter; set after construction from file_storage.
         */
        public String uploadStorage;
        /**
         * Place passed to CloudAdapter; set after construction.
         */
        public String place;
        /**
         * Set before submission and never cleared in this class, so runNext and onStartCommand do
         * not resubmit a task that has run.
         */
        public volatile boolean started = false;
        public volatile boolean finished = false;

        public ShortVideoUploadTask(String videoPath, String thumbPath, Video video, String storage) {
            this.videoPath = videoPath;
            this.thumbPath = thumbPath;
            this.video = video;
            this.storage = storage;
        }

        @Override
        public void run() {
            if (!uploading) {
                ServerApi.refreshShareSettings("video", "dialog");
                uploading = true;
            }

            final UploadFile videoFile = new UploadFile();
            videoFile.setLocalPath(videoPath);
            videoFile.md5 = FileUtils.computeMd5(videoPath);
            // Relative path made by cutting the base directory's length: base "/sd/app" (7 chars)
            // and "/sd/app/v/1.mp4" give "/v/1.mp4"; a path shorter than the base throws.
            videoFile.path = videoPath.substring(AppConfig.externalDir.length());
            videoFile.storage = storage;

            final UploadFile thumbFile = new UploadFile();
            thumbFile.setLocalPath(thumbPath);
            thumbFile.md5 = FileUtils.computeMd5(thumbPath);
            thumbFile.path = thumbPath.substring(AppConfig.externalDir.length());
            thumbFile.storage = storage;

            final List<UploadFile> files = new LinkedList<>();
            files.add(videoFile);
            files.add(thumbFile);

            // Storage and place come from this task's copies of the request values.
            CloudAdapter.INSTANCE.getSignAndUpload(files, uploadStorage, place, new CloudAdapter.UploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFinish(boolean isSuccess, UploadFile uploadFile) {
                    // Storage is copied from the callback's file whether or not the upload
                    // succeeded.
                    video.setStorage(uploadFile.storage);
                    if (isSuccess) {
                        // URLs come from the local UploadFile objects built above, not from the
                        // callback's uploadFile.
                        video.setMp4Url(videoFile.url);
                        video.setLogoUrl(thumbFile.url);
                        FileUtil.INS.deleteFileOnExist(videoFile.localPath);

                        // Sticky post, so a subscriber registering later still gets the latest
                        // result; the storage reported is the task's storage value.
                        EventBus.getDefault().postSticky(new ShortVideoUploadEvent(
                                "success", video, "short_video_upload", videoFile.storage));
                    } else {
                        ToastUtils2.showShortToast("上传视频失败");
                        EventBus.getDefault().postSticky(new ShortVideoUploadEvent(
                                "fail", video, "short_video_upload", videoFile.storage));
                    }
                    // Advances the queue on both outcomes; a failed task is dropped, not retried.
                    runNext(ShortVideoUploadTask.this);
                }

                @Override
                public void onFail(String msg) {
                    // The upload failed without a result: the task is dropped and no event is
                    // posted.
                    runNext(ShortVideoUploadTask.this);
                }
            });
        }
    }
}
