/*
 * Previews a recorded or trimmed clip in a TXVideoEditer, lets the user adjust beauty, filter and
 * background music, then generates a final MP4 and hands it to ShortVideoUpLoadService. onCreate
 * runs initData, then initView, then initEditor; for type 2 the editor is reused, otherwise
 * processVideo runs and its completion listener applies the passed music and starts preview.
 * Confirm leads to startVideoGeneration, then generateListener, then updateThumbnail, which saves
 * a thumbnail and builds a Video record in the background before starting the upload service. The
 * activity stays open until a successful ShortVideoUploadEvent arrives. playState, the bgm fields
 * and the beauty settings are shared state that the listeners, panels and lifecycle methods all
 * read and change.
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
import cn.galvivo.modules.short_video_record.model.ShortVideoUploadEvent;
import cn.galvivo.modules.short_video_record.service.ShortVideoUpLoadService;
import cn.galvivo.modules.short_video_record.view.BeautySettingPanel;
import cn.galvivo.modules.short_video_record.view.SVMusicSettingPanel;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtil;

import app.config.AppConfig;
import app.media3.ResourcePaths;

import beautydata.BeautyParams;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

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
 * Registered with VideoThumbnailManager as a preview listener in initEditor and removed in finish;
 * its preview-finished callback restarts the cut range, so the preview loops.
 */
public class ShortVideoUploadEditerActivity extends BaseActivity implements VideoThumbnailManager.PreviewListener, View.OnClickListener {
    public static String logTag = "ShortVideoUploadEditerActivity--";
    /**
     * Used both to read the intent extra and to forward the same value in the upload bundle.
     */
    public static String placeExtraKey = "file_place";
    public static String storageExtraKey = "file_storage";
    public int resolution = -1;
    public TextView titleView;
    public View backButton;
    public FrameLayout previewContainer;
    public View musicButton;
    public TextView confirmButton;
    public ImageView beautyButton;
    /**
     * The cut range in milliseconds; it is used for the speed segment, every startPlay call and
     * setCutFromTime during generation.
     */
    public long cutStartTime;
    public long cutEndTime;
    /**
     * Value 2 reuses the editor and cut range held by VideoThumbnailManager, 3 restores inputs
     * from BeautyConfig, and anything else (default 1) opens videoPath in a new editor.
     */
    public int type;
    public SVMusicSettingPanel musicPanel;
    /**
     * Music passed in by the caller, or restored for type 3; it is applied only when processVideo
     * completes.
     */
    public MusicNetBeanResponse.MusicBean musicBean;
    /**
     * Blocks repeated confirm taps; set on tap before the 500 ms delay and again when generation
     * starts, and cleared in onGenerateComplete.
     */
    public boolean generating = false;

    /**
     * Built on a background thread after generation and serialized into the upload bundle.
     */
    public Video cloudVideo;
    /**
     * 混音相关变量
     */
    public String bgmPath;        // 短视频合成时添加 背景音
    /**
     * Units vary by source: getMusicSelectEvent multiplies event times by 1000, while onPlayMusic
     * and onProcessComplete store the values as received.
     */
    public long bgmStartTime;        // BGM 开始时间
    public long bgmEndTime;        // BGM 截止时间
    /**
     * When false, showEditPanel clears the editor's BGM, so a clip only tried in the panel is
     * dropped on return.
     */
    public boolean bgmEnabled;        // BGM 是否使用

    /**
     * Created lazily on the first texture callback and released and nulled in onTextureDestroyed,
     * so every use checks it for null.
     */
    public EffectRenderHelper beautyFilter;
    public BeautySettingPanel beautyPanel;
    /**
     * Kept in fields so that a newly created beautyFilter can be given the current choice through
     * applyBeautyToPreview.
     */
    public BeautySettingPanel.BeautyMode beautyMode;
    public String beautyPath;

    public String thumbPath;
    public String outputPath;
    public int topicId;
    /**
     * A new UUID for each generation; it names the MP4, the thumbnail frame and the Video record.
     */
    public String slideCode;
    public String uploadPosition;
    public String videoPath;
    public TXVideoEditer editer;
    public int bitRate = 0;
    /**
     * Milliseconds, because it is divided by 1000 to give the seconds passed to the music panel.
     */
    public long videoDuration;
    /**
     * startPlay sets 1 and stopPlay sets 4, and stopPlay acts only in states 1 to 4.
     * startVideoGeneration sets 8, so during generation neither stopPlay nor onStart touches the
     * editor.
     */
    public int playState = 0;
    /**
     * Both volumes are written to MyPreference in onDestroy.
     */
    public float originalVolume = 1.0f; //原声音量
    public float bgmVolume = 1.0f; //BGM音量
    /**
     * Volatile because the editor's callbacks set these flags while Runnables on the UI handler
     * poll them.
     */
    public volatile boolean playerReady = false;
    public volatile boolean textureReady = false;
    /**
     * Used as the speed level only for type 2; it defaults to 2 when the extra is absent.
     */
    public int videoSpeed;

    /**
     * The music bean is cast to Parcelable before being stored. Extras such as video_speed and
     * duration are not set here, so initData falls back to its defaults for them.
     */
    public static void showActivity(Activity activity, String videoPath
            , int type, MusicNetBeanResponse.MusicBean musicBean, int topicId, String uploadPosition, String place, String storage) {
        LogUtil.d(logTag, "activity " + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, ShortVideoUploadEditerActivity.class);
        intent.putExtra("key_video_editer_path", videoPath);
        intent.putExtra("type", type);
        intent.putExtra("music_bean", (Parcelable) musicBean);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("upload_position", uploadPosition);
        intent.putExtra(placeExtraKey, place);
        intent.putExtra(storageExtraKey, storage);
        activity.startActivity(intent);
    }

    private void startGenerate() {
        startVideoGeneration();
    }

    /**
     * Detaches the preview and generate listeners so that no editor callback reaches this activity
     * after onDestroy, then resets the shared VideoThumbnailManager.
     */
    public final void releaseEditor() {
        if (editer != null) {
            editer.setTXVideoPreviewListener(null);
            editer.setVideoGenerateListener(null);
        }
        VideoThumbnailManager.getInstance().reset();
    }

    /**
     * Returns null, and sets cloudVideo to null, when the generated file cannot be read. Otherwise
     * it fills the record from the file's real width, height and duration.
     */
    public final Video createCloudVideo() {
        TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance(this).getVideoFileInfo(outputPath);

        if (videoInfo == null) {
            ToastUtil.show("读取生成视频发生未知错误");
            cloudVideo = null;
        } else {
            cloudVideo = new Video();
            cloudVideo.setSlideCode(slideCode);
            cloudVideo.setMp4Width(videoInfo.width);
            cloudVideo.setMp4Height(videoInfo.height);
            cloudVideo.setRace("short");
            cloudVideo.setPublished(true);
            cloudVideo.setRenderer(1);
            cloudVideo.cloudVersion = null;
            cloudVideo.setStorage("qcloud");
            cloudVideo.setSlideType(5);
            // The cast binds before the division, so a duration of 15340 ms gives 15 seconds.
            cloudVideo.setDuration((int) videoInfo.duration / 1000);

            cloudVideo.setMp4Etag(HashUtil.getEtag(outputPath));
            // Stores paths relative to AppConfig.externalDir. Both outputPath and thumbPath are
            // built by prefixing that directory, so "dir/v/x.mp4" becomes "/v/x.mp4".
            cloudVideo.setMp4Path(outputPath.substring(AppConfig.externalDir.length()));
            cloudVideo.setLogoPath(thumbPath != null ? thumbPath.substring(AppConfig.externalDir.length()) : null);
            cloudVideo.setLogoEtag(HashUtil.getEtag(thumbPath));
            cloudVideo.setPlace(ShortVideoRecordMainActivity.mPlace);

            LogUtil.d(logTag, "mCloudVideoInfo /nslideCode = " + cloudVideo.getSlideCode() +
                    " mp4path = " + cloudVideo.getMp4Path() + " mp4Width = " + videoInfo.width + " mp4Height = " + videoInfo.height + " mp4Etag = " + cloudVideo.getMp4Etag() + " logoPath = " + cloudVideo.getLogoPath() + " logoEtag = " + cloudVideo.getLogoEtag());
        }

        return cloudVideo;
    }

    /**
     * Writes the first frame of the generated video as a JPEG at quality 100. It returns null if
     * the MP4 is missing or no frame is read. Write errors are only logged, and the path is still
     * returned.
     */
    public final String saveThumbnail() {
        if (!new File(outputPath).exists()) {
            return null;
        }
        Bitmap bitmap = TXVideoInfoReader.getInstance(this).getSampleImage(0, outputPath);
        if (bitmap == null) {
            return null;
        }
        // This local shadows the field; updateThumbnail stores the returned path into the field.
        String thumbPath = AppConfig.externalDir + ResourcePaths.videoFramePath(slideCode, 1);

        File thumb = new File(thumbPath);
        FileOutputStream thumbOutputStream = null;
        try {
            thumb.createNewFile();
            thumbOutputStream = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOutputStream);
            thumbOutputStream.flush();
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            try {
                if (thumbOutputStream != null) {
                    thumbOutputStream.close();
                }
            } catch (IOException e) {
            }
        }

        return thumb.getAbsolutePath();
    }

    /**
     * Runs saveThumbnail before createCloudVideo because the logo path and etag are read from the
     * thumbPath field. The upload service starts only in onPostExecute, on the main thread, after
     * both have finished.
     */
    public final void updateThumbnail() {
        new AsyncTask<Void, String, String>() {
            @Override
            public String doInBackground(Void... voids) {

                thumbPath = saveThumbnail();
                createCloudVideo();


                return thumbPath;
            }

            @Override
            public void onPostExecute(String s) {

                startUploadService();
            }
        }.execute();

    }

    /**
     * Called after a failed setBGM call so that the editor, the flag and the panel all agree that
     * no music is in use.
     */
    public final void clearBgm() {
        editer.setBGM(null);
        bgmEnabled = false;
        musicPanel.setBGMZoneUsable(false);
        musicPanel.hideSelectedMusic();
    }

    public final void initEditor() {
        LogUtil.d(logTag, "initEditor");
        // Type 2 depends on an earlier screen having left an editor and video info in the manager;
        // without them the activity closes.
        if (type == 2) {
            VideoThumbnailManager mgr = VideoThumbnailManager.getInstance();
            editer = mgr.getEditer();
            if (editer == null || mgr.getVideoInfo() == null) {
                ToastUtil.show("状态异常结束编辑");
                finish();
                return;
            }
            videoDuration = mgr.getVideoInfo().duration;
            cutStartTime = mgr.getCutStartTime();
            cutEndTime = mgr.getCutEndTime();

            // A single speed segment that covers the whole cut range at videoSpeed.
            List<TXVideoEditConstants.TXSpeed> speedList = new ArrayList<>();
            TXVideoEditConstants.TXSpeed speed = new TXVideoEditConstants.TXSpeed();
            speed.startTime = cutStartTime;
            speed.endTime = cutEndTime;
            speed.speedLevel = videoSpeed;
            speedList.add(speed);
            editer.setSpeedList(speedList);
            LogUtil.d(logTag, " mVideoDuration = " + videoDuration);
        } else {
            // A fresh editor is stored in the manager after a reset, so the manager's state always
            // refers to this editor.
            editer = new TXVideoEditer(getApplicationContext());
            VideoThumbnailManager.getInstance().reset();
            VideoThumbnailManager.getInstance().setEditer(editer);
            TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance(this).getVideoFileInfo(videoPath);
            // On an unreadable file the method stops after the toast, before any listener or
            // preview setup.
            if (videoInfo == null) {
                ToastUtil.show("发生未知错误");
                return;
            }
            VideoThumbnailManager.getInstance().setVideoInfo(videoInfo);

            editer.setVideoPath(videoPath);
            videoDuration = videoInfo.duration;
            cutStartTime = 0;
            // Without trimming, the cut range is the whole clip, from 0 to its duration.
            cutEndTime = videoDuration;
        }
        // The process listener applies the passed music when processVideo completes, and the
        // custom texture listener sends every preview frame through the beauty filter.
        editer.setVideoProcessListener(processListener);
        editer.setCustomVideoProcessListener(customProcessListener);

        VideoThumbnailManager.getInstance().addPreviewListener(this);

        // Type 2 can play at once. Other types run processVideo first, and processListener starts
        // playback when it completes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initPlayerLayout();
                if (type == 2) {
                    startPlay(cutStartTime, cutEndTime);
                } else {
                    LogUtil.d(logTag, "processVideo");
                    editer.processVideo();
                }
            }
        });
        // 等到首帧纹理处理后再显示操作按钮
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until the first frame has been processed, and stops polling
                // once the activity is destroyed.
                if (textureReady) {
                    MyApplication.getUiHandler().removeCallbacks(this);
                    confirmButton.setVisibility(View.VISIBLE);
                    beautyButton.setVisibility(View.VISIBLE);
                    musicButton.setVisibility(View.VISIBLE);
                } else if (!isDestroyed()) {
                    MyApplication.getUiHandler().postDelayed(this, 500);
                }
            }
        });
        // Gives the music panel the clip length in whole seconds.
        musicPanel.setMusicClipTime((int) (videoDuration / 1000));
    }

    /**
     * playerReady is set only after initWithPreview returns; onProcessComplete checks it before
     * starting playback.
     */
    public final void initPlayerLayout() {
        LogUtil.d(logTag, "initPlayerLayout");
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = previewContainer;
        param.renderMode = 2;
        editer.initWithPreview(param);
        playerReady = true;
    }

    /**
     * When no beauty mode is set, all four levels are reset to 0. The filter path is applied in
     * either case.
     */
    public final void applyBeautyToPreview() {
        if (beautyMode != null) {
            beautyFilter.setBeautyLevel(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);
            LogUtil.d(logTag, "readPreviewBeautyData " + beautyMode.toString());
        } else {
            beautyFilter.setBeautyLevel(0f, 0f, 0f, 0f);
        }

        beautyFilter.setFilter(beautyPath);
    }

    /**
     * Every frame marks textureReady. The first frame, or the first after onTextureDestroyed,
     * creates and configures the filter. If drawing throws, the original texture id is returned,
     * so that frame shows unfiltered.
     */
    public TXVideoEditer.TXVideoCustomProcessListener customProcessListener = new TXVideoEditer.TXVideoCustomProcessListener() {
        @Override
        public int onTextureCustomProcess(int textureId, int width, int height, long timeStamp) {
            textureReady = true;
            int tmpId = textureId;
            if (beautyFilter == null) {
                LogUtil.d(logTag, "onTextureCustomProcess threadName = " + Thread.currentThread().getName());
                beautyFilter = new EffectRenderHelper(mActivity);
                beautyFilter.setMirror(false);
                beautyFilter.init();
                // A new filter starts with no settings, so the stored mode and filter are
                // reapplied here.
                applyBeautyToPreview();
            }
            try {
                tmpId = beautyFilter.drawTexture(tmpId, width, height, true);
            } catch (Exception exception) {
                LogUtil.d(logTag, exception.getMessage());
            }
            return tmpId;
        }

        @Override
        public void onTextureDestroyed() {
            LogUtil.d(logTag, "onTextureDestroyed " + Thread.currentThread().getName());
            if (beautyFilter != null) {
                beautyFilter.release();
                beautyFilter = null;
            }
        }
    };


    /**
     * Hides the edit controls while the beauty panel is open. Restoring the panel's state is
     * posted so that it runs after the visibility change.
     */
    public final void showBeautyPanel() {
        musicPanel.setVisibility(View.GONE);
        beautyPanel.setVisibility(View.VISIBLE);
        beautyPanel.post(new Runnable() {
            @Override
            public void run() {
                // If a mode or filter has been chosen, the panel shows that choice; otherwise it
                // restores its own saved settings.
                if (beautyMode != null || EmptyCheckUtil.isStringNotEmpty(beautyPath)) {
                    beautyPanel.applyBeautyAndFilter(beautyMode, beautyPath);
                } else {
                    beautyPanel.restoreSettings();
                }
            }
        });
        musicButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * If music was never committed (bgmEnabled is false), any clip that was only previewed is
     * removed and playback restarts, so the preview matches what will be generated.
     */
    public final void showEditPanel() {
        if (!bgmEnabled) {
            editer.setBGM(null);
            restartPlay();
        }
        musicButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);

        musicPanel.setVisibility(View.GONE);
        beautyPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the music panel and hides the edit controls, including the back button, until
     * showEditPanel restores them.
     */
    public final void showMusicPanel() {
        musicPanel.setVisibility(View.VISIBLE);
        beautyPanel.setVisibility(View.GONE);

        musicButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled. Each call creates a new slideCode and output path, then
     * generates the cut range at a fixed bitrate of 2400. The result arrives in generateListener.
     */
    public final void startVideoGeneration() {
        progressDialog = AppUtil.showProgressDialog(this, "正在生成中，请稍候");
        progressDialog.setCancelable(false);
        AppUtil.safeShow(progressDialog);
        generating = true;
        playState = 8;
        outputPath = generateVideoPath();
        editer.setVideoBitrate(2400);
        editer.setCutFromTime(cutStartTime, cutEndTime);
        editer.setVideoGenerateListener(generateListener);
        editer.generateVideo(3, outputPath);
    }

    /**
     * Passes the file paths, the Video record and the caller's place and storage values to the
     * service. The progress dialog stays up until onMessageEvent.
     */
    public final void startUploadService() {
        Intent uploadIntent = new Intent(this, ShortVideoUpLoadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", outputPath);
        bundle.putString("thumb_path", thumbPath);
        bundle.putSerializable("video", cloudVideo);
        bundle.putString("upload_position", uploadPosition);
        bundle.putString(placeExtraKey, placeTag);
        bundle.putString(storageExtraKey, storageTag);
        uploadIntent.putExtra("sv_bundle", bundle);
        startService(uploadIntent);
    }

    /**
     * Also runs when initData or initEditor abort, so the listener is removed on every exit path.
     */
    @Override
    public void finish() {
        super.finish();
        VideoThumbnailManager.getInstance().removePreviewListener(this);
    }

    @Override
    public void onPreviewProgressWrapper(final int i) {
    }

    /**
     * Restarts from the cut start when preview reaches its end, which loops the clip.
     */
    @Override
    public void onPreviewFinishedWrapper() {
        LogUtil.d(logTag, "---------------onPreviewFinished-----------------");
        startPlay(cutStartTime, cutEndTime);
    }

    /**
     * Runs once, after processVideo finishes. It applies the passed music, then starts preview,
     * either at once or after polling until the preview has been initialized.
     */
    public TXVideoEditer.TXVideoProcessListener processListener = new TXVideoEditer.TXVideoProcessListener() {
        @Override
        public void onProcessProgress(float progress) {
        }

        @Override
        public void onProcessComplete(TXVideoEditConstants.TXGenerateResult result) {
            LogUtil.d(logTag, "---------------onProcessComplete-----------------");
            if (musicBean != null) {
                bgmPath = FilePathUtil.resolvePath(musicBean.audio_path);
                // The bean's start and end values are cast to int, then stored in the long fields
                // without any unit conversion.
                bgmStartTime = (int) musicBean.start;
                bgmEndTime = (int) musicBean.end;

                LogUtil.d(logTag, "onProcessComplete " + bgmPath);
                LogUtil.d(logTag, "onProcessComplete " + bgmStartTime);
                LogUtil.d(logTag, "onProcessComplete " + bgmEndTime);

                // Music is applied only when the resolved file is valid. If setBGM throws, the
                // file is deleted so that the user downloads it again.
                if (FileUtil.isValidFile(bgmPath)) {

                    LogUtil.d(logTag, "onProcessComplete real setBGM" + bgmPath);
                    try {
                        editer.setBGM(bgmPath);
                        editer.setBGMStartTime(bgmStartTime, bgmEndTime);
                        editer.setBGMLoop(true);
                    } catch (Exception exception) {
                        LogUtil.e(exception);

                        editer.setBGM(null);
                        try {
                            new File(bgmPath).delete();
                            ToastUtil.show("音乐异常，请重新下载");
                        } catch (SecurityException exception1) {
                            LogUtil.d(logTag, exception1.getMessage());
                        }
                    }
                }
            }
            if (playerReady) {
                // Processing is finished, so the process listener is detached. The texture
                // listener is set again so that preview frames keep getting beauty applied.
                editer.setVideoProcessListener(null);
                editer.setCustomVideoProcessListener(customProcessListener);
                startPlay(cutStartTime, cutEndTime);
            } else {
                //预览尚未初始化，延迟等待 initWithPreview 完成
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playerReady) {
                            editer.setVideoProcessListener(null);
                            editer.setCustomVideoProcessListener(customProcessListener);
                            startPlay(cutStartTime, cutEndTime);
                            MyApplication.getUiHandler().removeCallbacks(this);
                        } else {
                            MyApplication.getUiHandler().postDelayed(this, 500);
                        }
                    }
                }, 500);
            }
        }
    };


    public CustomProgressDialog progressDialog;
    /**
     * On success the thumbnail and upload flow continue and the dialog stays up. On failure the
     * dialog is dismissed and preview resumes.
     */
    public TXVideoEditer.TXVideoGenerateListener generateListener = new TXVideoEditer.TXVideoGenerateListener() {
        @Override
        public void onGenerateProgress(float progress) {
        }

        @Override
        public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
            LogUtil.d(logTag, "onGenerateComplete = " + result.retCode);
            generating = false;
            // A retCode of 0 means success; anything else shows the editor's message, dismisses
            // the progress dialog and resumes the preview.
            if (result.retCode == 0) {
                updateThumbnail();


            } else {
                ToastUtil.show(result.descMsg);
                AppUtil.safeDismiss(progressDialog);
                startPlay(cutStartTime, cutEndTime);
            }
        }
    };

    /**
     * As a side effect, this replaces slideCode, so saveThumbnail and createCloudVideo must run
     * after it; they do, through generateListener. It also creates the parent directory if it is
     * missing.
     */
    public String generateVideoPath() {

        slideCode = AppUtil.getUUID();
        String path = AppConfig.externalDir + ResourcePaths.videoMp4Path(slideCode);
        File videoPath = new File(path);
        if (!videoPath.getParentFile().exists()) {
            videoPath.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Event times are scaled by 1000, so a selection from 5 to 20 becomes 5000 to 20000. If setBGM
     * fails, clearBgm resets the flag and panel set above and the file is deleted. Playback
     * restarts in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMusicSelectEvent(SVMusicSelectEvent event) {
        musicPanel.setMusicClip(event.musicBean, event.startTime, event.endTime);
        LogUtil.d(logTag, "getMusicSelectEvent" + event.path + " " + event.startTime + " " + event.endTime);
        bgmPath = event.path;
        bgmStartTime = event.startTime * 1000;
        bgmEndTime = event.endTime * 1000;
        LogUtil.d(logTag, "mBGMPath  = " + bgmPath + " mBGMStartTime " + bgmStartTime + " mBGMEndTime " + bgmEndTime);
        musicPanel.setBGMZoneUsable(true);
        musicPanel.showSelectedMusic();
        bgmEnabled = true;
        try {
            editer.setBGM(bgmPath);
            editer.setBGMStartTime(bgmStartTime, bgmEndTime);
            editer.setBGMLoop(true);
            editer.setBGMVolume(bgmVolume);
        } catch (Exception exception) {
            LogUtil.e(exception);

            clearBgm();
            try {
                new File(bgmPath).delete();
                ToastUtil.show("音乐异常，请重新下载");
            } catch (SecurityException exception1) {
                LogUtil.d(logTag, exception1.getMessage());
            }
        }

        restartPlay();
    }


    /**
     * May call finish; onCreate then checks isFinishing so that initEditor and EventBus
     * registration are skipped.
     */
    public final void initData() {
        resolution = getIntent().getIntExtra("resolution", -1);
        type = getIntent().getIntExtra("type", 1);
        videoPath = getIntent().getStringExtra("key_video_editer_path");
        bitRate = getIntent().getIntExtra("record_config_bite_rate", 0);
        videoDuration = getIntent().getIntExtra("duration", 0);
        musicBean = (MusicNetBeanResponse.MusicBean) getIntent().getParcelableExtra("music_bean");
        topicId = getIntent().getIntExtra("topic_id", 0);
        uploadPosition = getIntent().getStringExtra("upload_position");
        placeTag = getIntent().getStringExtra(placeExtraKey);
        storageTag = getIntent().getStringExtra(storageExtraKey);
        videoSpeed = getIntent().getIntExtra("video_speed", 2);
        // Type 3 replaces the music, path, topic and beauty settings with the data cached in
        // BeautyConfig, and closes if that cache is empty.
        if (type == 3) {
            BeautyParams config = BeautyConfig.INSTANCE.getSaveData();
            if (config == null) {
                ToastUtil.show("缓存出现异常，请重新拍摄");
                finish();
                return;
            }

            musicBean = config.musicBean;
            videoPath = config.videoPath;
            topicId = config.topicId;
            beautyMode = config.beautyMode;
            beautyPath = config.filterPath;


        }
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.show("发生未知错误，路径不能为空");
            finish();
        }

    }

    /**
     * Read from the intent and forwarded unchanged to the upload service.
     */
    public String placeTag;
    public String storageTag;

    /**
     * Must follow initData, because the title, the music panel's topic and the selected music all
     * read fields that initData sets.
     */
    public final void initView() {
        titleView = findViewById(R.id.tv_upload_ediltor_title);
        if (type == 2) {
            titleView.setText("重新裁剪");
        } else if (type == 3) {
            titleView.setText("");
        } else {
            titleView.setText("重新拍摄");
        }
        previewContainer = findViewById(R.id.fl_upload_editor_preview);
        previewContainer.setOnClickListener(this);
        backButton = findViewById(R.id.iv_upload_editor_back);
        backButton.setOnClickListener(this);
        musicButton = findViewById(R.id.tv_upload_editor_music);
        musicButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.tv_upload_editor_beauty);
        beautyButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.tv_upload_editor_confirm);
        confirmButton.setOnClickListener(this);
        beautyPanel = findViewById(R.id.beauty_panel);
        // Each change updates the field, updates the live filter if one exists, saves the value to
        // BeautyConfig and restarts preview. The field keeps the choice for any filter created
        // later.
        beautyPanel.setBeautySettingCallBack(new BeautySettingPanel.BeautyCallback() {
            @Override
            public void onBeautyChanged(BeautySettingPanel.BeautyMode beautyMode) {
                ShortVideoUploadEditerActivity.this.beautyMode = beautyMode;
                if (beautyFilter != null) {
                    LogUtil.d(logTag, " beautyMode = " + beautyMode);
                    beautyFilter.setBeautyLevel(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);
                }
                BeautyConfig.INSTANCE.setBeautyMode(beautyMode);
                restartPlay();
            }

            @Override
            public void onFilterSelected(String filterPath) {
                beautyPath = filterPath;
                if (beautyFilter != null) {
                    beautyFilter.setFilter(filterPath);
                }
                BeautyConfig.INSTANCE.setFilterJson(filterPath);
                restartPlay();
            }
        });
        musicPanel = this.findViewById(R.id.music_zone);
        musicPanel.setTopicIdAndRefreshMusicData(topicId);
        musicPanel.addSelectedMusic(musicBean);


        musicPanel.setListener(new SVMusicSettingPanel.MusicPanelListener() {
            public void onOpenMusicLib() {
                ShortVideoRecordMusicLibActivity.showActivity(ShortVideoUploadEditerActivity.this, 0);
            }

            @Override
            public void onStopMusic() {
                onNoneSelected();
            }

            // Clears every bgm field and stops playback without restarting it.
            @Override
            public void onNoneSelected() {
                bgmEnabled = false;
                musicPanel.setBGMZoneUsable(false);
                stopPlay();
                editer.setBGM(null);
                bgmPath = null;
                bgmStartTime = 0;
                bgmEndTime = 0;
                LogUtil.d(logTag, "mBGMPath  = " + bgmPath + " mBGMStartTime " + bgmStartTime + " mBGMEndTime " + bgmEndTime);
            }

            @Override
            public synchronized void onOriginVolumeChanged(float volume) {
                //原声音量
                originalVolume = volume;
                if (editer != null) {
                    editer.setVideoVolume(volume);
                }
            }

            @Override
            public synchronized void onClipChanged(String path, int startTime, int endTime) {
                if (EmptyCheckUtil.isStringNotEmpty(path)) {
                    musicPanel.setBGMZoneUsable(true);
                    stopPlay();
                    try {
                        editer.setBGM(path);
                        editer.setBGMStartTime(startTime, endTime);
                        editer.setBGMLoop(true);
                    } catch (Exception exception) {
                        LogUtil.e(exception);

                        clearBgm();
                        try {
                            new File(path).delete();
                            ToastUtil.show("音乐异常，请重新下载");
                        } catch (SecurityException exception1) {
                            LogUtil.d(logTag, exception1.getMessage());
                        }

                    }
                    startPlay(cutStartTime, cutEndTime);


                }
            }

            @Override
            public synchronized void onPlayMusic(String path, int startTime, int endTime) {
                if (FileUtil.isValidFile(path)) {
                    File bgmFile = new File(path);
                    if (bgmFile.length() <= 0) {
                        return;
                    }
                    bgmPath = path;
                    bgmStartTime = startTime;
                    bgmEndTime = endTime;
                    LogUtil.d(logTag, "mBGMPath  = " + bgmPath + " mBGMStartTime " + bgmStartTime + " mBGMEndTime " + bgmEndTime);

                    musicPanel.setBGMZoneUsable(true);
                    bgmEnabled = true;
                    stopPlay();

                    try {
                        editer.setBGM(bgmPath);
                        editer.setBGMStartTime(bgmStartTime, bgmEndTime);
                        editer.setBGMLoop(true);
                        editer.setBGMVolume(bgmVolume);
                    } catch (Exception exception) {
                        clearBgm();

                        LogUtil.e(exception);

                        try {
                            bgmFile.delete();
                            ToastUtil.show("音乐异常，请重新下载");
                        } catch (SecurityException exception1) {
                            LogUtil.d(logTag, exception1.getMessage());
                        }
                    }
                    startPlay(cutStartTime, cutEndTime);
                }
            }

            @Override
            public void onBgmVolumeChanged(float musicVolume) {
                bgmVolume = musicVolume;
                if (editer != null) {
                    editer.setBGMVolume(musicVolume);
                }
            }
        });
        // Only marks the zone usable; the track itself is applied in onProcessComplete.
        if (musicBean != null) {
            musicPanel.setBGMZoneUsable(true);
        }
        // Shows the restored beauty state, such as the data from a type 3 start, in the panel.
        if (beautyMode != null || EmptyCheckUtil.isStringNotEmpty(beautyPath)) {
            beautyPanel.applyBeautyAndFilter(beautyMode, beautyPath);
        }
    }

    /**
     * The order matters: initView must create musicPanel before initEditor, because initEditor
     * calls setMusicClipTime on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_short_video_upload_ediltor);
        initData();
        initView();
        if (!isFinishing() && !isDestroyed()) {
            initEditor();
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onBackPressed() {

        // Leaving the editor requires confirmation; cancel does nothing.
        CommonDialog.showCancelable(this, "是否退出编辑", "取消", "确定", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                ShortVideoUploadEditerActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload_editor_back:
                onBackPressed();
                break;
            case R.id.tv_upload_editor_music:
                showMusicPanel();
                break;
            case R.id.tv_upload_editor_beauty:
                showBeautyPanel();
                break;
            // A tap on the preview returns to the edit controls only when
            // musicPanel.isIdleVisible() is true.
            case R.id.fl_upload_editor_preview:
                if (!musicPanel.isIdleVisible()) {
                    return;
                }
                showEditPanel();
                break;
            case R.id.tv_upload_editor_confirm:
                if (generating) {
                    break;
                }
                // The flag is set at once, so taps during the 500 ms delay are ignored. Playback
                // stops before generation begins.
                generating = true;
                stopPlay();
                MyApplication.getUiHandler().postDelayed(() -> startGenerate(), 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //恢复播放头处理
        if (playState == 4 || playState == 3) {
            startPlay(cutStartTime, cutEndTime);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(logTag, "onResume");
    }

    @Override
    public void onStop() {
        //暂停播放事件处理
        super.onStop();
        stopPlay();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MyPreference.INSTANCE.setSVExceptionQuit(false);
        releaseEditor();
        MyPreference.INSTANCE.setSVOriginVolume(originalVolume);
        MyPreference.INSTANCE.setSVBGMVolume(bgmVolume);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only in states 1 to 4. Clearing the preview listener keeps a finished callback from
     * restarting playback.
     */
    public void stopPlay() {
        LogUtil.d(logTag, "stopPlay");
        if (playState == 2 || playState == 1 || playState == 4 || playState == 3) {
            editer.stopPlay();
            editer.setTXVideoPreviewListener(null);
            playState = 4;
            LogUtil.d(logTag, "stopPlay real");
        }
    }

    public void restartPlay() {
        startPlay(cutStartTime, cutEndTime);
        LogUtil.d(logTag, "restartPlay duration = " + videoDuration);
    }

    /**
     * Does nothing before an editor exists. It routes preview events through
     * VideoThumbnailManager's listener and marks the state as playing (1).
     */
    public void startPlay(long cutStartTime, long cutEndTime) {
        if (editer != null) {
            LogUtil.d(logTag, "startPlay = " + cutStartTime + " " + cutEndTime);
            editer.setTXVideoPreviewListener(VideoThumbnailManager.getInstance().getPreviewListener());
            editer.startPlayFromTime(cutStartTime, cutEndTime);
            playState = 1;
        }
    }

    /**
     * Dismisses the progress dialog for any upload event, but closes the editor only when the
     * message is "success".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ShortVideoUploadEvent event) {
        LogUtil.d(logTag, "ShortVideoUploadEvent");
        AppUtil.safeDismiss(progressDialog);
        if (event != null && "success".equals(event.msg)) {
            finish();
        }
    }
}
