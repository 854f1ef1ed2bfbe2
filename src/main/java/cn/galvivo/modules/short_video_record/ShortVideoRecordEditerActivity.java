/*
 * Runs the short-video editing screen. It loads a recorded or trimmed clip into a TXVideoEditer
 * and previews the chosen range in a loop through a beauty and filter pass on each texture. The
 * user can pick background music and volumes, and the screen then generates an MP4 that goes to
 * the publish page together with a cover frame. onCreate reads the intent, or in mode 3 the saved
 * BeautyParams cache, and builds the views; initEditor then either reuses the editer held by
 * VideoThumbnailManager or creates one and runs processVideo. playState tracks playback: startPlay
 * and stopPlay attach and detach the shared preview listener, and onPreviewFinishedWrapper
 * restarts the range so it loops. Music and beauty choices are pushed to the editer or the
 * EffectRenderHelper at once, and they are written back to BeautyConfig on create and in onStop.
 */
package cn.galvivo.modules.short_video_record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import effect.EffectRenderHelper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.model.SVMusicSelectEvent;
import cn.galvivo.modules.short_video_record.view.BeautySettingPanel;
import cn.galvivo.modules.short_video_record.view.SVMusicSettingPanel;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;
import app.media3.ResourcePaths;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import beautydata.BeautyParams;

import app.talrolio.BeautyConfig;
import videoedit.VideoThumbnailManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PreviewListener so VideoThumbnailManager can report the end of a preview back here,
 * and OnClickListener for the five clickable views set up in initView.
 */
public class ShortVideoRecordEditerActivity extends BaseActivity implements VideoThumbnailManager.PreviewListener, View.OnClickListener {

    private static String TAG = "ShortVideoRecordEditerActivity";     // App日志标识
    /**
     * Starts as the intent's duration extra and is overwritten in initEditor once the video info
     * is read.
     */
    long videoDuration;                 // 视频源时长
    /**
     * In mode 2 these come from VideoThumbnailManager's start and end times; otherwise they span
     * the whole clip, from 0 to videoDuration. Every preview start and the final generate use this
     * range.
     */
    long cutStartTime;                  // 编辑区间的起始时间
    long cutEndTime;                    // 编辑区间的结束时间
    /**
     * Both volumes are written to MyPreference in onDestroy. bgmVolume is reapplied each time
     * music is set by the event handler or onPlayMusic.
     */
    private float originalVolume = 1.0f;// 原声音量
    private float bgmVolume = 1.0f;     // 背景声音量
    /**
     * Either borrowed from VideoThumbnailManager in mode 2, or created here and handed to it, so
     * the manager and this screen work on one editer.
     */
    private TXVideoEditer editer;       // 编辑状态的SDK声明

    // 合成进度界面
    private CustomProgressDialog progressDialog;
    private BeautySettingPanel beautyPanel;
    private SVMusicSettingPanel musicPanel;
    private View musicButton;
    private ImageView beautyButton;
    private TextView generateButton;
    private View backButton;
    private TextView retakeText;
    private FrameLayout previewContainer;

    /**
     * Incoming or cached music. It is applied to the editer in onProcessComplete, which follows
     * the processVideo call made outside mode 2.
     */
    public MusicNetBeanResponse.MusicBean musicBean;
    private int topicId;
    private String sourceVideoPath;   // 源文件路径

    /**
     * Current BGM selection. The times are kept in whatever unit their source passed; only
     * getMusicSelectEvent multiplies by 1000. hasBgm decides whether showVideoControls strips
     * music from the editer.
     */
    private String bgmPath;
    private long bgmStartTime;
    private long bgmEndTime;
    private boolean hasBgm;

    /**
     * Null or empty until the user picks something or mode 3 restores them. saveEditCache copies
     * only non-empty values, so emptying one here does not clear the cached one.
     */
    private BeautySettingPanel.BeautyMode beautyMode;
    private String beautyFilePath;

    /**
     * previewReady is set by initPlayerLayout and polled by onProcessComplete's retry.
     * textureProcessed is set by the first frame on the texture thread and polled on the UI
     * handler, which is why both are volatile.
     */
    private volatile boolean previewReady = false;
    private volatile boolean textureProcessed = false;
    private boolean generating = false;
    /**
     * Within this class only 1 (set by startPlay), 4 (set after a stop or a generate result) and 8
     * (set while generating) are assigned. stopPlay acts only from 1, 2, 3 or 4, so state 8 blocks
     * it.
     */
    public int playState = 0;

    /**
     * 视频定制信息
     */
    private int resolution = -1;  // 分辨率
    /**
     * Taken from the type extra, with 1 as the default. Value 2 reuses the trimmed editer, 3
     * restores from the BeautyParams cache, and any other value reloads the source file.
     */
    private int editMode;   // 编辑类型
    private int bitRate = 0;  // 码率
    /**
     * Speed level for the single TXSpeed segment built in mode 2. It defaults to 2 when the extra
     * is absent.
     */
    private int videoSpeed;

    /**
     * Set by generateVideo and openPublishPage. videoUuid names both the MP4 and the cover frame,
     * and it becomes the Video's slide code.
     */
    private String generatedVideoPath;
    private String coverPath;
    private String videoUuid;
    private Video cloudVideo;

    /**
     * Created lazily by saveEditCache and then reused, so any field not overwritten there keeps
     * its earlier value.
     */
    private BeautyParams editCache;

    /**
     * Created and released inside the texture callbacks. The beauty panel callbacks push changes
     * to it only while it exists.
     */
    private EffectRenderHelper beautyProcessor;

    /**
     * Reached from the next button 500 ms after stopPlay.
     */
    private void requestGenerate() {
        generateVideo();
    }


    @Override
    public void finish() {
        super.finish();
        // Unregisters after super.finish, so the manager no longer reports preview events to a
        // finishing screen.
        VideoThumbnailManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saveEditCache sets this flag in onCreate and onStop, and clearing it here leaves it true
        // only when the screen stopped without reaching onDestroy.
        MyPreference.INSTANCE.setSVExceptionQuit(false);
        releaseEditor();
        MyPreference.INSTANCE.setSVOriginVolume(originalVolume);
        MyPreference.INSTANCE.setSVBGMVolume(bgmVolume);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Detaches the preview and generate listeners from the editer, then resets the state shared
     * through VideoThumbnailManager.
     */
    private void releaseEditor() {
        if (editer != null) {
            editer.setTXVideoPreviewListener(null);
            editer.setVideoGenerateListener(null);
        }
        VideoThumbnailManager.getInstance().reset();
    }

    private void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }


    @Override
    public void onPreviewProgressWrapper(int ms) {
    }

    @Override
    public void onPreviewFinishedWrapper() {
        LogUtil.debug(TAG, "---------------onPreviewFinished-----------------");
        // Restarting the range when the preview ends makes it loop. The callback comes only while
        // startPlay's listener is attached, because stopPlay removes it.
        startPlay(cutStartTime, cutEndTime);

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
    }


    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart");
        // Restarts preview only after a stop (state 3 or 4). State 0 on the first start is skipped
        // because initEditor starts playback itself, and state 8 during generation is skipped as
        // well.
        if (playState == 4 ||
                playState == 3) {
            startPlay(cutStartTime, cutEndTime);
        }
    }

    /**
     * Builds the Video record for the generated MP4 from the SDK's info on it: size, duration,
     * paths and MD5 etags. It reads coverPath, so it must run after saveCoverImage. If the info
     * cannot be read, it shows a toast and returns null, leaving cloudVideo null.
     */
    private Video createCloudVideo(){
        TXVideoInfoReader reader = TXVideoInfoReader.getInstance(this);
        TXVideoEditConstants.TXVideoInfo mTXVideoInfo = reader.getVideoFileInfo(generatedVideoPath);
        if (mTXVideoInfo == null) {
            ToastUtils2.show("读取生成视频发生未知错误");
            cloudVideo = null;

        }else{
            cloudVideo = new Video();
            cloudVideo.setSlideCode(videoUuid);
            cloudVideo.setMp4Width(mTXVideoInfo.width);
            cloudVideo.setMp4Height(mTXVideoInfo.height);
            cloudVideo.setRace("short");
            cloudVideo.setPublished(true);
            cloudVideo.setRenderer(1);
            cloudVideo.setSlideType(5);
            cloudVideo.setDuration((int) mTXVideoInfo.duration / 1000);
            // Stored paths have the base prefix stripped, while the etags are hashed from the
            // resolved full paths.
            cloudVideo.setMp4Path(FilePathUtil.stripBasePrefix(generatedVideoPath));
            cloudVideo.setMp4Etag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(generatedVideoPath)));
            cloudVideo.setLogoPath(FilePathUtil.stripBasePrefix(coverPath));
            cloudVideo.setLogoEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(coverPath)));
            cloudVideo.setPlace(ShortVideoRecordMainActivity.mPlace);
            LogUtil.debug(TAG, "mCloudVideoInfo " +
                    "/n" + "slideCode = " + cloudVideo.getSlideCode() +
                    " mp4path = " + cloudVideo.getMp4Path() +
                    " mp4Width = " + mTXVideoInfo.width +
                    " mp4Height = " + mTXVideoInfo.height +
                    " mp4Etag = " + cloudVideo.getMp4Etag() +
                    " logoPath = " + cloudVideo.getLogoPath() +
                    " logoEtag = " + cloudVideo.getLogoEtag());
        }
        return cloudVideo;
    }

    /**
     * 保存生成视频的首帧作为封面，返回封面路径
     */
    private String saveCoverImage() {
        File file = new File(generatedVideoPath);
        // A missing file or an unreadable frame yields null rather than an exception, and
        // openPublishPage passes that null on.
        if (!file.exists()) {
            return null;
        }
        TXVideoInfoReader reader = TXVideoInfoReader.getInstance(this);
        Bitmap bitmap = reader.getSampleImage(0, generatedVideoPath);
        if (bitmap == null) {
            return null;
        }
        String imagePath = AppConfig.externalDir + ResourcePaths.videoFramePath(videoUuid, 1);
        File imageFile = new File(imagePath);
        FileOutputStream fos = null;
        try {
            // createNewFile returns false when the file already exists; FileOutputStream then
            // truncates and overwrites it.
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        // This line is also reached after a logged IO error, and it returns the same path in that
        // case.
        return imageFile.getAbsolutePath();
    }

    /**
     * 打开发布页面
     */
    private void openPublishPage() {
        // The cover and the Video record are built off the UI thread in that order, because
        // createCloudVideo reads coverPath. onPostExecute then closes the progress dialog and
        // opens the publish page, passing coverPath and cloudVideo even when either is null.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                coverPath = saveCoverImage();
                createCloudVideo();
                return coverPath;
            }

            @Override
            protected void onPostExecute(String result) {
                dismissProgressDialog();
                ShortVideoRecordPublishActivity.showActivity(ShortVideoRecordEditerActivity.this, topicId, generatedVideoPath, coverPath, cloudVideo);
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When preview was running, this leaves state 4, which onStart uses to resume. The cache
        // save sets the exception-quit flag again.
        stopPlay();
        saveEditCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so the window flags are set
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(2131558769);

        // initData can call finish. The check below then skips editor setup and EventBus
        // registration, while initView still runs.
        initData();
        initView();
        if (!isFinishing() && !isDestroyed()) {
            initEditor();
            // Saving here records the incoming music, topic and path in BeautyConfig and sets the
            // exception-quit flag.
            saveEditCache();
            EventBus.getDefault().register(this);

        }
    }

    /**
     * 准备编辑状态的SDK对象
     */
    private void initEditor() {
        LogUtil.debug(TAG, "initEditor");
        if (editMode == 2) { // 裁剪模式，需要根据缓存配置好裁剪起点/终点
            VideoThumbnailManager instance = VideoThumbnailManager.getInstance();

            editer = instance.getEditer();
            if(editer == null || instance.getVideoInfo() == null){
                ToastUtils2.show("状态异常结束编辑");
                finish();
                return;
            }
            // Duration and cut range come from the trim state kept by the manager.
            videoDuration = instance.getVideoInfo().duration;
            cutStartTime = instance.getStartTime();
            cutEndTime = instance.getEndTime();
            // One speed segment spanning exactly the cut range, at videoSpeed.
            List<TXVideoEditConstants.TXSpeed> dynamicTimeList = new ArrayList<>();
            TXVideoEditConstants.TXSpeed timeSpeed = new TXVideoEditConstants.TXSpeed();
            timeSpeed.startTime = cutStartTime;
            timeSpeed.endTime = cutEndTime;
            timeSpeed.speedLevel = videoSpeed;
            dynamicTimeList.add(timeSpeed);
            editer.setSpeedList(dynamicTimeList);
            LogUtil.debug(TAG, " mVideoDuration = " + videoDuration);
        } else { //重新装载视频源
            // A new editer is created on the application context and handed to the manager right
            // after its reset, so the manager holds this editer.
            editer = new TXVideoEditer(getApplicationContext());
            VideoThumbnailManager.getInstance().reset();
            VideoThumbnailManager.getInstance().setEditer(editer);

            TXVideoInfoReader reader = TXVideoInfoReader.getInstance(this);
            TXVideoEditConstants.TXVideoInfo videoInfo = reader.getVideoFileInfo(sourceVideoPath);
            // On null info, only a toast is shown. The method returns before listeners, preview
            // and music clip time are set, so the controls stay hidden.
            if (videoInfo == null) {
                ToastUtils2.show("发生未知错误");
                return;
            }
            VideoThumbnailManager.getInstance().setVideoInfo(videoInfo);
            editer.setVideoPath(sourceVideoPath);
            videoDuration = videoInfo.duration;
            // Without trimming, the range is the whole clip: a duration of 15000 gives 0 to 15000.
            cutStartTime = 0;
            cutEndTime = videoDuration;
        }

        // The process listener applies the passed music when processVideo completes, and the
        // custom texture listener sends every preview frame through the beauty pipeline.
        editer.setVideoProcessListener(processListener);
        editer.setCustomVideoProcessListener(customProcessListener);
        // Registering lets onPreviewFinishedWrapper run when a preview range ends.
        VideoThumbnailManager.getInstance().registerListener(this);
        // Preview is initialized before playback. Mode 2 plays right away; other modes run
        // processVideo, and playback then starts from onProcessComplete.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initPlayerLayout();
                if (editMode == 2) {
                    startPlay(cutStartTime, cutEndTime);
                } else {
                    LogUtil.debug(TAG, "processVideo");
                    editer.processVideo();
                }
            }
        });
        // 等到首帧纹理处理后再开放预览点击和操作按钮
        MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reposts itself every 500 ms until the first frame has passed
                    // the texture callback. It then enables preview taps and shows the three
                    // buttons, and it stops early if the activity is destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    if (textureProcessed){
                        MyApplication.getUiHandler().removeCallbacks(this);
                        previewContainer.setEnabled(true);
                        previewContainer.setClickable(true);
                        generateButton.setVisibility(View.VISIBLE);
                        beautyButton.setVisibility(View.VISIBLE);
                        musicButton.setVisibility(View.VISIBLE);
                    }else{
                        MyApplication.getUiHandler().postDelayed(this, 500);
                    }
                }
        });
        // The music panel gets the duration divided by 1000, so 15000 becomes 15.
        musicPanel.setMusicClipTime((int) (videoDuration / 1000));
    }


    /**
     * Binds the editer's preview to previewContainer with render mode 2, then sets previewReady,
     * which onProcessComplete waits on before starting playback.
     */
    private void initPlayerLayout() {
        LogUtil.debug(TAG, "initPlayerLayout");
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = previewContainer;
        param.renderMode = 2;
        editer.initWithPreview(param);
        previewReady = true;

    }

    /**
     * Shows only the beauty panel and hides the music panel and all four buttons. The settings are
     * applied on the next UI loop pass, and the panel's own saved settings are restored when
     * nothing is chosen here.
     */
    private void showBeautyPanel() {
        musicPanel.setVisibility(View.GONE);
        beautyPanel.setVisibility(View.VISIBLE);

        beautyPanel.post(new Runnable() {
            @Override
            public void run() {
                if (beautyMode != null || ValidationUtils.isStringNotEmpty(beautyFilePath))
                    beautyPanel.applyBeautyAndFilter(beautyMode, beautyFilePath);
                else beautyPanel.restoreSettings();
            }
        });


        generateButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        musicButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
    }

    /**
     * Merges the current beauty, filter and music into editCache without clearing values that are
     * absent here, and always overwrites topic and path. It stores the result in BeautyConfig,
     * where initData reads it back in mode 3, and sets the flag that onDestroy clears.
     */
    private void saveEditCache() {

        if (editCache == null) {
            editCache = new BeautyParams();
        }

        if (beautyMode != null) {
            editCache.beautyMode = beautyMode;
        }
        if (ValidationUtils.isStringNotEmpty(beautyFilePath)) {
            editCache.filterPath = beautyFilePath;
        }
        if (musicBean != null) {
            editCache.musicBean = musicBean;
        }

        editCache.topicId = topicId;
        editCache.videoPath = sourceVideoPath;
        BeautyConfig.INSTANCE.setSaveData(editCache);
        MyPreference.INSTANCE.setSVExceptionQuit(true);
    }

    /**
     * 生成输出视频的路径并创建所在目录
     */
    public String generateVideoPath() {
        // Each call draws a new UUID into videoUuid, which saveCoverImage and createCloudVideo
        // reuse later, so it must run before them. Missing parent directories are created.
        videoUuid = AppUtil.getUUID();
        String path = AppConfig.externalDir + ResourcePaths.videoMp4Path(videoUuid);
        File videoFile = new File(path);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Delivered on the main thread by EventBus after registration in onCreate. Event times are
     * multiplied by 1000 before they reach the editer, so 3 and 18 become 3000 and 18000, while
     * the panel gets the raw values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMusicSelectEvent(SVMusicSelectEvent event) {
        musicPanel.setMusicClip(event.musicBean, event.startTime, event.endTime);
        LogUtil.debug(TAG, "getMusicSelectEvent" + event.path + " " + event.startTime + " " + event.endTime);
        bgmPath = event.path;
        bgmStartTime = event.startTime * 1000;
        bgmEndTime = event.endTime * 1000;
        LogUtil.debug(TAG, "mBGMPath  = " + bgmPath + " mBGMStartTime " + bgmStartTime + " mBGMEndTime " + bgmEndTime);
        musicPanel.setBGMZoneUsable(true);
        musicPanel.showSelectedMusic();
        hasBgm = true;

        // If the editer rejects the file, the music is cleared and the file is deleted so it has
        // to be downloaded again. Preview restarts either way.
        try {
            editer.setBGM(bgmPath);
            editer.setBGMStartTime(bgmStartTime, bgmEndTime);
            editer.setBGMLoop(true);
            editer.setBGMVolume(bgmVolume);
        } catch (Exception e) {
            LogUtil.e(e);
            clearBgm();
            try {
                new File(bgmPath).delete();
                ToastUtils2.show("音乐异常，请重新下载");
            } catch (SecurityException e2){
                LogUtil.debug(TAG, e2.getMessage());
            }
        }

        restartPlay();
    }
    /**
     * Removes the music from the editer and the panel and clears hasBgm. bgmPath and the times
     * keep their values.
     */
    private void clearBgm() {
        editer.setBGM(null);
        hasBgm = false;
        musicPanel.setBGMZoneUsable(false);
        musicPanel.hideSelectedMusic();
    }

    /**
     * Returns from a panel to the main controls. When no music is marked selected, any BGM left on
     * the editer is removed and preview restarts without it.
     */
    private void showVideoControls() {
        if (!hasBgm) {
            editer.setBGM(null);
            restartPlay();
        }
        musicButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        generateButton.setVisibility(View.VISIBLE);
        musicPanel.setVisibility(View.GONE);
        beautyPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all four buttons. A preview tap that passes onClick's idle check brings them back
     * through showVideoControls.
     */
    private void showMusicPanel() {
        musicPanel.setVisibility(View.VISIBLE);
        beautyPanel.setVisibility(View.GONE);
        musicButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        generateButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }


    /**
     * Reads the launch extras with defaults: type 1, resolution -1, speed 2 and topic 0. Mode 3
     * replaces music, path, topic and beauty with the BeautyConfig cache and finishes if none is
     * saved. An empty path after that also finishes the activity.
     */
    private void initData() {
        Intent intent = getIntent();
        resolution = intent.getIntExtra("resolution", -1);
        editMode = intent.getIntExtra("type", 1);
        sourceVideoPath = intent.getStringExtra("key_video_editer_path");
        bitRate = intent.getIntExtra("record_config_bite_rate", 0);
        videoDuration = intent.getIntExtra("duration", 0);
        musicBean = intent.getParcelableExtra("music_bean");
        topicId = intent.getIntExtra("topic_id", 0);
        videoSpeed = intent.getIntExtra("video_speed", 2);

        if (editMode == 3){
            BeautyParams cache = BeautyConfig.INSTANCE.getSaveData();
            if (cache == null) {
                ToastUtils2.show("缓存出现异常，请重新拍摄");
                finish();
                return;
            }
            musicBean = cache.musicBean;
            sourceVideoPath = cache.videoPath;
            topicId = cache.topicId;
            beautyMode = cache.beautyMode;
            // A cached filter path that is null or starts with "/" becomes empty; "/a/b" is
            // dropped, while "a/b" is kept.
            beautyFilePath = cache.filterPath != null && !cache.filterPath.startsWith("/") ? cache.filterPath : "";
        }


        if (TextUtils.isEmpty(sourceVideoPath)) {
            ToastUtils2.show("发生未知错误，路径不能为空");
            finish();
        }

    }

    private void initView() {

        // The retake label depends on the mode: trimming wording for 2, none for 3, and
        // re-recording wording otherwise.
        retakeText = findViewById(R.id.retake_text);
        if (editMode == 2) {
            retakeText.setText("重新裁剪");
        } else if (editMode == 3) {
            retakeText.setText("");
        } else {
            retakeText.setText("重新拍摄");
        }

        previewContainer = findViewById(R.id.player_preview_container);
        previewContainer.setOnClickListener(this);
        // Preview taps stay disabled until initEditor's poll sees the first processed frame.
        previewContainer.setEnabled(false);
        previewContainer.setClickable(false);
        previewContainer.setLongClickable(false);



        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        musicButton = findViewById(R.id.button_sound);
        musicButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.button_beauty);
        beautyButton.setOnClickListener(this);
        generateButton = findViewById(R.id.btn_next);
        generateButton.setOnClickListener(this);
        beautyPanel = findViewById(R.id.beauty_setting_panel);
        // Each change updates the field and pushes it to the live processor if one exists;
        // otherwise applyBeautyInit applies it when the processor is created. The change is then
        // persisted in BeautyConfig and preview restarts.
        beautyPanel.setBeautySettingCallBack(new BeautySettingPanel.BeautyCallback() {
            @Override
            public void onFilterSelected(String filePath) {
                beautyFilePath = filePath;
                if (beautyProcessor != null) {
                    beautyProcessor.setFilterPath(filePath);
                }

                BeautyConfig.INSTANCE.setFilterJson(filePath);
                restartPlay();
            }

            @Override
            public void onBeautyChanged(BeautySettingPanel.BeautyMode mode) {
                beautyMode = mode;
                if (beautyProcessor != null) {
                    LogUtil.debug(TAG, " beautyMode = " + mode);
                    beautyProcessor.setBeautyParams(mode.white, mode.blur, mode.eye, mode.face);
                }

                BeautyConfig.INSTANCE.setBeautyMode(mode);
                restartPlay();
            }
        });
        musicPanel = findViewById(R.id.music_setting_panel);
        musicPanel.setTopicIdAndRefreshMusicData(topicId);
        musicPanel.addSelectedMusic(musicBean);
        musicPanel.setListener(new SVMusicSettingPanel.MusicPanelListener() {
            public void onOpenMusicLib() {
                ShortVideoRecordMusicLibActivity.showActivity(ShortVideoRecordEditerActivity.this, 0);
            }

            @Override
            public synchronized void onOriginVolumeChanged(float volume) {
                originalVolume = volume;
                if (editer != null) {
                    editer.setVideoVolume(volume);
                }
            }

            @Override
            public void onBgmVolumeChanged(float volume) {
                bgmVolume = volume;
                if (editer != null) {
                    editer.setBGMVolume(volume);
                }
            }

            @Override
            public synchronized void onClipChanged(String bgmPath, int cutInPoint, int cutOutPoint) {
                if (ValidationUtils.isStringNotEmpty(bgmPath)) {
                    musicPanel.setBGMZoneUsable(true);
                    stopPlay();
                    try {
                        int curCutInPoint = cutInPoint;
                        int curCutOutPoint = cutOutPoint;
                        editer.setBGM(bgmPath);
                        editer.setBGMStartTime(curCutInPoint, curCutOutPoint);
                        editer.setBGMLoop(true);
                    } catch (Exception e) {
                        LogUtil.e(e);
                        clearBgm();
                        try {
                            new File(bgmPath).delete();
                            ToastUtils2.show("音乐异常，请重新下载");
                        } catch (SecurityException e2){
                            LogUtil.debug(TAG, e2.getMessage());
                        }
                    }

                    startPlay(cutStartTime, cutEndTime);
                }
            }

            @Override
            public synchronized void onPlayMusic(String bgmPath, int cutInPoint, int cutOutPoint) {
                if (FileUtil.isValidFile(bgmPath)) {
                    File file = new File(bgmPath);
                    if (file.length() <= 0) {
                        return;
                    }
                    ShortVideoRecordEditerActivity.this.bgmPath = bgmPath;
                    bgmStartTime = cutInPoint;
                    bgmEndTime = cutOutPoint;
                    LogUtil.debug(TAG, "mBGMPath  = " + ShortVideoRecordEditerActivity.this.bgmPath +
                            " mBGMStartTime " + bgmStartTime +
                            " mBGMEndTime " + bgmEndTime);
                    musicPanel.setBGMZoneUsable(true);
                    hasBgm = true;
                    stopPlay();
                    try {
                        long curCutInPoint = cutInPoint;
                        long curCutOutPoint = cutOutPoint;
                        editer.setBGM(bgmPath);
                        editer.setBGMStartTime(curCutInPoint, curCutOutPoint);
                        editer.setBGMLoop(true);
                        editer.setBGMVolume(bgmVolume);
                    } catch (Exception e) {
                        clearBgm();
                        LogUtil.e(e);
                        try {
                            file.delete();
                            ToastUtils2.show("音乐异常，请重新下载");
                        } catch (SecurityException e2){
                            LogUtil.debug(TAG, e2.getMessage());
                        }
                    }

                    startPlay(cutStartTime, cutEndTime);
                }
            }

            @Override
            public void onStopMusic() {
                onNoneSelected();
            }

            @Override
            public void onNoneSelected() {
                hasBgm = false;
                musicPanel.setBGMZoneUsable(false);
                stopPlay();
                editer.setBGM(null);
                bgmPath = null;
                bgmStartTime = 0;
                bgmEndTime = 0;
                LogUtil.debug(TAG, "mBGMPath  = " + bgmPath +
                        " mBGMStartTime " + bgmStartTime +
                        " mBGMEndTime " + bgmEndTime);
            }
        });
        // Incoming or cached music makes the BGM controls usable before the editer has received
        // the music.
        if (musicBean != null) {
            musicPanel.setBGMZoneUsable(true);
        }
        // Restored beauty settings are shown in the panel right away.
        if (beautyMode != null || ValidationUtils.isStringNotEmpty(beautyFilePath)) {
            beautyPanel.applyBeautyAndFilter(beautyMode, beautyFilePath);
        }

    }

    /**
     * Only the first call creates the dialog, so text is used only once. Later calls reshow the
     * same non-cancelable dialog.
     */
    private void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(this, text);
        }

        if (progressDialog != null) {
            progressDialog.setCancelable(false);
            AppUtil.safeShow(progressDialog);
        }

    }

    private void generateVideo() {
        showProgressDialog("正在生成中，请稍侯");
        // State 8 keeps stopPlay and onStart from touching the editer while the SDK writes the
        // MP4.
        generating = true;
        playState = 8;

        // A new output path and UUID are drawn for every generate. The cut range and
        // generateListener are attached before generateVideo is called.
        generatedVideoPath = generateVideoPath();

        editer.setVideoBitrate(2400);
        editer.setCutFromTime(cutStartTime, cutEndTime);
        editer.setVideoGenerateListener(generateListener);
        editer.generateVideo(3,
                generatedVideoPath);
    }

    @Override
    public void onBackPressed() {
        // Confirming stops preview and finishes 200 ms later. Cancelling leaves everything as it
        // is.
        CommonDialog.showTwoButtons(this,
            "是否退出编辑",
            "取消",
            "确定",
            new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    stopPlay();
                    MyApplication.getUiHandler().postDelayed(() -> finishEditing(), 200);
                }

                private void finishEditing() {
                    finish();
                }
            });

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_preview_container:
                // While the music panel is not in its idle state, a preview tap is tracked and
                // otherwise ignored. Tracking happens here because the return skips the shared
                // call at the end.
                if (!musicPanel.isIdleVisible()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showVideoControls();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.button_sound:
                showMusicPanel();
                break;
            case R.id.button_beauty:
                showBeautyPanel();
                break;
            case R.id.btn_next:
                // Preview is stopped first, and generation starts 500 ms later.
                stopPlay();
                MyApplication.getUiHandler().postDelayed(() -> requestGenerate(), 500);
                break;
            default:
                break;
        }

        // Click tracking for the analytics SDK, reached by every case except the early return
        // above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Attaches the manager's preview listener before starting, so the end of the range reaches
     * onPreviewFinishedWrapper and loops. Does nothing while the editer is null.
     */
    public void startPlay(long startTime, long endTime) {
        if (editer != null) {
            LogUtil.debug(TAG, "startPlay = " + startTime + " " + endTime);
            editer.setTXVideoPreviewListener(VideoThumbnailManager.getInstance().getPreviewListener());
            editer.startPlayFromTime(startTime, endTime);
            playState = 1;
        }
    }

    /**
     * 从编辑区间起点重新播放
     */
    public void restartPlay() {
        startPlay(cutStartTime, cutEndTime);
        LogUtil.debug(TAG, "restartPlay duration = " + videoDuration);
    }

    /**
     * Acts only in states 1 to 4, so it does nothing before the first start and during generation.
     * Removing the preview listener keeps the finished callback from restarting playback.
     */
    public void stopPlay() {

        LogUtil.debug(TAG, "szh stopPlay");

        if (playState == 2 ||
                playState == 1 ||
                playState == 4 ||
                playState == 3) {
            editer.stopPlay();
            editer.setTXVideoPreviewListener(null);
            playState = 4;
            LogUtil.debug(TAG, "szh stopPlay real");
        }
    }

    /**
     * 视频处理进度（转码过程时）
     */
    private TXVideoEditer.TXVideoProcessListener processListener = new TXVideoEditer.TXVideoProcessListener() {
        @Override
        public void onProcessProgress(float progress) {
        }

        @Override
        public void onProcessComplete(TXVideoEditConstants.TXGenerateResult result) {
            LogUtil.debug(TAG, "---------------onProcessComplete-----------------");
            if (musicBean != null) {
                // audio_path is resolved to a full path, and start and end are passed to the
                // editer as given.
                bgmPath = FilePathUtil.resolvePath(musicBean.audio_path);
                bgmStartTime = (int) musicBean.start;
                bgmEndTime = (int) musicBean.end;
                LogUtil.debug(TAG, "onProcessComplete " + bgmPath);
                LogUtil.debug(TAG, "onProcessComplete " + bgmStartTime);
                LogUtil.debug(TAG, "onProcessComplete " + bgmEndTime);
                if (FileUtil.isValidFile(bgmPath)) {
                    LogUtil.debug(TAG, "onProcessComplete real setBGM" + bgmPath);
                    try {
                        editer.setBGM(bgmPath);
                        editer.setBGMStartTime(bgmStartTime, bgmEndTime);
                        editer.setBGMLoop(true);
                    } catch (Exception e) {
                        LogUtil.e(e);
                        editer.setBGM(null);
                        try {
                            new File(bgmPath).delete();
                            ToastUtils2.show("音乐异常，请重新下载");
                        } catch (SecurityException e2){
                            LogUtil.debug(TAG, e2.getMessage());
                        }

                    }
                }
            }

            if (previewReady) {
                // The process listener is detached once it has been used, and the texture listener
                // is set again before playback.
                editer.setVideoProcessListener(null);
                editer.setCustomVideoProcessListener(customProcessListener);
                startPlay(cutStartTime, cutEndTime);
            }else {
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewReady){
                            editer.setVideoProcessListener(null);
                            editer.setCustomVideoProcessListener(customProcessListener);
                            startPlay(cutStartTime, cutEndTime);
                            MyApplication.getUiHandler().removeCallbacks(this);
                        }else {
                            MyApplication.getUiHandler().postDelayed(this, 500);
                        }
                    }
                }, 500);
            }
        }

    };

    /**
     * 自定义视频处理结果监听（GL线程内）
     */
    TXVideoEditer.TXVideoCustomProcessListener customProcessListener = new TXVideoEditer.TXVideoCustomProcessListener() {
        @Override
        public int onTextureCustomProcess(int textureId, int width, int height, long timestampNs) {
            // Marks the first frame for initEditor's poll.
            textureProcessed = true;
            // The processor is created lazily inside this callback, on the thread that delivers
            // textures, and gets the current beauty and filter through applyBeautyInit.
            if (beautyProcessor == null) {
                LogUtil.debug(TAG, "szh onTextureCustomProcess threadName = " + Thread.currentThread().getName());
                beautyProcessor = new EffectRenderHelper(activity);
                beautyProcessor.setDebugMode(false);
                beautyProcessor.init();
                applyBeautyInit();
            }
            // If processing throws, the original texture id is returned, so the frame passes
            // through unchanged.
            try {
                textureId = beautyProcessor.processTexture(textureId, width, height, true);
            }catch (Exception e){
                LogUtil.debug(TAG, e.getMessage());
            }
            return textureId;
        }

        @Override
        public void onTextureDestroyed() {
            LogUtil.debug(TAG, "szh onTextureDestroyed " + Thread.currentThread().getName());
            // Releasing and nulling here means the next frame builds a new processor with the
            // current settings.
            if (beautyProcessor != null)
            {
                beautyProcessor.release();
                beautyProcessor = null;
            }
        }
    };

    /**
     * Without a chosen mode, all four beauty levels are set to zero. The filter path is always
     * applied, even when it is null or empty.
     */
    private void applyBeautyInit() {
        if (beautyMode != null) {
            beautyProcessor.setBeautyParams(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);
            LogUtil.debug(TAG, "readPreviewBeautyData " + beautyMode.toString());
        } else {
            beautyProcessor.setBeautyParams(0, 0, 0, 0);
        }
        beautyProcessor.setFilterPath(beautyFilePath);

    }

    /**
     * 视频生成结果回调，生成成功后打开发布页面
     */
    private TXVideoEditer.TXVideoGenerateListener generateListener = new TXVideoEditer.TXVideoGenerateListener() {
        @Override
        public void onGenerateProgress(float progress) {
        }

        // On success, state 4 is set so that stopPlay can act again, and the publish page opens.
        // On failure, the SDK message is shown and the progress dialog is dismissed.
        @Override
        public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
            LogUtil.debug(TAG, "onGenerateComplete = " + result.retCode);
            generating = false;
            if (result.retCode == 0) {
                LogUtil.debug(TAG, "szh onGenerateComplete");
                playState = 4;
                openPublishPage();
            } else {
                playState = 4;
                dismissProgressDialog();
                ToastUtils2.show(result.descMsg);
            }

        }
    };

    /**
     * Sends resolution, mode, path and bitrate; topic, speed and music take initData's defaults.
     */
    public static void showActivity(Activity activity, int resolution, int editMode, String videoPath, int bitRate) {
        Intent intent = new Intent(activity, ShortVideoRecordEditerActivity.class);
        intent.putExtra("resolution", resolution);
        intent.putExtra("type", editMode);
        intent.putExtra("key_video_editer_path", videoPath);
        intent.putExtra("record_config_bite_rate", bitRate);
        activity.startActivity(intent);
    }

    /**
     * Sends path, mode, music and topic. The music bean is cast to Parcelable so it can travel in
     * the intent.
     */
    public static void showActivity(Activity activity, String editVideoPath, int editMode, MusicNetBeanResponse.MusicBean musicBean, int trackerTopicId) {
        LogUtil.debug(TAG, "activity " + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, ShortVideoRecordEditerActivity.class);
        intent.putExtra("key_video_editer_path", editVideoPath);
        intent.putExtra("type", editMode);
        intent.putExtra("music_bean", (Parcelable) musicBean);
        intent.putExtra("topic_id", trackerTopicId);
        activity.startActivity(intent);
    }

    /**
     * Sends only the mode. With no path, initData finishes unless mode 3 supplies the path from
     * the cache.
     */
    public static void showActivity(Activity activity, int editMode) {
        Intent intent = new Intent(activity, ShortVideoRecordEditerActivity.class);
        intent.putExtra("type", editMode);
        activity.startActivity(intent);
    }

    /**
     * Sends the speed level that mode 2 uses for its speed segment.
     */
    public static void showActivity(Activity activity, String editVideoPath, int editMode, int topicId, int videoSpeed) {
        LogUtil.debug(TAG, "activity " + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, ShortVideoRecordEditerActivity.class);
        intent.putExtra("key_video_editer_path", editVideoPath);
        intent.putExtra("type", editMode);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("video_speed", videoSpeed);
        activity.startActivity(intent);
    }


}
