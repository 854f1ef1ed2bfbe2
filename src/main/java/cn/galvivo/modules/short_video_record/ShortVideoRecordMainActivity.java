/*
 * Runs a short-video capture screen: once permissions are granted it starts a camera preview
 * through the TXUGCRecord recorder, passes each preview texture through a beauty-effect renderer,
 * and records segments that share one output path. The record button's listener, the recorder's
 * progress, event and completion callbacks, and the click handlers all read and move one shared
 * integer, recordState, which decides which controls are visible and what the next button does.
 * startPreview has to run before startCameraRecord, and when music has been chosen, recording
 * starts only after a countdown. A successful completion opens the editor screen, a music choice
 * arrives as an EventBus event and plays while recording, and finishing the activity deletes the
 * output video and cover files.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import effect.EffectRenderHelper;

import duration.CutDurationConfig;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.model.SVMusicSelectEvent;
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

import app.config.AppConfig;

import cn.galvivo.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import app.talrolio.BeautyConfig;
import audio.MusicPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 视频录制主 Activity，负责相机预览、录制、导航与音乐配置。<br/><br/>
 * 核心职责：<br/>
 *   - 使用{@link TXUGCRecord}初始化预览与录制参数<br/>
 *   - 管理录制状态机（开始/暂停/停止/继续）<br/>
 *   - 集成美颜面板、音乐选择与录制按钮交互 */
public class ShortVideoRecordMainActivity extends BaseActivity implements
        TXRecordCommon.ITXVideoRecordListener,
        View.OnClickListener {
    private final static String TAG = "ShortVideoRecordMainActivity";

    /**
     * Obtained lazily with getInstance in startPreview or startCameraRecord, then released and set
     * to null in onDestroy, which is why most methods null-check it first.
     */
    public TXUGCRecord ugcRecord;

    /**
     * Guards startPreview so the preview is started only once, and lets stopCameraPreview skip a
     * preview that was never started. It is reset in stopCameraPreview and onDestroy.
     */
    public boolean isRecording = false; // 是否已启动相机预览
    /**
     * Toggled by switchCamera. While true, the torch button is hidden and toggleTorch does
     * nothing.
     */
    public boolean frontCamera = false;
    /**
     * Forced back to false when switching to the rear camera and in onStop, so the torch icon
     * matches a torch that is off.
     */
    public boolean torchOn = false;
    public boolean touchFocusEnabled = false; // 是否开启点击聚焦，默认不开启
    /**
     * Copied into the recorder config in startPreview and compared with the total parts duration
     * in updateNextButton to enable the next button.
     */
    public int minDurationMs = CutDurationConfig.MIN_DURATION_MS; // 最小拍摄时长，单位 ms
    /**
     * Also handed to the record button through setmMaxDuration, so its progress ring and the
     * recorder share the same limit.
     */
    public int maxDurationMs = CutDurationConfig.MAX_DURATION_MS; // 最大拍摄时长，单位 ms
    public int homeOrientation = 1; // 配置视频方向
    public int renderRotation = 0; // 配置视频画面旋转角度
    /**
     * Transitions: startCameraRecord sets 1 on a successful start; pauseRecording and onStop set
     * 2; resumeRecording sets 1; stopRecording and onRecordComplete set 3; completion without a
     * user stop sets 4. It returns to 0 only when the last segment is deleted.
     */
    public int recordState = 0; // 全局录制的状态：0 未开始，1 录制中，2 暂停，3 停止，4 完成
    //需要导入的音乐开始和结束时间的范围
    public long musicStartTime;
    /**
     * Starts at maxDurationMs and musicStartTime starts at 0. Both are overwritten in milliseconds
     * by getMusicSelectEvent and passed to MusicPlayer.play.
     */
    public long musicEndTime = maxDurationMs;
    /**
     * Stays null until a music event arrives. Every MusicPlayer play, pause and resume call is
     * gated on this being non-empty.
     */
    public String musicPath;
    /**
     * Decremented once per second by the countdown runnable and set back to 3 when the countdown
     * ends, so every countdown starts from the same value.
     */
    public int countdownSeconds = 3; // 开拍倒数计数
    /**
     * Read from the "topic_id" extra, defaulting to 0, and forwarded to the editor, music library
     * and local videos screens.
     */
    public int topicId = 0;

    //音频焦点
    public AudioManager audioManager;
    /**
     * Created once on the first requestAudioFocus and then reused, so abandonAudioFocus releases
     * the same listener that was registered.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;
    //开始录制时的屏幕方向
    public int startOrientation = -1;
    //默认屏幕方向
    public int defaultOrientation = -1;

    // 录制输出的视频文件路径
    public String videoPath;
    /**
     * Derived from videoPath by replacing ".mp4" with ".jpg". Both files are deleted in finish and
     * when the last segment is removed.
     */
    public String coverPath;

    //当前录制进度，单位 ms
    public int recordProgressMs = 0;
    /**
     * Holds one "Ns" label per finished segment, added on pause or on self-completion. For
     * example, a pause at 4500 ms adds "4s". Deleting a segment removes its label and shows the
     * previous one in timeText.
     */
    public List<String> recordedParts = new LinkedList<>();

    /**
     * Set just before the next button stops recording, so onRecordComplete leaves the state at 3
     * instead of 4. It is cleared after every completion, whether it succeeded or failed.
     */
    public volatile boolean stoppedByUser = false;
    /**
     * Written by the texture callback and read by texturePollRunnable on the UI handler. The
     * record button only becomes clickable once this turns true.
     */
    public volatile boolean textureReady = false;

    /**
     * Kept in a field so onDestroy can remove a countdown step that is still pending.
     */
    private Runnable countdownRunnable;
    /**
     * Kept in a field so onDestroy can cancel the readiness poll if the first texture never
     * arrives.
     */
    private Runnable texturePollRunnable;

    /**
     * Non-null only after a music event. runCountdown uses it to decide whether to count down, and
     * it is passed on to the editor.
     */
    public MusicNetBeanResponse.MusicBean selectedMusic;

    /**
     * Static, so the value is shared across instances. initData sets it from the "place" extra and
     * falls back to "add" when that extra is empty.
     */
    public static String mPlace = "add";

    public ImageView closeButton;
    public LinearLayout musicLayout;
    public TextView musicNameText;
    public LinearLayout videosLayout;
    public TextView timeText;
    public VideoRecordButton recordButton;
    public TextView countdownText;
    /**
     * Hidden whenever recording starts or resumes. No code here shows it again.
     */
    public View overlayView;
    public ImageView nextButton;

    /**
     * The delete button and deleteText below both open the delete-last-segment dialog through
     * onClick.
     */
    public ImageView deleteButton;
    public TextView deleteText;

    /**
     * Shows the countdown digits while runCountdown is ticking and is hidden when recording
     * starts.
     */
    public TextView tipText;

    public BeautySettingPanel beautyPanel;
    /**
     * Swapped with beautyPanel: showBeautyPanel hides this view, and hideBeautyPanel shows it
     * again.
     */
    public View cameraControlsView;
    public ImageView beautyButton;

    public ImageView switchCameraButton;

    public ImageView torchButton;

    public TXCloudVideoView previewView;
    /**
     * Built in setupRotationSensor with the camera-switch, beauty and torch buttons, and released
     * in onDestroy.
     */
    public RotateSensorUtil rotateSensor;

    /**
     * Created on the first texture callback and released and nulled in onTextureDestroyed. The
     * beauty panel callbacks skip it while it is null.
     */
    public EffectRenderHelper beautyProcessor;

    /**
     * The extra keys written here are the same ones initData reads back.
     */
    public static void showActivity(Context context, int topicId, String place) {
        Intent intent = new Intent(context, ShortVideoRecordMainActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    /**
     * Called from the record button's edit request and 200 ms after a successful onRecordComplete.
     * It passes the current videoPath, the selected music and topicId.
     */
    private void openEditor() {
        ShortVideoRecordEditerActivity.showActivity(ShortVideoRecordMainActivity.this, videoPath, 1, selectedMusic, topicId);
    }

    /**
     * Brings back the side controls while not recording. The torch button appears only for the
     * rear camera, matching switchCamera.
     */
    public final void showRecordControls() {
        switchCameraButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        if (frontCamera) {
            torchButton.setVisibility(View.GONE);
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the preview has started. Without music it records at once. With music, a
     * runnable posts itself every 1000 ms: starting from 3 it shows "2", "1", "0" at one, two and
     * three seconds, then starts recording at about four seconds.
     */
    public final void runCountdown() {
        if (!isRecording) return;
        if (selectedMusic == null) {
            LogUtil.debug(TAG, "mSelectMusic == null");
            startCameraRecord();
            return;
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    tipText.setVisibility(View.VISIBLE);
                    countdownSeconds--;
                    tipText.setText(countdownSeconds + "");

                    // Controls stay disabled on every tick so that a second press, or opening
                    // another screen, cannot happen while the countdown is running.
                    recordButton.setEnabled(false);
                    recordButton.setButtonEnable(false);
                    musicLayout.setEnabled(false);
                    videosLayout.setEnabled(false);

                    MyApplication.getUiHandler().postDelayed(this, 1000);
                } else {
                    tipText.setVisibility(View.GONE);
                    videosLayout.setEnabled(true);
                    musicLayout.setEnabled(true);
                    recordButton.setEnabled(true);

                    recordButton.setButtonEnable(true);
                    recordButton.setButtonClickable(true);

                    // Reset before recording starts, so the next countdown begins from 3 again.
                    countdownSeconds = 3;
                    startCameraRecord();
                }
            }
        };
        MyApplication.getUiHandler().postDelayed(countdownRunnable, 1000);
    }

    /**
     * Ignored while a segment is being recorded (state 1) or when the recorder holds no parts, so
     * the dialog only appears when there is something to delete.
     */
    public final void showDeleteLastDialog() {
        if (recordState == 1) {
            //录制状态下，按钮操作
            return;
        }

        if (ugcRecord.getPartsManager().getPartsPathList().size() == 0) {
            //如果没有任何 part, 则返回
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage("确定要删除上一段视频");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Puts the button back into its paused look before the last part is removed from
                // both the recorder and the button's own segment marks.
                recordButton.updateState(2);
                dialog.dismiss();
                ugcRecord.getPartsManager().deleteLastPart();
                recordButton.removeLastPart();
                // Example: with labels ["3s","7s"], size is 2, index 1 is removed, and get(0)
                // shows "3s". When the list becomes empty, the time text is hidden and the
                // countdown view returns.
                if (!recordedParts.isEmpty()) {
                    int size = recordedParts.size();
                    recordedParts.remove(size - 1);
                    if (!recordedParts.isEmpty()) {
                        timeText.setText(recordedParts.get(size - 2));
                    } else {
                        timeText.setText("0s");
                        timeText.setVisibility(View.GONE);
                        countdownText.setVisibility(View.VISIBLE);
                    }
                }
                updateNextButton();
                // While parts remain, next stays visible. When none remain, the screen is reset to
                // the not-started state so the next press creates a fresh output path in
                // startCameraRecord.
                if (ugcRecord.getPartsManager().getPartsPathList().size() > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                } else if (ugcRecord.getPartsManager().getPartsPathList().size() == 0) {
                    // 删除最后一段视频时
                    FileUtil.INS.deleteFileOnExist(videoPath);
                    FileUtil.INS.deleteFileOnExist(coverPath);

                    //清空数据
                    recordedParts.clear();
                    recordState = 0;
                    startOrientation = -1;

                    // This is the same image that updateNextButton uses below the minimum
                    // duration, while the button itself stays enabled and is hidden two steps
                    // later.
                    nextButton.setImageResource(2131231324);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.GONE);
                    videosLayout.setVisibility(View.VISIBLE);

                    deleteButton.setVisibility(View.GONE);
                    deleteText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Output path with no extra suffix; startCameraRecord uses it for every new recording.
     */
    public final String createVideoPath() {
        return createOutputPath(null);
    }

    /**
     * Builds EXTERNAL_DIR + "TXUGC/TXUGC_" + optional suffix + a millisecond timestamp in
     * yyyyMMdd_HHmmssSSS form + ".mp4". mkdir creates only the final TXUGC folder, so
     * AppConfig.EXTERNAL_DIR must already exist.
     */
    public final String createOutputPath(String suffix) {
        long time = System.currentTimeMillis();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String timeString = mFormat.format(new Date(time));
        String fileName;
        String txugcPath = AppConfig.EXTERNAL_DIR + "TXUGC";
        File file = new File(txugcPath);
        if (!file.exists()) {
            file.mkdir();
        }
        if (TextUtils.isEmpty(suffix)) {
            fileName = txugcPath + File.separator + "TXUGC_" + timeString + ".mp4";
        } else {
            fileName = txugcPath + File.separator + "TXUGC_" + suffix + timeString + ".mp4";
        }
        return fileName;
    }


    /**
     * Used when the beauty panel opens, so the panel's area is not overlapped by the side buttons.
     */
    public final void hideRecordViews() {
        switchCameraButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        torchButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * The three buttons given to RotateSensorUtil are the same ones that showRecordControls and
     * hideRecordViews toggle.
     */
    public final void setupRotationSensor() {
        ArrayList<View> views = new ArrayList<>();
        views.add(switchCameraButton);
        views.add(beautyButton);
        views.add(torchButton);
        this.rotateSensor = new RotateSensorUtil(this, views);
        rotateSensor.setOrientationListener(new RotateSensorUtil.OrientationListener() {
        });
    }

    /**
     * Called by the button's pause action and by every audio-focus change other than a gain. The
     * state is set to 2 first. If pauseRecord returns non-zero, onRecordEvent(1, null) is called
     * directly so the paused-state controls still appear. Audio focus is then released.
     */
    public final void pauseRecording() {
        recordState = 2;
        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().pause();
        }

        if (ugcRecord != null) {
            if (ugcRecord.pauseRecord() != 0) {
                onRecordEvent(1, null);
            }
        }
        abandonAudioFocus();
    }

    /**
     * Runs once each time the renderer is created. It restores the saved beauty mode, or uses 0.5
     * for all four levels when none is saved, and then applies the saved filter path.
     */
    public final void applyBeautyConfig() {
        BeautyConfig config = BeautyConfig.INSTANCE;
        BeautySettingPanel.BeautyMode beautyMode = config.getBeautyMode();
        if (beautyMode != null) {
            beautyProcessor.setBeautyLevels(beautyMode.white, beautyMode.blur, beautyMode.eye, beautyMode.face);
            LogUtil.debug("ShortVideoRecordMainActivity", "readBeautyData " + beautyMode.toString());
        } else {
            beautyProcessor.setBeautyLevels(0.5f, 0.5f, 0.5f, 0.5f);
        }
        String filePath = config.getFilterJson();
        beautyProcessor.setFilter(filePath);
    }

    /**
     * Compares the recorder's total parts duration with minDurationMs. For example, with a 3000 ms
     * minimum, parts of 1200 ms and 1500 ms total 2700 ms and keep next disabled, while one more
     * 300 ms segment enables it.
     */
    public final void updateNextButton() {
        if (ugcRecord.getPartsManager().getDuration() >= minDurationMs) {
            //达到最短时长时高亮
            nextButton.setImageResource(2131231325);
            nextButton.setEnabled(true);
        } else {
            nextButton.setImageResource(2131231324);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Creates the audio manager and the listener on first use, then requests music-stream focus.
     * Any exception from the request or from the callback is logged, not thrown.
     */
    public final void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    //各种app，焦点之间的切换
                    try {
                        LogUtil.debug(TAG, "requestAudioFocus, onAudioFocusChange focusChange = " + focusChange);
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                                //是获得了 申请的焦点
                                //此处可录制
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                                //焦点丢失
                                pauseRecording();
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                //暂时性焦点丢失
                                pauseRecording();
                                break;
                            default:
                                //其他焦点变化，暂停录制
                                pauseRecording();
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                }
            };
        }
        try {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * State 3 means the earlier recording was stopped, so a new startRecord to the same paths is
     * used. Otherwise resumeRecord is tried and startRecord is the fallback when it returns
     * non-zero. Either way, focus is requested and the same controls as in startCameraRecord are
     * hidden.
     */
    public final void resumeRecording() {
        // Resume the recording
        if (ugcRecord != null) {
            // A failed first start detached the listener, so it is attached again before
            // recording goes on.
            ugcRecord.setVideoRecordListener(this);
            if (ValidationUtils.isStringNotEmpty(musicPath)) {
                MusicPlayer.getInstance().resume();
            }
            if (recordState == 3) {
                //结束了，在启动一个就可以了
                recordState = 1;
                ugcRecord.startRecord(videoPath, coverPath);
            } else {
                recordState = 1;
                if (ugcRecord.resumeRecord() != 0) {
                    ugcRecord.startRecord(videoPath, coverPath);
                }
            }
        }
        requestAudioFocus();
        timeText.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        torchButton.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        videosLayout.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);

        nextButton.setVisibility(View.GONE);

        deleteButton.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
    }

    /**
     * Does nothing until requestAudioFocus has created both the manager and the listener.
     */
    public final void abandonAudioFocus() {
        try {
            if (audioManager != null && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);//放弃焦点
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * restoreSettings is posted to the panel, so it runs on a later UI-thread pass, after the
     * panel has been made visible.
     */
    public final void showBeautyPanel() {
        beautyPanel.setVisibility(View.VISIBLE);
        cameraControlsView.setVisibility(View.GONE);
        beautyPanel.post(new Runnable() {
            @Override
            public void run() {
                beautyPanel.restoreSettings();
            }
        });

        hideRecordViews();
    }

    /**
     * Collects each missing permission: media images on Android 13 and later or external storage
     * below that, then camera and microphone. If nothing is missing, or on versions before M, the
     * preview starts directly. Otherwise the preview starts only when the granted count reaches
     * the requested count.
     */
    public final void requestPermissions() {
        // 动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<PermissionBean> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(new PermissionBean("STORAGE", activity.getString(2131887764),
                        activity.getString(2131887757)));
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(new PermissionBean("CAMERA", activity.getString(2131887758),
                        activity.getString(2131887751)));
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(new PermissionBean("MICROPHONE", activity.getString(2131887761),
                        activity.getString(2131887754)));
            }

            if (permissions.size() != 0) {
                PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onDenied(@NonNull List<String> denied_always, @NonNull List<String> denied) {
                        // For permanently denied permissions, the settings dialog message follows
                        // the order storage, then camera, then microphone, so only the first match
                        // is named.
                        if (denied_always.size() > 0) {
                            String content = "";
                            if (denied_always.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE))
                                content = "请在设置中开启存储权限";
                            else if (denied_always.contains(Manifest.permission.CAMERA))
                                content = "请在设置中开启相机权限";
                            else if (denied_always.contains(Manifest.permission.RECORD_AUDIO))
                                content = "请在设置中开启录音权限";
                            DialogUtils.showGoSettingDialog(activity, content);
                        } else if (denied.size() > 0) {
                            ToastUtils2.show("权限不足，无法使用拍摄");
                        }
                    }

                    @Override
                    public void onGranted(@NonNull List<String> granted) {
                        if (granted.size() >= permissions.size())
                            startPreview();
                    }
                });
            } else {
                startPreview();
            }
        } else {
            startPreview();
        }
    }

    public final void hideBeautyPanel() {
        beautyPanel.setVisibility(View.GONE);
        cameraControlsView.setVisibility(View.VISIBLE);
    }

    /**
     * True only when all three permissions are held, or always before M. onStart uses it so that
     * returning from the settings screen starts the preview.
     */
    public final boolean checkPermission() {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
                !(ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * A second call returns early because of isRecording. The recorder's one-time setup runs only
     * when ugcRecord is null. The config is rebuilt on every call, so after onStop and onStart the
     * preview opens the camera currently chosen in frontCamera.
     */
    public final void startPreview() {
        if (isRecording) return;
        // 标识已启动采集
        isRecording = true;
        /**
         * 单例模式初始化视频录制对象
         */
        if (ugcRecord == null) {
            ugcRecord = TXUGCRecord.getInstance(getApplicationContext());
            // 默认打开麦克风
            ugcRecord.setMute(false);
            ugcRecord.setVideoRenderMode(0);
            // 配置视频方向
            ugcRecord.setHomeOrientation(homeOrientation);
            // 配置视频画面旋转角度
            ugcRecord.setRenderRotation(renderRotation);
        }

        /**
         * 配置视频录制参数
         */
        final TXRecordCommon.TXUGCCustomConfig mVideoRecordConfig = new TXRecordCommon.TXUGCCustomConfig();
        /**
         * 设置视频分辨率
         */
        mVideoRecordConfig.videoResolution = 3;
        mVideoRecordConfig.videoFps = 30; /// video fps
        mVideoRecordConfig.videoBitrate = 9600; /// video bitrate
        mVideoRecordConfig.videoGop = 1; /// video gop

        // 最小拍摄时长，单位 ms
        mVideoRecordConfig.minDuration = minDurationMs;
        // 最大拍摄时长
        mVideoRecordConfig.maxDuration = maxDurationMs;
        // 是否前置摄像头
        mVideoRecordConfig.isFront = frontCamera;
        // 是否开启点击聚焦，默认不开启
        mVideoRecordConfig.touchFocus = touchFocusEnabled;
        // 是否需要编辑
        mVideoRecordConfig.needEdit = true;
        //设置监听函数
        ugcRecord.setVideoRecordListener(this);
        //设置纹理处理监听器
        ugcRecord.setVideoProcessListener(customProcessListener);
        //开启预览
        ugcRecord.startCameraCustomPreview(mVideoRecordConfig, previewView);
    }

    /**
     * Only state 0 starts a new recording, with a fresh video path and matching cover path. A
     * non-zero start result shows the code, detaches the listener, stops the recorder and leaves
     * the state at 0, so the next press tries again.
     */
    public final void startCameraRecord() {
        // 开始拍摄
        LogUtil.debug(TAG, "startCameraRecord");
        if (startOrientation == -1) startOrientation = defaultOrientation;
        LogUtil.debug(TAG, "mStartRecordOrientation = " + startOrientation);
        timeText.setVisibility(View.VISIBLE);
        if (null == ugcRecord) {
            ugcRecord = TXUGCRecord.getInstance(getApplicationContext());
        }
        LogUtil.debug(TAG, "mRecordState: " + recordState);
        if (0 == recordState) {//视频录制未开始
            //创建输出路径
            videoPath = createVideoPath();
            coverPath = videoPath.replace(".mp4", ".jpg");
            int result = ugcRecord.startRecord(videoPath, coverPath);
            if (result != 0) {
                String errorMessage = null;
                switch (result) {
                    case -4:
                    case -3:
                        errorMessage = "还未初始化结束";
                        break;
                    case -1:
                        errorMessage = "存在未完成的任务";
                        break;
                    case -2:
                        errorMessage = "视频文件路径为空";
                        break;
                    case -5:
                        errorMessage = "licence校验失败";
                        break;
                    case 0:
                        errorMessage = "开始录制成功";
                        break;
                }
                ToastUtils2.showToast(MyApplication.sInstance, "视频录制失败，错误码 " + result + " " + errorMessage);
                //释放录制资源
                ugcRecord.setVideoRecordListener(null);
                ugcRecord.stopRecord();
                return;
            }
            recordState = 1;
            if (ValidationUtils.isStringNotEmpty(musicPath)) {
                // The music plays only over the chosen range, in the milliseconds set by
                // getMusicSelectEvent.
                MusicPlayer.getInstance().play(musicPath, musicStartTime, musicEndTime);
                LogUtil.debug(TAG, "play music");
            }
            requestAudioFocus();
            // Earlier labels are dropped, because a new recording starts from zero progress.
            recordedParts.clear();

            // 录制中隐藏其他控件
            beautyButton.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            torchButton.setVisibility(View.GONE);

            musicLayout.setVisibility(View.GONE);
            videosLayout.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);

            nextButton.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * Music is paused even when no preview was running, so leaving the screen always silences
     * playback.
     */
    public final void stopCameraPreview() {
        if (isRecording) {
            if (null != ugcRecord) {
                // 停止预览
                ugcRecord.stopCameraPreview();
                isRecording = false;
            }
        }

        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().pause();
        }
    }

    /**
     * Sets state 3 before stopping. The result comes back through onRecordComplete, which also
     * opens the editor.
     */
    public final void stopRecording() {
        recordState = 3;
        if (ugcRecord != null) {
            ugcRecord.stopRecord();
        }
        abandonAudioFocus();
    }

    /**
     * Switching to the rear camera resets the torch flag and its icon, because the torch is off on
     * the newly opened camera.
     */
    public final void switchCamera() {
        if (ugcRecord != null) {
            frontCamera = !frontCamera;
            ugcRecord.switchCamera(frontCamera);

            if (frontCamera) {
                torchButton.setVisibility(View.GONE);
            } else {
                torchOn = false;
                torchButton.setImageResource(2131232077);
                torchButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The "place" extra may be missing or empty, and in that case mPlace falls back to "add".
     */
    public final void initData() {
        topicId = getIntent().getIntExtra("topic_id", 0);
        mPlace = getIntent().getStringExtra("place");
        if (ValidationUtils.isStringEmpty(mPlace)) {
            mPlace = "add";
        }
    }

    /**
     * Looks up and wires every view. A preview touch focuses the camera when touchFocusEnabled is
     * set, closes the beauty panel, and restores controls unless recording. The record button
     * stays unclickable until the first texture arrives.
     */
    public final void initView() {
        previewView = findViewById(R.id.video_view);
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ugcRecord != null && touchFocusEnabled) {
                    ugcRecord.setFocusPosition(event.getX(), event.getY());
                }
                hideBeautyPanel();
                if (recordState != 1) {
                    showRecordControls();
                }
                return true;
            }
        });

        cameraControlsView = findViewById(R.id.ll_bottom_control);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        switchCameraButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.iv_beauty);
        beautyButton.setOnClickListener(this);

        torchButton = findViewById(R.id.iv_torch);
        torchButton.setOnClickListener(this);
        setupRotationSensor();
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        musicLayout = findViewById(R.id.music_layout);
        musicLayout.setOnClickListener(this);
        musicNameText = findViewById(R.id.music_name);
        videosLayout = findViewById(R.id.videos_layout);
        videosLayout.setOnClickListener(this);
        timeText = findViewById(R.id.time);
        tipText = findViewById(R.id.tipTextView);
        recordButton = findViewById(R.id.record_btn);
        recordButton.setButtonClickable(false);
        recordButton.setmMaxDuration(maxDurationMs);
        recordButton.setListener(new VideoRecordButton.RecordListener() {
            @Override
            public void onStartRecord() {
                LogUtil.debug(TAG, "onStartRecord");
                runCountdown();
            }

            @Override
            public void onResumeRecord() {
                LogUtil.debug(TAG, "onResumeRecord");
                if (recordState != 4) {
                    resumeRecording();
                }
            }

            @Override
            public void onPauseRecord() {
                LogUtil.debug(TAG, "onPauseRecord");
                pauseRecording();
                // The label comes from the last progress callback, so the segment ends at that
                // whole second. For example, 7800 ms gives "7s".
                recordedParts.add(recordProgressMs / 1000 + "s");
            }

            @Override
            public void onEditRequested() {
                // The editor is opened through the UI handler, so it starts from the main thread.
                MyApplication.getUiHandler().post(() -> openEditor());
            }
        });
        countdownText = findViewById(R.id.countdown);
        overlayView = findViewById(R.id.overlay_view);
        // 下一步
        nextButton = findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);

        // 删除按钮
        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        deleteText = findViewById(R.id.tv_tips_delete);
        deleteText.setOnClickListener(this);

        beautyPanel = findViewById(R.id.beauty_panel);
        // A beauty change is saved only when the renderer exists, while a filter choice is always
        // saved, so it is applied the next time the renderer is created.
        beautyPanel.setBeautySettingCallBack(new BeautySettingPanel.BeautyCallback() {
            @Override
            public void onBeautyChanged(BeautySettingPanel.BeautyMode beautyMode) {
                if (beautyProcessor != null) {
                    LogUtil.debug("ShortVideoRecordMainActivity", " beautyMode = " + beautyMode);
                    beautyProcessor.setBeautyLevels(beautyMode.white,
                            beautyMode.blur, beautyMode.eye, beautyMode.face);
                    BeautyConfig.INSTANCE.setBeautyMode(beautyMode);
                }
            }

            @Override
            public void onFilterSelected(String filePath) {
                if (beautyProcessor != null) {
                    beautyProcessor.setFilter(filePath);
                }
                BeautyConfig.INSTANCE.setFilterJson(filePath);
            }
        });
        //等待开启完成
        texturePollRunnable = new Runnable() {
            @Override
            public void run() {
                if (textureReady) {
                    MyApplication.getUiHandler().removeCallbacks(this);
                    recordButton.setButtonClickable(true);
                } else
                    MyApplication.getUiHandler().postDelayed(this, 500);
            }
        };
        MyApplication.getUiHandler().post(texturePollRunnable);
    }

    /**
     * Does nothing for the front camera. Each call flips torchOn and shows the matching icon.
     */
    public final void toggleTorch() {
        if (ugcRecord != null) {
            if (!frontCamera) {
                torchOn = !torchOn;
                ugcRecord.toggleTorch(torchOn);
                if (torchOn) {
                    torchButton.setImageResource(2131232076);
                } else {
                    torchButton.setImageResource(2131232077);
                }
            }
        }
    }

    /**
     * The window feature is requested before setContentView, as Android requires. initView runs
     * before requestPermissions because startPreview needs previewView and the button listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131558770);
        initData();
        initView();
        EventBus.getDefault().register(this);
        requestPermissions();
    }

    /**
     * Restarts the preview after onStop. startPreview returns early when the preview is already
     * running.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (checkPermission()) startPreview();
    }

    /**
     * A running recording is paused through the record button and marked as state 2. The preview
     * is stopped, and the torch flag and icon are reset because the camera is released.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 如果是处于录制状态，暂停录制
        if (recordState == 1) {
            recordButton.pauseRecord();
            recordState = 2;
        }
        stopCameraPreview();
        // 关闭闪光灯
        if (torchOn) {
            torchOn = false;
            torchButton.setImageResource(2131232077);
            if (frontCamera) {
                torchButton.setVisibility(View.GONE);
            } else {
                torchButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes pending countdown and poll posts, then tears down the recorder: background music,
     * preview, listener and all parts, before release and setting it to null. Music, the rotation
     * sensor, audio focus and the EventBus subscription are released after that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownRunnable != null) MyApplication.getUiHandler().removeCallbacks(countdownRunnable);
        if (texturePollRunnable != null) MyApplication.getUiHandler().removeCallbacks(texturePollRunnable);
        if (null != ugcRecord) {
            ugcRecord.stopBGM();//停止背景音乐
            ugcRecord.stopCameraPreview();
            ugcRecord.setVideoRecordListener(null);
            ugcRecord.getPartsManager().deleteAllParts();
            ugcRecord.release();
            ugcRecord = null;
            isRecording = false;
        }
        if (rotateSensor != null) rotateSensor.release();
        MusicPlayer.getInstance().release();
        abandonAudioFocus();

        EventBus.getDefault().unregister(this);
    }

    /**
     * In state 3 or 4, next opens the editor directly. Otherwise it stops recording only when
     * progress reaches CutDurationConfig.MIN_DURATION_MS, marking the stop as user-made, and the
     * editor then opens from onRecordComplete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next://下一步
                if (recordState == 3 || recordState == 4) {//已完成停止操作
                    ShortVideoRecordEditerActivity.showActivity(ShortVideoRecordMainActivity.this, videoPath, 1, selectedMusic, topicId);
                } else {
                    if (recordProgressMs >= CutDurationConfig.MIN_DURATION_MS) {
                        stoppedByUser = true;
                        stopRecording();
                        stopCameraPreview();
                    } else ToastUtils2.show("请拍摄大于3秒的视频");
                }
                break;
            case R.id.music_layout:
                ShortVideoRecordMusicLibActivity.showActivity(ShortVideoRecordMainActivity.this, topicId);
                break;
            case R.id.videos_layout:
                ShortVideoRecordVideosActivity.showActivity(ShortVideoRecordMainActivity.this, topicId);
                break;
            case R.id.iv_delete:
            case R.id.tv_tips_delete: // 删除分段
                showDeleteLastDialog();
                break;
            case R.id.iv_switch_camera://切换摄像头
                switchCamera();
                break;
            case R.id.iv_beauty://显示美颜视图
                showBeautyPanel();
                break;
            case R.id.iv_torch://打开 / 关闭闪光灯
                toggleTorch();
                break;
            case R.id.iv_close://关闭视频拍摄
            case R.id.tv_quit:
                finish();
                break;
        }
    }

    /**
     * The time text changes only when the remainder past a whole second is under 100 ms. For
     * example, 65050 ms gives minute 1 and (65050 % 60000) / 1000 = 5, so "1:5s". 4030 ms shows
     * "4s", and 4500 ms leaves the text unchanged.
     */
    @Override
    public void onRecordProgress(long milliSecond) {
        LogUtil.debug(TAG, "onRecordProgress: " + milliSecond);
        recordButton.setProgress((int) milliSecond);
        recordProgressMs = (int) milliSecond;
        if (recordProgressMs % 1000 < 100) {
            int minute = recordProgressMs / 60000;
            if (minute > 0) {
                timeText.setText(minute + ":" + ((recordProgressMs % 60000) / 1000) + "s");
            } else {
                timeText.setText(recordProgressMs / 1000 + "s");
            }
        }
    }

    /**
     * A negative retCode shows the failure and keeps state 3. On success without a user stop, the
     * state becomes 4, the button shows completion and a final label is added. The button state is
     * then updated and the editor opens after 200 ms.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        LogUtil.debug(TAG, "onRecordComplete, result retCode = " + result.retCode
                + ", descMsg = " + result.descMsg + ", videoPath = " + result.videoPath + ", coverPath = " + result.coverPath);
        recordState = 3;
        if (result.retCode < 0) {
            ToastUtils2.showToast(MyApplication.sInstance, "录制失败，原因：" + result.descMsg);
            stoppedByUser = false;
        } else {
            if (!stoppedByUser) {
                recordState = 4;
                recordButton.completeRecord();
                recordedParts.add(recordProgressMs / 1000 + "s");
            }
            recordButton.updateState(recordState);
            stoppedByUser = false;
            MyApplication.getUiHandler().postDelayed(this::openEditor, 200);
        }
    }

    /**
     * Event 1 (paused) is also raised directly by pauseRecording when pauseRecord fails. It
     * restores the paused-state controls and refreshes next from the parts duration. Events 3 and
     * 4 report camera and microphone failures.
     */
    @Override
    public void onRecordEvent(int event, Bundle bundle) {
        LogUtil.debug(TAG, "onRecordEvent event id = " + event);
        if (event == 1) {
            //暂停了
            abandonAudioFocus();
            beautyButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            if (frontCamera) {
                torchButton.setVisibility(View.GONE);
            } else {
                torchButton.setVisibility(View.VISIBLE);
            }
            musicLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            updateNextButton();
            nextButton.setVisibility(View.VISIBLE);
        } else if (event == 3) {
            ToastUtils2.showToast(MyApplication.sInstance, "摄像头打开失败，请检查权限");
        } else if (event == 4) {
            ToastUtils2.showToast(MyApplication.sInstance, "麦克风打开失败，请检查权限");
        }
    }

    /**
     * Runs on the main thread because it updates views. The path is built from EXTERNAL_DIR plus
     * the bean's audio_path, not from event.path. Times are in seconds and become milliseconds, so
     * start 5 and end 20 give 5000 and 20000.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMusicSelectEvent(SVMusicSelectEvent event) {
        LogUtil.debug("ShortVideoRecordMainActivity", "getMusicSelectEvent" + event.path + " " + event.startTime + " " + event.endTime);
        musicPath = AppConfig.EXTERNAL_DIR + event.musicBean.audio_path;
        musicStartTime = event.startTime * 1000;
        musicEndTime = event.endTime * 1000;
        selectedMusic = event.musicBean;
        selectedMusic.start = musicStartTime;
        selectedMusic.end = musicEndTime;
        musicNameText.setText(selectedMusic.name);
        musicNameText.setSelected(true);
    }

    /** 录制用纹理处理监听器，实现美颜渲染逻辑 */
    public TXUGCRecord.VideoCustomProcessListener customProcessListener = new TXUGCRecord.VideoCustomProcessListener() {

        @Override
        public void onDetectFacePoints(float[] facePoints) {
        }

        // The first texture marks the preview as ready. The renderer is created here, so its init
        // and later processTexture calls run on the same callback thread. If processing throws,
        // the original texture id is returned and the frame passes through unprocessed.
        @Override
        public int onTextureCustomProcess(int textureId, int textureWidth, int textureHeight) {
            textureReady = true;
            if (beautyProcessor == null) {
                beautyProcessor = new EffectRenderHelper(activity);
                beautyProcessor.init();
                beautyProcessor.initEffects();
                applyBeautyConfig();
            }
            int newTextureId = textureId;
            try {
                newTextureId = beautyProcessor.processTexture(textureId, textureWidth, textureHeight);
            } catch (Exception e) {
                LogUtil.error(e);
            }
            return newTextureId;
        }

        // Setting the field to null makes the next texture callback build a new renderer and apply
        // the saved beauty settings again.
        @Override
        public void onTextureDestroyed() {
            if (beautyProcessor != null) {
                beautyProcessor.release();
                beautyProcessor = null;
            }
        }
    };

    /**
     * Every exit through finish, including the close button, deletes the current output video and
     * its cover.
     */
    @Override
    public void finish() {
        super.finish();
        FileUtil.INS.deleteFileOnExist(videoPath);
        FileUtil.INS.deleteFileOnExist(coverPath);
    }
}
