/*
 * Background service that uploads a recorded video and its thumbnail to cloud storage, then
 * registers the video with the server and broadcasts progress. Each start command may add a
 * RecordUploadTask to a concurrent queue, and only the head task is submitted, on a single-thread
 * executor. A task computes digests and relative paths, hands both files to CloudAdapter, and on
 * success queues its VideoSaveTask on the same executor. The save step posts the final events,
 * removes the head and starts the next task or stops the service. Failures leave the head queued
 * with started cleared, so a later start command resubmits it.
 */
package cn.galvivo.modules.short_video_record.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.short_video_record.model.SVPrepareShareEvent;
import cn.galvivo.modules.short_video_record.model.SVUploadDeleteEvent;
import cn.galvivo.modules.short_video_record.model.SVUploadEvent;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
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

public class ShortVideoRecordUpLoadService extends Service {
    /**
     * A single thread, so the upload and save steps of all tasks run one at a time in submission
     * order.
     */
    public ExecutorService executor;
    /**
     * Pending tasks; the head is the one being worked on, and it stays queued until its save
     * succeeds or a delete event drops it.
     */
    public ConcurrentLinkedQueue<RecordUploadTask> taskQueue;
    /**
     * Last values read from a start command; each task keeps its own copy of the paths.
     */
    public String videoPath;
    public String thumbPath;
    /**
     * Set by the first task run, so share settings are refreshed once per service instance;
     * nothing here resets it.
     */
    public boolean uploading = false;
    public int rawProgress = 0;
    public int displayProgress;
    /**
     * One shared event object reused for every post, so subscribers get the same instance with its
     * fields changed between posts; progress carries over until onStart resets it.
     */
    public SVUploadEvent uploadEvent=new SVUploadEvent(0);


    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; work arrives only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        taskQueue = new ConcurrentLinkedQueue<RecordUploadTask>();
        // Registration lets DeleteTask receive SVUploadDeleteEvent; onDestroy unregisters to match
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // After shutdown, new execute calls are rejected, which is why each submit below checks
        // isShutdown first.
        executor.shutdown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);

        if (taskQueue == null) taskQueue = new ConcurrentLinkedQueue<RecordUploadTask>();
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        // A null intent arrives when the system restarts a sticky service; there is nothing to
        // read, so the head is not resubmitted on this call.
        if (intent == null) return Service.START_NOT_STICKY;

        Bundle bundle = intent.getBundleExtra("sv_bundle");
        if (bundle != null) {
            videoPath = bundle.getString("video_path");
            thumbPath = bundle.getString("thumb_path");
            Video video = (Video) bundle.getSerializable("video");
            // A task is queued only when both paths are non-empty and the Video deserialized;
            // otherwise the call can still restart a stalled head.
            if (ValidationUtils.isStringNotEmpty(videoPath)
                    && ValidationUtils.isStringNotEmpty(thumbPath)
                    && video != null) {
                RecordUploadTask task = new RecordUploadTask(videoPath, thumbPath, video);
                taskQueue.add(task);
            }
        }

        // element() peeks without removing; the head is submitted again only when it is not running.
        if (!taskQueue.isEmpty() && !executor.isShutdown() && !taskQueue.element().started) {
            taskQueue.element().started = true;
            executor.execute(taskQueue.element());
        }
        // Sticky, so if the process is killed the system may recreate the service with a null
        // intent, which is handled above.
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteTask(SVUploadDeleteEvent event) {
        RecordUploadTask task;
        // 移除所在任务
        if (!taskQueue.isEmpty()){
            task = taskQueue.remove();
            FileUtil.INS.deleteFileOnExist(task.videoPath);
        }
        // 如果队列还有任务在等待，执行下一个，否则停止Service
        if (!taskQueue.isEmpty() && !executor.isShutdown()) {
            // run marks the task started itself, so the flag is not set here.
            executor.execute(taskQueue.element());
        } else {
            stopSelf();
        }
    }

    /**
     * Second step of an upload: registers the uploaded video with the server and shares it, then
     * finishes the queue head. It is submitted to the service executor after the file upload
     * succeeded.
     */
    public class VideoSaveTask implements Runnable {
        public Video video;
        /**
         * Back reference set by the RecordUploadTask constructor; used for the thumbnail path and
         * to clear started on failure.
         */
        public RecordUploadTask owner;

        public VideoSaveTask(Video video) {
            this.video = video;
        }

        @Override
        public void run() {
            try {
                // A false result and ServerInterfaceException are both handled as failure: toast,
                // started cleared, FAIL posted, and the head left in the queue.
                if (ServerApi.saveSlide(video)) {
                    ServerApi.shareVideo(video.getIdInServer(), 15, true, false, false, null, null, null, null);
                    // Progress jumps from the 97 set after the file upload to 100 here.
                    uploadEvent.progress=100;
                    uploadEvent.type=SVUploadEvent.SUCCESS;
                    EventBus.getDefault().post(uploadEvent);

                    SVPrepareShareEvent event=new SVPrepareShareEvent();
                    event.video=video;
                    // This is the thumbnail path of the task that owns this save.
                    event.thumbPath=owner.thumbPath;

                    // Sticky, so a screen that subscribes after the save still receives the latest
                    // share event.
                    EventBus.getDefault().postSticky(event);


                    if(!taskQueue.isEmpty()){
                        // Removes the head of the queue, where the owning task sits while it runs.
                        taskQueue.remove();
                        if(!taskQueue.isEmpty()){
                            if(!executor.isShutdown()){
                                executor.execute(taskQueue.element());
                            }
                        }else{
                            // Queue empty after removal: no work is left, so the service stops
                            // itself.
                            stopSelf();
                        }
                    }else{
                        stopSelf();
                    }

                } else {
                    ToastUtils2.showShortToast("上传Video信息失败");
                    owner.started = false;
                    uploadEvent.type=SVUploadEvent.FAIL;
                    EventBus.getDefault().post(uploadEvent);
                }
            } catch (ServerInterfaceException e) {
                LogUtil.logException(e);
                ToastUtils2.showShortToast(e.getMessage());
                owner.started = false;
                uploadEvent.type=SVUploadEvent.FAIL;
                EventBus.getDefault().post(uploadEvent);
            }
        }
    }

    /**
     * First step of one queued upload: builds UploadFile descriptors for video and thumbnail,
     * syncs their digests and paths into the Video, and uploads both through CloudAdapter.
     * Callback events drive progress and hand over to saveTask.
     */
    public class RecordUploadTask implements Runnable {
        public String videoPath;
        public String thumbPath;
        public Video video;
        public VideoSaveTask saveTask;
        /**
         * Keeps the head from being submitted twice; it is cleared on each failure so a later
         * start command can retry the task.
         */
        public volatile boolean started = false;
        public volatile boolean finished = false;

        public RecordUploadTask(String videoPath, String thumbPath, Video video) {
            this.videoPath = videoPath;
            this.thumbPath = thumbPath;
            this.video = video;
            // The save task is created once per upload task and linked back to it through owner.
            saveTask = new VideoSaveTask(video);
            saveTask.owner = this;
        }

        @Override
        public void run() {
            // Set here as well because DeleteTask and the save step submit tasks without setting
            // it.
            started = true;
            if (!uploading) {
                ServerApi.refreshShareSettings("video", "dialog");
                uploading = true;
            }

            final UploadFile videoUF = new UploadFile();
            videoUF.setLocalPath(videoPath);
            // The digest later tells onResult which uploaded file is the video and which is the
            // thumbnail.
            videoUF.md5 = cn.galvivo.util.FileMd5Util.getFileMd5(videoPath);
            // The stored path is relative, with the local base prefix stripped.
            videoUF.path = FilePathUtil.stripBasePrefix(videoPath);
            videoUF.storage = "qcloud";

            final UploadFile thumbUF = new UploadFile();
            thumbUF.setLocalPath(thumbPath);
            thumbUF.md5 = cn.galvivo.util.FileMd5Util.getFileMd5(thumbPath);
            thumbUF.path = FilePathUtil.stripBasePrefix(thumbPath);
            thumbUF.storage = "qcloud";

            // Video fields are overwritten only when they differ; afterwards mp4Etag equals the
            // video digest and logoEtag the thumbnail digest, which the digest matching in
            // onResult uses.
            if (!videoUF.md5.equals(video.getMp4Etag())) video.setMp4Etag(videoUF.md5);
            if (!videoUF.path.equals(video.getMp4Path())) video.setMp4Path(videoUF.path);
            if (!thumbUF.md5.equals(video.getLogoEtag())) video.setLogoEtag(thumbUF.md5);
            if (!thumbUF.path.equals(video.getLogoPath())) video.setLogoPath(thumbUF.path);

            final List<UploadFile> files = new LinkedList<UploadFile>();
            files.add(videoUF);
            files.add(thumbUF);

            CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "video", new CloudAdapter.UploadCallback() {
                @Override
                public void onStart() {
                    // Resets progress to 0 for the new task and attaches its thumbnail.
                    uploadEvent.type=SVUploadEvent.START;
                    uploadEvent.progress=0;
                    uploadEvent.thumbPath=thumbPath;
                    EventBus.getDefault().post(uploadEvent);
                }

                @Override
                public void onProgress(int progress) {
                    rawProgress=progress;
                    // 上传进度按 95% 缩放显示
                    displayProgress= (int)(rawProgress*0.95);
                    // Posts only on an increase, so a repeated value (for example raw 50 twice,
                    // both 47) sends nothing the second time.
                    if(uploadEvent.progress<displayProgress){
                        uploadEvent.progress=displayProgress;
                        uploadEvent.type=SVUploadEvent.PROGRESS;
                        EventBus.getDefault().post(uploadEvent);
                    }

                }

                @Override
                public void onResult(boolean isSuccess, UploadFile uploadFile) {
                    // The file metadata is updated before the save step is queued, so saveSlide
                    // sees the server paths.
                    if (isSuccess) {
                        displayProgress=97;
                        uploadEvent.progress=displayProgress;
                        video.setUploaded(true);
                        video.setStorage(uploadFile.storage);
                        // 1 only when the returned storage is "oss"; with "qcloud" it is 0.
                        video.setOss_video("oss".equals(uploadFile.storage)?1:0);
                        // Matches each uploaded file back by digest: the one equal to mp4Etag
                        // supplies mp4Path and the one equal to logoEtag supplies logoPath, both
                        // taken from serverPath.
                        for (UploadFile uf : files) {
                            if (uf.md5.equals(video.getMp4Etag())) {
                                video.setMp4Path(uf.serverPath);
                            } else if (uf.md5.equals(video.getLogoEtag())) {
                                video.setLogoPath(uf.serverPath);
                            }
                        }
                        EventBus.getDefault().post(uploadEvent);

                        // Only the local video is deleted; the thumbnail path still goes out with
                        // the share event.
                        FileUtil.INS.deleteFileOnExist(videoUF.localPath);

                        if (!executor.isShutdown()) {
                            // On the single thread, the save starts only after the job currently
                            // running there ends.
                            executor.execute(saveTask);
                        }

                    } else {
                        ToastUtils2.showShortToast("上传视频失败");
                        // Clearing started lets the next onStartCommand resubmit this head.
                        RecordUploadTask.this.started = false;
                        uploadEvent.type=SVUploadEvent.FAIL;
                        EventBus.getDefault().post(uploadEvent);
                    }
                }

                @Override
                public void onFail(String msg) {
                    // Same failure handling as an unsuccessful result, but without the toast.
                    RecordUploadTask.this.started = false;
                    uploadEvent.type=SVUploadEvent.FAIL;
                    EventBus.getDefault().post(uploadEvent);
                }
            });
        }
    }
}
