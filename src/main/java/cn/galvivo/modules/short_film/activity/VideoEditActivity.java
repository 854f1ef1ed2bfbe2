/*
 * Lets the user trim a local video's time range, rotate it and pick original, square or 16:9
 * framing, then hands the result on in one of three ways. onCreate reads the launch extras.
 * initView then wires the square player container, the mode panel and the time-range bar. initData
 * reads duration, frame size and rotation on a background task before it starts playback. A 20 ms
 * handler loop keeps the play cursor in step and loops playback inside the selection. Export
 * checks the selected length, may transcode the file, and then exportVideo posts a header-video
 * event, returns a crop rectangle as the activity result, or posts a selection event; the static
 * PhotoSelectorActivity.cropBgVideo flag selects the first path.
 */
package cn.galvivo.modules.short_film.activity;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.ui.views.VideoCropThumbBarWidget;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.event.HeaderCropEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.ThumbLoadFinishEvent;
import cn.galvivo.modules.short_film.view.TransVideoDialog;
import cn.galvivo.modules.short_film.view.VideoEditPanel;
import cn.galvivo.modules.short_film.view.VideoTextureView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.VideoClipInfo;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utilcode.util.ThreadUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import analytics2.StatUtil;
import app.config.AppConfig;
import app.media5.TranscodeCallback;
import app.media5.TransCodePresenter;
import app.richtext.FileSizeUtils;
import app.richtext.RichTextHelper;
import navigation.PushJumpHandler;
import pelsario.TextCache;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频裁剪类
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener, VideoEditPanel.ModeSelectListener {

    /**
     * Intent extra keys read in onCreate; showActivity writes the path, edit flag, times and
     * degree but not the four crop-rectangle keys, so those read as 0 unless the caller adds them.
     */
    public static final String PATH = "videofilepath";
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String EDIT = "isedit";
    public static final String DEGREE = "degree";
    public static final String CUT_Video_W = "cutVideoW";
    public static final String CUT_Video_H = "cutVideoH";
    public static final String CUT_Video_X = "cutVideoX";
    public static final String CUT_Video_Y = "cutVideoY";
    public static final int REQUEST_CODE = 3101;

    public VideoEditPanel editPanel;//编辑面板 1:1 16:9 原视频
    public VideoTextureView videoView;//视频播放器
    public VideoCropThumbBarWidget thumbBar;//裁剪时间轴
    public ImageView backButton;//回退按钮
    /**
     * Rotation in quarter turns: initView multiplies it by 90 before passing it to the player
     * transform, so 1 means 90 degrees.
     */
    public int degree;//传入的旋转值
    /**
     * Starts at 0 and is set to degree only when an earlier trim exists; hasEdits compares it with
     * degree, and the selection event sends it modulo 360.
     */
    public int rotateDegree;//当前旋转值

    /**
     * Both stay 0 for a video that was never trimmed, which initData and hasEdits treat as having
     * no earlier selection.
     */
    public float startTime;//裁剪开始时间 单位s
    public float endTime;//裁剪结束时间

    /**
     * 传入的裁剪区域参数
     */
    public int cutX;
    /**
     * Only cutW and cutH are consulted, by initView, to pick which framing mode to restore; a zero
     * in either falls back to the original framing.
     */
    public int cutY;
    public int cutW;
    public int cutH;
    /**
     * 是否为重新编辑已裁剪的视频
     */
    public boolean isEdit;
    /**
     * Set by checkVideoFormat from the extension before initView hands it to the player; initData
     * uses the play-state listener when the player reports mp4 and an onPrepared listener
     * otherwise.
     */
    public boolean isMp4;

    public String videoPath;//视频地址
    public Button exportButton;//导出按钮
    public TransVideoDialog transVideoDialog;
    /**
     * Filled on the loader thread in initData and rebuilt in the transcoder's onDone when a new
     * file is produced; it stays null until the loader has run, which is why the export paths test
     * it.
     */
    public VideoClipInfo videoInfo;
    public String mRealVideoFilepath;//格式有问题的时候会重新生成一个 需要更新一下原始地址

    /**
     * Created by the loader, or by startProcessing if still null; the cancel handler sets it to
     * null so the next export builds a fresh one.
     */
    public TransCodePresenter videoProcessor;
    public Map<String, String> analyticsParams = new HashMap<>();//运营后台分析

    public RelativeLayout playerContainer;//视频外层容器
    public ImageView coverImageView;//封面控件
    public ImageView headerButton;//设置头图按钮

    /**
     * Kept so that onExitBack can cancel it while it is still running.
     */
    public AsyncTask<String, Integer, Boolean> loadTask; // 加载视频信息异步任务
    /**
     * Playback position in milliseconds; -1 means nothing has been prepared or played yet, and
     * onResume restores playback only once it holds a real value.
     */
    public long seekPosition = -1;//视频播放进度
    /**
     * Bounds in seconds, read once when the activity object is built; checkDurationAndExport
     * rejects selections outside them.
     */
    public int minDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();//最短视频
    public int maxDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();//最长视频

    /**
     * Screen width in pixels, which is also the side of the square player container set in
     * initView, so returnCropResult uses it to turn on-screen offsets back into video pixels.
     */
    public int screenSize = ScreenUtils.getScreenWidth();

    /**
     * Cancels transcoding from the progress dialog: the presenter is cancelled and dropped so
     * startProcessing creates a new one, and the export button that startProcessing disabled is
     * enabled again.
     */
    @SensorsDataInstrumented
    private void onDialogCancelClick(View v) {
        dismissTransDialog();
        videoProcessor.cancel();
        videoProcessor = null;
        exportButton.setEnabled(true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Packs the launch arguments into extras; when isJumpWeb is set the intent goes to
     * PushJumpHandler instead of being started directly.
     */
    public static void showActivity(Context context, String videoPath, float startTime, float endTime, int degree, int videoDegree, boolean isEdit, boolean isJumpWeb) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra(PATH, videoPath);
        intent.putExtra(EDIT, isEdit);
        intent.putExtra(STARTTIME, startTime);
        intent.putExtra(ENDTIME, endTime);
        intent.putExtra(DEGREE, degree);
        intent.putExtra("videodegree", videoDegree);
        if (isJumpWeb) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_edit);

        // Base parameters attached to the analytics events sent from cursor drags, button taps and
        // mode changes.
        analyticsParams.put("udId", "" + AppConfig.deviceId);
        analyticsParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null)
            analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());

        // Paired with the unregister in onDestroy; the subscriber method further down depends on
        // it.
        EventBus.getDefault().register(this);
        // 进入视频剪辑页面
        StatUtil.onEvent(133);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra(PATH);
        isEdit = intent.getBooleanExtra(EDIT, false);
        startTime = intent.getFloatExtra(STARTTIME, 0f);
        endTime = intent.getFloatExtra(ENDTIME, 0f);
        degree = intent.getIntExtra(DEGREE, 0);
        cutX = intent.getIntExtra(CUT_Video_X, 0);
        cutY = intent.getIntExtra(CUT_Video_Y, 0);
        cutW = intent.getIntExtra(CUT_Video_W, 0);
        cutH = intent.getIntExtra(CUT_Video_H, 0);

        // With no path there is nothing to load, so the activity closes before any view setup.
        if (ValidationUtils.isStringEmpty(videoPath)) {
            finish();
            return;
        }

        // Runs before initView because it sets isMp4, which initView hands to the player.
        checkVideoFormat();
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        onExitBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the position polling loop again; onStop removes the pending message that keeps it
        // going.
        updatePlayProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        // Removing the pending tick stops the progress loop while the activity is hidden.
        progressHandler.removeMessages(113);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The surface is reset only once playback has a position; the seek back and pause run 200
        // ms later on the progress handler, so the screen shows that frame without playing.
        if (videoView != null && seekPosition != -1) {
            //onResume时进行surface的重置，判断播放状态和进度，回退到进入时的状态
            videoView.resetSurface();
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekToStartPosition();
                    videoView.pause();
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (thumbBar != null)
            thumbBar.resetCropBar();

        // Player and transcoder resources are released here because onStop and onPause only pause
        // playback.
        if (videoView != null) {
            videoView.stop();
            videoView.release();
        }

        if (videoProcessor != null) {
            videoProcessor.releaseResources();
        }
    }

    public final void onExitBack() {
        // 视频剪辑页面返回按钮
        StatUtil.onEvent(135);
        // A running loader is cancelled so its result handler does not start playback while the
        // screen is leaving; cancel(true) may interrupt the worker thread.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // The save prompt appears only when an existing trim is re-edited and hasEdits reports a
        // change; in every other case the screen simply closes.
        if (isEdit && hasEdits()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    public final void initData() {

        loadTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Boolean doInBackground(String... params) {
                // Runs off the main thread: it creates the transcoder and reads duration, rotation
                // and frame size through a VideoReader that stays in videoInfo for later thumbnail
                // and export use.
                videoProcessor = new TransCodePresenter(videoPath);
                videoInfo = new VideoClipInfo();
                videoInfo.path = videoPath;
                videoInfo.maxDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();//单位是s
                videoInfo.minDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();//单位是s
                VideoReader reader = new VideoReader(videoInfo.path);
                videoInfo.reader = reader;
                videoInfo.duration = (float) reader.getDuration(); // s
                videoInfo.videoDegree = reader.getVideoDegree();//这个旋转角度是视频本身的角度，一般为横屏0，竖屏90，不是播放时候的角度
                videoInfo.videoRect = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());

                // Videos shorter than the minimum fail the load, and onPostExecute then closes the
                // activity.
                if (videoInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                    return false;
                }

                // The upper bound is clamped to the real length, e.g. a 60 s limit with a 45 s
                // video becomes 45 s.
                if (videoInfo.duration <= videoInfo.maxDuration) {
                    videoInfo.maxDuration = videoInfo.duration;
                }

                return true;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (result) {
                    // The activity may have gone while the task was loading; the reader is closed
                    // here because nothing else will use it.
                    if (isFinishing() || isDestroyed()) {
                        if (videoInfo.reader != null) {
                            videoInfo.reader.close();
                            videoInfo.reader = null;
                        }
                        return;
                    }

                    thumbBar.setVideoParams(videoInfo);

                    // The saved end is restored only when the saved span exceeds the minimum; e.g.
                    // start 2, end 4 and minimum 3 give 4 - 2 - 3 = -1, so the right cursor goes
                    // to the full duration, which also covers endTime 0.
                    if (endTime - startTime - minDuration > 0) {
                        thumbBar.setRightCursorTime(endTime);
                    } else {
                        thumbBar.setRightCursorTime(videoInfo.duration);
                    }
                    // A restored start moves the left cursor and calls setBackEnable(false);
                    // starting from 0 calls it with true.
                    if (startTime > 0) {
                        thumbBar.setLeftCursorTime(startTime);
                        thumbBar.setBackEnable(false);
                    } else {
                        thumbBar.setLeftCursorTime(0);
                        thumbBar.setBackEnable(true);
                    }

                    if (startTime != 0 || endTime != 0) {//之前有裁剪过，这里在设置一次
                        rotateDegree = degree;
                    }

                    // For mp4 files, entering the preparing state seeks to the saved start only if
                    // it lies past the last known position, and the playing state calls start.
                    if (videoView.isMp4()) {
                        videoView.setPlayStateListener(new QuanPlayer.PlayStateListener() {
                            @Override
                            public void onProgress(int progress, long pos, long sum) {
                            }

                            @Override
                            public void onStatePreparing() {
                                long seek = (long) (startTime * 1000);
                                if (seek > seekPosition) {
                                    videoView.seekTo(seek);
                                }
                            }

                            @Override
                            public void onStatePlaying() {
                                videoView.start();
                            }

                            @Override
                            public void onStatePause() {
                            }
                        });
                    } else {
                        // Other formats seek after preparation: seekPosition takes the saved start
                        // in milliseconds, e.g. 2.5 s becomes 2500, and seekToStartPosition plays
                        // from there.
                        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                seekPosition = (long) (startTime * 1000);
                                seekToStartPosition();
                            }
                        });
                    }

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    videoView.setVideoPath(videoPath);
                } else {
                    // On failure the reader is closed right after finish(), because no playback
                    // will use it.
                    finish();
                    if (videoInfo.reader != null) {
                        videoInfo.reader.close();
                        videoInfo.reader = null;
                    }
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public final void initView() {

        playerContainer = (RelativeLayout) findViewById(R.id.rlVideoContainer);

        ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
        // The container becomes a square whose side is the screen width; returnCropResult relies
        // on that size through screenSize.
        params.width = params.height = ScreenUtils.getScreenWidth();
        playerContainer.setLayoutParams(params);

        coverImageView = findViewById(R.id.imgCover);
        headerButton = (ImageView) findViewById(R.id.btn_header);
        headerButton.setOnClickListener(this);

        // 头图背景裁剪时隐藏
        if (PhotoSelectorActivity.cropBgVideo) {
            headerButton.setVisibility(View.GONE);
        } else {
            headerButton.setVisibility(View.VISIBLE);
        }

        editPanel = (VideoEditPanel) findViewById(R.id.videoEditPanel);//裁剪按钮切换
        editPanel.setOnSelectListener(this);
        exportButton = (Button) findViewById(R.id.btn_export);
        backButton = (ImageView) findViewById(R.id.btn_video_edit_back);
        exportButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        videoView = (VideoTextureView) findViewById(R.id.videoview); // 视频播放view
        VideoTextureView.PreTransform transform = new VideoTextureView.PreTransform();
        //有裁剪过,之前裁剪的比例需要保存，旋转角度也需要保存
        if (isEdit) {
            // The saved rectangle picks the framing. Equal sides restore 1:1 (status -2). Sides
            // where w * 9 == h * 16, e.g. 1920 x 1080 giving 17280 on both, restore 16:9 (status
            // -1). Anything else, including a zero side, restores the original framing (status
            // -3).
            if (cutW != 0 && cutH != 0 && cutW == cutH) {
                transform.setStatus(-2);
                editPanel.applyMode(VideoEditPanel.Mode.CUT_1_1);
            } else if (cutW != 0 && cutH != 0 && cutW * 9 == cutH * 16) {
                transform.setStatus(-1);
                editPanel.applyMode(VideoEditPanel.Mode.CUT_16_9);
            } else {
                transform.setStatus(-3);
                editPanel.applyMode(VideoEditPanel.Mode.ORIGIN);
            }
            // degree is stored in quarter turns, so 1 becomes 90 here.
            transform.setDegree(degree * 90);
        } else {
            transform.setStatus(-3);
            editPanel.applyMode(VideoEditPanel.Mode.ORIGIN);
        }

        // 头图裁剪时隐藏比例控件
        if (PhotoSelectorActivity.cropBgVideo) {
            editPanel.hideScaleControls();
        }

        videoView.setPreTransform(transform);
        videoView.setIsMp4(isMp4);

        // 头图裁剪时使用16:9的播放区域
        if (PhotoSelectorActivity.cropBgVideo) {
            ViewGroup.LayoutParams params1 = videoView.getLayoutParams();
            params1.width = ScreenUtils.getScreenWidth();
            // 0.5625 is 9/16, so a 1080-pixel-wide view gets 1080 * 0.5625 = 607.5, truncated to
            // 607.
            params1.height = (int) (params1.width * 0.5625F);
            videoView.setLayoutParams(params1);
            videoView.setHeaderCropMode(true);
        } else {
            videoView.setHeaderCropMode(false);
        }

        videoView.setImageViewCover(coverImageView);

        // On both layout and type changes, landscape videos hide the ratio controls and other
        // types show them; during header cropping the controls stay hidden as initView left them.
        videoView.setVideoStatusListener(new VideoTextureView.VideoStatusListener() {
            @Override
            public void onLayoutChanged(VideoTextureView.VideoType videoType, VideoTextureView.ScaleType scaleType) {
                // 头图裁剪时不切换比例控件
                if (!PhotoSelectorActivity.cropBgVideo) {
                    if (videoType == VideoTextureView.VideoType.LANDSCAPE) {
                        editPanel.hideScaleControls();
                    } else {
                        editPanel.showScaleControls();
                    }
                }
            }

            @Override
            public void onVideoTypeChanged(VideoTextureView.VideoType videoType) {
                // 头图裁剪时不切换比例控件
                if (!PhotoSelectorActivity.cropBgVideo) {
                    if (videoType == VideoTextureView.VideoType.LANDSCAPE) {
                        editPanel.hideScaleControls();
                    } else {
                        editPanel.showScaleControls();
                    }
                }
            }
        });

        thumbBar = (VideoCropThumbBarWidget) findViewById(R.id.thumbBar);//下部裁剪条
        thumbBar.setListener(new VideoCropThumbBarWidget.CropListener() {

            @Override
            public void onCursorMoved(View v, float time, boolean fromUser) {
                // Moving a cursor seeks the player to that time, converted from seconds to
                // milliseconds.
                videoView.seekTo((long) (time * 1000));
            }

            // Playback pauses when a drag starts and restarts when it ends.
            @Override
            public void onDragStart(View v, float time, boolean fromUser) {
                StatUtil.onEvent(20319, analyticsParams);
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }

            @Override
            public void onDragEnd(View v, float time, boolean fromUser) {
                // After a user drag, playback restarts from the left cursor whichever cursor
                // moved; other drag ends restart at the reported time.
                if (fromUser) {
                    videoView.seekTo((long) (getLeftCursorTime() * 1000));
                    videoView.start();
                } else {
                    videoView.seekTo((long) (time * 1000));
                    videoView.start();
                }
            }
        });
    }

    /**
     * The click listener is attached only when the dialog is first created; dismissTransDialog
     * drops the dialog, so the next show builds it again with the listener passed then.
     */
    public final void showTransDialog(View.OnClickListener l) {
        if (transVideoDialog == null) {
            transVideoDialog = new TransVideoDialog(VideoEditActivity.this);
            transVideoDialog.setClickListener(l);
        }
        if (!transVideoDialog.isShowing()) {
            transVideoDialog.show();
        }
    }

    public final void dismissTransDialog() {
        // Once the activity is no longer alive, nothing is dismissed and the field keeps its
        // dialog.
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }
        if (transVideoDialog != null) {
            transVideoDialog.dismiss();
            transVideoDialog = null;
        }
    }

    public final void checkVideoFormat() {
        // The extension check ignores case, e.g. CLIP.MOV is accepted with isMp4 false; any other
        // extension closes the activity.
        String videoFilepathLower = videoPath.toLowerCase();
        if (videoFilepathLower.endsWith(".mp4")
                || videoFilepathLower.endsWith(".mov") || videoFilepathLower.endsWith(".flv") || videoFilepathLower.endsWith(".f4v")) {
            isMp4 = videoFilepathLower.endsWith(".mp4");
        } else {
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_video_edit_back) {//返回按钮
            onExitBack();
            StatUtil.onEvent(20317, analyticsParams);
        } else if (viewId == R.id.btn_export) {//确认裁剪完毕，下一步
            RichTextHelper.disableViewTemporarily(v);
            StatUtil.onEvent(136);
            checkDurationAndExport();
            StatUtil.onEvent(20318, analyticsParams);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 导出视频
     */
    public final void exportVideo() {
        // 头像
        if (PhotoSelectorActivity.cropBgVideo) {
            // The static flag is cleared as soon as the header export starts, so this screen opens
            // in normal mode afterwards unless the flag is set again.
            PhotoSelectorActivity.cropBgVideo = false;

            // The background-video description is built on a worker thread because it hashes the
            // file and reads its size; the result is posted as a HeaderCropEvent and the screen
            // closes.
            final CustomProgressDialog progressDialog = AppUtil.getCancelableProgressDialog(this, "正在处理视频");

            AsyncTask<Void, Void, CloudBgVideo> task = new AsyncTask<Void,Void, CloudBgVideo>() {
                @Override
                public CloudBgVideo doInBackground(Void... voids) {
                    return buildCloudVideo();
                }

                @Override
                public void onPostExecute(CloudBgVideo cloudBgVideo) {
                    super.onPostExecute(cloudBgVideo);
                    AppUtil.safeDismiss(progressDialog);

                    // No event is posted and finish is not called again if the activity is already
                    // finishing or destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    HeaderCropEvent event = new HeaderCropEvent("normal");
                    event.bgVideo = cloudBgVideo;
                    EventBus.getDefault().post(event);

                    VideoEditActivity.this.finish();
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    AppUtil.safeShow(progressDialog);
                }
            };

            task.executeOnExecutor(ThreadUtils.getExecutor());
        } else {
            // A re-edit returns its crop rectangle through setResult right away, with no progress
            // dialog.
            if (isEdit) {
                returnCropResult();
            } else {
                final CustomProgressDialog progressDialog = AppUtil.getCancelableProgressDialog(this, "正在处理视频");
                AsyncTask<Void, Void, SelectPhotoAndVideoEvent> task = new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {
                    @Override
                    public SelectPhotoAndVideoEvent doInBackground(Void... voids) {
                        // The event carries the path, the selected start and end in seconds and
                        // rotateDegree modulo 360; when video info is loaded it also gets frame
                        // size, both rotations, a thumbnail, the top offset and a crop mode.
                        SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent(videoPath, "type_video",
                                getLeftCursorTime(), getRightCursorTime(), rotateDegree % 360);

                        if (videoInfo != null) {
                            event.videoDegree = videoInfo.videoDegree;
                            event.videoRotateDegree = videoView.getDegree();
                            event.videoWidth = (int) videoInfo.videoRect.width();
                            event.videoHeight = (int) videoInfo.videoRect.height();
                            event.videoThumbPath = createThumbnail(videoPath, getLeftCursorTime(), event.videoDegree, event.videoRotateDegree);
                            event.videoDuration = videoInfo.duration;
                            event.videoTop = videoView.getVideoTop();
                            event.videoFilepath = videoPath;
                            // Falls back to the current path when no transcoding replaced the
                            // file.
                            event.mRealVideoFilepath = ValidationUtils.isStringNotEmpty(mRealVideoFilepath) ? mRealVideoFilepath : videoPath;
                            TextCache.getInstance().preload(videoPath);

                            // Each player scaling maps to a crop mode code: center crop -2, center
                            // inside -1, 16:9 -3.
                            switch (videoView.getScaleType()) {
                                case CENTER_CROP:
                                    event.videoCropMode = -2;
                                    break;
                                case CENTER_INSIDE:
                                    event.videoCropMode = -1;
                                    break;
                                case CENTER_16_9:
                                    event.videoCropMode = -3;
                                    break;
                            }

                            event.type = "type_video";

                        }

                        return event;
                    }

                    @Override
                    public void onPostExecute(SelectPhotoAndVideoEvent event) {
                        super.onPostExecute(event);
                        AppUtil.safeDismiss(progressDialog);
                        // The selection event is followed by a refresh event, and then the screen
                        // closes.
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                        VideoEditActivity.this.finish();

                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        AppUtil.safeShow(progressDialog);
                    }
                };

                task.executeOnExecutor(ThreadUtils.getExecutor());
            }
        }
    }

    /**
     * Called on a worker thread from exportVideo; width and height stay unset when no reader is
     * loaded.
     */
    public final CloudBgVideo buildCloudVideo() {

        CloudBgVideo cloudBgVideo = new CloudBgVideo();
        cloudBgVideo.start = getLeftCursorTime();
        cloudBgVideo.end = getRightCursorTime();
        cloudBgVideo.bit_rate = (int) calcBitrate();
        cloudBgVideo.etag = FileMd5Util.getFileMd5(videoPath);
        cloudBgVideo.path = videoPath;
        // Length is end minus start, e.g. cursors at 3 and 13 s give 10.
        cloudBgVideo.length = cloudBgVideo.end - cloudBgVideo.start;
        cloudBgVideo.size = (float) FileSizeUtils.getFileSize(cloudBgVideo.path, 2);
        // Player rotation is stored in quarter turns, e.g. 270 degrees becomes 3.
        cloudBgVideo.rotate = videoView.getDegree() / 90;

        if (videoInfo != null && videoInfo.reader != null) {
            cloudBgVideo.width_pixel = videoInfo.reader.getVideoWidth();
            cloudBgVideo.height_pixel = videoInfo.reader.getVideoHeight();
        }

        return cloudBgVideo;
    }

    /**
     * Eight times the size FileSizeUtils reports with unit argument 1, divided by the reader's
     * duration in seconds; e.g. a size of 2000 over 10 s gives 1600. Without a loaded reader, the
     * divisor falls back to 3.0.
     */
    public final double calcBitrate() {
        double duration = 3.0;

        if (videoInfo != null && videoInfo.reader != null) {
            duration = videoInfo.reader.getDuration();
        }

        double fileSize = FileSizeUtils.getFileSize(videoPath, 1);

        return (double) (8 * fileSize) / duration;
    }

    /**
     * Cursor times come from the time bar in seconds; the millisecond versions truncate through
     * the long cast, e.g. 12.3456 s gives 12345.
     */
    public final float getRightCursorTime() {
        return thumbBar.getRightCursorTime();
    }

    public final long getRightCursorMillis() {
        return (long) (1000 * thumbBar.getRightCursorTime());
    }

    public final float getLeftCursorTime() {
        return thumbBar.getLeftCursorTime();
    }

    public final long getLeftCursorMillis() {
        return (long) (1000 * thumbBar.getLeftCursorTime());
    }

    /**
     * @param videoPath  视频文件地址
     * @param time       开始时间
     * @param videoRects 视频旋转角度
     * @param playRects  视频播放角度
     */
    public final String createThumbnail(String videoPath, float time, int videoRects, int playRects) {

        String path = null;

        // When the wanted frame is at the left cursor, the time bar's cached thumbnail for the
        // play rotation is used, and decoding happens only if that gives null; the exact float
        // comparison sends every other time to the decoder.
        if (time == getLeftCursorTime()) {//开始时间对应封面时间，则直接获取，不做解析
            path = thumbBar.getThumbTime(playRects);
        }

        if (path != null) {
            return path;
        }

        // Returns null when the reader cannot be prepared.
        VideoReader previewer = new VideoReader(videoPath);
        if (!previewer.prepareSuccess) {
            return null;
        }
        // The decoder seeks to two past the requested time, not to the time itself.
        previewer.seekToCloset(time + 2);
        Bitmap bm = previewer.nextFrame();
        if (bm != null) {
            File file = new File(AppConfig.shortFilmDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = AppConfig.shortFilmDir + System.currentTimeMillis() + ".jpg";

            Matrix matrix = new Matrix();
            // The scale makes the short side equal a third of the screen width, with integer
            // division first; e.g. a 1080-pixel screen gives 360, and a 1920 x 1080 frame scales
            // by 1/3 to 640 x 360.
            float w = 1f * (ScreenUtils.getScreenWidth() / 3);
            float scale;
            if (bm.getWidth() > bm.getHeight()) {
                scale = w / bm.getHeight();
            } else {
                scale = w / bm.getWidth();
            }
            matrix.postScale(scale, scale);
            // Stream rotation and player rotation are added, e.g. 90 + 180 rotates the bitmap by
            // 270 degrees.
            int rotation = videoRects + playRects;
            if (rotation != 0) {
                matrix.postRotate(rotation);
            }
            Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            // Saved as a JPEG at quality 80 in the short-film folder under a millisecond timestamp
            // name; if no frame decodes, path stays null.
            ImageUtil.INS.saveBitmapToFile(bm2, path, 80);
        }
        previewer.close();

        return path;
    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the thread that creates the
     * activity; message 113 is the tick of the progress loop, and onResume posts its delayed
     * restore here too.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            if (inputMessage.what == 113) {
                updatePlayProgress();
            }
        }
    };

    /**
     * One tick of the progress loop, rescheduled every 20 ms until the player reports the release
     * status.
     */
    public final void updatePlayProgress() {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            thumbBar.setPlayCursor(seekPosition);

            // Playback loops inside the selection: within 100 ms of the right cursor it pauses and
            // seeks back to the left cursor plus 1 ms; e.g. a right cursor at 12.5 s stops it at
            // 12400 ms or later.
            if (seekPosition >= getRightCursorMillis() - 100) {
                thumbBar.hidePlayCursor();
                videoView.pause();
                videoView.seekTo(getLeftCursorMillis() + 1);
            }
        } else {
            thumbBar.hidePlayCursor();
        }

        if (videoView.status != VideoTextureView.STATUS.release) {
            progressHandler.sendEmptyMessageDelayed(113, 20);
        }
    }

    /**
     * 输出裁剪视频，先检查所选时长是否在允许范围内，再开始处理视频
     */
    public final void checkDurationAndExport() {
        // Length in seconds checked against both bounds, which are inclusive; e.g. with bounds 3
        // and 60, a 2.9 s selection is too short and exactly 60 s passes.
        float selectDuration = getRightCursorTime() - getLeftCursorTime();

        if (selectDuration < minDuration) {
            ToastUtils2.showShortToast(this, "视频太短,无法上传");
        } else if (selectDuration > maxDuration) {
            ToastUtils2.showShortToast(this, "单个素材不能大于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMax() + "秒");
        } else {
            startProcessing();
        }
    }

    /**
     * Maps the framing shown in the square player back to video pixels. It returns the rectangle,
     * the selected times and the player rotation in quarter turns as RESULT_OK extras inside a
     * bundle.
     */
    public final void returnCropResult() {
        int videoTop = videoView.getVideoTop();
        // Total quarter turns of stream and player rotation; an odd count means the frame is shown
        // sideways, so its height becomes the displayed horizontal side.
        int degree = videoInfo.videoDegree / 90 + videoView.getDegree() / 90;
        int videoWidth = (int) videoInfo.videoRect.width();
        int videoHeight = (int) videoInfo.videoRect.height();
        CloudRect rect = new CloudRect();

        switch (videoView.getScaleType()) {
            case CENTER_CROP:
                if (degree % 2 == 1) {// 短边为top 长边长裁剪
                    float s = screenSize * 1.0f / videoHeight;
                    rect.y = (int) (videoTop / s);
                    rect.w = (int) (screenSize / s);
                    rect.h = rect.w;
                    rect.x = 0;
                } else {
                    // s is screen pixels per video pixel along the displayed width; e.g. a 1080
                    // screen and 1920 width give 0.5625, so a top offset of 270 maps to y 480 and
                    // the 1080 square side maps to 1920.
                    float s = screenSize * 1.0f / videoWidth;
                    rect.y = (int) (videoTop / s);
                    rect.w = (int) (screenSize / s);
                    rect.h = rect.w;
                    rect.x = 0;
                }
                break;
            case CENTER_INSIDE:
                // Original framing returns the whole frame, with the sides swapped for an odd
                // quarter-turn count.
                if (degree % 2 == 1) {
                    rect.y = 0;
                    rect.x = 0;
                    rect.w = videoHeight;
                    rect.h = videoWidth;
                } else {
                    rect.y = 0;
                    rect.x = 0;
                    rect.w = videoWidth;
                    rect.h = videoHeight;
                }
                break;
            case CENTER_16_9:
                if (degree % 2 == 1) {
                    float s = screenSize * 1.0f / videoHeight;
                    rect.y = (int) (videoTop / s);
                    // 16:9 framing keeps the full displayed width and takes 9/16 of it as height,
                    // e.g. 1920 becomes 1080.
                    rect.h = (int) (videoHeight * 0.5625f);
                    rect.w = videoHeight;
                    rect.x = 0;
                } else {
                    float s = screenSize * 1.0f / videoWidth;
                    rect.y = (int) (videoTop / s);
                    rect.h = (int) (videoWidth * 0.5625f);
                    rect.w = videoWidth;
                    rect.x = 0;
                }
                break;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("rect", rect);
        bundle.putFloat("start_time", getLeftCursorTime());
        bundle.putFloat("end_time", getRightCursorTime());
        bundle.putFloat("rotate", videoView.getDegree() / 90);
        intent.putExtra("bundle", bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Export stays disabled and the player is stopped and released for the whole operation;
     * finishSuccess and finishError enable the button again.
     */
    public final void startProcessing() {
        exportButton.setEnabled(false);

        if (videoView != null) {
            videoView.stop();
            videoView.release();
        }

        if (videoProcessor == null) {
            videoProcessor = new TransCodePresenter(videoPath);
        }

        videoProcessor.setListener(new TranscodeCallback() {
            @Override
            public void onProgress(long progress, long duration) {
                if (transVideoDialog != null) {
                    transVideoDialog.updateProgress(progress, duration);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Error handling moves to the UI thread, where the dialog closes, the message is
                // shown and export is enabled again.
                runOnUiThread(() -> finishError(errorMsg));
            }

            @Override
            public void onDone(String result) {
                // When transcoding produced a different file, the original path goes to
                // mRealVideoFilepath and videoInfo is rebuilt from the new file, so export uses
                // its duration, rotation and size.
                if (ValidationUtils.isStringNotEmpty(result) && !result.equals(videoPath)) {
                    mRealVideoFilepath = videoPath;

                    videoPath = result;
                    if (videoInfo != null) {
                        videoInfo.path = videoPath;
                        videoInfo.md5 = FileMd5Util.getFileMd5(videoPath);

                        VideoReader reader = new VideoReader(videoInfo.path);
                        videoInfo.reader = reader;
                        videoInfo.duration = (float) reader.getDuration();
                        videoInfo.videoDegree = reader.getVideoDegree();
                        videoInfo.videoRect = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());

                        if (videoInfo.duration <= videoInfo.maxDuration) {
                            videoInfo.maxDuration = videoInfo.duration;
                        }
                    }
                }
                // On the UI thread, exportVideo runs before the dialog is dismissed.
                runOnUiThread(() -> finishSuccess());
            }

            private void finishSuccess() {
                exportButton.setEnabled(true);
                exportVideo();
                dismissTransDialog();
            }

            private void finishError(String errorMsg) {
                dismissTransDialog();
                ToastUtils2.showShortToast(VideoEditActivity.this, errorMsg);
                exportButton.setEnabled(true);
            }
        });

        // The dialog and start happen only when transcoding is needed. Otherwise the check has
        // already answered through the listener: onDone exports, onError enables the button.
        if (videoProcessor.checkNeedTranscode()) {
            showTransDialog(v -> onDialogCancelClick(v));
            // 开始
            videoProcessor.start(this);
        }
    }

    /**
     * Confirming runs exportVideo, which for a re-edit returns the crop result; cancelling closes
     * without a result.
     */
    public final void showSaveDialog() {
        CommonDialog.showSingleButton(this, "是否保存视频？", new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                exportVideo();
            }
        });
    }

    /**
     * 与进入时的裁剪参数相比是否有修改
     */
    public final boolean hasEdits() {
        // With no earlier trim or rotation, a rotation, a left cursor past 0 or a right cursor
        // short of the full duration counts as an edit; e.g. cursors at 0 and 45 on a 45 s video
        // report none.
        if (startTime == 0f && endTime == 0f && degree == 0) {
            if (rotateDegree != 0) {
                return true;
            }
            if (getLeftCursorTime() > 0f) {
                return true;
            }
            return getRightCursorTime() != videoInfo.duration;
        }
        // Otherwise the cursors are compared exactly with the saved times, and then the rotation
        // is compared.
        if (startTime != getLeftCursorTime()) {
            return true;
        }
        if (endTime != getRightCursorTime()) {
            return true;
        }
        return degree != rotateDegree;
    }

    /**
     * Starts playback before seeking, to seekPosition when it is positive and to 0 otherwise.
     */
    public final void seekToStartPosition() {
        videoView.start();
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        } else {
            videoView.seekTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbLoadFinishEvent event) {
    }

    /**
     * Each panel mode maps to a player scaling: original to center inside, 1:1 to center crop,
     * 16:9 to the 16:9 scaling; choosing the current mode again does nothing.
     */
    @Override
    public void onSelect(VideoEditPanel.Mode newMode, VideoEditPanel.Mode oldMode) {
        if (newMode == oldMode) return;

        switch (newMode) {
            case ORIGIN:
                StatUtil.onEvent(61005001, analyticsParams);
                videoView.applyCenterInside();
                break;
            case CUT_1_1:
                StatUtil.onEvent(61005002, analyticsParams);
                videoView.applyCenterCrop();
                break;
            case CUT_16_9:
                StatUtil.onEvent(61005003, analyticsParams);
                videoView.applyCenter16x9();
                break;
        }
    }

    /**
     * After the player rotates, the panel is put back to the original framing.
     */
    @Override
    public void rotate() {
        StatUtil.onEvent(20322, analyticsParams);
        videoView.rotate();
        editPanel.applyMode(VideoEditPanel.Mode.ORIGIN);
    }
}
