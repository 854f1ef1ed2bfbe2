/*
 * Records a short video in pausable segments with a camera preview, beauty effects, optional
 * background music and a countdown, then opens the upload editor with the result. onCreate reads
 * the duration limits from the intent, binds the views and asks for permissions. Once they are
 * granted, startCameraPreview sets up the TXUGCRecord preview and a GL texture callback, which
 * builds the effect processor on the first frame and sets textureReady so the record button can be
 * used. Record button callbacks start, pause and resume segments, and recorder callbacks report
 * progress, pauses and completion; a completion or the next button opens the editor. The shared
 * recordState and stopRequested fields tie these paths together, and the lifecycle methods stop
 * the preview in onStop, restart it in onStart and release everything in onDestroy.
 */
package cn.galvivo.modules.short_video_record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.config.AppConfig;

import effect.EffectRenderHelper;

import duration.CutDurationConfig;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.model.SVMusicSelectEvent;
import cn.galvivo.modules.short_video_record.model.ShortVideoUploadEvent;
import cn.galvivo.modules.short_video_record.view.BeautySettingPanel;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.VideoRecordButton;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RotateSensorUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import app.talrolio.BeautyConfig;
import audio.MusicPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传短视频时录制视频的页面
 */
public class ShortVideoUploadMainActivity extends BaseActivity implements TXRecordCommon.ITXVideoRecordListener, View.OnClickListener {

    // 相机状态
    public boolean cameraStarted = false;          // 防止重复设置录制
    public boolean frontCamera = false;            // 摄像头方向：前置
    public boolean torchOn = false;                // 闪关灯启闭状态
    public boolean touchFocus = false;

    // 横竖屏
    public int homeOrientation = 1;
    /**
     * Passed to the recorder together with homeOrientation only when the recorder is first created
     * in startCameraPreview.
     */
    public int renderRotation = 0;

    // 录制状态：0 未开始，1 录制中，2 暂停，3 已停止，4 录制完成
    public int recordState = 0;
    /**
     * -1 means unset. startRecording copies currentOrientation here only while it is -1, so it
     * keeps the orientation of the first segment; deleting every segment sets it back to -1.
     */
    public int startOrientation = -1;

    public String musicPath;           // 选择的音乐文件的地址
    public long musicStartTime;        // 选择的音乐起始时间
    /**
     * Milliseconds, like musicStartTime; getMusicSelectEvent overwrites both with the chosen range
     * times 1000.
     */
    public long musicEndTime = CutDurationConfig.defaultMusicEndTime;

    public TextView countdownText;
    /**
     * Both countdown runnables decrement this shared field and reset it to 3 only when it reaches
     * 0.
     */
    public int countdown = 3;//倒计时秒数，
    /**
     * startRecording reads this once per session to fill startOrientation.
     */
    public int currentOrientation = -1;
    public RotateSensorUtil rotateSensor;

    public TXUGCRecord recorder;                   // 短视频录制组件
    public TXCloudVideoView previewView;         // 预览View


    public ImageView switchCameraButton;    // 翻转
    /**
     * Bound to btn_beauty in initView; a click opens the beauty panel through onClick, and pause
     * and resume show and hide it with the other top controls.
     */
    public ImageView backButton;              // 美颜
    public ImageView flashButton;             // 闪关灯
    public ImageView closeButton;             // 关闭
    public LinearLayout musicLayout;                 // 音乐按钮
    public TextView musicNameText;             // 音乐名
    public LinearLayout videosLayout;                // 视频集合按钮
    /**
     * Shows the elapsed recorded time; onRecordProgress updates it, and the delete dialog restores
     * it from segmentLabels.
     */
    public TextView timeText2;          // 视频时长
    public VideoRecordButton recordButton;               // 录制按钮
    public TextView durationHintText;       // 录制提示
    public View bottomBar;                       // 底部按钮集合背景
    public ImageView nextButton;              // 下一步
    /**
     * Bound to btn_beauty_1; onClick sends it, like deleteButton, to confirmDeleteLastSegment.
     */
    public ImageView beautyButton;            // 删除片段
    public TextView deleteButton;              // 删除片段按钮
    public View mainContent;                     // 非美颜显示
    public BeautySettingPanel beautyPanel;     // 美颜设置面板

    /**
     * Created lazily on the GL thread by the first processed frame and released when the texture
     * is destroyed, so it is null before the first frame and after teardown; the beauty panel
     * callbacks do nothing while it is null.
     */
    public EffectRenderHelper videoProcessor;                  // 视频特效处理器

    public String videoPath;                       // 录像文件绝对地址
    public String coverPath;                       // 封面文件绝对地址
    /**
     * Total milliseconds from onRecordProgress; the next button's minimum check and the segment
     * labels read it.
     */
    public int recordedDuration = 0;              // 记录录制到的位置

    /**
     * Filled from the min_duration extra in seconds times 1000, so the default 3 gives 3000;
     * updateNextButtonState compares the total parts duration with it.
     */
    public int timeText;               // 录制视频的最小时长，单位：ms
    /**
     * The default of 180 s gives 180000; the same value sets the record button's maximum and the
     * duration hint.
     */
    public int maxDuration;        // 录制视频的最大时长，单位：ms
    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * One label per finished segment, holding the total elapsed seconds at its end, e.g. ["3s",
     * "7s"]; the delete dialog pops the last one and shows the one before it.
     */
    public List<String> segmentLabels = new LinkedList<>();

    /**
     * Forwarded unchanged to the music library, video list and editor screens.
     */
    public int uploadType = 0;
    public String uploadPosition;
    public String filePlace;
    public String fileStorage;
    /**
     * Null until a music selection event arrives; when set, the record button takes the countdown
     * path, and the bean goes to the editor with its start and end in ms.
     */
    public MusicNetBeanResponse.MusicBean selectedMusic;


    /**
     * Durations are passed in seconds; initData reads them back with defaults of 3 and 180 and
     * converts them to ms, while the other extras pass through to the editor.
     */
    public static void showActivity(Context context, String uploadPosition, int minDuration, int maxDuration,
                                    String filePlace, String fileStorage) {
        Intent intent = new Intent(context, ShortVideoUploadMainActivity.class);
        intent.putExtra("upload_position", uploadPosition);
        intent.putExtra("min_duration", minDuration);
        intent.putExtra("max_duration", maxDuration);
        intent.putExtra("file_place", filePlace);
        intent.putExtra("file_storage", fileStorage);
        context.startActivity(intent);
    }

    /**
     * Reached from the permission flow and from onStart; the cameraStarted guard in
     * startCameraPreview makes repeated calls return early.
     */
    public final void onPermissionsGranted() {
        startCameraPreview();
    }

    //倒计时
    public final void startCountdown() {
        //没开启相机
        if (!cameraStarted) {
            return;
        }

        // Without music, recording starts at once; with music, the 1 s tick runnable runs first
        // and keeps the record, music and video-list controls disabled until it ends.
        if (selectedMusic == null) {
            LogUtil.d("ShortVideoRecordMainActivity", "mSelectMusic == null");
            startRecording();
        } else {
            // Ticks are posted to the main thread, so they can touch views, and the isDestroyed
            // check stops them once the screen is gone.
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // countdown starts at 3 and each 1 s tick shows the decremented value, so "2",
                    // "1" and "0" appear before recording starts about 4 s after the tap. The
                    // field is set back to 3 then, so the next start counts down again.
                    if (isDestroyed()) return;
                    if (countdown > 0) {
                        countdownText.setVisibility(View.VISIBLE);
                        countdown--;
                        countdownText.setText(countdown + "");
                        recordButton.setEnabled(false);
                        recordButton.setButtonEnable(false);
                        musicLayout.setEnabled(false);
                        videosLayout.setEnabled(false);
                        MyApplication.getUiHandler().postDelayed(this, 1000);
                    } else {
                        countdownText.setVisibility(View.GONE);
                        videosLayout.setEnabled(true);
                        musicLayout.setEnabled(true);
                        recordButton.setEnabled(true);
                        recordButton.setButtonEnable(true);
                        recordButton.setButtonClickable(true);
                        countdown = 3;
                        startRecording();
                    }
                }
            }, 1000);
        }
    }

    //删除片段
    public final void confirmDeleteLastSegment() {

        // Nothing is deleted while a segment is being recorded, and the dialog appears only when
        // the recorder holds at least one part.
        if (recordState == 1) {
            return;
        }
        //没有片段
        if (recorder.getPartsManager().getPartsPathList().size() == 0) {
            return;
        }

        CommonDialog dialog = new CommonDialog(mActivity);

        dialog.setMessage("确定要删除上一段视频");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                recordButton.setRecordState(2);
                dialog.dismiss();
                // The last part is removed both from the recorder's parts manager and from the
                // button's segment display, keeping the two in step.
                recorder.getPartsManager().deleteLastPart();
                recordButton.deleteLastSegment();

                if (!segmentLabels.isEmpty()) {
                    // Example: labels ["3s", "7s"] give count 2; removing index 1 leaves ["3s"],
                    // and get(count - 2) = get(0) shows "3s".
                    int count = segmentLabels.size();
                    segmentLabels.remove(count - 1);
                    if (!segmentLabels.isEmpty()) {
                        timeText2.setText(segmentLabels.get(count - 2));
                    } else {
                        timeText2.setText("0s");
                        timeText2.setVisibility(View.GONE);
                        durationHintText.setVisibility(View.VISIBLE);
                    }
                }

                // Re-checked against the shortened total, so dropping below the minimum disables
                // next again.
                updateNextButtonState();
                if (recorder.getPartsManager().getPartsPathList().size() > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                } else if (recorder.getPartsManager().getPartsPathList().size() == 0) {

                    // With no parts left, the session returns to state 0: the files from the last
                    // start are deleted, so startRecording makes fresh paths and records a new
                    // start orientation.
                    File coverFile = new File(coverPath);
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }


                    segmentLabels.clear();
                    recordState = 0;
                    startOrientation = -1;
                    nextButton.setImageResource(2131231324);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.GONE);
                    videosLayout.setVisibility(View.VISIBLE);
                    beautyButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });


    }

    /**
     * 生成录制文件的路径
     *
     * @return 录制文件的路径
     */
    public final String createVideoPath() {
        // TextUtils.isEmpty treats null as empty, so this gives a name without a prefix.
        return createVideoPathWithPrefix(null);
    }

    public final String createVideoPathWithPrefix(String prefix) {
        long currentTime = System.currentTimeMillis();
        String saveFormat = "yyyyMMdd_HHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(saveFormat);
        // The name is TXUGC_, then the optional prefix, then this millisecond timestamp and .mp4,
        // inside the TXUGC folder under AppConfig.externalDir.
        String time = sdf.format(new Date(currentTime));

        String exportVideoDir = AppConfig.externalDir + "TXUGC";
        File targetFile = new File(exportVideoDir);
        // Creates the TXUGC folder on first use.
        if (!targetFile.exists()) {
            targetFile.mkdir();
        }

        if (TextUtils.isEmpty(prefix)) {
            return exportVideoDir + File.separator + "TXUGC_" + time + ".mp4";
        }

        return exportVideoDir + File.separator + "TXUGC_" + prefix + time + ".mp4";
    }

    /**
     * Used when the beauty panel opens; showRecordControls brings the same buttons back, showing
     * the flash button only for the rear camera.
     */
    public final void hideRecordControls() {
        switchCameraButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    //根据陀螺仪改变旋转角度
    public final void initRotateSensor() {
        // Only the top three buttons are registered with RotateSensorUtil; the close button is
        // not.
        List<View> rotateViewList = new ArrayList<View>();
        rotateViewList.add(switchCameraButton);
        rotateViewList.add(backButton);
        rotateViewList.add(flashButton);
        rotateSensor = new RotateSensorUtil(this, rotateViewList);
        rotateSensor.setOnRotateListener(new RotateSensorUtil.OnRotateListener() {
        });
    }

    //暂停录制
    public final void resumeRecordingUi() {
        // This method pauses. It sets state 2, pauses the music and the recorder, gives up audio
        // focus and shows the paused controls. The record button's pause callback and any loss of
        // audio focus call it.
        recordState = 2;
        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().pause();
        }

        if (recorder != null) {
            // A non-zero pauseRecord result calls onRecordEvent with event 1, the same handler
            // that shows the paused controls.
            if (recorder.pauseRecord() != 0) {
                onRecordEvent(1, null);
            }
        }

        abandonAudioFocus();

        backButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        // Flash is hidden for the front camera, matching toggleTorch, which ignores the front
        // camera.
        if (frontCamera) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        musicLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        updateNextButtonState();
        nextButton.setVisibility(View.VISIBLE);


    }

    public final void applyBeautyParams() {

        // Saved beauty values come from BeautyConfig, and all four are 0.5 when none are saved.
        // This runs once, on the GL thread, right after the processor is created.
        BeautySettingPanel.BeautyMode beautyMode = BeautyConfig.INSTANCE.getBeautyMode();
        // 读取之前的美颜参数
        if (beautyMode != null) {
            videoProcessor.setBeautyParams(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);

            LogUtil.d("ShortVideoRecordMainActivity", "readBeautyData " + beautyMode.toString());
        } else {
            videoProcessor.setBeautyParams(0.5f, 0.5f, 0.5f, 0.5f);
        }
        String motionPath = BeautyConfig.INSTANCE.getFilterJson();
        videoProcessor.setFilter(motionPath);
    }

    public final void updateNextButtonState() {
        //获取当前总时长
        if (recorder.getPartsManager().getDuration() >= timeText) {
            nextButton.setImageResource(2131231325);
            nextButton.setEnabled(true);
        } else {
            nextButton.setImageResource(2131231324);
            nextButton.setEnabled(false);
        }
    }

    //abandon语音焦点
    public final void abandonAudioFocus() {
        try {
            // requestAudioFocus creates both objects lazily, so before the first request there is
            // nothing to abandon.
            if (audioManager != null && null != audioFocusListener) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    //请求音频焦点
    public final void requestAudioFocus() {
        // The manager and listener are created once and reused, so abandonAudioFocus later
        // releases the same listener that was registered.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    try {
                        LogUtil.d("ShortVideoRecordMainActivity", "requestAudioFocus, onAudioFocusChange focusChange = " + focusChange);
                        // Any change other than a gain pauses recording; the LOSS and
                        // LOSS_TRANSIENT branches do the same as the final branch.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            //录制暂停
                            resumeRecordingUi();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            //录制暂停
                            resumeRecordingUi();
                        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                            resumeRecordingUi();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            };
        }

        try {
            //请求音频焦点，同时提示系统自己管理焦点，以防多个音频同时播放处理混乱和怪异
            audioManager.requestAudioFocus(audioFocusListener, // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    //开始录制
    public final void startRecordingUi() {
        //开始录制/继续录制
        if (recorder != null) {
            // A failed first start detached the listener, so it is attached again before
            // recording goes on.
            recorder.setVideoRecordListener(this);
            // Music resumes from where it was paused; in this file only startRecording calls play.
            if (ValidationUtils.isStringNotEmpty(musicPath)) {
                MusicPlayer.getInstance().resume();
            }
            // State 3 means a stop was issued, so a fresh startRecord is made on the same paths.
            // Otherwise it tries resumeRecord and falls back to startRecord when that returns
            // non-zero.
            if (recordState == 3) {
                recordState = 1;
                recorder.startRecord(videoPath, coverPath);
            } else {
                recordState = 1;
                if (recorder.resumeRecord() != 0) {
                    recorder.startRecord(videoPath, coverPath);
                }
            }
        }
        // Focus is requested again because pausing gave it up.
        requestAudioFocus();
        timeText2.setVisibility(View.VISIBLE);

        // 隐藏UI
        backButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);

        musicLayout.setVisibility(View.GONE);
        videosLayout.setVisibility(View.GONE);
        durationHintText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        nextButton.setVisibility(View.GONE);

        beautyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    public final void showBeautyPanel() {
        beautyPanel.setVisibility(View.VISIBLE);
        // restoreSettings is posted so it runs on a later main-thread turn, after the panel has
        // been made visible.
        beautyPanel.post(new Runnable() {
            @Override
            public void run() {
                beautyPanel.restoreSettings();
            }
        });
        // The main controls layer stays hidden while the panel is open; a tap on the preview
        // undoes this through hideBeautyPanel.
        mainContent.setVisibility(View.GONE);

        hideRecordControls();
    }


    //申请所需权限，并打开相机进行预览
    public final void requestPermissions() {
        // Below API 23 permissions are granted at install time, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<PermissionBean> permissionList = new ArrayList<>();
            //SDK>=33 申请 READ_MEDIA_IMAGES，否则申请 READ_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(new PermissionBean("STORAGE", mActivity.getString(2131887764), mActivity.getString(2131887757)));
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(new PermissionBean("CAMERA", mActivity.getString(2131887758), mActivity.getString(2131887751)));
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(new PermissionBean("MICROPHONE", mActivity.getString(2131887761), mActivity.getString(2131887754)));
            }
            if (permissionList.size() != 0) {
                PermissionHelper.INSTANCE.request(mActivity, permissionList, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> askNeverAgainPermissions) {
                        String permissionName = "";
                        // The tip names the first denied permission in the order storage, camera,
                        // microphone. When nothing is merely denied but some are refused for good,
                        // a toast is shown instead.
                        if (deniedPermissions.size() > 0) {
                            if (deniedPermissions.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                permissionName = "请在设置中开启存储权限";
                            } else if (deniedPermissions.contains(Manifest.permission.CAMERA)) {
                                permissionName = "请在设置中开启相机权限";
                            } else if (deniedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
                                permissionName = "请在设置中开启录音权限";
                            }
                            DialogUtils.showTipDialog(mActivity, permissionName);
                        } else {
                            if (askNeverAgainPermissions.size() > 0) {
                                ToastUtils2.showShortToast("权限不足，无法使用拍摄");
                            }
                        }
                    }

                    @Override
                    public void onGranted(@NonNull List<String> grantedPermissions) {
                        // The camera starts only if at least as many permissions were granted as
                        // were asked for in this batch.
                        if (grantedPermissions.size() >= (permissionList.size())) {
                            onPermissionsGranted();
                        }
                    }
                });
            } else {
                onPermissionsGranted();
            }
        } else {
            onPermissionsGranted();
        }

    }

    /**
     * Checks the same three permissions as requestPermissions without prompting; onStart uses it
     * to restart the preview without asking again.
     */
    public final boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public final void hideBeautyPanel() {
        beautyPanel.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    public final void showRecordControls() {
        switchCameraButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        if (frontCamera) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        closeButton.setVisibility(View.VISIBLE);

    }

    //预览相机
    public final void startCameraPreview() {
        //确保只设置一次相机
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;

        // The recorder is kept when the preview stops and starts again, so mute, render mode and
        // orientation are set only when it is first created.
        if (recorder == null) {
            recorder = TXUGCRecord.getInstance(getApplicationContext());
            recorder.setMute(false);
            recorder.setVideoRenderMode(0);
            recorder.setHomeOrientation(homeOrientation);
            recorder.setRenderRotation(renderRotation);
        }

        TXRecordCommon.TXUGCCustomConfig customConfig = new TXRecordCommon.TXUGCCustomConfig();
        customConfig.videoResolution = 3;
        customConfig.videoFps = 30; // fps
        customConfig.videoBitrate = 8 * 1200;
        customConfig.videoGop = 1; // 关键帧间隔 keyframe interval
        // The duration limits come from initData in ms, so initData must run before the preview
        // starts.
        customConfig.minDuration = timeText;
        customConfig.maxDuration = maxDuration;
        customConfig.isFront = frontCamera;
        customConfig.touchFocus = touchFocus;
        customConfig.needEdit = true;

        // The listener is attached on every start because startRecording detaches it after a
        // failed start.
        recorder.setVideoRecordListener(this);
        // Each camera frame then passes through videoProcessListener before it is displayed.
        recorder.setVideoProcessListener(videoProcessListener);
        recorder.startCameraCustomPreview(customConfig, previewView);
    }

    /**
     * 视频处理监听，自定义美颜 EffectRenderHelper
     */
    public TXUGCRecord.VideoCustomProcessListener videoProcessListener = new TXUGCRecord.VideoCustomProcessListener() {
        // 相机预览纹理处理，在GL线程回调，返回处理后的纹理ID
        @Override
        public int onTextureCustomProcess(int texture, int width, int height) {
            // This flag lets the polling runnable in initView enable the record button once the
            // first frame has been processed.
            textureReady = true;
            // Created on the GL thread on first use, since it works on GL textures here;
            // applyBeautyParams then loads the saved settings.
            if (null == videoProcessor) {
                videoProcessor = new EffectRenderHelper(mActivity);
                videoProcessor.init();
                videoProcessor.prepare();

                applyBeautyParams();
            }
            // On an exception the original texture id is returned, so the preview keeps showing
            // the unprocessed frame.
            try {
                texture = videoProcessor.processTexture(texture, width, height);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return texture;
        }

        @Override
        public void onTextureDestroyed() {
            // 销毁视频处理器实例
            if (null != videoProcessor) {
                // Released and cleared so the first frame after a preview restart builds a fresh
                // processor.
                videoProcessor.release();
                videoProcessor = null;
            }
        }

        @Override
        public void onDetectFacePoints(float[] floats) {

        }
    };


    @Override
    public void finish() {
        // Deletes the file at videoPath whenever this screen finishes, whether by close, cancel or
        // an upload success event.
        super.finish();
        FileUtil.INS.deleteFileOnExist(videoPath);
    }

    /**
     * Only the next button sets this, just before it stops the recorder. onRecordComplete reads it
     * to tell that stop from one the recorder ends by itself, and clears it in both result
     * branches.
     */
    public volatile boolean stopRequested = false;

    //开始录制
    public final void startRecording() {
        // Kept from the first segment of a session; later segments don't overwrite it.
        if (startOrientation == -1) {
            startOrientation = currentOrientation;
        }
        LogUtil.d("ShortVideoRecordMainActivity", "mStartRecordOrientation = " + startOrientation);

        //点击开始录制
        String errMsg = null;
        timeText2.setVisibility(View.VISIBLE);

        // The recorder can still be null if recording starts before the preview created it;
        // getInstance then supplies it with the application context.
        if (recorder == null) {
            recorder = TXUGCRecord.getInstance(MyApplication.sInstance);
        }

        // New paths are made only for the first segment; later segments and restarts reuse them.
        if (recordState == 0) {
            videoPath = createVideoPath();
            // Example: .../TXUGC_<timestamp>.mp4 gives the cover path .../TXUGC_<timestamp>.jpg.
            coverPath = videoPath.replace(".mp4", ".jpg");
        }
        if (recordState == 0) {
            // Only state 0 starts here; resumes go through startRecordingUi.
            int result = recorder.startRecord(videoPath, coverPath);//开始录制
            switch (result) {
                case 0:
                    errMsg = "开始录制成功";
                    break;
                case -5:
                    errMsg = "licence校验失败";
                    break;
                case -1:
                    errMsg = "存在未完成的任务";
                    break;
                case -2:
                    errMsg = "视频文件路径为空";
                    break;
                case -3:
                case -4:
                    errMsg = "还未初始化结束";
                    break;
            }
            // On failure the listener is detached and the recorder stopped, and recordState stays
            // 0 so the next tap tries a new start.
            if (result != 0) {
                ToastUtils2.showToast(MyApplication.sInstance, "视频录制失败，错误码 " + result + " " + errMsg);
                recorder.setVideoRecordListener(null);
                recorder.stopRecord();
            } else {
                recordState = 1;
                // 启动背景音乐
                if (ValidationUtils.isStringNotEmpty(musicPath)) {
                    // The music plays only over the chosen range in ms.
                    MusicPlayer.getInstance().play(musicPath, musicStartTime, musicEndTime);
                    LogUtil.d("ShortVideoRecordMainActivity", "play music");
                }
                // 请求音乐焦点，避免多个音乐同时播放
                requestAudioFocus();
                // A new session starts with no segment labels.
                segmentLabels.clear();

                backButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                videosLayout.setVisibility(View.GONE);
                durationHintText.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);

                nextButton.setVisibility(View.GONE);

                beautyButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    //选择音乐
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMusicSelectEvent(SVMusicSelectEvent event) {
        LogUtil.d("ShortVideoRecordMainActivity", "getMusicSelectEvent" + event.path + " " + event.startTime + " " + event.endTime);

        // The path is built from the bean's audio_path under AppConfig.externalDir; event.path is
        // only logged.
        musicPath = AppConfig.externalDir + event.musicBean.audio_path;
        // Event times are in seconds, so 5 and 20 become 5000 and 20000 ms.
        musicStartTime = event.startTime * 1000;
        musicEndTime = event.endTime * 1000;
        selectedMusic = event.musicBean;
        selectedMusic.start = musicStartTime;
        selectedMusic.end = musicEndTime;

        musicNameText.setText(selectedMusic.name);
        musicNameText.setSelected(true);
    }

    public final void stopCameraPreview() {
        // cameraStarted is cleared only when a recorder exists, so onStart can restart the
        // preview.
        if (recorder != null) {
            recorder.stopCameraPreview();
            cameraStarted = false;
        }
        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().pause();
        }

    }

    //停止录制，渲染含有特效的视频
    public final void stopRecordingForCapture() {
        // State 3 is set before stopRecord, so if startRecordingUi runs before completion it uses
        // startRecord instead of resume.
        recordState = 3;
        if (recorder != null) {
            //如果视频处理回调里有图像识别、渲染等处理的话，则调用该方法会等待这些完成。然后回调onRecordComplete
            recorder.stopRecord();
        }
        abandonAudioFocus();

    }

    public final void initData() {
        uploadPosition = getIntent().getStringExtra("upload_position");
        // The extras are in seconds; the defaults 3 and 180 become 3000 and 180000 ms.
        timeText = getIntent().getIntExtra("min_duration", 3) * 1000;
        maxDuration = getIntent().getIntExtra("max_duration", 180) * 1000;
        filePlace = getIntent().getStringExtra("file_place");
        fileStorage = getIntent().getStringExtra("file_storage");
        // Publishes the limit back in seconds, e.g. 180000 / 1000 = 180, for code that reads
        // CutDurationConfig.
        CutDurationConfig.maxDurationSeconds = maxDuration / 1000;
    }

    public final void initView() {

        previewView = findViewById(R.id.video_view);                // 预览
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap focus applies only when touchFocus is set. Every tap also closes the beauty
                // panel, and the top controls come back unless a segment is recording.
                if (recorder != null && touchFocus) {
                    recorder.setFocusPosition(event.getX(), event.getY());
                }
                hideBeautyPanel();

                if (recordState != 1) {
                    showRecordControls();
                }
                // Returning true consumes the touch.
                return true;
            }

        });

        mainContent = findViewById(R.id.fl_content);
        switchCameraButton = findViewById(R.id.btn_camera);
        switchCameraButton.setOnClickListener(this);
        backButton = findViewById(R.id.btn_beauty);
        backButton.setOnClickListener(this);
        flashButton = findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);

        initRotateSensor();

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        musicLayout = findViewById(R.id.ll_music); // 弹出音乐列表
        musicLayout.setOnClickListener(this);
        musicNameText = findViewById(R.id.tv_musicName);
        videosLayout = findViewById(R.id.ll_videolist); // 弹出视频列表
        videosLayout.setOnClickListener(this);
        timeText2 = findViewById(R.id.tv_time2);   // 已录制时长
        countdownText = findViewById(R.id.tv_countdown);   // 倒计时秒数3，2，1

        recordButton = findViewById(R.id.rb_start);             // 开始录制
        // The button stays unclickable until the first camera frame has been processed, by way of
        // the polling runnable at the end of this method.
        recordButton.setButtonClickable(false);
        recordButton.setmMaxDuration(maxDuration);
        recordButton.setListener(new VideoRecordButton.RecordListener() {
            @Override
            public void onFinish() {
                // Posted to the main thread and opened with the same extras as the next button.
                MyApplication.getUiHandler().post(() -> ShortVideoUploadEditerActivity.showActivity(ShortVideoUploadMainActivity.this, videoPath, 1, selectedMusic, uploadType, uploadPosition, filePlace, fileStorage));

            }

            @Override
            public void onResumeRecord() {
                // Nothing resumes once state 4 marks the recording as complete.
                if (recordState != 4) {
                    startRecordingUi();
                }
            }

            @Override
            public void onStartRecord() {
                // Without music this goes to startCountdown, which starts recording at once when
                // no music is chosen. With music this runnable counts down from 3 before
                // startRecording.
                if (selectedMusic == null) {
                    startCountdown();
                    return;
                }
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        if (countdown > 0) {
                            countdownText.setVisibility(View.VISIBLE);
                            countdown--;
                            countdownText.setText(countdown + "");
                            MyApplication.getUiHandler().postDelayed(this, 1000);
                            recordButton.setEnabled(false);
                            recordButton.setButtonEnable(false);
                            musicLayout.setEnabled(false);
                            videosLayout.setEnabled(false);
                        } else {
                            countdownText.setVisibility(View.GONE);
                            videosLayout.setEnabled(true);
                            musicLayout.setEnabled(true);
                            recordButton.setEnabled(true);
                            recordButton.setButtonEnable(true);
                            recordButton.setButtonClickable(true);
                            countdown = 3;
                            startRecording();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPauseRecord() {
                resumeRecordingUi();
                // The label holds the total elapsed whole seconds at the pause, so 7400 ms gives
                // "7s".
                segmentLabels.add(recordedDuration / 1000+"s");
            }

        });
        durationHintText = findViewById(R.id.tv_durationHint); // 拍摄X秒
        // With 180000 ms this shows 拍180秒.
        durationHintText.setText("拍" + maxDuration / 1000 + "秒");
        bottomBar = findViewById(R.id.rl_bottom_bar); // 底部操作栏
        nextButton = findViewById(R.id.btn_next);        // 完成
        nextButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.btn_beauty_1);     // 删除片段
        beautyButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_delete);       //删除片段
        deleteButton.setOnClickListener(this);

        beautyPanel = findViewById(R.id.beautyPanel);
        beautyPanel.setBeautySettingCallBack(new BeautySettingPanel.BeautyCallback() {
            @Override
            public void onFilterSelected(String motionSrc) {
                // Changes are applied and saved to BeautyConfig only when a processor exists, and
                // applyBeautyParams reloads the saved values for the next processor.
                if (videoProcessor != null) {
                    videoProcessor.setFilter(motionSrc);
                    BeautyConfig.INSTANCE.setFilterJson(motionSrc);
                }
            }

            @Override
            public void onBeautyChanged(BeautySettingPanel.BeautyMode beautyMode) {
                if (videoProcessor != null) {
                    LogUtil.d("ShortVideoRecordMainActivity", " beautyMode = " + beautyMode);
                    videoProcessor.setBeautyParams(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);
                    BeautyConfig.INSTANCE.setBeautyMode(beautyMode);
                }
            }
        });

        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until the first frame sets textureReady, then enables the
                // record button; it stops re-posting once the activity is destroyed.
                if (textureReady) {
                    MyApplication.getUiHandler().removeCallbacks(this);
                    recordButton.setButtonClickable(true);
                } else if (!isDestroyed()) {
                    MyApplication.getUiHandler().postDelayed(this, 500);
                }
            }
        });

    }

    /**
     * Written on the GL thread and read on the main thread, hence volatile.
     */
    public volatile boolean textureReady = false;


    // 切换摄像头
    public final void switchCamera() {
        if (recorder != null) {
            // Switching to the rear camera resets torchOn and the icon to off; switching to the
            // front hides the flash button.
            frontCamera = !frontCamera;
            recorder.switchCamera(frontCamera);
            if (frontCamera) { // 切到前置，不显示闪光灯
                flashButton.setVisibility(View.GONE);
            } else {
                torchOn = false;
                flashButton.setImageResource(2131232077);
                flashButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 转换闪光灯的启闭状态
    public final void toggleTorch() {
        if (recorder != null && !frontCamera) { // 前置摄像头下不设置闪光灯
            torchOn = !torchOn;
            recorder.toggleTorch(torchOn);
            if (torchOn) {
                flashButton.setImageResource(2131232076);
            } else {
                flashButton.setImageResource(2131232077);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close://关闭
                finish();
                break;
            case R.id.btn_camera://翻转
                switchCamera();
                break;
            case R.id.btn_beauty://美颜
                showBeautyPanel();
                break;
            case R.id.btn_flash://闪光灯
                toggleTorch();
                break;
            case R.id.ll_music:
                ShortVideoRecordMusicLibActivity.showActivity(this, uploadType);
                break;
            case R.id.ll_videolist:
                ShortVideoRecordVideosActivity.showActivity(this, uploadType);
                break;
            case R.id.btn_beauty_1:
            case R.id.tv_delete:
                confirmDeleteLastSegment();
                break;
            case R.id.btn_next://完成
                // After a stop (3) or a completion (4), next only opens the editor.
                if (recordState == 3 || recordState == 4) {
                    ShortVideoUploadEditerActivity.showActivity(this, videoPath, 1, selectedMusic, uploadType, uploadPosition, filePlace, fileStorage);
                } else {
                    // Below CutDurationConfig.minRecordDuration a toast is shown and the method
                    // returns early, so the click is tracked here, since the tracking call at the
                    // end is skipped.
                    if (recordedDuration < CutDurationConfig.minRecordDuration) {
                        ToastUtils2.showShortToast("请拍摄大于3秒的视频");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The flag is set before stopping so onRecordComplete treats this as a user
                    // stop and opens the editor once the recorder finishes.
                    stopRequested = true;
                    stopRecordingForCapture();//停止录制
                    stopCameraPreview();//停止相机
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Wakes the screen and keeps it on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_short_video_upload_main);


        // initData runs first because initView reads maxDuration for the record button and the
        // hint.
        initData();
        initView();

        // Registered after the views exist, since the music event handler writes into
        // musicNameText; onDestroy unregisters.
        EventBus.getDefault().register(this);

        //申请相机/录音权限，打开相机
        requestPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops music, preview and callbacks before deleting every recorded part and releasing the
        // recorder; clearing the listener keeps later callbacks away from this activity.
        if (recorder != null) {
            recorder.stopBGM();
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            //删除分段文件
            recorder.getPartsManager().deleteAllParts();
            recorder.release();
            recorder = null;
            cameraStarted = false;
        }
        if (rotateSensor != null) {
            rotateSensor.release();
        }
        // The music player is released here in every case, while the pause paths only pause it
        // when a music path is set.
        MusicPlayer.getInstance().release();
        abandonAudioFocus();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShortVideoUploadEvent event) {
        // Only a "success" message closes this screen.
        if (event != null && "success".equals(event.msg)) {
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the preview when the screen comes back after onStop stopped it. On first launch
        // without permissions this does nothing, and requestPermissions takes over.
        if (checkPermission()) {
            onPermissionsGranted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A segment being recorded is paused through the record button and marked state 2 before
        // the camera stops.
        if (recordState == 1) {
            recordButton.pauseRecord();
            recordState = 2;
        }
        stopCameraPreview();

        // The torch flag and icon are reset to off when the screen stops.
        if (torchOn) {
            torchOn = false;
            flashButton.setImageResource(2131232077);
            if (frontCamera) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // TXRecordCommon 接口
    @Override
    public void onRecordEvent(int evt, Bundle param) {
        LogUtil.d("ShortVideoRecordMainActivity", "onRecordEvent event id = " + evt);

        // Event 1 restores the paused controls, like the UI half of resumeRecordingUi, without
        // changing recordState or pausing the music.
        if (evt == 1) { // 暂停
            abandonAudioFocus();

            backButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            if (frontCamera) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }

            musicLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            beautyButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            updateNextButtonState();
            nextButton.setVisibility(View.VISIBLE);
        } else if (evt == 3) { // 摄像头不可用
            ToastUtils2.showToast(MyApplication.sInstance, "摄像头打开失败，请检查权限");
        } else if (evt == 4) { // 麦克风不可用
            ToastUtils2.showToast(MyApplication.sInstance, "麦克风打开失败，请检查权限");
        }
    }

    //录制进度
    @Override
    public void onRecordProgress(long milliSecond) {
        LogUtil.d("ShortVideoRecordMainActivity", "onRecordProgress: " + milliSecond);
        recordButton.setProgress((int) milliSecond);
        recordedDuration = (int) milliSecond;
        // The text is refreshed only when the value falls in the first 100 ms of a second, which
        // limits updates to about once per second.
        if (recordedDuration % 1000 < 100) {
            // Example: 65050 ms gives minute 1 and (65050 % 60000) / 1000 = 5, shown as 1:5s,
            // while 7050 ms shows 7s.
            int minute = recordedDuration / (1000 * 60);
            if (minute > 0) {
                timeText2.setText(minute + ":" + (recordedDuration % (1000 * 60)) / 1000 + "s");
            } else {
                timeText2.setText(recordedDuration / 1000 + "s");
            }
        }
    }

    //录制完成
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        LogUtil.d("ShortVideoRecordMainActivity", "onRecordComplete, result retCode = "
                + result.retCode + ", descMsg = " + result.descMsg + ", videoPath = "
                + result.videoPath + ", coverPath = " + result.coverPath);
        // State 3 comes first; a successful completion that the next button did not ask for
        // becomes 4, which marks the button complete and adds the last segment label.
        recordState = 3;
        // A negative retCode is a failure: only a toast is shown, and the editor is not opened.
        if (result.retCode < 0) {
            ToastUtils2.showToast(MyApplication.sInstance, "录制失败，原因：" + result.descMsg);
            stopRequested = false;
        } else {
            if (!stopRequested) { //不是点击完成按钮触发的停止，标记为录制完成
                recordState = 4;
                recordButton.markComplete();
                segmentLabels.add(recordedDuration / 1000+"s");
            }
            recordButton.setRecordState(recordState);
            stopRequested = false; //复位，以便接下来继续录制
            // Every successful completion opens the editor with videoPath.
            ShortVideoUploadEditerActivity.showActivity(this, videoPath, 1, selectedMusic, uploadType, uploadPosition, filePlace, fileStorage);
        }
    }
}
