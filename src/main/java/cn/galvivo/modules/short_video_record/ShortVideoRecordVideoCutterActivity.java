/*
 * Lets the user trim one chosen video, choose a playback speed and rotate the preview, then hands
 * the video to ShortVideoRecordEditerActivity. onCreate reads the intent extras, binds the views,
 * creates a TXVideoEditer for the path, resets the shared VideoThumbnailManager singleton and
 * starts VideoInfoLoader on its own thread. The loader reads the file info and posts
 * setupVideoInfo to the UI thread, which requests thumbnails, starts the preview and wires the cut
 * listener. cutStartTime, cutEndTime (source milliseconds) and currentSpeed are shared by the cut
 * listener, the speed buttons and processing. startProcess runs only after the preview has
 * reported progress, and processListener stores the cut range and output duration in the thumbnail
 * manager before opening the editor.
 */
package cn.galvivo.modules.short_video_record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import duration.CutDurationConfig;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_video_record.view.SVVideoEditView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import videoedit.VideoThumbnailManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.richtext.RichTextHelper;

public class ShortVideoRecordVideoCutterActivity extends BaseActivity implements View.OnClickListener{

    public final String TAG = "ShortVideoRecordVideoCutterActivity";

    public TopBar topBar;
    public SVVideoEditView videoEditView;
    public TextView durationText;

    public FrameLayout previewContainer;

    /**
     * Becomes true on the first positive preview progress. Until then the right top button only
     * shows a loading toast.
     */
    public boolean videoLoaded;
    /**
     * Interrupted in release; the loader itself never checks for interruption.
     */
    public Thread loaderThread;

    public MediaInfo mediaInfo;

    public String videoPath;
    public long videoDuration;

    public TXVideoEditer editer;
    public VideoThumbnailManager thumbnailManager;

    public CustomProgressDialog progressDialog;

    /**
     * Cut bounds in milliseconds of the source video, before any speed change. They are set in
     * setupVideoInfo and by the cut listener, and truncated to long whenever they are passed to
     * the editer.
     */
    public float cutStartTime;
    public float cutEndTime;

    public int topicId;

    /**
     * slowSpeed is also the unit for thumbnail resampling in applySpeed, where step = speed /
     * slowSpeed gives 1 for slow, 2 for normal and 3 for fast.
     */
    public float fastSpeed = 1.5f;
    public float slowSpeed = 0.5f;
    public float normalSpeed = 1;

    /**
     * Only ever assigned one of the three speed fields, which lets getSpeedLevel compare it with
     * exact float equality.
     */
    public float currentSpeed = normalSpeed;

    /**
     * Keeps the running total of 90-degree taps. Only the value passed to the editer is reduced
     * modulo 360.
     */
    public int rotation;

    public ImageView rotateButton;

    public TextView slowSpeedView;
    public TextView normalSpeedView;
    public TextView fastSpeedView;


    /**
     * The extra keys must match the ones read back in initData.
     */
    public static void showActivity(Context context, MediaInfo mediaInfo, int topicId) {
        Intent intent = new Intent(context,ShortVideoRecordVideoCutterActivity.class);
        intent.putExtra("mediaInfo", mediaInfo);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_video_kit_cutter);

        // initData must run before the editer is created, because it supplies videoPath.
        initData();
        initView();

        editer = new TXVideoEditer(getApplicationContext());
        editer.setVideoPath(videoPath);

        // The manager is a process-wide singleton, so it is released before this session's editer
        // is attached to it.
        thumbnailManager = VideoThumbnailManager.getInstance();
        thumbnailManager.release();
        thumbnailManager.setEditer(editer);

        // Reading the file info runs off the main thread. Its result reaches the views only
        // through runOnUiThread.
        loaderThread = new Thread(new VideoInfoLoader(this));
        loaderThread.start();
    }

    public final void initData() {
    		mediaInfo = (MediaInfo) getIntent().getSerializableExtra("mediaInfo");
    		// With no mediaInfo extra, videoPath stays null and is still handed to the editer and
    		// the loader.
    		if (mediaInfo != null) {
            LogUtil.debug(TAG,"videoPath = " + mediaInfo.videoPath);
            LogUtil.debug(TAG,"videoTempPath = " + mediaInfo.videoTempPath);
            videoPath = mediaInfo.videoPath;
        }

        topicId = getIntent().getIntExtra("topic_id",0);
    }

    public final void initView() {
        topBar = (TopBar) findViewById(R.id.bar_title);
        topBar.getLeftBtn().setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(this);

        previewContainer = (FrameLayout) findViewById(R.id.ll_video_kit_preview_container);
        videoEditView = (SVVideoEditView) findViewById(R.id.video_short_video_edit_view);
        // The view's cut limits come from CutDurationConfig. The same maxDuration caps the initial
        // cut end in setupVideoInfo.
        videoEditView.setMaxDuration(CutDurationConfig.maxDuration);
        videoEditView.setMinDuration(CutDurationConfig.minDuration);
        durationText = (TextView) findViewById(R.id.tv_duration);

        slowSpeedView = (TextView) findViewById(R.id.tv_slow);
        normalSpeedView = (TextView) findViewById(R.id.tv_normal);
        fastSpeedView = (TextView) findViewById(R.id.tv_fast);
        slowSpeedView.setOnClickListener(this);
        normalSpeedView.setOnClickListener(this);
        fastSpeedView.setOnClickListener(this);

        rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        rotateButton.setOnClickListener(this);
    }

    public class VideoInfoLoader implements Runnable {
        public WeakReference<ShortVideoRecordVideoCutterActivity> activityRef;

        public VideoInfoLoader(ShortVideoRecordVideoCutterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            final ShortVideoRecordVideoCutterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // A null result means setupVideoInfo never runs, so videoLoaded stays false and
            // processing can't start.
            final TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance(ShortVideoRecordVideoCutterActivity.this).getVideoFileInfo(activity.videoPath);
            if (videoInfo == null) {
                ToastUtils2.showShortToast("加载数据失败");
                return;
            }

            final VideoThumbnailManager thumbnailManager = VideoThumbnailManager.getInstance();
            // The info is stored in the singleton before the UI is set up from it.
            thumbnailManager.setVideoInfo(videoInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupVideoInfo(videoInfo);
                }
            });
        }
    }

    /**
     * Builds the whole editing state from the file info: the thumbnail strip, the preview, the
     * initial cut range and the cut listener.
     */
    public final void setupVideoInfo(final TXVideoEditConstants.TXVideoInfo info) {
        videoDuration = info.duration;

        // One thumbnail per whole second, truncated: a 12 500 ms video gives 12.
        int count = (int) (videoDuration / 1000f);

        VideoThumbnailManager.getInstance().clearThumbnails();
        // Thumbnails arrive through a callback and are posted to the UI thread. Each is kept in
        // the singleton with its timestamp, which applySpeed later resamples, and placed in view
        // slot index - 1.
        editer.getThumbnail(count, 100, 100, true, new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(final int index, final long timeMs, final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoThumbnailManager.getInstance().addThumbnail(timeMs, bitmap);
                        videoEditView.addThumbnail(index - 1, bitmap);
                    }
                });
            }
        });

        videoEditView.setMediaFileInfo(info);
        // Compound division narrows back to int: 12 / (1 / 0.5) = 6.0, giving 6, so the view is
        // told 7.
        count /= normalSpeed / slowSpeed;
        videoEditView.setCount(count + 1);

        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.renderMode = 2;
        param.videoView = previewContainer;

        editer.initWithPreview(param);
        editer.setTXVideoPreviewListener(new TXVideoEditer.TXVideoPreviewListener() {
            @Override
            public void onPreviewProgress(int time) {
                // A positive time shows that playback has really started, which unlocks the
                // process button.
                if (time > 0 && !videoLoaded) {
                    videoLoaded = true;
                }

                // Preview time arrives in milliseconds, and the cursor takes seconds.
                videoEditView.setPlayCursor(time / 1000f);
            }

            @Override
            public void onPreviewFinished() {
                LogUtil.debug(TAG,"previewProgress finish ");
            }
        });

        // The initial cut is the whole video, capped at maxDuration. For a 90 000 ms video and a
        // 60 000 max, the cut is 0 to 60 000.
        cutStartTime = 0;
        if (info.duration > CutDurationConfig.maxDuration) {
            cutEndTime = CutDurationConfig.maxDuration;
        } else {
            cutEndTime = (int) info.duration;
        }
        rotation = 0;
        // Rotation is reset each time setup runs, together with the editer's render rotation.
        editer.setRenderRotation(rotation);
        editer.startPlayFromTime(0, (long)cutEndTime);

        // currentSpeed is still normalSpeed (1) here, so it is left out of the label.
        float duration = (cutEndTime - cutStartTime) / 1000f;
        durationText.setText("已选择" + String.format("%.1f", duration) + "秒");
        videoEditView.setCutChangeListener(new SVVideoEditView.CutChangeListener() {
            @Override
            public void onCutStart() {
                // Pauses playback while a cut handle is being dragged.
                if (editer != null)
                    editer.pausePlay();
            }

            @Override
            public void onCutChanged(float startTime, float endTime, int cutDuration, boolean seekVideo) {
                LogUtil.debug(TAG,"onCutChangeKeyUp startTime = " + startTime + " endTime = " + endTime);
                cutStartTime = startTime;
                cutEndTime = endTime;
                // The label shows output length: a 6000 ms span reads 4.0 s at 1.5 and 12.0 s at
                // 0.5.
                float duration = (cutEndTime - cutStartTime) / 1000f / currentSpeed;
                durationText.setText("已选择" + String.format("%.1f", duration) + "秒");
                // Playback restarts within the new range only when the view asks for a seek.
                if(seekVideo) {
                    editer.stopPlay();
                    editer.startPlayFromTime((long) cutStartTime, (long) cutEndTime);
                }
            }
        });
    }


    /**
     * Called by the back key and the top left button. The success path in processListener finishes
     * without it, leaving the cut range and media info in the singleton.
     */
    public final void release() {
        thumbnailManager.release();
        loaderThread.interrupt();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        RichTextHelper.disableViewTemporarily(view);
        switch (viewId) {
            case R.id.topBarLeftBtn://返回
                release();
                this.finish();
                break;
            case R.id.topBarRightBtn:
                // This early return skips the tracking call at the end, so it tracks the click
                // itself.
                if(!videoLoaded) {
                    ToastUtils2.showShortToast("视频加载中，请稍后");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                startProcess();
                break;
            case R.id.iv_rotate:
                // Each tap adds a quarter turn: 0, 90, 180, 270, then 360 % 360 = 0.
                rotation += 90;
                editer.setRenderRotation(rotation % 360);
                break;
            // All three speed labels fall through to setVideoSpeed with their own id.
            case R.id.tv_slow:
                //慢速
            case R.id.tv_normal:
                //普通
            case R.id.tv_fast:
                //快速
                setVideoSpeed(viewId);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBackPressed() {
        release();
        this.finish();
    }

    /**
     * Uses the same speed only to restart playback, because setSpeedLevel has just stopped it. A
     * new speed rebuilds the thumbnail strip from the singleton's stored bitmaps instead.
     */
    public final void applySpeed(final float speed) {
        if (Math.abs(speed - currentSpeed) < 0.001) {
            editer.startPlayFromTime((long) cutStartTime, (long) cutEndTime);
            return;
        }

        float slow = speed;
        currentSpeed = slow;

        videoEditView.clearThumbnails();

        final List<Bitmap> thumbnails = VideoThumbnailManager.getInstance().getThumbnails();

        int length = thumbnails.size();
        // step is 1, 2 or 3. With 12 stored thumbnails at fast speed, i = 0, 3, 6, 9 fill slots 0
        // to 3 and count is 4. Fewer thumbnails than step gives an empty strip and a count of 0.
        int step = (int)(slow / slowSpeed);

        for (int i = 0; i + step <= length; i += step) {
            Bitmap bitmap = thumbnails.get(i);
            videoEditView.addThumbnail(i / step, bitmap);
        }
        int count = length / step;
        videoEditView.setCount(count);
        videoEditView.setVideoSpeed(speed);
    }

    // 1 = slow, 2 = normal, 3 = fast
    public final int getSpeedLevel() {
        // Exact equality holds because currentSpeed is only ever assigned these field values.
        if (currentSpeed == slowSpeed) {
            return 1;
        }
        if (currentSpeed == fastSpeed) {
            return 3;
        }
        return 2;
    }

    /**
     * Highlights the chosen label, sets the editer's speed list and then applies the speed to the
     * thumbnail strip.
     */
    public void setVideoSpeed(int speedId) {
        switch (speedId) {
            case R.id.tv_slow:
                //慢速
                slowSpeedView.setTextColor(Color.parseColor("#222222"));
                slowSpeedView.setBackgroundColor(Color.parseColor("#ffffff"));
                normalSpeedView.setTextColor(Color.parseColor("#ffffff"));
                normalSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                fastSpeedView.setTextColor(Color.parseColor("#ffffff"));
                fastSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                setSpeedLevel(1);
                applySpeed(slowSpeed);
                break;
            case R.id.tv_normal:
                //普通
                slowSpeedView.setTextColor(Color.parseColor("#ffffff"));
                slowSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                normalSpeedView.setTextColor(Color.parseColor("#222222"));
                normalSpeedView.setBackgroundColor(Color.parseColor("#ffffff"));
                fastSpeedView.setTextColor(Color.parseColor("#ffffff"));
                fastSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                setSpeedLevel(2);
                applySpeed(normalSpeed);
                break;
            case R.id.tv_fast:
                //快速

                if ((cutEndTime - cutStartTime) < (CutDurationConfig.minDuration * fastSpeed)) {
                    ToastUtils2.showShortToast("抱歉，选择时间太短，无法在快速模式下裁剪");
                    return;
                }

                slowSpeedView.setTextColor(Color.parseColor("#ffffff"));
                slowSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                normalSpeedView.setTextColor(Color.parseColor("#ffffff"));
                normalSpeedView.setBackgroundColor(Color.parseColor("#52000000"));
                fastSpeedView.setTextColor(Color.parseColor("#222222"));
                fastSpeedView.setBackgroundColor(Color.parseColor("#ffffff"));
                setSpeedLevel(3);
                applySpeed(fastSpeed);
                break;
        }
    }

    /**
     * One speed segment covers the whole video. Levels 1 to 3 match getSpeedLevel and the values
     * passed to the editor activity.
     */
    public final void setSpeedLevel(int speedLevel) {
        List<TXVideoEditConstants.TXSpeed> speedList = new ArrayList<>();
        TXVideoEditConstants.TXSpeed speedItem1 = new TXVideoEditConstants.TXSpeed();
        speedItem1.startTime = 0;
        speedItem1.endTime = videoDuration;
        speedItem1.speedLevel = speedLevel;
        speedList.add(speedItem1);
        if(editer != null) {
            editer.setSpeedList(speedList);
            editer.stopPlay();
        }
    }

    /**
     * Progress is ignored. Completion is posted to the UI thread because it dismisses the dialog
     * and may start an activity.
     */
    public TXVideoEditer.TXVideoProcessListener processListener = new TXVideoEditer.TXVideoProcessListener() {
        @Override
        public void onProcessProgress(float v) {

        }

        @Override
        public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(progressDialog);
                    if (result.retCode == 0) {
                        LogUtil.debug("ShortVideoRecordVideoCutterActivity","onProcessComplete");
                        // Stores the output duration: a 2000 to 10000 ms cut at fast speed gives
                        // 8000 / 1.5 = 5333 ms.
                        thumbnailManager.getMediaInfo().duration = (long) ((cutEndTime - cutStartTime) / currentSpeed);
                        thumbnailManager.setCutRange((long) cutStartTime, (long) cutEndTime);
                        // The listener is detached before the activity moves on.
                        editer.setVideoProcessListener(null);
                        int speedLevel = getSpeedLevel();
                        ShortVideoRecordEditerActivity.showActivity(ShortVideoRecordVideoCutterActivity.this, videoPath,
                                2, topicId, speedLevel);
                        finish();
                    }else {
                        // On failure the dialog is gone and the user stays on this screen with the
                        // cut intact.
                        ToastUtils2.showShortToast("视频制作失败");
                    }
                }
            });
        }
    };

    /**
     * Stops the preview and attaches the listener before processVideo, so completion is reported
     * to processListener.
     */
    public final void startProcess() {
        editer.stopPlay();
        editer.setVideoProcessListener(processListener);

        LogUtil.debug("ShortVideoRecordVideoCutterActivity","startProcess mCutterStartTime = " + cutStartTime + " mCutterEndTime = " + cutEndTime);
        editer.setCutFromTime((long)cutStartTime, (long)cutEndTime);
        editer.processVideo();

        // The dialog is created once, on first use, and shown again on later attempts.
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null)
                    progressDialog = AppUtil.getProgressDialog(ShortVideoRecordVideoCutterActivity.this, "正在处理中，请稍候");
                AppUtil.safeShow(progressDialog);
            }
        });
    }
}
