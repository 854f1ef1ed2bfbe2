/*
 * Trims, rotates and optionally aspect-crops one local video, then passes the result on through
 * EventBus or, depending on the open type, into a matting upload flow. onCreate reads the intent
 * extras, initView wires the player, crop overlay and thumbnail bar, and initData loads the
 * video's metadata on a background task before sizing the player and crop box. The confirm button
 * checks the selected length against the VIP, minimum and maximum limits and starts transcoding;
 * the transcode's onDone leads to confirmEdit, which either posts the trim range or builds a
 * SelectPhotoAndVideoEvent in processVideoAndExit. For open type 1 a worker thread then uploads a
 * frame or photo, polls its state with its own Looper, downloads the returned image and opens the
 * next editor; for open type 2 the selection becomes the background media. State such as
 * videoInfo, videoFilePath, pickType and the cursor times is shared across these callbacks and
 * threads.
 */
package cn.galvivo.modules.split_body.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.VideoCropBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.modules.album_new.ui.views.RotateVideoView;
import cn.galvivo.modules.album_new.ui.views.VideoCropThumbBarWidget;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.view.TransVideoDialog;
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse;
import cn.galvivo.modules.split_body.bean.UploadImageBean;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.VideoClipInfo;
import cn.galvivo.util.ResultCallback;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import media.AudioDetector;

import pelsario.TextCache;

import app.splitbody2.SplitBodyUploadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import navigation.PushJumpHandler;

import app.media3.PhotoUtil;

import splitbody.SplitBodyUploadPresenter;

import app.splitbody.CropVideoUtil;
import app.splitbody.SplitBodyConstUtil;
import app.splitbody.SplitBodyUploadUtil;

import topic.TopicPlaceManager;

import app.media5.TranscodeCallback;
import app.media5.TransCodePresenter;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoCropActivity3 extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Tag carried by the FinishActivityEvent that finishWithSticker posts.
     */
    public static final String FINISH_NEW_PHOTO_AND_VIDEO = "finish_new_photo_and_video";

    /**
     * Values for pickTypeCode, read from the "video_pick_type" extra. applyVideoSize compares the
     * displayed size against 9:16 or 16:9 only for codes 1 and 2; any other value turns cropping
     * off.
     */
    public static final int PICK_TYPE_NO_NEED = 0;
    public static final int PICK_TYPE_9_16 = 1;
    public static final int PICK_TYPE_16_9 = 2;

    /**
     * openType value that sets isEditMode in onCreate; when an edit is detected, confirmEdit then
     * posts only the new trim range.
     */
    public static final int OPEN_TYPE_EDIT_VIDEO_CLIP = 3;

    /**
     * Chosen in onCreate: INSTANCE for open types 1 and 3, BACKGROUND otherwise. Its first
     * selected item is what uploadMattingImage uploads and what the open-type-2 path turns into
     * the background media.
     */
    public SplitBodyMediaSelectManager mediaSelectManager;


    public TransVideoDialog transVideoDialog;        //转码的loading框

    public VideoCropThumbBarWidget thumbBar;     //视频截取组件

    public CustomProgressDialog loadingDialog;       //loading框
    public CustomProgressDialog cancelableDialog;    //可取消的loading框

    //视频的宽和高
    public int videoWidth, videoHeight;

    //startTime、endTime表示视频[剪切后]的起始和终止位置
    public float startTime, endTime;

    /**
     * Created inside uploadMattingImage on the upload worker thread; the status-poll handler there
     * calls back into it after each one-second delay.
     */
    public SplitBodyUploadPresenter photoProcessor; //抠像图片上传处理

    //视频截取最短时间最长时间
    public int minDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();
    /**
     * Seconds, like the thumb bar's cursor times, which checkDurationAndCrop subtracts and
     * compares against these limits.
     */
    public int maxDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();
    /**
     * -1 turns the VIP length check off in onClick; any other value is a limit in seconds that
     * checkVipMaxDuration shows to the user divided by 60.
     */
    public int maxVipDuration = SlidePrivilegeHandler.INS.getMattingVipVideoMax();

    public CropVideoView cropView;           //截取显示框
    public RotateVideoView rotateVideoView;  //视频显示框

    public RelativeLayout vipHintLayout; //可见的，会员的布局
    public ImageView vipHintIcon; //会员图标
    public TextView vipHintText; //会员提示文字
    public TextView openVipText; //开通会员的文字
    public ImageView vipHintButton; //关掉可见的，会员的布局

    public View rotateButton; //旋转按钮
    public ImageView backButton;
    public ImageView skipButton;
    public ImageView coverView; //预览的封面

    /**
     * Kept so cancelEdit can cancel it while it is still running.
     */
    public AsyncTask<String, Integer, Boolean> initTask;//捕获video信息的异步操作

    public RelativeLayout containerLayout; //包含视频展示的布局
    /**
     * Rotation passed in through the "degree" extra. hasEditChanged compares it against pickType,
     * and initData reapplies it only when a trim range was passed in as well.
     */
    public int videoDegree;  //上次选择的旋转角度
    public int videoTop; //视频的头部
    public boolean isEditMode;  //编辑模式：从编辑面板进入，裁剪
    /**
     * Built in initData's background step, rebuilt in startCloudCrop only after a cancel cleared
     * it, and released in onDestroy.
     */
    public TransCodePresenter cropper; //转码
    /**
     * Set by applyVideoSize. While false, getVideoTopPxValue returns -1 and buildCropRect returns
     * null.
     */
    public boolean needsCrop; //是否需要裁剪
    /**
     * After a transcode to a new file, originalPath keeps the earlier path and processVideoAndExit
     * reports both.
     */
    public String videoFilePath; //视频path，转码之后替换为转码后的path

    public int rotation; //视频自身的角度
    /**
     * Degrees applied through rotateVideo. The rotate button adds 90 without wrapping, so the
     * value can pass 360; it is reduced with % 360 only when the result event is built, and
     * applyVideoSize and rotateVideo only test it with % 180.
     */
    public int pickType; //当前旋转角度
    public int pickTypeCode = 0;//外界指定的模式
    /**
     * -1 until the progress loop records a position or the non-MP4 player is prepared; onResume
     * restores playback only when it is not -1.
     */
    public long playPosition = -1L; //播放的位置
    public boolean isMp4;  //是否是mp4
    public VideoClipInfo videoInfo;//video信息
    /**
     * Empty until a transcode produces a different file; processVideoAndExit then reports it as
     * the real file path.
     */
    public String originalPath; //原视频path
    /**
     * Written by the cloud upload's onResult and sent as the storage field of the matting request.
     */
    public String storagePath;//抠像upload接口获取的storage

    /**
     * Player size computed in fitVideoToView; rotateVideo takes its aspect ratio from these two
     * values.
     */
    public int viewWidth, viewHeight; //视频显示窗体的宽和高

    public int openType;//打开方式




    /**
     * Created while the activity is constructed, so its messages run on that thread's Looper.
     * Message 113 drives the progress loop: updatePlayProgress sends the next 113 itself, onStop
     * removes pending ones and onStart restarts the loop.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 113:
                    updatePlayProgress();
                    break;
            }
        }
    };


    /**
     * 裁剪完成回调
     */
    public final ResultCallback videoCallback = new ResultCallback() {
        // The body is posted through handler so the dialog and EventBus work run on that handler's
        // thread. Only a VideoCropBean result produces an event; the clip is reported as starting
        // at 0 with a length of end minus start, e.g. a bean spanning 4.0 to 10.5 gives endTime
        // and videoDuration 6.5.
        @Override
        public void onSuccess(final Object result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(cancelableDialog);
                    if (result instanceof VideoCropBean) {
                        VideoCropBean bean = (VideoCropBean) result;
                        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                        event.rotateDegree = 0;
                        event.videoDegree = 0;
                        event.videoCrop = true;
                        event.cropVideoThumb = bean.thumbPath;
                        event.type = "type_video";
                        event.startTime = 0.0F;
                        event.videoDuration = event.endTime = bean.endTime - bean.startTime;
                        event.videoTop = getVideoTopPxValue();
                        EventBus.getDefault().post(event);
                        VideoCropActivity3.this.finish();
                    }
                }
            });
        }


        // Dismisses the same cancelable dialog and shows a resource string; the screen stays open.
        @Override
        public void onError(Object error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(cancelableDialog);
                    ToastUtils2.showShortToast(VideoCropActivity3.this.getBaseContext(), MyApplication.getToString(2131886628));
                }
            });
        }
    };

    /**
     * The dialog is created once and the cancel listener is bound only on that first creation, so
     * later calls keep the first listener; show() is skipped while it is already visible.
     */
    public final void showTransVideoDialog(View.OnClickListener cancelListener) {
        if (transVideoDialog == null) {
            transVideoDialog = new TransVideoDialog(this);
            transVideoDialog.setClickListener(cancelListener);
        }
        if (!transVideoDialog.isShowing()) {
            transVideoDialog.show();
        }
    }

    // 开始转码
    public final void startCloudCrop() {
        // The preview player is stopped and released before the transcoder is set up.
        if (this.rotateVideoView != null) {
            this.rotateVideoView.stop();
            this.rotateVideoView.release();
        }

        // Reuses the TransCodePresenter created in initData. A new one is built only if a cancel
        // set it to null.
        if (cropper == null) {
            this.cropper = new TransCodePresenter(videoFilePath, 20, 2500000);
        }

        // onProgress feeds the dialog; onDone and onError each hand their UI work to
        // runOnUiThread.
        cropper.setListener(new TranscodeCallback() {
            /**
             *
             * @param transcodeFile  转码之后的文件path
             */
            @Override
            public void onDone(final String transcodeFile) {
                // A transcode that returns an empty path or the input path itself leaves videoInfo
                // as initData loaded it. Otherwise the metadata is reread from the new file on the
                // callback's thread, and maxDuration is again narrowed to the duration when the
                // clip is shorter.
                if (ValidationUtils.isStringNotEmpty(transcodeFile) && !transcodeFile.equals(videoFilePath)) {
                    //赋值videoFilePath为转码之后的文件，用于上传抠像素材
                    originalPath = videoFilePath;
                    videoFilePath = transcodeFile;
                    videoInfo.path = videoFilePath;
                    videoInfo.md5 = HashUtil.fileHash(videoFilePath);
                    VideoReader reader = new VideoReader(videoInfo.path);
                    videoInfo.reader = reader;
                    videoInfo.duration = (float) reader.getDuration();
                    videoInfo.videoDegree = reader.getVideoDegree();
                    videoInfo.videoRect = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());
                    if(videoInfo.duration <= videoInfo.maxDuration){
                        videoInfo.maxDuration = videoInfo.duration;
                    }
                }
                // confirmEdit runs whether or not a new file was produced, on the UI thread since
                // it reads the thumb bar and may start an AsyncTask and finish the activity.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        //确认编辑结果并关闭转码框
                        confirmEdit();
                        dismissTransDialog();

                    }
                });
            }


            @Override
            public void onProgress(long currentTime, long totalTime) {
                if (transVideoDialog != null) {
                    transVideoDialog.updateProgress(currentTime, totalTime);
                }
            }


            // Failure only closes the dialog and shows the message, so the user can press confirm
            // again.
            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissTransDialog();
                        ToastUtils2.showShortToast(VideoCropActivity3.this, message);
                    }
                });

            }
        });
        // Only when checkNeedTranscode() is true is the dialog shown and the presenter started;
        // onDone is the callback that continues on to confirmEdit.
        if (cropper.checkNeedTranscode()) {
            this.showTransVideoDialog(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Cancelling drops the presenter, so the next confirm press builds a fresh one
                    // with the explicit settings.
                    dismissTransDialog();
                    cropper.cancel();
                    cropper = null;
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            cropper.start(this);
        }
    }


    /**
     * Packs the arguments into extras that onCreate reads back; rotateDegree travels under the key
     * "degree". useFragmentActivity picks PushJumpHandler over a plain startActivity.
     */
    public static void showActivity(Context context,
                                    String videoFilePath,
                                    float starttime,
                                    float endtime,
                                    int rotateDegree,
                                    int videoDegree,
                                    int videoTop,
                                    boolean isedit,
                                    boolean useFragmentActivity,
                                    int videoPickType,
                                    int videoMaxTime,
                                    int openType) {
        Intent intent = new Intent(context, VideoCropActivity3.class);
        intent.putExtra("videofilepath", videoFilePath);
        intent.putExtra("isedit", isedit);  //重新编辑
        intent.putExtra("starttime", starttime);
        intent.putExtra("endtime", endtime);
        intent.putExtra("degree", rotateDegree);
        intent.putExtra("videodegree", videoDegree);
        intent.putExtra("videotop", videoTop);
        intent.putExtra("video_pick_type", videoPickType);
        intent.putExtra("video_max_time", videoMaxTime);
        intent.putExtra("open_type", openType);
        if (useFragmentActivity) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The order matters: checkFileType sets isMp4, which initView hands to the player, and
     * initData needs the views from initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_body_activity_edit_video_view_0);

        videoFilePath = getIntent().getStringExtra("videofilepath");
        startTime = getIntent().getFloatExtra("starttime", 0);
        endTime = getIntent().getFloatExtra("endtime", 0);
        videoDegree = getIntent().getIntExtra("degree", 0);  //默认的角度

        // -1 is also what getVideoTopPxValue returns when no crop applies, so hasEditChanged sees
        // no crop change for an uncropped video passed in with the default.
        videoTop = getIntent().getIntExtra("videotop", -1);  //目前默认值是-1

        pickTypeCode = getIntent().getIntExtra("video_pick_type", PICK_TYPE_NO_NEED);
        // A missing "open_type" extra counts as 1, the source that later starts the matting
        // upload.
        openType = getIntent().getIntExtra("open_type", 1);
        if(openType == OPEN_TYPE_EDIT_VIDEO_CLIP) {
            isEditMode = true;     //从编辑入口进入，那种可以设置起始时间的模式
        }else{
            isEditMode = false;
        }
        // Open types 1 and 3 share INSTANCE; every other value, including 2, uses BACKGROUND.
        if(isEditMode){
            mediaSelectManager = SplitBodyMediaSelectManager.INSTANCE;
        }else if(openType == 1){
            mediaSelectManager = SplitBodyMediaSelectManager.INSTANCE;
        }else{
            mediaSelectManager = SplitBodyMediaSelectManager.BACKGROUND;
        }

        //路径为空直接结束
        if (ValidationUtils.isStringEmpty(videoFilePath)) {
            finish();
            return;
        }

        //检查文件类型
        checkFileType();

        initView();

        initData();

        // Registration comes after the empty-path return, so a screen that finished early never
        // registers for login and VIP events.
        EventBus.getDefault().register(this);

        reportEvent(65003001, openType);
    }

    public final void initView() {
        backButton = (ImageView) findViewById(R.id.backButton);
        skipButton = (ImageView) findViewById(R.id.skipButton);
        findViewById(R.id.confirmLayout).setOnClickListener(this);
        rotateButton = findViewById(R.id.rotateButton);
        containerLayout = (RelativeLayout) findViewById(R.id.videoContainerlayout);
        cropView = (CropVideoView) findViewById(R.id.cropVideoView);
        rotateVideoView = (RotateVideoView) findViewById(R.id.main_thread_videoview);
        coverView = (ImageView) findViewById(R.id.coverView);
        // The cover image and crop overlay are handed to the player here, before initData gives it
        // a path; getVideoTopPxValue and buildCropRect later read the overlay back from the
        // player.
        rotateVideoView.setImageViewCover(coverView);
        rotateVideoView.setOnPlayListener(new RotateVideoView.PlayListener() {
            @Override
            public void onPlay() {
                reportEvent(53904005, openType);
            }
        });
        rotateVideoView.setCropVideoView(cropView);
        // isMp4 decides in initData whether playback is driven by a QuanPlayer state listener or
        // an IMediaPlayer prepared listener.
        rotateVideoView.setIsMp4(isMp4);

        thumbBar = (VideoCropThumbBarWidget) findViewById(R.id.videoCropBarButton);

        backButton.setOnClickListener(this);
        skipButton.setVisibility(View.GONE);

        rotateButton.setOnClickListener(this);

        // Cursor times arrive in seconds and are multiplied by 1000 for the player's millisecond
        // seekTo, e.g. 2.35 s seeks to 2350 ms.
        thumbBar.setListener(new VideoCropThumbBarWidget.CropListener() {
            @Override
            public void onCursorMoved(View v, float time, boolean isStart) {
                rotateVideoView.seekTo((long) (time * 1000));
            }

            @Override
            public void onDragStart(View v, float leftCursorTime, boolean isStart) {
                if (rotateVideoView.isPlaying()) {
                    rotateVideoView.pause();
                }
            }

            // When the left handle is released the seek uses the bar's current left cursor rather
            // than the reported time, so playback resumes at the start of the selection, and it
            // always resumes playing.
            @Override
            public void onDragEnd(View v, float time, boolean isStart) {
                if (isStart) {
                    rotateVideoView.seekTo((long) (getLeftCursorTime() * 1000));
                } else {
                    rotateVideoView.seekTo((long) (time * 1000));
                }
                rotateVideoView.start();
            }
        });

        vipHintLayout = (RelativeLayout) findViewById(R.id.vipHintLayout);
        vipHintIcon = (ImageView) findViewById(R.id.vipHintIcon);
        vipHintText = (TextView) findViewById(R.id.vipHintText);
        openVipText = (TextView) findViewById(R.id.openVipText);
        vipHintButton = (ImageView) findViewById(R.id.vipHintButton);
        // Filled right after the views are found, so the banner matches the current user before
        // the video has loaded.
        refreshVipHint();
    }

    /**
     * The background step opens a VideoReader and fills videoInfo; onPostExecute then, on the UI
     * thread, configures the thumb bar, sizes the player and gives it the path. Each branch that
     * stops early closes the reader.
     */
    public final void initData() {
        initTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            public Boolean doInBackground(String... strings) {
                //先返回本地，然后转码后重设
                cropper = new TransCodePresenter(videoFilePath);
                // Created fresh on every run; the limits start from the privilege handler and
                // maxDuration is narrowed to the clip length below.
                videoInfo = new VideoClipInfo();
                videoInfo.path = videoFilePath;
                videoInfo.maxDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();
                videoInfo.minDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();
                VideoReader reader = new VideoReader(videoInfo.path);
                videoInfo.reader = reader;
                videoInfo.duration = (float) reader.getDuration();
                videoInfo.videoDegree = reader.getVideoDegree();
                videoInfo.videoRect = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());
                // A clip shorter than the minimum makes the task return false, and onPostExecute
                // then finishes the screen, e.g. a 2.4 s clip against a 3 s minimum.
                if (videoInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                    return false;
                }
                //时长比最大值小
                if(videoInfo.duration <= videoInfo.maxDuration){
                    // Example: a 40 s clip with a 60 s maximum sets maxDuration to 40; a 90 s clip
                    // keeps 60.
                    videoInfo.maxDuration = videoInfo.duration;
                }
                return true;
            }

            // Runs instead of onPostExecute when cancelEdit cancelled the task, so the reader is
            // closed here.
            @Override
            public void onCancelled(Boolean ok) {
                if (videoInfo != null && videoInfo.reader != null) {
                    videoInfo.reader.close();
                    videoInfo.reader = null;
                }
            }

            @Override
            public void onPostExecute(Boolean ok) {
                if (!ok) {
                    VideoCropActivity3.this.finish();
                    if (videoInfo.reader != null) {
                        videoInfo.reader.close();
                        videoInfo.reader = null;
                    }
                } else {
                    // The activity may have been closed while the metadata was read; the reader is
                    // then closed and no view is touched.
                    if (VideoCropActivity3.this.isFinishing() || VideoCropActivity3.this.isDestroyed()) {
                        if (videoInfo.reader != null) {
                            videoInfo.reader.close();
                            videoInfo.reader = null;
                        }
                        return;
                    }

                    // The thumb bar receives videoInfo before any cursor is set.
                    thumbBar.setVideoParams(videoInfo);
                    rotation = videoInfo.videoDegree;
                    videoWidth = (int) videoInfo.videoRect.width();
                    videoHeight = (int) videoInfo.videoRect.height();

                    //默认截取框，这里需要判断
                    if ((endTime - startTime - minDuration) > 0) {
                        // The passed end time is kept only if it leaves more than minDuration
                        // after the start time. Example with a 3 s minimum: start 0 and end 0 give
                        // 0 - 0 - 3 < 0, so the right cursor goes to the full duration; start 2
                        // and end 10 give 5 > 0 and keep 10.
                        thumbBar.setRightCursorTime(endTime);
                    } else {
                        thumbBar.setRightCursorTime(videoInfo.duration);
                    }
                    // A positive start time is a later edit, so the left cursor starts there and
                    // setBackEnable(false) is passed; otherwise it starts at 0 with true.
                    if (startTime > 0) {
                        thumbBar.setLeftCursorTime(startTime);
                        thumbBar.setBackEnable(false); //第二次编辑时前移到头部不能往左边移动
                    } else {
                        thumbBar.setLeftCursorTime(0);
                        thumbBar.setBackEnable(true);
                    }
                    // Must follow the width and height assignment above, since fitVideoToView
                    // swaps them for a rotated stream and then sizes both the player and the crop
                    // box.
                    fitVideoToView();//同时也对裁剪比例对应

                    // A nonzero start or end marks a re-edit, so the earlier rotation from the
                    // extra is reapplied; this runs after fitVideoToView because rotateVideo reads
                    // viewWidth and viewHeight.
                    if (startTime != 0 || endTime != 0) {
                        pickType = videoDegree;
                        rotateVideo(pickType);
                    }


                    if (rotateVideoView.isMp4()) {
                        rotateVideoView.setPlayStateListener(new QuanPlayer.PlayStateListener() {
                            @Override
                            public void onStatePreparing() {
                                // On preparing, the player jumps to the selection start only when
                                // it is later than the last recorded position; while playPosition
                                // is still -1, any start of 0 or more seeks.
                                long target = (long) (startTime * 1000);
                                if (target > playPosition)
                                    rotateVideoView.seekTo(target);

                            }

                            @Override
                            public void onProgress(int percent, long position, long totalDuraion) {

                            }

                            @Override
                            public void onStatePlaying() {
                                rotateVideoView.start();
                            }

                            @Override
                            public void onStatePause() {

                            }
                        });
                    } else {
                        rotateVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                // The non-MP4 path records the start in playPosition before
                                // seeking, which also lets onResume restore it later.
                                playPosition = (long) (startTime * 1000);
                                seekToPlayPosition();
                            }
                        });
                    }

                    if (!VideoCropActivity3.this.isFinishing() && !VideoCropActivity3.this.isDestroyed()) {
                        rotateVideoView.setVideoPath(videoFilePath);
                    }
                }
            }
        };
        // Runs on the shared thread pool rather than the serial default executor, so it does not
        // wait behind other AsyncTasks.
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Matching ignores case through toLowerCase. Only .mp4 sets isMp4; .mov, .flv and .f4v are
     * accepted as non-MP4, and any other extension finishes the activity.
     */
    public final void checkFileType() {
        String path = videoFilePath.toLowerCase();
        if (path.endsWith(".mp4") || path.endsWith(".mov") || path.endsWith(".flv") || path.endsWith(".f4v")) {
            isMp4 = path.endsWith(".mp4");
        } else {
            finish();
        }
    }

    /**
     * Starts playback before seeking; a position of 0 or less, including the -1 default, seeks to
     * 0.
     */
    public final void seekToPlayPosition() {
        rotateVideoView.start();
        if (playPosition > 0) {
            rotateVideoView.seekTo(playPosition);
        } else {
            rotateVideoView.seekTo(0);
        }
    }

    // 适应视频到框框展示、同时调整裁剪框的比例选择
    public final void fitVideoToView() {
        // rotation is the stream's own rotation from the reader, so width and height are swapped
        // into the shown orientation, e.g. a 1920x1080 stream with rotation 90 becomes 1080x1920.
        // The swap changes the shared fields that getVideoTopPxValue later reads.
        if ((rotation % 180) != 0) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        ViewGroup.LayoutParams lp = rotateVideoView.getLayoutParams();
        // A landscape ratio fills the container width, anything else the container height.
        // Example: 1080x1920 (ratio 0.5625) in a 1600 px tall container gives 900x1600; 1920x1080
        // in a 1080 px wide container gives 1080x607.
        double ratio = videoWidth * 1.0 / videoHeight;
        //视频横向时
        if (ratio > 1) {
            lp.width = containerLayout.getWidth();
            lp.height = (int) (lp.width * 1.0 / ratio);
        } else { //视频竖向时
            lp.height = containerLayout.getHeight();
            lp.width = (int) (ratio * lp.height);
        }
        viewWidth = lp.width;
        viewHeight = lp.height;
        rotateVideoView.setLayoutParams(lp);
        // The new player size is passed on so the crop box matches it and the crop mode is chosen.
        applyVideoSize(lp.width, lp.height);
    }

    /**
     * 根据视频显示大小设置截取框
     */
    public final void applyVideoSize(int w, int h) {
        // With a user rotation of 90 or 270 the crop box takes the swapped size, matching the
        // rotated picture.
        if (pickType % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }

        //提供视频当前的宽高给截取框进行绘制
        ViewGroup.LayoutParams lp = cropView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        cropView.setLayoutParams(lp);

        // A difference above 0.01 from the target ratio counts as a mismatch. Example for 9:16: a
        // 900x1600 box gives 0.5625 and needs no crop, while a 1080x607 box gives about 1.78 and
        // turns crop mode on.
        if (this.pickTypeCode == PICK_TYPE_NO_NEED) {
            rotateVideoView.setCropParams(false, pickType);
            needsCrop = false;
        } else if (this.pickTypeCode == PICK_TYPE_9_16) {
            //比例不对直接就按裁剪比例对
            double sizeRatio = 9 / 16.0;
            double videoRatio = w * 1.0 / h;
            if (Math.abs(videoRatio - sizeRatio) > 0.01) {
                LogUtil.log("VideoCropActivity3", " mVideoPickType = PICK_TYPE_9_16");
                rotateVideoView.setCropParamsWithType(true, pickType, PICK_TYPE_9_16);
                needsCrop = true;
            } else {
                //比例一致，不需要裁剪
                rotateVideoView.setCropParams(false, pickType);
                needsCrop = false;
            }
        } else if (this.pickTypeCode == PICK_TYPE_16_9) {
            //比例不对直接就按裁剪比例对
            double sizeRatio = 16 / 9.0;
            // Same 0.01 rule against about 1.778: a 1080x607 box gives 1.7792, a difference of
            // about 0.0015, so no crop is needed.
            double videoRatio = w * 1.0 / h;
            if (Math.abs(videoRatio - sizeRatio) > 0.01) {
                LogUtil.log("VideoCropActivity3", " mVideoPickType = PICK_TYPE_16_9");
                rotateVideoView.setCropParamsWithType(true, pickType, PICK_TYPE_16_9);
                needsCrop = true;
            } else {
                //比例一致，不需要裁剪
                rotateVideoView.setCropParams(false, pickType);
                needsCrop = false;
            }
        } else {
            rotateVideoView.setCropParams(false, pickType);
            needsCrop = false;
        }

    }


    /**
     * Only the transcoder and the EventBus registration are freed here; the player and thumb bar
     * are released in finish().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cropper != null) {
            cropper.releaseResources();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every exit goes through finish(), so the thumb bar's crop bar and the player are released
     * here even though onDestroy comes later.
     */
    @Override
    public void finish() {
        // The null checks cover finish() being reached from onCreate before initView has run, such
        // as for an empty path or an unsupported extension.
        if (thumbBar != null) {
            thumbBar.cropBar.release();
        }
        if (rotateVideoView != null) {
            rotateVideoView.stop();
            rotateVideoView.release();
        }
        super.finish();
    }

    public final void dismissTransDialog() {
        if (transVideoDialog != null) {
            transVideoDialog.dismiss();
        }
    }

    /**
     * Replaces loadingDialog with a new one on each call; the dismiss helpers below act on
     * whatever loadingDialog holds at that moment.
     */
    private void showLoadingDialog() {
        loadingDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(loadingDialog);
    }

    private void dismissLoadingDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }

    private void dismissProcessingDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }


    /**
     * Back behaves like the back button: it reports the event, cancels a running load and finishes
     * without posting any result.
     */
    @Override
    public void onBackPressed() {
        cancelEdit();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (rotateVideoView != null && rotateVideoView.isPlaying()) {
            rotateVideoView.pause();
        }
    }


    /**
     * Keeps the screen on while visible; onStop clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After the surface is recreated, a runnable posted 200 ms later seeks to the saved
        // position and pauses at once, so the frame is shown without playing.
        if (rotateVideoView != null && playPosition != -1) {
            rotateVideoView.recreateSurface();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekToPlayPosition();
                    rotateVideoView.pause();
                }
            }, 200);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Restarts the 113 message loop that onStop stopped.
        updatePlayProgress();
    }


    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (rotateVideoView.isPlaying()) {
            rotateVideoView.pause();
        }
        // Stops the 20 ms progress loop while the screen is hidden.
        handler.removeMessages(113);
    }

    /**
     * 更新播放进度
     */
    public final void updatePlayProgress() {
        // Polls every 20 ms. While playing it moves the play cursor; once within 100 ms of the
        // right cursor it pauses and seeks one millisecond past the left cursor. Example: right
        // 10.0 s and left 2.0 s stop playback at or after 9900 ms and seek to 2001 ms.
        if (rotateVideoView != null) {
            if (rotateVideoView.isPlaying()) {
                playPosition = rotateVideoView.getCurrentPosition();
                thumbBar.setPlayCursor(playPosition);
                if (playPosition >= (getRightCursorMillis() - 100)) {
                    thumbBar.hidePlayCursor();
                    rotateVideoView.pause();
                    rotateVideoView.seekTo(getLeftCursorMillis() + 1);
                }
            } else {
                thumbBar.hidePlayCursor();
            }
            // The loop ends once the player reports the release status, which finish() reaches;
            // until then it reschedules itself.
            if (rotateVideoView.status != RotateVideoView.STATUS.release) {
                handler.sendEmptyMessageDelayed(113, 20);
            }
        }
    }

    //左滑框左边的位置
    public final float getLeftCursorTime() {
        return thumbBar.getLeftCursorTime();
    }

    /**
     * Seconds from the thumb bar truncated to whole milliseconds, e.g. 3.4567 s becomes 3456.
     */
    public final long getLeftCursorMillis() {
        return (long) (thumbBar.getLeftCursorTime() * 1000);
    }

    public final long getRightCursorMillis() {
        return (long) (thumbBar.getRightCursorTime() * 1000);
    }

    //右滑框的位置
    public final float getRightCursorTime() {
        return thumbBar.getRightCursorTime();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                cancelEdit();
                break;

            case R.id.skipButton:
                confirmDelete();
                break;

            case R.id.rotateButton:
                // Each press adds 90 degrees and reapplies the layout and rotation.
                pickType += 90;
                rotateVideo(pickType);
                break;

            case R.id.confirmLayout:
                reportEvent(53904004, openType);
                if (rotateVideoView.isPlaying()) {
                    rotateVideoView.pause();
                }

                // For open type 1 the topic place and topic id are copied into
                // SplitBodySingleManager, but only when a place is set.
                if(openType == 1){
                    TopicPlaceManager placeManager = TopicPlaceManager.INSTANCE;
                    if(placeManager.getPlace() != null) {
                        SplitBodySingleManager.INS.mPlace = placeManager.getPlace();
                        SplitBodySingleManager.INS.mTopicId = placeManager.getTopicId();
                    }
                }

                // With a VIP limit configured, checkVipMaxDuration runs first and calls
                // checkDurationAndCrop itself when the range fits.
                if(this.maxVipDuration!=-1){
                    checkVipMaxDuration();
                }else{
                    checkDurationAndCrop();
                }
                break;

            case R.id.vipHintButton:
                vipHintLayout.setVisibility(View.GONE);
                // Saving the close flag keeps refreshVipHint from showing the banner to VIP users
                // again.
                MyPreference.INSTANCE.setMattingVideoCropVipHintClose(true);
                StatUtil.onEvent(65003003);
                break;

            case R.id.openVipText:
                VipOrderActivity.showActivity(this,"studio_matting_duration", 3);
                StatUtil.onEvent(65003005);
                break;
            default:
                break;
        }
        // Tracking runs after the action for every id, including the default branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Stops a metadata load that is still running, so its onPostExecute never sizes the views of a
     * finishing screen.
     */
    public final void cancelEdit() {
        reportEvent(53904003, openType);
        if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
            initTask.cancel(true);
        }
        finish();
    }



    /**
     * 删除视频
     */
    public final void confirmDelete() {
        // Confirming posts an UpdatePhotoAndVideoEvent marked as a delete, with times and
        // rotations zeroed and videoTop -1, then finishes.
        CommonDialog.showSingleButton(this, "是否删除视频？", new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                // do nothing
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
                event.type = "type_video";
                EventBus.getDefault().post(event);
                VideoCropActivity3.this.finish();
            }
        });
    }

    /**
     * Reached from the transcode's onDone. Only edit mode with a detected change posts the
     * trim-only event; edit mode without a change and every other open type go through
     * processVideoAndExit.
     */
    public final void confirmEdit() {
        if (isEditMode && hasEditChanged()) {
            submitTrimResult();
        } else {
            processVideoAndExit();
        }
    }

    /**
     * Two cases. With start, end and rotation all zero, any rotation, a left cursor after 0, a
     * right cursor off the full duration or a crop offset counts as a change. Otherwise the
     * cursors, rotation and crop offset are compared with the values passed in. Times are compared
     * with exact float equality.
     */
    public final boolean hasEditChanged() {
        //没有对视频进行处理
        if (startTime == 0 && endTime == 0 && videoDegree == 0) {
            //旋转角度有修改
            if (pickType != 0){
                return true;
            }
            //对选择的开始时间有修改
            if (getLeftCursorTime() > 0) {
                return true;
            }
            //对选择的结束时间有修改
            if (getRightCursorTime() != videoInfo.duration) {
                return true;
            }
            //视频裁剪有修改
            return videoTop != getVideoTopPxValue();
        }
        if (startTime != getLeftCursorTime()) {
            return true;
        }
        if (endTime != getRightCursorTime()) {
            return true;
        }
        if (videoDegree != pickType) {
            return true;
        }
        // Both sides are -1 when no crop is active and the extra was left at its default, so crop
        // then adds no change.
        return videoTop != getVideoTopPxValue(); //有修改
    }

    /**
     * The crop offset in pixels is the overlay's clip-top fraction times the longer side of the
     * stored, orientation-adjusted size, e.g. 0.25 of a 1080x1920 size gives 480. Without crop
     * mode or an overlay it is -1.
     */
    public final int getVideoTopPxValue() {
        if (needsCrop) {
            CropVideoView cropVideoView = rotateVideoView.getCropVideoView();
            if(cropVideoView!=null) {
                int max =  Math.max(videoWidth, videoHeight);
                int top = (int) (cropVideoView.getClipTop() * max);
                return top;
            }
        }
        return -1;
    }


    /**
     * Resizes the player so the picture fits the container after turning by degree, then applies
     * the rotation to the view. The aspect ratio comes from viewWidth and viewHeight as set by
     * fitVideoToView.
     */
    public final void rotateVideo(int degree) {
        double ratio = (viewWidth * 1.0) / viewHeight;
        //当前展示视频的宽高
        ViewGroup.LayoutParams rlp = rotateVideoView.getLayoutParams();
        if (viewWidth > viewHeight) { //宽比较长
            // For a quarter turn the view's width is laid along the container's height. Example: a
            // 1080x607 view in a 1080x1600 container turned 90 gets width 1600 and height 899, and
            // after setRotation it shows 899 wide and 1600 tall.
            if (degree % 180 == 0) {
                //按照容器的宽来
                rlp.width = containerLayout.getWidth();
                rlp.height = (int) (rlp.width / ratio);
            } else {
                //旋转后按照容器的高来
                rlp.width = containerLayout.getHeight();
                rlp.height = (int) (rlp.width / ratio);
            }
            // If the result is taller than the container, the height is capped to it and the width
            // recomputed from the ratio.
            if (rlp.height > containerLayout.getHeight()) {
                //不能占满直接让高改成容器的高，让宽重定
                rlp.height = containerLayout.getHeight();
                rlp.width = (int) (rlp.height * ratio);
            }
        } else if (viewHeight > viewWidth) { //高比较长
            // Mirrors the landscape case with width and height swapped. A square view matches
            // neither branch and keeps its current size.
            if (degree % 180 == 0) {
                //按照容器的高来
                rlp.height = containerLayout.getHeight();
                rlp.width = (int) (rlp.height * ratio);
            } else {
                //旋转后按照容器的宽来
                rlp.height = containerLayout.getWidth();
                rlp.width = (int) (rlp.height * ratio);
            }
            if (rlp.width > containerLayout.getWidth()) {
                rlp.width = containerLayout.getWidth();
                rlp.height = (int) (rlp.width / ratio);
            }
        }
        rotateVideoView.setLayoutParams(rlp);
        applyVideoSize(rlp.width, rlp.height);
        // applyVideoSize receives the unrotated size and does the 90 or 270 swap itself.
        rotateVideoView.setRotation(degree);
    }

    /**
     * Open type 2 never shows the banner. With no user, or a vip value of 0 or less, the banner
     * always shows with the open-VIP link; a VIP sees the closable version unless it was closed
     * before. Each shown state sends one statistics event tagged with vip 0 or 1.
     */
    public final void refreshVipHint() {
        if (this.openType == 2) {
            vipHintLayout.setVisibility(View.GONE);
            return;
        }

        boolean close = MyPreference.INSTANCE.getMattingVideoCropVipHintClose();
        HashMap<String, String> params = new HashMap<>();
        User cur = ServerHandler.getCurrentUser();
        if (cur == null || cur.getVip() <= 0) {
            vipHintLayout.setVisibility(View.VISIBLE);
            vipHintIcon.setVisibility(View.GONE);
            vipHintText.setText("会员视频抠像时长为5分钟");
            openVipText.setVisibility(View.VISIBLE);
            openVipText.setOnClickListener(this);
            vipHintButton.setVisibility(View.GONE);
            params.put("vip", "0");
            StatUtil.onEvent(65003002, params);
        } else {
            if (close) {
                vipHintLayout.setVisibility(View.GONE);
            } else {
                vipHintLayout.setVisibility(View.VISIBLE);
                vipHintIcon.setVisibility(View.VISIBLE);
                vipHintText.setText("超级会员，视频抠像时长为5分钟");
                openVipText.setVisibility(View.GONE);
                vipHintButton.setVisibility(View.VISIBLE);
                vipHintButton.setOnClickListener(this);
                params.put("vip", "1");
                StatUtil.onEvent(65003002, params);
            }
        }
    }

    /**
     * Only the "login" message refreshes the banner; other login events are ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if ("login".equals(event.getMsg())) {
            refreshVipHint();
        }
    }

    @Subscribe
    public void onBuyVip(BuyVipSuccessEvent event) {
        refreshVipHint();
    }


    /**
     * Builds the result event on ThreadUtils' executor and posts it from onPostExecute, then hands
     * off by open type once ShortFilmJSONManager has its default ready.
     */
    public final void processVideoAndExit() {
        final CustomProgressDialog dialog = AppUtil.getCancelableProgressDialog(this, "正在处理视频");
        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                AppUtil.safeShow(dialog);
            }

            @Override
            public SelectPhotoAndVideoEvent doInBackground(Void... voids) {
                // The rotation is reduced with % 360, e.g. four presses give 360 and report 0.
                SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "type_video", getLeftCursorTime(), getRightCursorTime(), pickType % 360);
                if (videoInfo != null) {
                    event.videoDegree = videoInfo.videoDegree;
                    event.videoWidth = (int) videoInfo.videoRect.width();
                    event.videoHeight = (int) videoInfo.videoRect.height();
                    event.videoThumbPath = thumbBar.getThumbTime(event.videoRotateDegree);
                    event.videoDuration = videoInfo.duration;
                    event.videoFilepath = videoFilePath;
                    // The real path is the file from before the transcode when one exists, else
                    // the current path.
                    event.mRealVideoFilepath = ValidationUtils.isStringNotEmpty(originalPath) ? originalPath : videoFilePath;
                    TextCache.getInstance().preload(videoFilePath);
                }
                event.mOpenType = openType;
                // null when no crop is active.
                event.rect = buildCropRect();
                return event;
            }

            @Override
            public void onPostExecute(SelectPhotoAndVideoEvent event) {
                super.onPostExecute(event);
                AppUtil.safeDismiss(dialog);
                // The event is posted before the follow-up work, so listeners get the trim and
                // crop result whatever the open type.
                EventBus.getDefault().post(event);
                ShortFilmJSONManager.INS.ensureDefaultExist(VideoCropActivity3.this, new ShortFilmJSONManager.PrepareCallback() {
                    @Override
                    public void prepare() {
                        LogUtil.log("VideoCropActivity3", "onPostExecute, mOpenType = " + openType);
                        // Open type 1 uploads on a new thread because uploadMattingImage blocks in
                        // Looper.loop until the upload ends.
                        if(openType == 1) {
                            new Thread(() -> runUploadMatting()).start();
                        }else if(openType == 2
                            && mediaSelectManager.selectMediaList!=null
                                && mediaSelectManager.selectMediaList.size()>0) {

                            // Open type 2 makes the first selected item the background and clears
                            // any background template. A photo only gets its thumbnail prepared
                            // here; for a video, whether it has an audio track decides between
                            // asking to extract music and finishing straight away.
                            SplitBodySingleManager.INS.mBGMediaInfo = mediaSelectManager.selectMediaList.get(0);
                            MediaInfo bg = SplitBodySingleManager.INS.mBGMediaInfo;
                            if (bg != null) {
                                SplitBodySingleManager.INS.mBGTemplate = null;
                            }

                            prepareImageInfo(bg);
                            bg = SplitBodySingleManager.INS.mBGMediaInfo;
                            if(bg!=null){
                                if("type_video".equals(bg.type)){
                                    // The detector is released right after the single check.
                                    AudioDetector checker = new AudioDetector();
                                    boolean hasAudioTrack = checker.hasAudio(SplitBodySingleManager.INS.mBGMediaInfo.videoPath);
                                    checker.release();
                                    if(hasAudioTrack) {
                                        confirmExtractMusic();
                                    }else{
                                        finishWithSticker();
                                    }
                                }
                            }

                        }

                    }
                });
            }

            private void runUploadMatting() {
                uploadMattingImage();
            }
        }.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Posts only the new start and end times; rotation and crop fields keep the event's defaults.
     */
    public final void submitTrimResult() {
        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
        event.startTime = getLeftCursorTime();
        event.endTime = getRightCursorTime();
        EventBus.getDefault().post(event);
        finish();
    }



    /**
     * Does nothing for null or non-photo media. When the cached thumbnail path is empty or its
     * file is gone, a new one is made at 720x1280 for portrait or square images and 1280x720 for
     * landscape ones.
     */
    public final void prepareImageInfo(final MediaInfo image) {
        if (image == null || !image.type.equals("type_photo")) {
            return;
        }

        if (ValidationUtils.isStringEmpty(image.imageTempPath) || !new File(image.imageTempPath).exists()) {
            if (image.width <= image.height) {
                image.imageTempPath = PhotoUtil.getPhotoThumbPath(image.imagePath, 720, 1280);
            } else {
                image.imageTempPath = PhotoUtil.getPhotoThumbPath(image.imagePath, 1280, 720);
            }
        }
    }
    /**
     * Tags the event with source 1, 2 or 3 matching the open type; other open types send it with
     * no source.
     */
    public final void reportEvent(int id, int openType){
        HashMap<String, String> params = new HashMap<>();
        switch (openType){
            case 1:
                params.put("source", "1");
                break;
            case 2:
                params.put("source", "2");
                break;
            case 3:
                params.put("source", "3");
                break;
        }
        StatUtil.onEvent(id, params);
    }



    /**
     * Example: a limit of 300 with a 320 s selection shows 300 / 60 = 5 minutes and stops there;
     * integer division means a limit of 330 would also show 5.
     */
    public final void checkVipMaxDuration() {
        if (this.maxVipDuration != -1) {
            float duration = getRightCursorTime() - getLeftCursorTime();
            if (duration > this.maxVipDuration) {
                CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle("");
                dialog.setMessage("上传素材长度不能超过" + (this.maxVipDuration / 60) + "分钟");
                dialog.setConfirmText(getString(R.string.i_known));
                dialog.setCancelVisible(false);
                AppUtil.safeShow(dialog);
            } else {
                checkDurationAndCrop();
            }
        }
    }

    /**
     * The range is inclusive, so exactly minDuration or maxDuration passes. Example with 3 and 60:
     * 2.5 s and 61 s are rejected with a toast, while 60 s starts the transcode.
     */
    public final void checkDurationAndCrop() {
        float duration = getRightCursorTime() - getLeftCursorTime();
        if (duration < this.minDuration) {
            //视频太短,无法上传
            ToastUtils2.showShortToast(this, "视频太短,无法上传");
        } else if (duration > this.maxDuration) {
            //单个素材超过最大时长
            ToastUtils2.showShortToast(this, "单个素材不能大于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMax() + "秒");
        } else {
            startCloudCrop();
        }
    }


    /**
     * Tells the sticker editor the background changed, closes the screens listening for
     * FINISH_NEW_PHOTO_AND_VIDEO, then this one.
     */
    public final void finishWithSticker() {
        EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
        EventBus.getDefault().post(new FinishActivityEvent(FINISH_NEW_PHOTO_AND_VIDEO));
        finish();
    }


    /**
     * Cancel skips extraction and finishes. Confirm extracts the audio of mBGMediaInfo and
     * finishes only on success; on failure the screen stays open.
     */
    public final void confirmExtractMusic(){
        CommonDialog.showSingleButton(this, "是否从背景视频中提取音乐", new CommonDialog.ActionListener() {

            @Override
            public void onCancel() {
                finishWithSticker();
            }

            @Override
            public void onConfirm() {
                SplitBodyConstUtil.extractAudio(SplitBodySingleManager.INS.mBGMediaInfo, new SplitBodyConstUtil.ResultListener() {
                    @Override
                    public void onSuccess() {
                        finishWithSticker();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
    }


    /**
     * 上传抠像素材
     */
    public final void uploadMattingImage() {
        // Runs on the worker thread started in processVideoAndExit, so every dialog change is
        // posted to the UI handler. Steps: pick the first selected media, build an upload file,
        // upload it synchronously, send the matting request, then pump a Looper on this thread
        // until a result or an error quits it.
        MyApplication.getUiHandler().post(()->{
            showLoadingDialog();
        });

        // An empty selection ends here after hiding the dialog.
        if(mediaSelectManager.selectMediaList.size()<=0){
            ToastUtils2.showShortToast("uploadFile is null");
            MyApplication.getUiHandler().post(()->{
                dismissLoadingDialog();
            });
            return;
        }

        MediaInfo mi = mediaSelectManager.selectMediaList.get(0);
        UploadFile uploadFile = null;
        if(mi.type.equals("type_video")){
            // A video is uploaded as one saved frame rather than the clip itself.
            String localPath = CropVideoUtil.saveClipFrame(mi);
            uploadFile = SplitBodyUploadUtil.createUploadFileWithSuffix(localPath);
        }else if(mi.type.equals("type_photo")) {
            prepareImageInfo(mi);
            uploadFile = SplitBodyUploadUtil.buildMediaUploadFile(mi);
        }
        // Set before the null check below, so the manager holds the body media and screen size
        // even when no upload file was built.
        SplitBodySingleManager.INS.mBodyMediaInfo = mediaSelectManager.selectMediaList.get(0);
        SplitBodySingleManager.INS.mScreenSize = SplitBodyConstUtil.chooseOrientation(SplitBodySingleManager.INS.mBGTemplate, mi.width, mi.height);
        if(uploadFile == null){
            ToastUtils2.showShortToast("uploadFile is null");
            MyApplication.getUiHandler().post(()->{
                dismissProcessingDialog();
            });
            return;
        }

        List<UploadFile> list = new LinkedList<>();
        list.add(uploadFile);
        // uploadToCloud returns whether the upload succeeded; storagePath, filled by onResult, is
        // read after it returns.
        boolean upl = SplitBodyUploadUtil.uploadToCloud(list, "matting", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onResult(boolean uploadSuccess, UploadFile uploaded) {
                storagePath = uploaded.storage;
            }
            @Override
            public void onProgress(int progress) {

            }
            @Override
            public void onFail(String message) {

            }
        });
        if(!upl){
            ToastUtils2.showShortToast("上传失败，请检查网络，并重试");
            MyApplication.getUiHandler().post(()->{
                dismissUploadDialog();
            });
            return;
        }

        // Path and hash are read from the same UploadFile object in the list after the upload.
        UploadFile uploadFileUpload = list.get(0);
        UploadImageBean param = new UploadImageBean();
        param.photo_path = uploadFileUpload.path;
        param.photo_etag = uploadFileUpload.md5;
        // The type follows the body media saved above: "video" for a video, "photo" for anything
        // else.
        param.type = "type_video".equals(SplitBodySingleManager.INS.mBodyMediaInfo.type)? "video":"photo";
        param.template_id = SplitBodySingleManager.INS.mTemplateId;
        param.storage = storagePath;

        LogUtil.log("VideoCropActivity3", "photo_path = " + param.photo_path);
        LogUtil.log("VideoCropActivity3", "photo_etag = " + param.photo_etag);

        // Gives this worker thread a Looper so handler1 can delay status polls on it; each call
        // comes from a new Thread, so this is that thread's first Looper.
        Looper.prepare();
        Looper mLooper = Looper.myLooper();
        Handler handler1 = new Handler(mLooper){
            @Override
            public void handleMessage(Message msg) {
                LogUtil.log("VideoCropActivity3", "in real checkState");
                // Each poll subscribes to the next status check; the view callbacks below either
                // schedule another poll through checkState or quit the Looper.
                addSubscribe(photoProcessor.checkUploadState((String) msg.obj));
            }
        };

        photoProcessor = new SplitBodyUploadPresenter(new SplitBodyUploadView() {

            @Override
            public void showUploadResult(SplitBodyUploadImgResponse response) {
                LogUtil.log("VideoCropActivity3", "showSuccessView " +
                        "response.photo_path = " + response.photo_path +
                        ", response.photo_url = " + response.photo_url +
                        ", app.config.AppConfig.externalDir = " + app.config.AppConfig.externalDir);

                // Pending polls are dropped and the Looper quit, so Looper.loop returns and the
                // worker thread ends after this callback.
                handler1.removeCallbacksAndMessages(null);
                mLooper.quit();

                File dest = new File(app.config.AppConfig.externalDir + response.photo_path);
                // The server-supplied photo_path is joined onto app.config.AppConfig.externalDir. Paths that
                // resolve outside that directory, for example through "../", are refused before
                // any directory or file is created.
                if(!isInsideLocalDir(dest)){
                    MyApplication.getUiHandler().post(()->{
                        dismissLoadingOnError();
                    });
                    ToastUtils2.showShortToast("获取抠像图片失败");
                    return;
                }
                // The parent directory is created first; on failure the user gets a toast and the
                // dialog is hidden.
                if(!FileUtils.createOrExistsDir(dest.getParent())){
                    ToastUtils2.showShortToast("创建目录失败");
                    MyApplication.getUiHandler().post(()->{
                        dismissLoadingOnError();
                    });
                    return;
                }
                // createOrExistsFile leaves an empty file when none existed, so the length > 0
                // test below is what tells an earlier download apart from the file just created.
                if(!FileUtils.createOrExistsFile(dest)){
                    ToastUtils2.showShortToast("创建文件失败");
                    MyApplication.getUiHandler().post(()->{
                        dismissLoadingOnError();
                    });
                    return;
                }
                // Reuse needs a non-empty file whose hash matches response.md5; then its size is
                // read, the dialog hidden and the next screen opened without downloading.
                if(dest.exists() && dest.length()>0
                        && !DownloadPresenter.isFileChanged(app.config.AppConfig.externalDir + response.photo_path, response.md5)){
                    //本地图片完好不需要下载
                    int[] size = ImageUtil.INS.computePhotoWidthAndHeight(app.config.AppConfig.externalDir + response.photo_path);
                    SplitBodySingleManager.INS.mBodyPhotoWidth = size[0];
                    SplitBodySingleManager.INS.mBodyPhotoHeight = size[1];
                    MyApplication.getUiHandler().post(()->{
                        dismissLoadingOnReuse();
                    });

                    saveBodyPhotoPath(dest.getAbsolutePath());
                    return;
                }
                // One retry is requested. On success the size and path are saved and the editor
                // opens; on failure only the dialog is hidden.
                if(DownloadPresenter.downloadFileRetry(response.photo_url, dest, 1)){
                    //下载之后处理下载完目录图片
                    int[] size = ImageUtil.INS.computePhotoWidthAndHeight(app.config.AppConfig.externalDir + response.photo_path);
                    SplitBodySingleManager.INS.mBodyPhotoWidth = size[0];
                    SplitBodySingleManager.INS.mBodyPhotoHeight = size[1];
                    saveBodyPhotoPath(dest.getAbsolutePath());
                }
                MyApplication.getUiHandler().post(()->{
                    dismissLoadingOnDone();
                });

            }

            @Override
            public void showUploadFailure(String reason) {
                showErrorView(reason);
            }

            @Override
            public void showLoadingView() {
            }

            private void dismissLoadingOnDone() {
                AppUtil.safeDismiss(loadingDialog);
            }

            private void dismissLoadingOnReuse() {
                AppUtil.safeDismiss(loadingDialog);
            }

            private void dismissLoadingOnError() {
                AppUtil.safeDismiss(loadingDialog);
            }

            // Each call schedules one status check a second later on handler1, which runs on the
            // upload thread.
            @Override
            public void checkState(String uploadId) {
                LogUtil.log("VideoCropActivity3", "checkState " + uploadId);
                Message msg = handler1.obtainMessage(0, uploadId);
                handler1.sendMessageDelayed(msg, 1000);
            }

            // Shows the server text when present, else a generic failure text, then quits the
            // Looper so the worker thread ends.
            @Override
            public void showErrorView(String error) {
                LogUtil.log("VideoCropActivity3", "showErrorView ");

                MyApplication.getUiHandler().post(()->{
                    dismissLoadingOnError();
                });
                if (TextUtils.isEmpty(error)) {
                    ToastUtils2.showShortToast("获取抠像图片失败");
                } else {
                    ToastUtils2.showShortToast(error);
                }
                handler1.removeCallbacksAndMessages(null);
                mLooper.quit();
            }
        });




        LogUtil.log("VideoCropActivity3", "splitBodyPhotoProcess start");
        // The returned Disposable is registered through addSubscribe before the loop starts.
        Disposable d = photoProcessor.uploadImage(param);
        LogUtil.log("VideoCropActivity3", "splitBodyPhotoProcess end");

        addSubscribe(d);
        Looper.loop();//跟mlooper.quit();配对使用。
    }


    /**
     * Stores the downloaded file's path and hash in SplitBodySingleManager, then opens the main
     * editor and closes this screen.
     */
    public final void saveBodyPhotoPath(String dest) {
        SplitBodySingleManager.INS.mBodyPhotoPath = dest;
        SplitBodySingleManager.INS.mBodyPhotoEtag = HashUtil.fileHash(dest);
        SplitBodyMainEditActivity.showActivity(VideoCropActivity3.this);
        finish();
    }


    private void dismissUploadDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }

    /**
     * Compares canonical paths, so "../" parts and symbolic links are resolved first. The base
     * gets a trailing separator so a sibling such as "/data/ext2" cannot pass by prefix against
     * "/data/ext". An IOException counts as outside.
     */
    private static boolean isInsideLocalDir(File file) {
        try {
            String base = new File(app.config.AppConfig.externalDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }



    /**
     * Maps the overlay position to a rectangle in the stream's own stored pixel size, not the
     * displayed size. Returns null when no crop is active.
     */
    public final CloudRect buildCropRect() {
        if (!needsCrop)
            return null;

        int w1 = (int) videoInfo.videoRect.width();
        int h1 = (int) videoInfo.videoRect.height();

        CloudRect rect = new CloudRect();
        CropVideoView cropVideoView = rotateVideoView.getCropVideoView();
        // Vertical movement keeps the full width and derives the height from the box ratio; the
        // clip-top fraction becomes y, clamped so the box stays inside. Example: 1080x1920 with
        // ratio 1.0 gives h 1080; a clip top of 0.5 gives y 960, and 960 + 1080 > 1920 clamps y to
        // 840.
        if (cropVideoView.isMoveDirectionY()) {
            rect.w = w1;
            rect.h = (int) (rect.w / cropVideoView.getPickBoxRatio());
            rect.x = 0;
            rect.y = (int) (cropVideoView.getClipTop() * h1);
            if (rect.y + rect.h > h1) {
                rect.y = h1 - rect.h;
            }
        } else {
            // Horizontal movement keeps the full height. Example: 1920x1080 with ratio 0.5625
            // gives w 607; a clip top of 0.8 gives x 1536, which is clamped to 1920 - 607 = 1313.
            rect.h = h1;
            rect.w = (int) (rect.h * cropVideoView.getPickBoxRatio());
            rect.x = (int) (cropVideoView.getClipTop() * w1);
            if (rect.x + rect.w > w1) {
                rect.x = w1 - rect.w;
            }
            rect.y = 0;
        }
        return rect;
    }



}
