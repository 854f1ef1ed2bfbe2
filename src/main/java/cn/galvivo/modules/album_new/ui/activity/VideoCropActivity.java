/*
 * Lets the user trim a video to a time range on a thumbnail bar, rotate the preview in 90-degree
 * steps and size a crop overlay, then hands the result on through EventBus or to an upload screen.
 * onCreate reads the extras written by the showActivity variants and checks the file extension;
 * initData then reads metadata on a background task and, when it completes, sets the thumb bar
 * cursors, the preview layout and playback. A handler loop every 20 ms mirrors the playback
 * position onto the thumb bar and stops playback at the right cursor. The cut button checks
 * duration limits, then either exports at once or goes through TransCodePresenter, whose onDone
 * leads to an export, a saved edit or, for album input, a MediaEditor pass and a
 * MaterialUploadActivity launch. mVideoInfo, mVideoFilepath and the cursor values are read and
 * written on background threads as well as the main thread, and most steps after the cut need
 * initData to have filled mVideoInfo.
 */
package cn.galvivo.modules.album_new.ui.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.VideoCropBean;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.modules.album_new.ui.views.RotateVideoView;
import cn.galvivo.modules.album_new.ui.views.VideoCropThumbBarWidget;
import cn.galvivo.modules.main.model.bean.MediaDataItem;
import cn.galvivo.modules.main.ui.activity.MaterialUploadActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.ThumbLoadFinishEvent;
import cn.galvivo.modules.short_film.view.TransVideoDialog;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ResultCallback.SimpleResultCallback;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.VideoClipInfo;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import presenter.MediaEditor;
import analytics2.StatUtil;
import app.config.AppConfig;
import app.media5.TransCodePresenter;
import app.media5.TranscodeCallback;
import pelsario.TextCache;
import navigation.PushJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频裁剪
 */
public class VideoCropActivity extends BaseFullScreenActivity implements View.OnClickListener {

    // ---------------------------------------------------- 常量定义 ----------------------------------------------------

    /** 进度条 */
    private final static int MSG_TYPE = 113;
    /** 长度限制 */
    private int minVideoSeconds = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();
    /**
     * Default clip bounds in seconds, read once when the activity is constructed;
     * checkAndSubmitClip uses this pair when either max_length or min_length is missing, and
     * initData also uses minVideoSeconds to decide whether to restore a stored end time.
     */
    private int maxVideoSeconds = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();

    /**
     * Both stay -1 unless the video_max_time / video_min_time extras are set; while both are -1
     * the cut button goes to checkAndSubmitClip, otherwise to validateAndTrim, which checks each
     * limit only when it is not -1.
     */
    private int maxTimeLimit = -1;
    private int minTimeLimit = -1;

    // ---------------------------------------------------- 视图控件 ----------------------------------------------------
    /** 顶部的删除 */
    private ImageView mDeleteBtn;
    /** 顶部的返回 */
    private ImageView mBackBtn;
    /** 旋转按钮 */
    private View mRotateBtn;
    /** 预览的容器 */
    private RelativeLayout mPreviewContainer;
    /** 裁剪的控件 */
    private CropVideoView mCutView;
    /** 视频播放 */
    private RotateVideoView mVideoView;
    /** 视频封面 */
    private ImageView mCoverImageView;
    /** 裁减进度条 */
    private VideoCropThumbBarWidget mThumbBarWidget;
    /** 进度对话框 */
    private CustomProgressDialog mProgressDialog;
    /** 压缩视频对话框 */
    private TransVideoDialog mTransDialog;

    /**
     * Built lazily on the album worker thread in prepareVideoSource and released there after
     * processing; onDestroy releases it again if it exists.
     */
    private MediaEditor mMediaEditor = null;

    // ---------------------------------------------------- 成员变量 ----------------------------------------------------
    /** 传入的旋转角度 */
    private int mDegree;
    /** 视频宽 */
    private int mVideoWidth;
    /** 视频高 */
    private int mVideoHeight;
    /** 预览宽 */
    private int mRealVideoWidth;
    /** 预览高 */
    private int mRealVideoHeight;
    /** 视频文件自身的旋转角度 */
    private int mVideoDegree;
    /** 是否进行了裁剪处理 */
    private boolean mIsCrop;
    /** 判断是否是MP4格式 */
    private boolean mIsMp4;
    /** 回到素材列表页面需要判断 */
    private boolean isEdit;
    /** 视频真实路径,可能是压缩的视频路径 */
    private String mVideoFilepath;
    /** 视频的开始时间，有了裁减进度条可以为0 */
    private float mStart;
    /** 视频的结束时间，有了裁减进度条，可以设置为 视频真实的时间 */
    private float mEnd;
    /** 视频的播放旋转角度 */
    private int mRotation;
    /** 传入的裁剪顶部位置 */
    private int mSurfaceTop;
    /** 最大长度 */
    private int mMaxLength;
    /** 最小长度 */
    private int mMinLength;
    /**
     * True (like isFromRoute) means the activity is registered with ActivityManagerUtils, and a
     * finished transcode leads to the upload screen instead of an export.
     */
    private boolean isFromAlbum;
    /**
     * Only the first element is used; its mediaInfo is checked against mFreeSpace and later filled
     * with the clip settings before being sent to MaterialUploadActivity.
     */
    private List<MediaDataItem> selectList;
    /**
     * Forwarded unchanged to MaterialUploadActivity as from_route.
     */
    private boolean isFromRoute;
    /**
     * 剩余空间
     */
    private long mFreeSpace ;

    /**
     * Forwarded to MaterialUploadActivity only when it is not empty.
     */
    private String source;


    public static void showActivity(Context context, String videoFilepath,
                                    boolean isEdit, boolean isLaunch) {
        // New clip with no stored range, rotation or crop, and with no groupId or time limits, so
        // maxTimeLimit and minTimeLimit remain -1 and the cut button uses checkAndSubmitClip.
        showActivity(context, videoFilepath, 0, 0, 0, 0, -1, isEdit, isLaunch);
    }


    /**
     * @param isEdit
     *                      是否编辑,如果是编辑之后可以保存,否则点击直接处理为视频
     */
    public static void showActivity(Context context, String videoFilepath,
                                    float start, float end, int degree, int rotateDegree, int videoTop,
                                    boolean isEdit, boolean isLaunch) {
        // The extra keys here must match those read in onCreate; start and end are written as
        // floats to match getFloatExtra there.
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra("videofilepath", videoFilepath);
        intent.putExtra("isedit", isEdit);
        intent.putExtra("starttime", start);
        intent.putExtra("endtime", end);
        intent.putExtra("degree", degree);
        intent.putExtra("videodegree", rotateDegree);
        intent.putExtra("videotop", videoTop);
        if (isLaunch) {
            // isLaunch routes the intent through PushJumpHandler.launchIntent instead of a plain
            // startActivity.
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void showActivity(Context context, String groupType, String videoFilepath,
                                    float start, float end, int degree, int rotateDegree, int videoTop,
                                    boolean isEdit, boolean isLaunch, int max_video_time) {
        // Passes -1 as the minimum, so validateAndTrim enforces only max_video_time for callers of
        // this overload.
        showActivity(context, groupType, videoFilepath, start, end, degree, rotateDegree, videoTop,
                isEdit, isLaunch, -1, max_video_time);
    }

    /**
     * @param isEdit
     *                      是否编辑,如果是编辑之后可以保存,否则点击直接处理为视频
     */
    public static void showActivity(Context context, String groupType, String videoFilepath,
                                    float start, float end, int degree, int rotateDegree, int videoTop,
                                    boolean isEdit, boolean isLaunch, int min_video_time, int max_video_time) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra("videofilepath", videoFilepath);
        intent.putExtra("isedit", isEdit);
        intent.putExtra("starttime", start);
        intent.putExtra("endtime", end);
        intent.putExtra("degree", degree);
        intent.putExtra("videodegree", rotateDegree);
        intent.putExtra("videotop", videoTop);
        // A non-null groupId turns on the analytics events sent on exit, on play and at the end of
        // each cursor drag.
        intent.putExtra("groupId", groupType);
        intent.putExtra("video_min_time", min_video_time);
        intent.putExtra("video_max_time", max_video_time);
        if (isLaunch) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    public static void showActivityWithLength(Context context, String videoFilepath,
                                              boolean isEdit, boolean isLaunch, int maxLength, int minLength,
                                              boolean isFromAlbum, List<MediaDataItem> selectMaterial,
                                              boolean isFromRoute, long free_space,String source) {

        // Always a new clip: times, degrees and crop top are zeroed, and the length bounds, album
        // data and free space needed by checkAndSubmitClip and prepareVideoSource are added.
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra("videofilepath", videoFilepath);
        intent.putExtra("isedit", isEdit);
        // Stored as int zeros; onCreate reads these keys with getFloatExtra, which gives its
        // default of 0 for a value that is not a float, so mStart and mEnd come out 0 in both
        // cases.
        intent.putExtra("starttime", (int) 0);
        intent.putExtra("endtime", (int) 0);
        intent.putExtra("degree", 0);
        intent.putExtra("videodegree", 0);
        // -1 means no stored crop position; it matches what computeCropTop returns when nothing is
        // cropped, which hasUnsavedChanges relies on.
        intent.putExtra("videotop", (int) -1);
        intent.putExtra("max_length", maxLength);
        intent.putExtra("min_length", minLength);
        intent.putExtra("from", isFromAlbum);
        // Read back in onCreate with getSerializableExtra and cast to List<MediaDataItem>.
        intent.putExtra("select_material", (Serializable) selectMaterial);
        intent.putExtra("from_route", isFromRoute);
        intent.putExtra("free_space", free_space);
        intent.putExtra("source", source);
        if (isLaunch) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }

    }


    /**
     * Null until initData's background step creates it; loadVideoInfo and the transcode onDone
     * refresh its fields for the current file, and hasUnsavedChanges and loadVideoInfo dereference
     * it without a null check.
     */
    private VideoClipInfo mVideoInfo;

    /**
     * Last known playback position in milliseconds, or -1 until the refresh loop has seen the
     * video playing or the non-MP4 prepared listener has set it; onResume only restores playback
     * once it is not -1.
     */
    private long mCurPosition = -1;
    /**
     * Created with the activity, so messages run on the main thread; MSG_TYPE is the only case and
     * re-enters refreshVideoVideoSeedBar, which re-posts itself to form the 20 ms loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE:
                    refreshVideoVideoSeedBar();
                    break;
            }
        }
    };

    /**
     * Both outcomes are posted through mHandler so dialog and view work runs on the main thread
     * whatever thread reports the result.
     */
    private final SimpleResultCallback mCropResultCallback = new SimpleResultCallback() {
        @Override
        public void onSuccess(final Object result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(mProgressDialog);
                    if (result instanceof VideoCropBean) {
                        VideoCropBean bean = (VideoCropBean) result;
                        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                        event.rotateDegree = 0;
                        event.videoDegree = 0;
                        event.videoCrop = true;
                        event.cropVideoThumb = bean.thumbPath;
                        event.type = "type_video";
                        event.startTime = 0;
                        // The posted range is rebased to start at 0: a bean spanning 2.0 to 7.5
                        // gives endTime and videoDuration of 5.5.
                        event.videoDuration = event.endTime = bean.endTime - bean.startTime;
                        event.videoTop = computeCropTop();
                        EventBus.getDefault().post(event);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onError(Object error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(mProgressDialog);
                    // The message text comes from a resource id resolved through
                    // MyApplication.getToString.
                    ToastUtils2.showShortToast(getBaseContext(), MyApplication.getToString(2131886628));
                }
            });
        }
    };

    /**
     * Kept so handleExit can cancel a still-running metadata load; cancelling makes onCancelled
     * run instead of onPostExecute.
     */
    private AsyncTask<String, Integer, Boolean> mInitTask;

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back button, including the save
        // prompt for edits.
        handleExit();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                handleExit();
                break;
            case R.id.delete_iv:
                showDeleteConfirmDialog();
                break;
            case R.id.rotate_btn:
                StatUtil.onEvent(134);
                // mRotation keeps growing (90, 180, 270, 360, 450 …); readers reduce it with % 360
                // or % 180 where they need a normalised angle.
                mRotation += 90;
                updatePreviewLayout(mRotation);
                break;
            case R.id.btn_cut:
                StatUtil.onEvent(136);
                // Entries that carry video_min_time / video_max_time use the dialog-based checks
                // and skip the transcode step; all others use the length and space checks followed
                // by prepareVideoSource.
                if (maxTimeLimit == -1 && minTimeLimit == -1) {
                    checkAndSubmitClip();
                } else {
                    validateAndTrim();
                }
                break;
        }
        // Reports the click to the Sensors analytics helper after every handled case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void handleExit() {
        StatUtil.onEvent(135);
        // Cancelling a running init stops its onPostExecute from configuring views on a closing
        // activity; onCancelled still closes the reader it opened.
        if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitTask.cancel(true);
        }
        // Only edit sessions can prompt to save, and only when hasUnsavedChanges finds a
        // difference; new clips close at once without producing a result.
        if (isEdit) {
            if (hasUnsavedChanges()) {
                showSaveConfirmDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }

        // finish() only schedules the close, so this analytics event is still sent after it.
        if (groupId != null) {
            Map<String, String> prop = new HashMap<>();
            prop.put("groupId", groupId);
            StatUtil.onEvent(53711007, prop);
        }
    }

    private String groupId;

    // ---------------------------------------------------- 父类方法 ----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: extras are read before checkVideoFormat, which sets mIsMp4 that
        // initView hands to the video view, and initData needs both the path and the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_album_activity_video_crop);
        EventBus.getDefault().register(this);
        StatUtil.onEvent(133);
        mVideoFilepath = getIntent().getStringExtra("videofilepath");
        isEdit = getIntent().getBooleanExtra("isedit", false);
        mStart = getIntent().getFloatExtra("starttime", 0);
        mEnd = getIntent().getFloatExtra("endtime", 0);
        mDegree = getIntent().getIntExtra("degree", 0);
        // 垂直方向起始位置
        mSurfaceTop = getIntent().getIntExtra("videotop", -1);
        mMaxLength = getIntent().getIntExtra("max_length", -1);
        mMinLength = getIntent().getIntExtra("min_length", -1);
        groupId = getIntent().getStringExtra("groupId");
        minTimeLimit = getIntent().getIntExtra("video_min_time", -1);
        maxTimeLimit = getIntent().getIntExtra("video_max_time", -1);
        isFromAlbum = getIntent().getBooleanExtra("from", false);
        isFromRoute = getIntent().getBooleanExtra("from_route", false);
        selectList =(List<MediaDataItem>) getIntent().getSerializableExtra("select_material");
        mFreeSpace = getIntent().getLongExtra("free_space", 0);
        source = getIntent().getStringExtra("source");
        // An empty path closes the activity before any view is looked up, so later lifecycle
        // methods must tolerate null views.
        if (ValidationUtils.isStringEmpty(mVideoFilepath)) {
            finish();
            return;
        }

        // Registration here is paired with onActivityDestory in onDestroy under the same
        // condition.
        if (isFromRoute||isFromAlbum){
            ActivityManagerUtils.INS.addActivity(this);
        }

        // checkVideoFormat's finish() does not end onCreate, so initView and initData still run
        // before the activity closes.
        checkVideoFormat();

        initView();
        initData();
    }

    /**
     * 校验视频
     */
    private void checkVideoFormat() {
        // Accepts .mp4, .mov, .flv and .f4v in any letter case; for example VIDEO.MP4 passes and
        // sets mIsMp4, which later selects the QuanPlayer state listener in initData instead of
        // the IMediaPlayer prepared listener.
        String lowercaseName = mVideoFilepath.toLowerCase();
        if (!lowercaseName.endsWith(".mp4") && !lowercaseName.endsWith(".mov")
                && !lowercaseName.endsWith(".flv") && !lowercaseName.endsWith(".f4v")) {
            finish();
            return;
        }
        mIsMp4 = lowercaseName.endsWith(".mp4");

    }

    @Override
    protected void onDestroy() {
        // Releases, in order, EventBus, the thumb bar's crop state, the media editor, the player
        // and the transcoder; each step checks for null because onCreate may have returned early.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mThumbBarWidget != null) {
            mThumbBarWidget.resetCropBar();
        }

        if (mMediaEditor != null) {
            mMediaEditor.release();
        }

        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView.release();
        }

        if (videoProcessor != null) {
            videoProcessor.releaseResources();
        }

        if (isFromRoute||isFromAlbum){
            ActivityManagerUtils.INS.onActivityDestory(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the 20 ms refresh loop that onStop cancels, so the play cursor is tracked only
        // while the activity is visible.
        refreshVideoVideoSeedBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the keep-screen-on flag set in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // Ends the refresh loop; onStart sends the next pass.
        mHandler.removeMessages(MSG_TYPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbLoadFinishEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while the editor is in front; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only after a position has been tracked: the surface is rebuilt, and 200 ms later
        // playback is started, moved to mCurPosition and paused so the preview shows the frame
        // where the user left off.
        if (mVideoView != null && mCurPosition != -1) {
            mVideoView.recreateSurface();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekToCurtPos();
                    mVideoView.pause();
                }
            }, 200);
        }
    }

    // ---------------------------------------------------- 内部方法 ----------------------------------------------------
    private void updatePreviewLayout(int rotation) {
        // Fits the video view into the container for a rotation, keeping the aspect ratio of
        // mRealVideoWidth by mRealVideoHeight, which updateCropLayout must have set. Example:
        // 1080x608 in a 1080x1500 container at 90 degrees gives width 1500 and height 844, and
        // after setRotation it fills 844 across by 1500 down. A square video matches neither
        // branch and keeps its current size.
        double ratio = mRealVideoWidth * 1.0 / mRealVideoHeight;
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        if (mRealVideoWidth > mRealVideoHeight) {
            // At 0 or 180 degrees a landscape video fills the container width; at 90 or 270 its
            // long side is laid along the container height.
            if (rotation % 180 == 0) {
                layoutParams.width = mPreviewContainer.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            } else {
                //旋转之后,竖屏的尺寸
                layoutParams.width = mPreviewContainer.getHeight();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
            // Clamps when the fitted height overflows the container and recomputes the width from
            // the same ratio.
            if (layoutParams.height > mPreviewContainer.getHeight()) {
                layoutParams.height = mPreviewContainer.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
        } else if (mRealVideoHeight > mRealVideoWidth) {
            // Portrait mirror of the landscape case: the long side goes along the height, or along
            // the width after a quarter turn.
            if (rotation % 180 == 0) {
                layoutParams.height = mPreviewContainer.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            } else {
                //旋转之后,横屏的尺寸
                layoutParams.height = mPreviewContainer.getWidth();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
            // Clamps when the fitted width overflows the container.
            if (layoutParams.width > mPreviewContainer.getWidth()) {
                layoutParams.width = mPreviewContainer.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
        }

        // The view is resized first, then the crop overlay is sized from the same values
        // (applyViewSize swaps them for quarter turns using mRotation, which every caller passes
        // in), and only then is the view rotated.
        mVideoView.setLayoutParams(layoutParams);
        applyViewSize(layoutParams.width, layoutParams.height);
        mVideoView.setRotation(rotation);
    }

    // ---------------------------------------------------- 初始化 ----------------------------------------------------

    protected void initView() {
        // Looks up the views and wires them together; the video view receives the cover image, the
        // crop overlay and the MP4 flag that checkVideoFormat has already set.
        mBackBtn = findViewById(R.id.back_iv);
        mDeleteBtn = findViewById(R.id.delete_iv);
        mRotateBtn = findViewById(R.id.rotate_btn);
        mCutView = findViewById(R.id.cut_view);
        mCoverImageView = findViewById(R.id.cover_iv);
        mPreviewContainer = findViewById(R.id.preview_container);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setImageViewCover(mCoverImageView);
        mVideoView.setCropVideoView(mCutView);
        mVideoView.setIsMp4(mIsMp4);
        mThumbBarWidget = findViewById(R.id.cut_sb_bar);
        findViewById(R.id.btn_cut).setOnClickListener(this);


        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setVisibility(View.GONE);
        mRotateBtn.setOnClickListener(this);

        // The play callback only feeds analytics, and only when a groupId was passed.
        mVideoView.setOnPlayListener(new RotateVideoView.PlayListener() {
            @Override
            public void onPlay() {
                if (groupId != null) {
                    Map<String, String> prop = new HashMap<>();
                    prop.put("groupId", groupId);
                    StatUtil.onEvent(53711009, prop);
                }
            }
        });


        mThumbBarWidget.setListener(new VideoCropThumbBarWidget.CropListener() {
            @Override
            public void onCursorMoved(View sender, float cursorTimeInSeconds, boolean hasDrag) {
                // Cursor times are seconds and the player takes milliseconds, so 3.25 s seeks to
                // 3250.
                mVideoView.seekTo((long) (cursorTimeInSeconds * 1000));
            }

            @Override
            public void onDragStart(View sender, float cursorTimeInSeconds, boolean done) {
                // Playback is paused for the whole drag so the refresh loop does not move the play
                // cursor under the user's finger.
                if (mVideoView.isPlaying())
                    mVideoView.pause();
            }

            @Override
            public void onDragEnd(View sender, float cursorTimeInSeconds, boolean backToLeft) {
                // backToLeft restarts playback from the left cursor; otherwise playback resumes
                // from where the dragged cursor stopped.
                if (backToLeft) {
                    mVideoView.seekTo((long) (getLeftCursorTime() * 1000));
                    mVideoView.start();
                } else {
                    mVideoView.seekTo((long) (cursorTimeInSeconds * 1000));
                    mVideoView.start();
                }

                if (groupId != null) {
                    Map<String, String> prop = new HashMap<>();
                    prop.put("groupId", groupId);
                    // The reported length is the selected span in seconds, right cursor minus
                    // left.
                    prop.put("length", String.valueOf(getRightCursorTime()-getLeftCursorTime()));
                    StatUtil.onEvent(53711010, prop);
                }
            }
        });

    }

    /**
     * Reports whether the current cursors, rotation or crop differ from what the session started
     * with. Zero start, end and degree mark a new clip, which is compared with the defaults (full
     * duration, no rotation); for instance a 12.4 s video with cursors at 0 and 12.4, no rotation
     * and crop top -1 yields false. Otherwise the stored values are compared exactly. mVideoInfo
     * must already be loaded.
     */
    private boolean hasUnsavedChanges() {
        if (mStart == 0 && mEnd == 0 && mDegree == 0) {
            // new clip: any change from defaults means we've edited
            if (mRotation != 0) return true;        // rotated
            if (getLeftCursorTime() > 0) return true;  // left cursor moved
            if (getRightCursorTime() != mVideoInfo.duration) return true; // right cursor moved
            if (mSurfaceTop != computeCropTop()) return true; // crop moved
            return false;
        }
        // editing: compare current cursors/values with originals
        if (mStart != getLeftCursorTime()) return true;
        if (mEnd != getRightCursorTime()) return true; // right cursor moved
        if (mDegree != mRotation) return true;
        return mSurfaceTop != computeCropTop();

    }


    /**
     * Confirm saves through confirmTrim; cancel leaves without posting any result.
     */
    private void showSaveConfirmDialog() {
        CommonDialog.showSingleButton(this, "是否保存视频？",
                new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        confirmTrim();
                    }
                });
    }

    /**
     * Cancel simply dismisses the dialog and keeps the editor open.
     */
    private void showDeleteConfirmDialog() {
        CommonDialog.showSingleButton(this, "是否删除视频？",
                new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        // stay in editor
                    }

                    @Override
                    public void onConfirm() {
                        // delete the video - notify parent and exit
                        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                        // A delete is signalled by isDelete together with zeroed timing and
                        // rotation and a videoTop of -1, so receivers see no leftover clip
                        // settings.
                        event.isDelete = true;
                        event.videoCrop = false;
                        event.startTime = 0;
                        event.endTime = 0;
                        event.videoDuration = 0;
                        event.rotateDegree = 0;
                        event.videoDegree = 0;
                        event.videoTop = -1;
                        event.type = "type_video";
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    /** 视频真实压缩之前的路径 */
    private String previousPath;

    /** 视频压缩 */
    private TransCodePresenter videoProcessor;

    /**
     * An edit with changes posts an UpdatePhotoAndVideoEvent through saveEditResult; an unchanged
     * edit or a new clip is exported as a SelectPhotoAndVideoEvent.
     */
    private void confirmTrim() {
        if (isEdit) {
            if (hasUnsavedChanges()) {
                saveEditResult(mVideoFilepath, false);
            } else {
                exportVideo();
            }
        } else {
            exportVideo();
        }
    }

    /**
     * 检验是否满足约束条件并提交至处理队列
     */
    private void checkAndSubmitClip() {
        // Selected span in seconds, for example right 17.5 minus left 2.0 gives 15.5.
        float duration = getRightCursorTime() - getLeftCursorTime();
        // If either bound extra is missing, the SlidePrivilegeHandler defaults apply and no space
        // check is made.
        if (mMinLength == -1 || mMaxLength == -1) {
            if (duration < minVideoSeconds) {
                ToastUtils2.showShortToast(this, "视频太短,无法上传");
                return;
            }

            if (duration > maxVideoSeconds) {
                ToastUtils2.showShortToast(this, "单个素材不能大于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMax() + "秒");
                return;
            }
            prepareVideoSource();
            return;
        }
        // With bounds set, the checks and the submit happen only when a first selected item with
        // mediaInfo exists; otherwise the button has no effect.
        if (ValidationUtils.isCollectionNotEmpty(selectList) && selectList.get(0).mediaInfo != null) {
            // Compared with the free_space extra, which defaults to 0, so without that extra any
            // item with a positive size is rejected.
            if (selectList.get(0).mediaInfo.size > mFreeSpace) {
                ToastUtils2.showShortToast("用户空间不足");
                return;
            }
            if (duration < mMinLength) {
                ToastUtils2.showShortToast(this, "视频小于" + mMinLength + "秒");
                return;
            }
            if (duration > mMaxLength) {
                ToastUtils2.showShortToast(this, "选择视频大于" + mMaxLength + "秒");
                return;
            }
            prepareVideoSource();
        }

    }


    /**
     * Shows a one-button dialog for each limit breach, formatting the limit into a string
     * resource; when both limits pass, metadata is reloaded and the clip is exported without a
     * transcode check.
     */
    private void validateAndTrim() {
        float duration = getRightCursorTime() - getLeftCursorTime();
        // Example: with maxTimeLimit 60 a 75.3 s selection opens the dialog and nothing is
        // exported.
        if (maxTimeLimit != -1 && duration > maxTimeLimit) {
            CommonDialog dialog = new CommonDialog(this, R.style.common_dialog_style5);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("");
            dialog.setMessage(String.format(getResources().getString(R.string.live_text_75), String.valueOf(maxTimeLimit)));
            dialog.setConfirmText(getString(R.string.dismiss));
            dialog.setCancelVisible(false);


            AppUtil.safeShow(dialog);
            return;
        }
        if (minTimeLimit != -1 && duration < minTimeLimit) {
            CommonDialog dialog = new CommonDialog(this, R.style.common_dialog_style5);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("");
            dialog.setMessage(String.format(getResources().getString(R.string.live_text_76), String.valueOf(minTimeLimit)));
            dialog.setConfirmText(getString(R.string.dismiss));
            dialog.setCancelVisible(false);


            AppUtil.safeShow(dialog);
            return;
        }

        loadVideoInfo();

        exportVideo();
    }

    /**
     * Re-reads duration, bit rate, frame rate, rotation and size of mVideoFilepath into the
     * existing mVideoInfo and computes its MD5; mVideoInfo must already exist.
     */
    private void loadVideoInfo() {
        mVideoInfo.path = mVideoFilepath;
        mVideoInfo.md5 = FileMd5Util.getFileMd5(mVideoInfo.path);
        mVideoInfo.reader = new VideoReader(mVideoInfo.path);
        mVideoInfo.duration = (float) mVideoInfo.reader.getDuration();
        mVideoInfo.bitRate = mVideoInfo.reader.getBitRate();
        mVideoInfo.frameRate = (float) mVideoInfo.reader.getSourceFrameRate();
        mVideoInfo.videoDegree = mVideoInfo.reader.getVideoDegree();
        mVideoInfo.videoRect = new RectF(0, 0, mVideoInfo.reader.getVideoWidth(), mVideoInfo.reader.getVideoHeight());
        // This reader only serves the metadata above, so it is closed here. The one from initData
        // belongs to the thumb bar, which closes it after extracting.
        mVideoInfo.reader.close();
        mVideoInfo.reader = null;
        // Caps the allowed clip length at the real duration: a 60 s maximum on a 42 s file becomes
        // 42.
        if (mVideoInfo.duration <= mVideoInfo.maxDuration) {
            mVideoInfo.maxDuration = mVideoInfo.duration;
        }
    }

    /**
     * Builds the selection event on ThreadUtils' executor, with the cursor times and mRotation %
     * 360 (450 becomes 90), then on the main thread posts it plus a RefreshSelectedMaterialEvent
     * and closes the activity.
     */
    private void exportVideo() {
        final CustomProgressDialog cpd = AppUtil.getCancelableProgressDialog(this, "正在处理视频");
        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {

            @Override
            protected SelectPhotoAndVideoEvent doInBackground(Void... params) {
                SelectPhotoAndVideoEvent selectPhotoAndVideoEvent = new SelectPhotoAndVideoEvent("", "type_video",
                        getLeftCursorTime(), getRightCursorTime(), mRotation % 360);
                // Without mVideoInfo the event carries only times, rotation and videoTop.
                if (mVideoInfo != null) {
                    selectPhotoAndVideoEvent.videoDegree = mVideoInfo.videoDegree;
                    selectPhotoAndVideoEvent.videoWidth = (int) mVideoInfo.videoRect.width();
                    selectPhotoAndVideoEvent.videoHeight = (int) mVideoInfo.videoRect.height();
                    // The thumbnail is requested at the left cursor, so generateThumbnail first
                    // tries the thumb bar's cached image and decodes a frame only when that
                    // returns null.
                    selectPhotoAndVideoEvent.videoThumbPath = generateThumbnail(mVideoFilepath, getLeftCursorTime(),
                            selectPhotoAndVideoEvent.videoDegree, selectPhotoAndVideoEvent.videoRotateDegree);
                    selectPhotoAndVideoEvent.videoDuration = mVideoInfo.duration;
                    selectPhotoAndVideoEvent.videoBitRate = mVideoInfo.bitRate;
                    selectPhotoAndVideoEvent.videoFrameRate = mVideoInfo.frameRate;
                    selectPhotoAndVideoEvent.videoFilepath = mVideoFilepath;
                    // After a transcode previousPath holds the file the user picked, which is
                    // reported as the real path while videoFilepath points at the transcoded file.
                    selectPhotoAndVideoEvent.mRealVideoFilepath = ValidationUtils.isStringNotEmpty(previousPath) ? previousPath : mVideoFilepath;
                    TextCache.getInstance().preload(mVideoFilepath);//预加载
                }
                selectPhotoAndVideoEvent.videoTop = computeCropTop();
                return selectPhotoAndVideoEvent;
            }

            @Override
            protected void onPostExecute(SelectPhotoAndVideoEvent result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(cpd);
                // onPostExecute runs on the main thread, so both posts reach subscribers before
                // finish() takes effect.
                EventBus.getDefault().post(result);
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.safeShow(cpd);
            }
        }.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Posts the edited settings for an existing clip. With resetAnchorState the file's own
     * rotation is folded into rotateDegree and videoDegree is zeroed; the thumbnail angle is the
     * same either way, for example view 90 plus file 90 gives (90 + 90) % 360 = 180. rotateDegree
     * is not reduced, so a view turned five times reports 450.
     */
    private void saveEditResult(String videoPath, boolean resetAnchorState) {
        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
        event.isDelete = false;
        event.rotateDegree = mRotation;
        event.type = "type_video";
        event.videoCrop = false;
        event.videoTop = computeCropTop();
        if (mVideoInfo != null) {
            event.videoDuration = mVideoInfo.duration;
            event.videoDegree = mVideoInfo.videoDegree;
        }
        if (resetAnchorState) {
            if (mVideoInfo != null) {
                event.rotateDegree += mVideoInfo.videoDegree;
            }
            event.videoDegree = 0;
        }
        // 根据视频view的旋转角度合成封面图
        int rotate = (event.rotateDegree + event.videoDegree) % 360;
        // The cover is taken from the thumb bar at the combined angle so it matches what the
        // preview showed.
        event.cropVideoThumb = mThumbBarWidget.getThumbTime(rotate);
        event.startTime = getLeftCursorTime();
        event.endTime = getRightCursorTime();
        EventBus.getDefault().post(event);
        finish();
    }

    /*取消转码的对话框*/
    private void showTransDialog(View.OnClickListener click) {
        // The dialog is built once and the click listener is attached only then; later calls reuse
        // the same dialog and listener.
        if (mTransDialog == null) {
            mTransDialog = new TransVideoDialog(this);
            mTransDialog.setClickListener(click);
        }
        // Showing is skipped when the dialog is already up, so repeated calls do not stack
        // dialogs.
        if (!mTransDialog.isShowing()) {
            mTransDialog.show();
        }
    }

    private void dismissTransDialog() {
        AppUtil.safeDismiss(mTransDialog);
    }

    /**
     * 判断是否需要转码
     * <p>
     * 需要的话执行
     */
    private void prepareVideoSource() {

        // Stops and releases the player before any transcode, so the preview no longer plays after
        // this point.
        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView.release();
        }

        // A fresh presenter is needed when the cancel button earlier dropped the one made in
        // initData.
        if (videoProcessor == null) {
            videoProcessor = new TransCodePresenter(mVideoFilepath);
        }

        videoProcessor.setListener(new TranscodeCallback() {
            @Override
            public void onDone(String result) {
                // A transcode that produced a different file swaps paths, keeps the old one in
                // previousPath and re-reads every metadata field from the new file, using the same
                // steps as loadVideoInfo.
                if (ValidationUtils.isStringNotEmpty(result) && !result.equals(mVideoFilepath)) {
                    previousPath = mVideoFilepath;
                    mVideoFilepath = result;
                    mVideoInfo.path = mVideoFilepath;
                    mVideoInfo.md5 = FileMd5Util.getFileMd5(mVideoFilepath);
                    mVideoInfo.reader = new VideoReader(mVideoInfo.path);
                    mVideoInfo.duration = (float) mVideoInfo.reader.getDuration();
                    mVideoInfo.bitRate = mVideoInfo.reader.getBitRate();
                    mVideoInfo.frameRate = (float) mVideoInfo.reader.getSourceFrameRate();
                    mVideoInfo.videoDegree = mVideoInfo.reader.getVideoDegree();
                    mVideoInfo.videoRect = new RectF(0, 0, mVideoInfo.reader.getVideoWidth(), mVideoInfo.reader.getVideoHeight());
                    mVideoInfo.reader.close();
                    mVideoInfo.reader = null;
                    if (mVideoInfo.duration <= mVideoInfo.maxDuration) {
                        mVideoInfo.maxDuration = mVideoInfo.duration;
                    }
                }
                // The follow-up touches dialogs and may start activities, so it moves to the main
                // thread whatever thread reported onDone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Album input replaces the trans dialog with a progress dialog and runs
                        // the heavy work on a plain worker thread.
                        if (isFromAlbum) {
                            dismissTransDialog();
                            final CustomProgressDialog progress = AppUtil.getCancelableProgressDialog(VideoCropActivity.this, "正在处理视频");
                            AppUtil.safeShow(progress);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first selected item is filled with the clip's size,
                                    // range, rotations, thumbnail, crop top and path before
                                    // MediaEditor processes it.
                                    if (ValidationUtils.isCollectionNotEmpty(selectList) && selectList.get(0).mediaInfo != null) {
                                        final MediaDataItem selectMediaInfo = selectList.get(0);
                                        selectMediaInfo.mediaInfo.width = (int) mVideoInfo.videoRect.width();
                                        selectMediaInfo.mediaInfo.height = (int) mVideoInfo.videoRect.height();
                                        selectMediaInfo.mediaInfo.videoClipStart = getLeftCursorTime();
                                        selectMediaInfo.mediaInfo.videoClipEnd = getRightCursorTime();
                                        selectMediaInfo.mediaInfo.videoDegree = mVideoInfo.videoDegree;
                                        // Reduced to 0–359 so repeated rotations store a valid
                                        // angle.
                                        selectMediaInfo.mediaInfo.viewRotateDegree = mRotation % 360;
                                        selectMediaInfo.mediaInfo.imageTempPath = generateThumbnail(mVideoFilepath,
                                                getLeftCursorTime(), selectMediaInfo.mediaInfo.videoDegree,
                                                selectMediaInfo.mediaInfo.viewRotateDegree);
                                        selectMediaInfo.mediaInfo.videoTop = computeCropTop();
                                        selectMediaInfo.mediaInfo.videoPath = mVideoFilepath;
                                        // Stored as a span in seconds, for example 2.0 to 9.5
                                        // gives 7.5.
                                        selectMediaInfo.mediaInfo.duration = getRightCursorTime() - getLeftCursorTime();


                                        TextCache.getInstance().preload(mVideoFilepath);//预加载
                                        if (mMediaEditor == null) {
                                            mMediaEditor = new MediaEditor();
                                        }
                                        mMediaEditor.addMediaInfo(selectMediaInfo.mediaInfo);
                                        mMediaEditor.process();
                                        mMediaEditor.release();
                                        // The output path is videoTempPath if set and a valid
                                        // file, else videoPath, else an empty string; the width
                                        // and height then read from that file replace the values
                                        // set from videoRect above.
                                        String realVideoPath = selectMediaInfo.mediaInfo.videoTempPath;
                                        if (realVideoPath != null) {
                                            if (FileUtil.isValidFile(realVideoPath)) {
                                                realVideoPath = selectMediaInfo.mediaInfo.videoTempPath;
                                            } else {
                                                realVideoPath = selectMediaInfo.mediaInfo.videoPath;
                                            }
                                        } else {
                                            realVideoPath = selectMediaInfo.mediaInfo.videoPath;
                                            if (realVideoPath == null) {
                                                realVideoPath = "";
                                            }
                                        }
                                        VideoReader videoReader = new VideoReader(realVideoPath);
                                        selectMediaInfo.mediaInfo.width = videoReader.getVideoWidth();
                                        selectMediaInfo.mediaInfo.height = videoReader.getVideoHeight();
                                        videoReader.close();


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtil.safeDismiss(progress);
                                                List<MediaDataItem> result = new ArrayList<>();
                                                result.add(selectMediaInfo);
                                                // The upload screen gets a one-item list plus the
                                                // route flag and source; this activity is not
                                                // finished here.
                                                Intent intent = new Intent(activity, MaterialUploadActivity.class);
                                                intent.putExtra("upload_media", (Serializable) result);
                                                intent.putExtra("from_route", isFromRoute);
                                                if (ValidationUtils.isStringNotEmpty(source)) {
                                                    intent.putExtra("source", source);
                                                }
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            // Other callers get the normal save or export through confirmTrim,
                            // after which the transcode dialog is closed.
                            confirmTrim();
                            dismissTransDialog();
                        }
                    }
                });
            }

            @Override
            public void onProgress(long progress, long total) {
                // Progress reaches the dialog only once showTransDialog has built it.
                if (mTransDialog != null) {
                    mTransDialog.updateProgress(progress, total);
                }
            }

            @Override
            public void onError(final String errorMessage) {
                // On failure the dialog is closed and the presenter's message is shown as is; the
                // activity stays open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissTransDialog();
                        ToastUtils2.showShortToast(VideoCropActivity.this, errorMessage);
                    }
                });
            }
        });

        // If no transcode is needed, checkNeedTranscode has already called onDone with the path
        // to use, or onError.
        if (videoProcessor.checkNeedTranscode()) {
            // The cancel button stops the transcode and drops the presenter so the next attempt
            // builds a fresh one.
            showTransDialog(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismissTransDialog();
                    videoProcessor.cancel();
                    videoProcessor = null;
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            videoProcessor.start(this);
        }

    }

    /**
     * Sizes the crop overlay to the rotated view's on-screen footprint: at 90 or 270 degrees width
     * and height swap, so a 1500x844 view becomes an 844x1500 overlay. Each call also resets the
     * video view's crop at the current rotation and clears mIsCrop.
     */
    private void applyViewSize(int width, int height) {
        int resodeg = mRotation % 180;
        if (resodeg != 0) {//不是180的倍数，必须要交换叻
            int w = width;
            width = height;
            height = w;
        }

        ViewGroup.LayoutParams cutlp = mCutView.getLayoutParams();
        cutlp.width = width;
        cutlp.height = height;
        mCutView.setLayoutParams(cutlp);
        mVideoView.setCropParams(false, mRotation);//重新设置参数
        mIsCrop = false;//旋转之后重新设置
    }

    /**
     * Converts the overlay's clip top into video pixels by scaling with the longer video side; a
     * clip top of 0.25 on a 1920x1080 video gives 480. When nothing is cropped or no overlay is
     * attached it returns -1, the value the rest of the code treats as no crop.
     */
    private int computeCropTop() {
        if (mIsCrop) {
            CropVideoView cropView = mVideoView.getCropVideoView();
            if (cropView != null) {
                int mMaxLength = Math.max(mVideoWidth, mVideoHeight);
                int top = (int) (cropView.getClipTop() * mMaxLength);
                return top;
            }
        }
        return -1;
    }

    /**
     * Starts playback before seeking, then moves to mCurPosition, or to 0 when none is stored.
     */
    private void seekToCurtPos() {
        mVideoView.start();
        if (mCurPosition > 0) {
            mVideoView.seekTo(mCurPosition);
        } else {
            mVideoView.seekTo(0);
        }
    }

    /**
     * One pass of the 20 ms loop: while playing it moves the play cursor, and once playback is
     * within 100 ms of the right cursor it pauses and seeks to 1 ms after the left cursor. With
     * the right cursor at 8.0 s and the left at 2.0 s, playback stops at about 7900 ms and parks
     * at 2001 ms.
     */
    private void refreshVideoVideoSeedBar() {
        if (mVideoView == null) {
            return;
        }
        if (mVideoView.isPlaying()) {
            mCurPosition = mVideoView.getCurrentPosition();
            mThumbBarWidget.setPlayCursor(mCurPosition);
            if (mCurPosition >= getRightCursorTimeMillis() - 100) {
                mThumbBarWidget.hidePlayCursor();
                mVideoView.pause();
                mVideoView.seekTo(getLeftCursorTimeMillis() + 1);
            }
        } else {
            mThumbBarWidget.hidePlayCursor();
        }
        //保持查询
        if (mVideoView.status != RotateVideoView.STATUS.release)
            mHandler.sendEmptyMessageDelayed(MSG_TYPE, 20);
    }

    /**
     * 裁减进度条的左边光标的时间
     */
    private float getLeftCursorTime() {
        // Seconds as a float, read straight from the thumb bar.
        return mThumbBarWidget.getLeftCursorTime();
    }

    private long getLeftCursorTimeMillis() {
        // Truncated to whole milliseconds: 2.3456 s gives 2345.
        return (long) (mThumbBarWidget.getLeftCursorTime() * 1000);
    }

    /**
     * 裁减进度条的右边光标的时间
     */
    private float getRightCursorTime() {
        return mThumbBarWidget.getRightCursorTime();
    }

    private long getRightCursorTimeMillis() {
        return (long) (mThumbBarWidget.getRightCursorTime() * 1000);
    }

    /**
     * 生成封面缩略图
     */
    private String generateThumbnail(String videoPath, float curPos, int degree, int rotateDegree) {
        // Returns a cover image path for the given position. At the left cursor the thumb bar's
        // cached image is used if available; otherwise one frame is decoded, scaled, rotated by
        // degree plus rotateDegree (90 plus 90 gives 180) and saved as a time-stamped JPEG under
        // AppConfig.shortFilmDir. Null means the reader failed to prepare.
        String tmpPath = null;
        if (curPos == getLeftCursorTime()) {
            tmpPath = mThumbBarWidget.getThumbTime(rotateDegree);
        }
        if (tmpPath != null) {
            return tmpPath;
        }
        VideoReader reader = new VideoReader(videoPath);
        if (!reader.prepareSuccess) {
            reader.close();
            return null;
        }
        // The seek target is curPos + 2, so a cursor at 3.5 seeks near 5.5.
        reader.seekToCloset(curPos + 2);
        Bitmap frame = reader.nextFrame();
        if (frame != null) {
            String vtpdir = AppConfig.shortFilmDir;
            File dd = new File(vtpdir);
            if (!dd.exists()) dd.mkdirs();
            tmpPath = vtpdir + System.currentTimeMillis() + ".jpg";
            Matrix m = new Matrix();
            float ratio;
            // The shorter side of the frame is scaled to a third of the ScreenUtils.getScreenWidth() value. For
            // example, 1080 would give 360.
            int size = ScreenUtils.getScreenWidth() / 3;
            // Scales so the shorter side reaches size: a 1920x1080 frame with size 360 gets ratio
            // 0.333 and becomes 640x360 before rotation.
            if (frame.getWidth() > frame.getHeight()) {
                ratio = (size * 1.0f) / frame.getHeight();
            } else {
                ratio = (size * 1.0f) / frame.getWidth();
            }
            m.postScale(ratio, ratio);
            int totalDegree = degree + rotateDegree;
            if (totalDegree != 0) {
                m.postRotate(totalDegree);
            }
            Bitmap bmp = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
            ImageUtil.INS.saveBitmapToFile(bmp, tmpPath, 80);
        }
        // The reader is closed on the success path and the null-frame path. A failed prepare
        // closes it before the early return.
        reader.close();
        return tmpPath;
    }


    /**
     * Loads metadata off the main thread and then configures the screen on the main thread. The
     * background step creates the transcoder and mVideoInfo, leaves the reader open for the thumb
     * bar, and returns false when the file is shorter than the minimum. onCancelled and both early
     * returns in onPostExecute close that reader; on the normal path it goes to setVideoParams.
     */
    public void initData() {
        mInitTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                // 视频压缩
                videoProcessor = new TransCodePresenter(mVideoFilepath);

                mVideoInfo = new VideoClipInfo();
                mVideoInfo.path = mVideoFilepath;
                // Starts with the configured limits; the maximum is lowered to the real duration
                // below when the file is shorter.
                mVideoInfo.maxDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMax();//可以裁剪的最长时间
                mVideoInfo.minDuration = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();//可以裁剪的最短时间
                mVideoInfo.reader = new VideoReader(mVideoInfo.path);
                mVideoInfo.duration = (float) mVideoInfo.reader.getDuration();
                mVideoInfo.bitRate = mVideoInfo.reader.getBitRate();
                mVideoInfo.frameRate = (float) mVideoInfo.reader.getSourceFrameRate();
                mVideoInfo.videoDegree = mVideoInfo.reader.getVideoDegree();
                mVideoInfo.videoRect = new RectF(0, 0, mVideoInfo.reader.getVideoWidth(), mVideoInfo.reader.getVideoHeight());
                boolean result = true;
                // A file shorter than the minimum fails the load, and onPostExecute then closes
                // the activity.
                if (mVideoInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                    result = false;
                } else {
                    if (mVideoInfo.duration <= mVideoInfo.maxDuration) {
                        mVideoInfo.maxDuration = mVideoInfo.duration;
                    }
                }
                return result;
            }

            @Override
            protected void onCancelled(Boolean result) {
                if (mVideoInfo != null && mVideoInfo.reader != null) {
                    mVideoInfo.reader.close();
                    mVideoInfo.reader = null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {//不满足条件
                    finish();
                    if (mVideoInfo.reader != null) {
                        mVideoInfo.reader.close();
                        mVideoInfo.reader = null;
                    }
                    return;
                }
                if (isFinishing() || isDestroyed()) {
                    if (mVideoInfo.reader != null) {
                        mVideoInfo.reader.close();
                        mVideoInfo.reader = null;
                    }
                    return;
                }
                // The thumb bar takes mVideoInfo, including its open reader, before any cursor is
                // set.
                mThumbBarWidget.setVideoParams(mVideoInfo);

                mVideoDegree = mVideoInfo.videoDegree;
                mVideoWidth = (int) mVideoInfo.videoRect.width();
                mVideoHeight = (int) mVideoInfo.videoRect.height();
                // A stored end is restored only when the stored range is longer than
                // minVideoSeconds; with a minimum of 3, start 2 and end 4 gives 4 - 2 - 3 = -1, so
                // the right cursor goes to the full duration, as it does for a new clip where end
                // is 0.
                if (mEnd - mStart - minVideoSeconds > 0) {//兼容裁剪逻辑
                    mThumbBarWidget.setRightCursorTime(mEnd);
                } else {
                    mThumbBarWidget.setRightCursorTime(mVideoInfo.duration);
                }
                // A stored start restores the left cursor and turns setBackEnable off; new clips
                // start at 0 with it on.
                if (mStart > 0) {
                    mThumbBarWidget.setLeftCursorTime(mStart);
                    mThumbBarWidget.setBackEnable(false);
                } else {
                    mThumbBarWidget.setLeftCursorTime(0);
                    mThumbBarWidget.setBackEnable(true);
                }

                // updateCropLayout must come first because it sets the preview dimensions that
                // updatePreviewLayout reads.
                updateCropLayout();
                // The stored rotation is applied only when resuming an existing clip; new clips
                // keep mRotation at 0.
                if (mEnd != 0 || mStart != 0) {//不是新的切割

                    mRotation = mDegree;

                    updatePreviewLayout(mRotation);
                }
                // MP4 files seek to the stored start while preparing when it lies past
                // mCurPosition; since mCurPosition starts at -1, a start of 0 also triggers
                // seekTo(0).
                if (mVideoView.isMp4()) {
                    mVideoView.setPlayStateListener(new QuanPlayer.PlayStateListener() {
                        @Override
                        public void onStatePreparing() {
                            long posTime = (long) (mStart * 1000);
                            if (posTime > mCurPosition) {
                                mVideoView.seekTo(posTime);
                            }
                        }

                        @Override
                        public void onStatePlaying() {
                            mVideoView.start();
                        }

                        @Override
                        public void onStatePause() {
                        }

                        @Override
                        public void onProgress(int state, long currentTime, long duration) {
                        }
                    });
                } else {
                    // Other formats record the start as the current position, then start and seek
                    // there once prepared.
                    mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            mCurPosition = (long) (mStart * 1000);
                            seekToCurtPos();
                        }
                    });
                }

                // The activity may have begun closing while this callback was queued, so the path
                // is set only if it is still alive.
                if (!VideoCropActivity.this.isFinishing() && !VideoCropActivity.this.isDestroyed()) {
                    mVideoView.setVideoPath(mVideoFilepath);
                }
            }
        };
        // Runs on the shared thread pool instead of the default serial AsyncTask executor.
        mInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Swaps the stored video size for files rotated by 90 or 270 degrees so it describes the
     * displayed frame, then fits that frame to the container. The swap changes mVideoWidth and
     * mVideoHeight in place, so a second call would swap them back. Example: 1920x1080 at 90
     * degrees becomes 1080x1920, ratio 0.5625, and in a 1500-high container the view is 843x1500.
     * The result is stored as mRealVideoWidth and mRealVideoHeight.
     */
    private void updateCropLayout() {
        if (mVideoDegree % 180 != 0) {//不是180的倍数，必须要交换叻
            int w = mVideoWidth;
            mVideoWidth = mVideoHeight;
            mVideoHeight = w;
        }
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        double ratio = mVideoWidth * 1.0 / mVideoHeight;
        // Landscape frames fill the container width; portrait and square frames fill its height.
        if (ratio > 1) {
            layoutParams.width = mPreviewContainer.getWidth();
            layoutParams.height = (int) (layoutParams.width * 1.0 / ratio);
        } else {
            layoutParams.height = mPreviewContainer.getHeight();
            layoutParams.width = (int) (layoutParams.height * ratio);
        }
        mRealVideoWidth = layoutParams.width;
        mRealVideoHeight = layoutParams.height;
        mVideoView.setLayoutParams(layoutParams);
        applyViewSize(layoutParams.width, layoutParams.height);
    }

}
