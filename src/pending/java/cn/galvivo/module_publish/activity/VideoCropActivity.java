/*
 * Lets the user pick a time segment of one video, rotate it and place a crop frame, then writes a
 * shortened copy and posts the result as an event before finishing. initView2 reads the launch
 * extras and wires the views, and a background task probes the file with VideoReader before sizing
 * the player and crop views and starting playback. On confirm, segments longer than 60 seconds go
 * through VideoCropper on a plain thread and shorter ones through VideoTranscoder. Both routes
 * refresh videoInfo and end in submitSelection. videoPath, videoInfo, cropJob, videoTranscoder and
 * progressDialog are shared between the UI thread and these worker callbacks.
 */
package cn.galvivo.module_publish.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import crop.VideoCropper;
import eventbus.EventBus;
import app.publish.media.MediaCache;
import app.publish.media.VideoInfo2;
import transcode.TranscodeListener;
import transcode.VideoTranscoder;
import app.util2.AppContext;
import app.util2.DisplayUtils;
import app.util2.FileHashUtils;
import app.util2.LogUtils2;
import app.util2.PathConfig;
import app.util2.StringUtils;
import app.util2.ToastUtils2;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.evvivo.ui.dialog.ColorvCommonDialog;
import cn.galvivo.evvivo.ui.dialog.CustomProgressDialog;
import cn.galvivo.evvivo.ui.dialog.LoadingDialogs;
import cn.galvivo.evvivo.ui.playerview.ColorvPlayer;
import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.module_publish.utils.ImageUtil;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.module_publish.view.RotateVideoView;
import cn.galvivo.module_publish.view.SVVideoEditView;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频裁剪页面
 */
public class VideoCropActivity extends SimpleBaseActivity implements View.OnClickListener {

    private String tag = "VideoCropActivity";
    /**
     * Replaced by the output file after a successful crop or transcode, while originalVideoPath
     * keeps the path it held before.
     */
    private String videoPath;//显示的视频
    private String originalVideoPath;// 原视频路径，用于保存视频编辑信息
    private VideoInfo2 videoInfo;
    private int videoWidth;
    private int videoHeight;
    private int videoDegree;
    /**
     * Both bounds come from MediaCache under materialKey in readIntentExtras, and initData may
     * lower maxDuration to 60.
     */
    private int maxDuration;//最大截取时长
    private int minDuration;//最小截取时长
    /**
     * Only divides the displayed segment length in onCutChangeKeyUp and keeps its 1.0 value in the
     * code here, so the shown seconds equal the segment length.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Seeded from the launch extras and overwritten whenever the user releases a segment handle;
     * if either is nonzero when initData finishes, the saved rotation is reapplied.
     */
    private float startTime, endTime;
    /**
     * Grows by 90 on each rotate tap without wrapping, so readers reduce it with % 180 or % 360;
     * for example 450 is treated as 90.
     */
    private int rotateDegree;//旋转的角度
    private int videoTop;//视频裁剪的 top值
    private ImageView backButton, deleteButton;
    private View rotateButton;
    private float maxZoom = 1.5f, minZoom = 0.5f, defaultZoom = 1f;
    private SVVideoEditView editView;
    /**
     * Recomputed as maxDuration / 10, so a 60 second maximum gives 6 seconds of video per
     * thumbnail.
     */
    private float secondsPerThumb = 3;
    private LinearLayout remindLayout;//剪裁提示框
    TextView timeText, maxDurationText;

    /**
     * Raised to 3,000,000 in startCrop when the shorter video side is at least 1080 pixels, and
     * never lowered again in this code.
     */
    private int maxOutputBitrate = 2000000;

    private RelativeLayout videoContainer;
    private RotateVideoView playerView;
    private CropVideoView cropView;
    private ImageView coverView;

    /**
     * When either flag is set, the activity registers with ActivityManagerUtils in
     * readIntentExtras and unregisters in onDestroy.
     */
    private boolean fromPublish;//判断以何种形式进入该页面
    private boolean fromRoute;//判断是否从路由进入的VideoCropActivity;

    private String materialKey;//对应 MediaCache 的 key

    /**
     * -1 means no position has been captured yet; onResume skips its rebind and seek while it
     * holds -1.
     */
    private long playPosition = -1;

    /**
     * Kept so cancelAndFinish can cancel the probe while it is still running.
     */
    private AsyncTask<String, Integer, Boolean> initTask;

    // true: view 已经初始化完毕
    private boolean cropViewReady;

    private boolean isMp4;

    /**
     * Dismissing this dialog cancels whichever transcode or crop job is active.
     */
    private CustomProgressDialog progressDialog;

    private String groupId;
    private VideoTranscoder videoTranscoder;

    /**
     * Assigned on the crop worker thread and cleared by CropTaskListener, so the dismiss listener
     * only cancels a job that is still in progress.
     */
    private VideoCropper cropJob;

    private List<Object> selectMaterials;
    private long freeSpace;

    /**
     * Message 113 drives updatePlaybackProgress, which re-sends 113 every 20 ms to form a polling
     * loop; onStop removes pending 113 messages to stop it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 113:
                    updatePlaybackProgress();
                    break;
            }
        }
    };

    /**
     * Packs the launch extras read by readIntentExtras; groupId, from_route, select_material and
     * free_space are not set here, so they fall back to their defaults. The videodegree extra is
     * written but not read back, since initData takes the degree from the video file.
     * isNeedNewTask chooses between ActivityManagerUtils.openInNewTask and a plain startActivity.
     */
    public static void showActivity(Context context, String videoFilePath, float startTime, float endTime, int rotateDegree, int videoDegree, int top, boolean fromPublish, String key, boolean isNeedNewTask) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra("videofilepath", videoFilePath);
        intent.putExtra("starttime", startTime);
        intent.putExtra("endtime", endTime);
        intent.putExtra("rotate_degree", rotateDegree);
        intent.putExtra("videodegree", videoDegree);
        intent.putExtra("key", key);
        intent.putExtra("videotop", top);
        intent.putExtra("from", fromPublish);
        if (isNeedNewTask) {
            ActivityManagerUtils.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    /**
     * Only a task in RUNNING status is cancelled, with interruption; its onCancelled then closes
     * the reader. A pending or finished task is left alone.
     */
    private void cancelAndFinish() {
        if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
            initTask.cancel(true);
        }
        finish();
    }

    /**
     * The extension check ignores case. Only .mp4 sets isMp4, so .mov, .flv and .f4v files use the
     * prepared-listener playback path in initData. Any other extension calls finish(), but
     * initView2 still goes on to run initView and initData.
     */
    private void checkVideoFormat() {
        String path = videoPath.toLowerCase();
        if (path.endsWith(".mp4") || path.endsWith(".mov") || path.endsWith(".flv") || path.endsWith(".f4v")) {
            isMp4 = path.endsWith(".mp4");
        } else {
            finish();
        }
    }

    /**
     * Runs on the plain thread started by cropInBackground. The new VideoCropper is stored in the
     * activity field so the progress dialog's dismiss listener can cancel it. If start throws
     * IOException, the job is released and cleared, and the retry prompt is posted to the UI
     * thread.
     */
    class CropRunnable implements Runnable {
        private final VideoCropActivity activity;
        private final String outputPath;

        public CropRunnable(VideoCropActivity activity, String outputPath) {
            this.activity = activity;
            this.outputPath = outputPath;
        }

        @Override
        public void run() {
            // The segment bounds are read from editView at the moment the worker starts, so later
            // handle moves do not affect this job.
            activity.cropJob = new VideoCropper(activity.videoPath, outputPath,
                    activity.getSegmentStart(), activity.getSegmentEnd(), activity.maxOutputBitrate);
            CropTaskListener listener = new CropTaskListener(this);
            activity.cropJob.setListener(listener);
            try {
                activity.cropJob.start();
            } catch (IOException e) {
                e.printStackTrace();
                activity.cropJob.release();
                activity.cropJob = null;
                activity.runOnUiThread(new RetryRunnable(listener));
            }
        }

    }

    /**
     * Holds its CropRunnable, which gives access to both the activity and the output path that a
     * retry reuses.
     */
    class CropTaskListener implements VideoCropper.CropResultListener {
        private final CropRunnable cropRunnable;

        public CropTaskListener(CropRunnable cropRunnable) {
            this.cropRunnable = cropRunnable;
        }

        @Override
        public void onFinish(String path, boolean complete) {
            VideoCropActivity activity = cropRunnable.activity;

            // The job is released and cleared before branching, so a later dialog dismissal finds
            // no job to cancel.
            activity.cropJob.release();
            activity.cropJob = null;

            // When complete is false, nothing further happens: no retry prompt and no submission. A
            // null path with complete true shows the retry prompt on the UI thread; any other
            // path is loaded and submitted.
            if (!complete) return;

            if (path == null) {
                activity.runOnUiThread(new RetryRunnable(this));
            } else {
                // Runs on the cropper's callback thread; loadVideoFile rereads the file's metadata
                // there and moves only the submission onto the UI thread.
                activity.loadVideoFile(path);
            }
        }

        @Override
        public void onProgress(final long duration, final long current) {
            VideoCropActivity activity = cropRunnable.activity;
            // Updates are posted only while the dialog is visible. Each one shows current * 100 /
            // duration, so 15000 of 60000 displays 25%.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                AppContext.INSTANCE.getMainHandler().post(new ProgressUpdateRunnable(this, current, duration));
            }
        }

    }

    /**
     * The player is stopped and released first, then the dialog is shown, the bitrate is chosen,
     * the work folders are created and the route is picked by segment length. For example, a 45
     * second segment is transcoded, while a 90 second segment goes to the cropper thread.
     */
    private void startCrop() {
        if (playerView != null) {
            playerView.stop();
            playerView.release();
        }
        progressDialog = LoadingDialogs.create(this,"正在处理视频");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoTranscoder != null) {
                    videoTranscoder.cancel();
                    videoTranscoder = null;
                }
                if (cropJob != null) {
                    cropJob.cancel();
                }
            }
        });
        DisplayUtils.show(progressDialog);
        LogUtils2.logWithTag(tag,"cropVideo: startTime="+getSegmentStart()+", endTime="+getSegmentEnd()+", duration="+videoInfo.duration);
        //只有分辨率足够再增加寻找码率
        if (Math.min(videoWidth, videoHeight) >= 1080) {
            // For example, 1920x1080 has a shorter side of 1080 and gets 3,000,000, while 1280x720
            // keeps 2,000,000.
            maxOutputBitrate = 3000000;
        }
        File inDir = new File(PathConfig.workDir);
        if (!inDir.exists()) {
            inDir.mkdirs();
        }

        File trans = new File(PathConfig.transVideoDir);
        if(!trans.exists()){
            trans.mkdirs();
        }
        String transVideoPath =PathConfig.transVideoDir + FileHashUtils.newFileName() + ".mp4";
        LogUtils2.logWithTag(tag, "cropVideo: videoFilepath=" + videoPath);
        LogUtils2.logWithTag(tag, "cropVideo: transVideoPath= " + transVideoPath);

        float duration = getSegmentEnd() - getSegmentStart();

        // A segment of exactly 60 seconds still takes the transcoder route.
        if (duration > 60) {
            cropInBackground(transVideoPath);
        } else {
            transcodeVideo(transVideoPath);
        }
    }


    /**
     * Shows the retry prompt on the UI thread with the output path of the failed crop. Choosing
     * retry in that prompt runs transcodeVideo, not the cropper.
     */
    class RetryRunnable implements Runnable {
        private final CropTaskListener cropTaskListener;

        public RetryRunnable(CropTaskListener cropTaskListener) {
            this.cropTaskListener = cropTaskListener;
        }

        @Override
        public void run() {
            CropRunnable cropRunnable = cropTaskListener.cropRunnable;
            cropRunnable.activity.showRetryPrompt(cropRunnable.outputPath);
        }
    }

    /**
     * Carries a single progress sample from the cropper thread to the main thread, where it
     * rewrites the dialog message as a percentage.
     */
    class ProgressUpdateRunnable implements Runnable {
        private final CropTaskListener cropTaskListener;
        private final long current;
        private final long duration;

        public ProgressUpdateRunnable(CropTaskListener cropTaskListener, long current, long duration) {
            this.cropTaskListener = cropTaskListener;
            this.current = current;
            this.duration = duration;
        }

        @Override
        public void run() {
            cropTaskListener.cropRunnable.activity.progressDialog.setMessage("正在处理视频 " + current * 100 / duration + "%");
        }
    }

    private void cropInBackground(String outpputPath) {
        CropRunnable cropRunnable = new CropRunnable(this, outpputPath);
        new Thread(cropRunnable).start();
    }


    /**
     * The transcoder receives the current segment, bitrate and output path. On completion with a
     * non-empty path, videoInfo is refreshed from the new file, and maxDuration is capped to that
     * file's length. Submission then runs on the UI thread even when the path is empty.
     */
    private void transcodeVideo(final String transVideoPath) {
        TransVideoInfo item = new TransVideoInfo();
        item.inputPath = videoPath;
        item.start = getSegmentStart();
        item.end = getSegmentEnd();
        item.outputBitrate = maxOutputBitrate;
        item.outputPath = transVideoPath;

        videoTranscoder = new VideoTranscoder(item);
        videoTranscoder.setListener(new TranscodeListener() {
            @Override
            public void onComplete(final String path) {
                if(StringUtils.isNotEmpty(path)){
                    originalVideoPath = videoPath;// 保存原视频路径
                    videoPath = path;
                    videoInfo.path = videoPath;
                    videoInfo.fileHash = FileHashUtils.getFileHash(videoPath);
                    VideoReader reader = new VideoReader(videoPath);
                    videoInfo.reader = reader;
                    videoInfo.duration = (float) reader.getDuration();
                    videoInfo.bitRate = reader.getBitRate();
                    videoInfo.frameRate = (float) reader.getSourceFrameRate();
                    videoInfo.degree = reader.getVideoDegree();

                    videoInfo.rect = new RectF(0,0,reader.getVideoWidth(),reader.getVideoHeight());
                    // For example, a 20 second output with a 60 second maximum lowers maxDuration
                    // to 20; longer outputs leave it unchanged.
                    if (videoInfo.duration <= videoInfo.maxDuration) {
                        videoInfo.maxDuration = videoInfo.duration;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitVideo(path);

                    }
                });
            }

            @Override
            public void onProgress(final long duration, final long time2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("正在处理视频 " + (time2 * 100 / duration) + "%");

                        }
                    });
                }
            }

            // Dismisses the dialog, shows a toast and finishes the activity without posting any
            // selection event.
            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtils.dismiss(progressDialog);

                        ToastUtils2.show("视频解析异常，请选择其他视频");
                        finish();
                    }
                });
            }
        });
        videoTranscoder.start();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_crop_publish;
    }

    private void submitVideo(String videoPath){
        submitSelection(videoPath);
    }

    /**
     * Performs the same videoInfo refresh as the transcoder's onComplete, but for cropper output,
     * and it is called from the cropper's thread. An empty path skips the refresh but is still
     * submitted.
     */
    private void loadVideoFile(final String videoPath) {
        if (StringUtils.isNotEmpty(videoPath)) {
            originalVideoPath = this.videoPath;
            this.videoPath = videoPath;
            videoInfo.path = videoPath;
            videoInfo.fileHash = FileHashUtils.getFileHash(videoPath);
            VideoReader reader = new VideoReader(videoPath);
            videoInfo.reader = reader;
            videoInfo.duration = (float) reader.getDuration();
            videoInfo.bitRate = reader.getBitRate();
            videoInfo.frameRate = (float) reader.getSourceFrameRate();
            videoInfo.degree = reader.getVideoDegree();

            videoInfo.rect = new RectF(0,0,reader.getVideoWidth(),reader.getVideoHeight());
            if (videoInfo.duration <= videoInfo.maxDuration) {
                videoInfo.maxDuration = videoInfo.duration;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitVideo(videoPath);

            }
        });

    }


    /**
     * The order matters: readIntentExtras sets materialKey and the duration bounds that initView
     * uses, and initData needs the views found by initView. A missing path stops the work after
     * readIntentExtras.
     */
    @Override
    public void initView2(@Nullable Bundle savedInstanceState) {
        setupWindowFlags();

        readIntentExtras();
        if (StringUtils.isEmpty(videoPath)) return;

        checkVideoFormat();

        initView();

        initData();

    }

    /**
     * Sizes cropView to the player box handed in, and passes the current rotation to playerView.
     */
    private void setPlayerSize(final int playerWidth,final int playerHeight) {
        int height = playerHeight;
        int width = playerWidth;

        // For a quarter-turn rotation the crop view swaps width and height, so it matches the
        // rotated frame. Marking it ready lets getCropTop report the crop position.
        if (rotateDegree % 180 != 0) {
            width = playerHeight;
            height = playerWidth;
        }
        ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cropView.setLayoutParams(layoutParams);
        playerView.setRotateState(false, rotateDegree);
        cropViewReady = true;

    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    /**
     * 将秒数格式化为时长文字
     */
    private String formatDuration(int second) {
        int minute = second / 60;
        int secondsLeftIn = second % 60;
        if (minute == 0) {
            return second + "秒";
        }

        if (secondsLeftIn == 0) {
            return minute + "分钟";
        }

        else {
            return minute + "分" + secondsLeftIn + "秒";
        }
    }

    private float getSegmentEnd() {
        return editView.getSegmentTo();
    }

    /**
     * Converts seconds to milliseconds by truncation; for example, 12.3456 seconds becomes 12345.
     */
    private long getSegmentEndMillis() {
        return (long) (editView.getSegmentTo() * 1000);
    }

    private float getSegmentStart() {
        return editView.getSegmentFrom();
    }

    private long getSegmentStartMillis() {
        return (long) (editView.getSegmentFrom() * 1000);
    }


    /**
     * Returns null when the reader fails to prepare, and reuses editView's thumbnail path when one
     * exists. Otherwise it grabs the first frame from 2 seconds past the segment start and scales
     * it so its shorter side is a third of the screen width. It then rotates the frame by the
     * combined degrees and saves it as a JPEG at quality 80. If no frame is decoded, the result is
     * null.
     */
    private String createThumbnail(String videoPath, float startTime, int videoDegree, int videoRotateDegree) {

        VideoReader reader = new VideoReader(videoPath);
        if (!reader.prepareSuccess) {
            return null;
        }

        String thumbnailPath = editView.getThumbPath();
        if (thumbnailPath != null) {
            reader.close();
            return thumbnailPath;
        }

        reader.seekToCloset(2 + startTime);
        Bitmap bitmap = reader.nextFrame();
        if (bitmap != null) {
            File inDir = new File(PathConfig.thumbDir);
            if (!inDir.exists()) {
                inDir.mkdirs();
            }
            thumbnailPath = PathConfig.thumbDir + System.currentTimeMillis() + ".jpg";
            Matrix matrix = new Matrix();

            // For example, on a 1080 pixel wide screen, a 1920x1080 frame gets a factor of 360 /
            // 1080 and becomes 640x360 before rotation.
            float zoomFactor = (float) (ScreenUtils.getScreenWidth() / 3);
            if (bitmap.getWidth() > bitmap.getHeight())
                zoomFactor /= bitmap.getHeight();
            else
                zoomFactor /= bitmap.getWidth();
            matrix.postScale(zoomFactor, zoomFactor);
            int rotateDegree = videoDegree + videoRotateDegree;
            if (0 != rotateDegree) {
                matrix.postRotate(rotateDegree);
            }
            Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageUtil.INS.saveBitmapToFile(ret, thumbnailPath, 80);
        }
        reader.close();
        return thumbnailPath;
    }

    /*获取视频帧图片距离顶部的大小*/
    private int getCropTop() {
        if (!cropViewReady) {
            return -1;
        } else {
            CropVideoView cropVideoView = playerView.getCropVideoView();
            if (cropVideoView == null) return -1;
            int size = Math.max(videoWidth, videoHeight);
            return (int) (cropVideoView.getClipTop() * size);
        }
    }

    /**
     * 启动activity时带入的参数
     */
    private void readIntentExtras() {
        videoPath = getIntent().getStringExtra("videofilepath");
        startTime = getIntent().getFloatExtra("starttime", 0);
        endTime = getIntent().getFloatExtra("endtime", 0);
        rotateDegree = getIntent().getIntExtra("rotate_degree", 0);
        videoTop = getIntent().getIntExtra("videotop", -1);
        groupId = getIntent().getStringExtra("groupId");
        materialKey = getIntent().getStringExtra("key");
        minDuration = MediaCache.getInstance(materialKey).minDuration;
        maxDuration = MediaCache.getInstance(materialKey).maxDuration;
        secondsPerThumb = 1.0f * maxDuration / 10;
        fromPublish = getIntent().getBooleanExtra("from", false);
        fromRoute = getIntent().getBooleanExtra("from_route", false);
        selectMaterials = ((List<Object>) getIntent().getSerializableExtra("select_material"));
        freeSpace = getIntent().getLongExtra("free_space",0);

        // A missing path finishes the activity, and initView2 then stops before the later steps.
        if (StringUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        if (fromRoute || fromPublish) {
            ActivityManagerUtils.INS.addActivity(this);
        }
    }


    /**
     * While the video plays, the edit cursor follows the position. Within 100 ms of the segment
     * end, playback pauses and seeks to 1 ms past the segment start; with a 10.0 second end, this
     * happens at 9900 ms. The loop re-arms every 20 ms until the player's status is release, and
     * it stops entirely if playerView is null.
     */
    private void updatePlaybackProgress() {
        if (playerView != null) {
            if (playerView.isPlaying()) {
                playPosition = playerView.getCurrentPosition();
                editView.setPlayCursor(playPosition / 1000f);
                if (playPosition >= getSegmentEndMillis() - 100) {
                    playerView.pause();
                    playerView.seekTo(getSegmentStartMillis() + 1);
                }
            }
            if (playerView.status != RotateVideoView.STATUS.release) {
                handler.sendEmptyMessageDelayed(113, 20);
            }
        }
    }

    /*验证所选的视频段落时间是否符合规定*/
    private void validateAndCrop() {
        double duration = getSegmentEnd() - getSegmentStart();
        if (duration <= minDuration - 0.1) {
            ToastUtils2.show("视频太短,无法上传");
        } else if (duration >= maxDuration+0.1) {
            ToastUtils2.show("单个素材不能大于"+ MediaCache.getInstance(materialKey).maxDuration +"秒");
        } else {
            startCrop();
        }


    }

    /**
     * 将所选的视频信息封装成事件并发送
     *
     * @param videoFilepath 视频数据完整地址
     */
    private void submitSelection(final String videoFilepath) {
        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public SelectPhotoAndVideoEvent doInBackground(Void... params) {
                // The rotation is reduced to one turn, so 450 is sent as 90.
                SelectPhotoAndVideoEvent videoInfoEvent = new SelectPhotoAndVideoEvent("", "video", true, getSegmentStart(), getSegmentEnd(), rotateDegree % 360);
                if (VideoCropActivity.this.videoInfo != null) {
                    videoInfoEvent.videoDegree = (videoInfo.degree);
                    videoInfoEvent.videoWidth = ((int) videoInfo.rect.width());
                    videoInfoEvent.videoHeight = ((int) videoInfo.rect.height());
                    videoInfoEvent.videoThumbPath = createThumbnail(videoFilepath, getSegmentStart(), videoInfoEvent.videoDegree, videoInfoEvent.videoRotateDegree);
                    videoInfoEvent.videoDuration = videoInfo.duration;
                    videoInfoEvent.videoBitRate = videoInfo.bitRate;
                    videoInfoEvent.videoFrameRate = videoInfo.frameRate;
                    videoInfoEvent.videoFilepath = videoFilepath;
                    videoInfoEvent.mRealVideoFilepath = StringUtils.isNotEmpty(originalVideoPath) ? originalVideoPath : videoFilepath;// 设置原视频路径
                }
                videoInfoEvent.videoTop = getCropTop();
                return videoInfoEvent;
            }

            @Override
            public void onPostExecute(SelectPhotoAndVideoEvent selectPhotoAndVideoEvent) {
                super.onPostExecute(selectPhotoAndVideoEvent);
                DisplayUtils.dismiss(progressDialog);
                EventBus.getDefault().post(selectPhotoAndVideoEvent);
                finish();

            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(ThreadUtils.getIoPool(), new Void[0]);

    }

    /**
     * Hold the unrotated player size recorded by layoutPlayerView; applyRotation takes its aspect
     * ratio from them.
     */
    private int viewWidth, viewHeight;

    /**
     * For a landscape box at 0 or 180 degrees, the player width is fitted to the container width.
     * At 90 or 270 degrees the width is fitted to the container height, since the view will be
     * turned, and an overflowing height is then clamped. Portrait boxes mirror this logic, and a
     * square box keeps its layout. For example, a 1000x500 box in a 1080x1200 container at 90
     * degrees becomes 1200x600.
     */
    private void applyRotation(int degree) {
        double ratio = (double) viewWidth / viewHeight;
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        // 横向模式
        if (viewWidth > viewHeight) {
            if (degree % 180 == 0) {
                layoutParams.width = videoContainer.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            } else {
                layoutParams.width = videoContainer.getHeight();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
            if (layoutParams.height > videoContainer.getHeight()) {
                layoutParams.height = videoContainer.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
        }
        // 纵向模式
        else if (viewHeight > viewWidth) {
            if (degree % 180 == 0) {
                layoutParams.height = videoContainer.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            } else {
                layoutParams.height = videoContainer.getWidth();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
            if (layoutParams.width > videoContainer.getWidth()) {
                layoutParams.width = videoContainer.getWidth();
                // Here the height is recomputed from the clamped width, as the landscape branch
                // recomputes from the clamped side.
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
        }
        playerView.setLayoutParams(layoutParams);
        setPlayerSize(layoutParams.width, layoutParams.height);
        //需要发送给播放器播放的视频旋转角度
        int videoDegree = degree;

        // The accumulated degree is applied as it is, so 450 looks the same as 90.
        playerView.setRotation(videoDegree);
    }

    /**
     * Starts playback first, then seeks to the saved position, or to 0 when none is set.
     */
    private void seekToStart(){
        playerView.play();
        if (playPosition > 0) {
            playerView.seekTo(playPosition);
        } else {
            playerView.seekTo(0);
        }
    }

    /**
     * Lays the content out under a transparent status bar, with light mode turned off.
     */
    private void setupWindowFlags() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(0);
        StatusBarUtil.setLightMode(this,false);
    }

    /**
     * 初始化控件数据、获取video对应的信息
     */
    @SuppressLint("StaticFieldLeak")
    private void initData() {
        initTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            @SuppressLint("StaticFieldLeak")
            public Boolean doInBackground(String... params) {
                VideoCropActivity.this.videoInfo = new VideoInfo2();
                videoInfo.path = videoPath;
                videoInfo.maxDuration = maxDuration;
                videoInfo.minDuration = minDuration;
                VideoReader reader = new VideoReader(videoInfo.path);
                videoInfo.reader = reader;
                videoInfo.duration = (float) reader.getDuration();
                videoInfo.bitRate = reader.getBitRate();
                videoInfo.frameRate = (float) reader.getSourceFrameRate();
                videoInfo.degree = reader.getVideoDegree();

                videoInfo.rect = new RectF(0,0,reader.getVideoWidth(),reader.getVideoHeight());
                if (videoInfo.duration < minDuration) {
                    return false;
                } else {
                    if (videoInfo.duration <= videoInfo.maxDuration) {
                        videoInfo.maxDuration = videoInfo.duration;
                    }
                }

                return true;
            }

            @Override
            public void onCancelled(Boolean flag) {
                if (videoInfo != null && videoInfo.reader != null) {
                    videoInfo.reader.close();
                    videoInfo.reader = null;
                }
            }

            @Override
            public void onPostExecute(Boolean flag) {

                if (!flag) {
                    finish();
                    if (videoInfo.reader != null) {
                        videoInfo.reader.close();
                        videoInfo.reader = null;
                    }
                    return;
                }

                if (isFinishing() || isDestroyed()) {
                    if (videoInfo.reader != null) {
                        videoInfo.reader.close();
                        videoInfo.reader = null;
                    }
                    return;
                }
                // For example, a 45 second video with a 300 second maximum is limited to a 60
                // second selection.
                if(videoInfo.duration <= 60 && maxDuration > 60){
                    maxDuration = 60;
                }

                secondsPerThumb = 1.0f * maxDuration / 10;
                //根据视频时长计算缩略图的最大数量
                int maxThumb = (int) (videoInfo.duration / secondsPerThumb);
                if ((maxThumb) * secondsPerThumb < videoInfo.duration) {
                    maxThumb += 1;
                }

                editView.setMinDuration(minDuration);
                editView.setMaxDuration(maxDuration);
                editView.setMaxThumbCount(maxThumb);
                // editView receives the same reader held in videoInfo, so the two share the open
                // file.
                editView.setVideoSource(videoInfo.duration, videoInfo.degree, videoInfo.reader);
                videoDegree = videoInfo.degree;
                videoWidth = (int) videoInfo.rect.width();
                videoHeight = (int) videoInfo.rect.height();

                /*根据VideoInfo的参数值，设置view的大小区间*/
                layoutPlayerView();

                /*已有裁剪区间时，恢复之前的旋转角度*/
                if (startTime != 0 || endTime != 0) {
                    applyRotation(rotateDegree);
                }
                // MP4 playback seeks to the saved start on preparing, unless the player is already
                // past it. If that player reports an error, it switches to the non-MP4 mode and
                // restarts. Other formats set playPosition to the saved start when prepared and
                // then seek there.
                if (playerView.isMp4()) {
                    playerView.setPlayStateListener(new ColorvPlayer.PlayStateListener() {
                        @Override
                        public void onStatePreparing() {
                            long startTimeInMills = (long) (startTime * 1000);
                            if (startTimeInMills > playPosition) {
                                playerView.seekTo(startTimeInMills);
                            }
                        }

                        @Override
                        public void onProgress(int type, long position, long duration) {

                        }

                        @Override
                        public void onStatePlaying() {
                            playerView.play();
                        }

                        @Override
                        public void onStatePause() {

                        }

                        @Override
                        public void onCompletion() {

                        }

                        @Override
                        public void onError() {
                            playerView.setIsMp4(false);
                            seekToStart();
                        }
                    });
                } else {
                    playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            playPosition = (long) (startTime * 1000);
                            seekToStart();
                        }
                    });
                }
                // The activity can start finishing while the listeners are being set, so this is
                // checked again before loading the file.
                if (isFinishing() || isDestroyed()) return;

                playerView.setVideoPath(videoPath);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Besides finding the views, this hides the delete button, passes the cover and crop views to
     * the player and hides the reminder after 3 seconds. The maximum label comes from MediaCache
     * rather than from maxDuration.
     */
    private void initView(){

        backButton = findViewById(R.id.iv_back);
        deleteButton = findViewById(R.id.iv_delete);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        rotateButton = findViewById(R.id.iv_rotate);
        videoContainer = findViewById(R.id.rl_video_container);
        cropView = findViewById(R.id.cvv_view);
        coverView = findViewById(R.id.iv_cover);
        playerView = findViewById(R.id.rvv_play);
        playerView.setIsMp4(isMp4);
        playerView.setImageViewCover(coverView);
        playerView.setCropVideoView(cropView);
        backButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        rotateButton.setOnClickListener(this);
        timeText = findViewById(R.id.tv_choosed_time);
        editView = findViewById(R.id.video_edit_view);
        editView.setScreenThumbCount(10);//默认设置为10份的进度值
        //默认设置最少和最多时间
        editView.setMinDuration(minDuration);
        editView.setMaxDuration(maxDuration);
        editView.setCutChangeListener(new SVVideoEditView.CutChangeListener() {

            @Override
            public void onCutChangeStart() {
                if (playerView.isPlaying()) {
                    playerView.pause();
                }
            }

            // Stores the new bounds and shows the length divided by playbackSpeed to one decimal,
            // so a segment from 2.0 to 14.5 seconds shows 12.5. Playback jumps to the new start
            // only when keyUp is true.
            @Override
            public void onCutChangeKeyUp(float startTime, float endTime, int pos, boolean keyUp) {
                LogUtils2.logWithTag(tag, "onCutChangeKeyUp startTime = " + startTime + " endTime = " + endTime);
                VideoCropActivity.this.startTime = startTime;
                VideoCropActivity.this.endTime = endTime;
                float dTime = (VideoCropActivity.this.endTime - VideoCropActivity.this.startTime) / playbackSpeed;
                timeText.setText("你已经裁剪" + String.format("%.1f", dTime) + "秒");
                if (keyUp) {
                    long playTo = (long) (VideoCropActivity.this.startTime * 1000);
                    VideoCropActivity.this.playPosition = playTo;
                    seekToStart();
                }
            }
        });

        remindLayout = findViewById(R.id.ll_remind);
        remindLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.GONE);
            }
        }, 3000);

        maxDurationText = findViewById(R.id.tv_maxDuration);
        maxDurationText.setText("最长支持" + formatDuration(MediaCache.getInstance(materialKey).maxDuration));
    }
    /**
     * A 90 or 270 degree source has its sides swapped first. A wide frame fits the container width
     * and any other frame fits its height, so a ratio of exactly 1 is fitted by height. For
     * example, 1920x1080 in a 1080 pixel wide container gives 1080x607.
     */
    private void layoutPlayerView() {
        int playerHeight;
        int playerWidth;
        if (videoDegree % 180 != 0) {
            playerWidth = videoHeight;
            playerHeight = videoWidth;
        } else {
            playerWidth = videoWidth;
            playerHeight = videoHeight;
        }

        ViewGroup.LayoutParams lp = playerView.getLayoutParams();

        //设置播放view的大小
        double ratioWidth = (double) playerWidth * 1.0d / (double) playerHeight;
        if (ratioWidth > 1) {
            lp.width = videoContainer.getWidth();
            lp.height = (int) (lp.width * 1.0 / ratioWidth);
        } else {
            lp.height = videoContainer.getHeight();
            lp.width = (int) (lp.height * ratioWidth);
        }
        viewWidth = lp.width;
        viewHeight = lp.height;
        playerView.setLayoutParams(lp);

        //根据播放view的大小设置裁剪框的大小
        setPlayerSize(lp.width, lp.height);

    }

    /**
     * On confirm, posts an UpdatePhotoAndVideoEvent flagged as a delete, with the times, degrees
     * and crop top reset, and then finishes. Cancel does nothing.
     */
    private void confirmDelete(){


        ColorvCommonDialog.showSimpleDialog(VideoCropActivity.this, "是否删除视频？", new ColorvCommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                event.isDelete = true;
                event.videoCrop = false;
                event.startTime = 0;
                event.endTime = 0;
                event.rotateDegree = 0;
                event.videoDegree = 0;
                event.videoTop = -1;
                event.type = "video";
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });

    }


    /**
     * Retry runs transcodeVideo with the same output path, whatever the segment length. Cancel
     * dismisses the progress dialog and finishes.
     */
    private void showRetryPrompt(final String transVideoPath) {
        ColorvCommonDialog.showMessageDialog(this,"视频裁剪异常，是否重试？", "取消", "重试",new ColorvCommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                transcodeVideo(transVideoPath);

            }

            @Override
            public void onCancel() {
                DisplayUtils.dismiss(progressDialog);
                finish();

            }
        });

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int flag = view.getId();
        if (flag == R.id.iv_back) {
            cancelAndFinish();
        } else if (flag == R.id.iv_delete) {
            confirmDelete();
        } else if(flag == R.id.tv_confirm){
            validateAndCrop();
        }
        else if (flag == R.id.iv_rotate) {
            // The degree is increased before it is applied, so the first tap rotates the view to
            // 90.
            applyRotation(rotateDegree += 90);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Stops and releases the player and cancels and releases any transcoder, then unregisters from
     * ActivityManagerUtils when the activity was registered at launch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (playerView != null) {
            playerView.stop();
            playerView.release();
        }
        if (videoTranscoder != null) {
            videoTranscoder.cancel();
            videoTranscoder.release();
        }
        if (fromRoute || fromPublish) {
            ActivityManagerUtils.INS.onActivityDestory(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs only after a position has been captured. The surface is rebound, and 200 ms later
        // the player seeks and pauses, so a frame is shown without resuming playback.
        if (playerView != null && playPosition != -1) {
            playerView.rebindSurface();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekToStart();
                    playerView.pause();
                }
            }, 200);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the 20 ms polling loop that onStop ends.
        updatePlaybackProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playerView.isPlaying()) {
            playerView.pause();
        }
        // Stops the polling loop until onStart restarts it.
        handler.removeMessages(113);
    }

}
