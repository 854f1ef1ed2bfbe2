/*
 * Previews one local video file, then either posts a selection event describing it or leaves.
 * initView2 reads the intent extras and rejects any path not ending in .mp4, .mov, .flv or .f4v.
 * It then wires the views and starts a background load that opens a VideoReader into videoInfo;
 * that task's onPostExecute sizes the player and crop overlay to the container and starts
 * playback. A self-reposting handler message drives updateProgress every 20 ms and rewinds
 * playback near the end. Confirming runs a second background task that fills the event, makes a
 * cached thumbnail, posts the event through EventHub and finishes.
 */
package cn.galvivo.module_publish.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.evvivo.ui.dialog.ColorvCommonDialog;
import cn.galvivo.evvivo.ui.playerview.ColorvPlayer;
import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.module_publish.utils.ImageUtil;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.module_publish.view.RotateVideoView;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.ActivityManagerUtils;

import app.publish.media.VideoInfo2;
import app.publish.media.MediaCache;

import transcoder.VideoTranscoder;

import java.io.File;
import java.util.List;

import events.EventHub;

import app.util2.PathConfig;
import app.util2.StringUtils;
import app.util2.FileHashUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Activity that plays the chosen video fitted to its container and reports it through EventHub on
 * confirm or delete.
 */
public class VideoPreviewActivity extends SimpleBaseActivity implements View.OnClickListener {

    private String tag = "VideoPreviewActivity";

    private String videoFilePath;

    /**
     * Extra rotation in degrees from the caller. applyRotation uses it when a start or end time is
     * set, and applyVideoSize swaps the crop size when it is 90 or 270.
     */
    private int rotateDegree;

    /**
     * Trim bounds from the caller. startTime is multiplied by 1000 before it is compared with
     * player positions or passed to seekTo.
     */
    private float startTime, endTime;

    private ImageView coverView, backButton, deleteButton;

    private CropVideoView cropView;

    private RotateVideoView playerView;

    private RelativeLayout videoContainer;

    private String groupId;

    private String key;

    private VideoInfo2 videoInfo;

    private String realFilePath;

    /**
     * Filled from videoInfo in onPostExecute. computeVideoLayout swaps videoWidth and videoHeight
     * in place when videoDegree is 90 or 270. The two key values are read from MediaCache for key.
     */
    private int videoWidth, videoHeight, videoDegree,keyFirstValue,keySecondValue;

    private float maxRatio = 1.5f, minRatio = 0.5f, initialRatio = 1f, initialScale = 1f;

    private int defaultBitRate = 2000000;

    private VideoTranscoder mediaHelper;

    /**
     * True only for a .mp4 path. It makes onPostExecute choose the PlayStateListener route instead
     * of the OnPreparedListener route.
     */
    private boolean isMp4;

    /**
     * When either this or fromRoute is set, the activity is added to ActivityManagerUtils in
     * readIntentExtras and removed in onDestroy.
     */
    private boolean fromActivity;

    private boolean fromRoute;

    /**
     * 格式化显示的高
     */
    private int displayHeight;

    /**
     * 格式化显示的宽
     */
    private int displayWidth;

    @Override
    public boolean useEventBus() {
        return false;
    }

    /**
     * Packs the arguments under the extra keys that readIntentExtras reads back, so the key
     * strings in both methods must stay in sync. With fromRoute the intent goes through
     * ActivityManagerUtils.openInNewTask; otherwise the caller starts it directly.
     */
    public static void showActivity(Context from, String videoFilePath, float startTime, float endTime,
                                    int rotateDegree, int videoDegree, int videoTop, boolean fromActivity, String key, boolean fromRoute) {
        Intent intent = new Intent(from, VideoPreviewActivity.class);
        intent.putExtra("videofilepath", videoFilePath);
        intent.putExtra("starttime", startTime);
        intent.putExtra("endtime", endTime);
        intent.putExtra("rotate_degree", rotateDegree);
        intent.putExtra("videodegree", videoDegree);
        intent.putExtra("key", key);
        intent.putExtra("videotop", videoTop);
        intent.putExtra("from", fromActivity);
        intent.putExtra("from_route", fromRoute);
        if (fromRoute) {
            ActivityManagerUtils.openInNewTask(from, intent);
        } else {
            from.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    public void initView2(@Nullable Bundle savedInstanceState) {
        setupWindow();
        readIntentExtras();
        if (isFinishing()) {
            return;
        }
        checkVideoFormat();
        initView();
        initData();
    }

    private void checkVideoFormat() {
        // Lower-casing makes the test case-insensitive. For example, "clip.MOV" is accepted with
        // isMp4 false, and "clip.avi" finishes the activity.
        String format = videoFilePath.toLowerCase();
        if (format.endsWith(".mp4") || format.endsWith(".mov") || format.endsWith(".flv") || format.endsWith(".f4v")) {
            isMp4 = format.endsWith(".mp4");
        } else {
            finish();
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        videoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
        cropView = (CropVideoView) findViewById(R.id.cvv_view);
        playerView = (RotateVideoView) findViewById(R.id.rvv_play);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        playerView.setIsMp4(isMp4);
        playerView.setImageViewCover(coverView);
        playerView.setCropVideoView(cropView);
        backButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
    }

    private void initData() {
        // The task is kept in loadTask so cancelLoadAndExit can cancel it. Reading duration, bit
        // rate and size opens the file, so it runs on the thread pool.
        loadTask = new AsyncTask<String, Integer, Boolean>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            protected Boolean doInBackground(String... params) {
                VideoInfo2 info = new VideoInfo2();
                info.path = videoFilePath;
                info.firstValue = MediaCache.getInstance(key).firstValue;
                info.secondValue = MediaCache.getInstance(key).secondValue;
                VideoReader mReader = new VideoReader(info.path);
                info.reader = mReader;
                info.duration = (float) mReader.getDuration();
                info.bitRate = mReader.getBitRate();
                info.frameRate = (float) mReader.getSourceFrameRate();
                info.degree = mReader.getVideoDegree();
                info.rect = new RectF(0, 0, mReader.getVideoWidth(), mReader.getVideoHeight());
                // clamp to the video duration
                if (info.duration <= info.firstValue) {
                    info.firstValue = info.duration;
                }
                videoInfo = info;
                return true;
            }

            @Override
            protected void onCancelled(Boolean result) {
                if (videoInfo != null && videoInfo.reader != null) {
                    videoInfo.reader.close();
                    videoInfo.reader = null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    finish();
                    if (videoInfo.reader != null) {
                        videoInfo.reader.close();
                        videoInfo.reader = null;
                    }
                } else {
                    // The user may have left during the load. In that case only the reader is
                    // released and no views are touched.
                    if (isFinishing() || isDestroyed()) {
                        if (videoInfo.reader != null) {
                            videoInfo.reader.close();
                            videoInfo.reader = null;
                        }
                    } else {

                        // Dimensions come from the reader's rect. computeVideoLayout must run
                        // before applyRotation because it sets displayWidth and displayHeight,
                        // which applyRotation divides.
                        videoDegree = videoInfo.degree;
                        videoWidth = (int) videoInfo.rect.width();
                        videoHeight = (int) videoInfo.rect.height();
                        computeVideoLayout();
                        // With no trim range (both times 0), the fitted layout from
                        // computeVideoLayout stands without the caller's rotation.
                        if (startTime != 0 || endTime != 0) {
                            applyRotation(rotateDegree);
                        }

                        if (playerView.isMp4()) {
                            playerView.setPlayStateListener(new ColorvPlayer.PlayStateListener() {
                                @Override
                                public void onStatePreparing() {
                                    // seekPosition starts at -1, so on the first prepare even a
                                    // startTime of 0 gives 0 > -1 and seeks to 0. Later it only
                                    // seeks forward past the last position that updateProgress
                                    // recorded.
                                    if ((long) (startTime * 1000) > seekPosition) {
                                        playerView.seekTo((long) (startTime * 1000));
                                    }
                                }

                                @Override
                                public void onStatePlaying() {
                                    playerView.play();
                                }

                                @Override
                                public void onStatePause() {

                                }

                                @Override
                                public void onProgress(int percent, long duration, long currentTime) {

                                }

                                @Override
                                public void onStateStopped() {
                                }

                                @Override
                                public void onStateCompleted() {
                                    // On completion the view is switched out of mp4 mode before
                                    // play, so replay goes through the view's non-mp4 handling.
                                    playerView.setIsMp4(false);
                                    playerView.play();
                                }
                            });
                        } else {
                            playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    // This route records startTime in milliseconds as seekPosition
                                    // and plays. It does not call seekTo itself.
                                    seekPosition = (long) (startTime * 1000);
                                    playerView.play();
                                }
                            });
                        }

                        // Checked again because the listener setup above runs on the same callback
                        // after the earlier check, and setVideoPath starts loading the player.
                        if (!isFinishing() && !isDestroyed()) {
                            playerView.setVideoPath(videoFilePath);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 布局适应播放的视频大小显示
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    private void applyVideoSize(int videoWidth, int videoHeight) {
        // For a 90 or 270 rotation the crop overlay takes the swapped size so it matches the
        // rotated player. For example, 600x400 with rotateDegree 90 gives a 400x600 crop view.
        int tempW, tempH;
        if (rotateDegree % 180 != 0) {
            tempW = videoHeight;
            tempH = videoWidth;
        } else {
            tempW = videoWidth;
            tempH = videoHeight;
        }
        ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
        layoutParams.width = tempW;
        layoutParams.height = tempH;
        cropView.setLayoutParams(layoutParams);
        playerView.setRotateState(false, rotateDegree);
        needsLayout = false;
    }

    private void cancelLoadAndExit() {
        // Cancels only a task that is still RUNNING, with interruption. onCancelled then closes
        // the reader, and the activity finishes either way.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelLoadAndExit();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            cancelLoadAndExit();
        } else if (i == R.id.iv_delete) {
            confirmDelete();
        } else if (i == R.id.tv_confirm) {
            confirmSelection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.getDefault().unregister(this);
        if (playerView != null) {
            playerView.stop();
            playerView.release();
        }
        if (mediaHelper != null) {
            mediaHelper.stop();
            mediaHelper.release();
        }
        if (videoInfo != null && videoInfo.reader != null) {
            videoInfo.reader.close();
            videoInfo.reader = null;
        }
        if (fromRoute || fromActivity) {
            ActivityManagerUtils.INS.onActivityDestory(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending delayedPlay, so a resume followed quickly by a pause does not start
        // playback while the activity is paused.
        uiHandler.removeCallbacks(delayedPlay);
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        // The screen stays on while the activity is visible. Playback restarts 200 ms later
        // through delayedPlay, and onPause can still cancel it.
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playerView != null) {
            uiHandler.postDelayed(delayedPlay, 200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the progress loop. updateProgress reposts message 113 to itself, and onStop
        // removes that message to end the loop.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playerView.isPlaying()) {
            playerView.pause();
        }

        uiHandler.removeMessages(113);
    }

    /**
     * Returns a JPEG path under PathConfig.thumbnailDir named by the file's hash, or null if the
     * reader fails to prepare or yields no frame. An existing non-empty file is reused without
     * decoding.
     */
    private String generateThumbnail(String videoPath, float time, int rotate, int videoRotate) {
        VideoReader videoReader = new VideoReader(videoPath);
        if (!videoReader.prepareSuccess) {
            return null;
        }
        String fileHash = FileHashUtils.hash(videoPath);
        String videoThumbPath = PathConfig.thumbnailDir + fileHash + ".jpg";
        File thumbFile = new File(videoThumbPath);
        if (thumbFile.exists() && thumbFile.length() > 0) {
            videoReader.close();
            return videoThumbPath;
        }
        // The frame is taken 2 past the requested time instead of at it.
        float iTime = time + 2;
        videoReader.seekToCloset(iTime);
        Bitmap img = videoReader.nextFrame();
        if (img != null) {
            File tempFile = new File(PathConfig.thumbnailDir);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            Matrix matrix = new Matrix();
            // Scales the shorter side to a third of the screen width. For example, on a 1080-wide
            // screen minSize is 360, and a 1920x1080 frame scales by 360/1080 to 640x360.
            int minSize = (ScreenUtils.getScreenWidth() / 3);
            float scale = img.getWidth() > img.getHeight() ?
                    (float) minSize * 1.0f / img.getHeight() : (float) minSize * 1.0f / img.getWidth();
            matrix.postScale(scale, scale);
            // Both rotations are summed into one turn. For example, 90 plus 0 rotates 90, and 0
            // plus 0 skips postRotate.
            int orientation = (rotate + videoRotate);
            if (orientation != 0)
                matrix.postRotate(orientation);
            Bitmap scaledBitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
            ImageUtil.INS.saveBitmapToFile(scaledBitmap, videoThumbPath, 80);
        }
        videoReader.close();
        return img != null ? videoThumbPath : null;
    }

    private void readIntentExtras() {
        // MediaCache is read for key before the empty-path check. After finish() the method
        // returns before registering with ActivityManagerUtils.
        videoFilePath = getIntent().getStringExtra("videofilepath");
        startTime = getIntent().getFloatExtra("starttime", 0f);
        endTime = getIntent().getFloatExtra("endtime", 0f);
        rotateDegree = getIntent().getIntExtra("rotate_degree", 0);
        groupId = getIntent().getStringExtra("groupId");
        key = getIntent().getStringExtra("key");
        keySecondValue = MediaCache.getInstance(key).secondValue;
        keyFirstValue = MediaCache.getInstance(key).firstValue;
        fromActivity = getIntent().getBooleanExtra("from", false);
        fromRoute = getIntent().getBooleanExtra("from_route", false);
        selectMaterial = (List<Object>) getIntent().getSerializableExtra("select_material");
        if (StringUtils.isEmpty(videoFilePath)) {
            finish();
            return;
        }
        if (fromRoute || fromActivity) {
            ActivityManagerUtils.INS.addActivity(this);
        }
    }

    private List<Object> selectMaterial;

    private boolean needsLayout;

    private AsyncTask<String, Integer, Boolean> loadTask;

    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread here, so updateProgress runs there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 113){
                updateProgress();
            }
        }
    };

    /**
     * Last playback position in milliseconds. It is -1 until updateProgress first records one, and
     * the mp4 preparing callback compares against it.
     */
    private long seekPosition = -1;

    private final Runnable delayedPlay = new Runnable() {
        @Override
        public void run() {
            playerView.play();
        }
    };

    /**
     * Runs every 20 ms while the view status is not release. For example, with duration 10000 and
     * position 9950, 9950 >= 9900, so playback pauses and seeks to 1 ms.
     */
    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        if (playerView.isPlaying()) {
            seekPosition = playerView.getCurrentPosition();
            long duration = playerView.getDuration();
            if (seekPosition >= duration - 100) {
                playerView.pause();
                playerView.seekTo(1L);
            }
        }

        if (playerView.status != RotateVideoView.STATUS.release) {
            uiHandler.sendEmptyMessageDelayed(113, 20);
        }
    }

    private void confirmSelection() {
        // Confirms the same path that was previewed.
        postSelectionEvent(videoFilePath);
    }

    @SuppressLint("StaticFieldLeak")
    private void postSelectionEvent(String filepath) {
        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected SelectPhotoAndVideoEvent doInBackground(Void... voids) {
                SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "video", true, 0f,
                        3f, rotateDegree % 360);
                // If the load has not finished, videoInfo is null and the event carries only its
                // constructor values. mRealVideoFilepath falls back to filepath when realFilePath
                // is empty.
                if (videoInfo != null) {
                    event.videoDegree = videoInfo.degree;
                    event.videoWidth = (int) videoInfo.rect.width();
                    event.videoHeight = (int) videoInfo.rect.height();
                    event.videoThumbPath = generateThumbnail(filepath, 0, event.videoDegree, event.videoRotateDegree);
                    event.videoDuration = videoInfo.duration;
                    event.videoBitRate = videoInfo.bitRate;
                    event.videoFrameRate = videoInfo.frameRate;
                    event.videoFilepath = filepath;
                    event.mRealVideoFilepath = StringUtils.isNotEmpty(realFilePath) ? realFilePath : filepath;
                }
                return event;
            }

            @Override
            protected void onPostExecute(SelectPhotoAndVideoEvent event) {
                super.onPostExecute(event);
                EventHub.getDefault().post(event);
                finish();
            }

        }.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Fits the player to the container while keeping the displayWidth:displayHeight ratio. For 90
     * or 270 it sizes against the container's other side, because setRotation turns the view. For
     * example, display 1080x608 (ratio about 1.78), container 1080x1500 and degree 90 give
     * 1500x844, which shows as 844 wide after rotating. With an equal width and height neither
     * branch runs.
     */
    private void applyRotation(int degree) {
        double ratio = 1d * displayWidth / displayHeight;
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        if (displayWidth > displayHeight) {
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
        } else if (displayHeight > displayWidth) {
            if (degree % 180 == 0) {
                layoutParams.height = videoContainer.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            } else {
                layoutParams.height = videoContainer.getWidth();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
            if (layoutParams.width > videoContainer.getWidth()) {
                layoutParams.width = videoContainer.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
        }
        playerView.setLayoutParams(layoutParams);
        applyVideoSize(layoutParams.width, layoutParams.height);
        playerView.setRotation(degree);
    }

    private void setupWindow() {
        // Lets the layout draw under a transparent status bar so the preview can use the full
        // screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        StatusBarUtil.setLightMode(this, false);
    }

    /**
     * Swaps the stored size for a 90 or 270 video, then fills the container's width for landscape
     * or its height otherwise. For example, 1920x1080 at degree 90 becomes 1080x1920, w 0.5625,
     * and with a container height of 1800 the player gets 1012x1800.
     */
    private void computeVideoLayout() {
        if (videoDegree % 180 != 0) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        double w = 1d * videoWidth / videoHeight;
        if (w > 1) {
            layoutParams.width = videoContainer.getWidth();
            layoutParams.height = (int) (layoutParams.width * 1d / w);
        } else {
            layoutParams.height = videoContainer.getHeight();
            layoutParams.width = (int) (w * layoutParams.height);
        }

        // Saved so applyRotation can reuse the fitted aspect ratio.
        displayWidth = layoutParams.width;
        displayHeight = layoutParams.height;

        playerView.setLayoutParams(layoutParams);
        applyVideoSize(layoutParams.width, layoutParams.height);
    }

    private void confirmDelete() {
        // On confirm it posts a delete UpdatePhotoAndVideoEvent with the trim, rotation and degree
        // fields reset to 0, videoTop set to -1, and type "video", then finishes.
        ColorvCommonDialog.showSimpleDialog(this, "是否删除视频？", new ColorvCommonDialog.ButtonListener() {
            @Override
            public void onCancel() {
            }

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
                EventHub.getDefault().post(event);
                finish();
            }
        });
    }
}
