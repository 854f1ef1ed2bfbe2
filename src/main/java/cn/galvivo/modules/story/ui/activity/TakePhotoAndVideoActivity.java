/*
 * Runs a full-screen capture screen that takes either a JPEG photo or a timed video through a
 * CameraController, then hands the saved file to a photo or video preview activity. The mode
 * picked by the tab clicks (1 photo, 2 video) drives both updateModeUi and the shutter branch in
 * onClick. In video mode one shutter click starts recording, and a Handler loop updates the
 * on-screen timer every 100 ms. Recording ends on a second click after minDuration, or when the
 * loop hits the maxDuration cap; either way openVideoPreview runs and stops recording through
 * resetTimerText. CameraCallback results either open the camera or raise a permission dialog, and
 * a StoryResEvent on the EventBus closes the screen.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppConfig;
import app.player.CameraCallback;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.camera.CameraTextureView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.media6.CameraSupport;
import camera.PermissionHelper;

import navigation.PushJumpHandler;

import app.media7.CameraController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Recording state in recordStartTime, videoPath and photoPath is shared between onClick, the timer
 * Handler and the two preview launchers.
 */
public class TakePhotoAndVideoActivity extends BaseActivity implements View.OnClickListener, CameraCallback {

    public CameraTextureView cameraView;
    public RelativeLayout controlLayout;
    public ImageView closeButton;
    public ImageView flashButton;
    public ImageView switchCameraButton;
    public ImageView shutterButton;
    public TextView photoTab;
    public TextView videoTab;
    public View videoOptionsView;
    public View photoOptionsView;
    public TextView timerText;
    public String photoPath;
    public String videoPath;
    /**
     * 1 means photo and 2 means video; it is set only by initView and the tab clicks, and any
     * other value makes updateModeUi and the shutter branch do nothing.
     */
    public int captureMode;
    public CameraSupport cameraSupport;
    public CameraController cameraController;
    /**
     * Minimum recording length in seconds, replaced in onCreate by the "mintime" extra (which also
     * defaults to 5); it is compared as minDuration * 1000 against elapsed milliseconds, so 5
     * means 5000 ms.
     */
    public float minDuration = 5;
    /**
     * Recording cap in seconds; the timer loop opens the preview once elapsed time passes 30 *
     * 1000 + 150 = 30150 ms.
     */
    public final int maxDuration = 30;
    public PermissionHelper permissionHelper;
    public CommonDialog permissionDialog;
    /**
     * Wall-clock milliseconds when the current recording began; every elapsed-time check is now
     * minus this value.
     */
    public long recordStartTime;

    /**
     * minTime travels as the "mintime" extra read in onCreate; when isFront is true the intent
     * goes through PushJumpHandler.launchIntent instead of a plain startActivity.
     */
    public static void showActivity(Context context, float minTime, boolean isFront) {
        Intent intent = new Intent(context, TakePhotoAndVideoActivity.class);
        intent.putExtra("mintime", minTime);
        if (isFront)
            PushJumpHandler.launchIntent(context, intent);
        else
            context.startActivity(intent);
    }

    /**
     * Must run after setContentView because it looks up every view; it wires the click listeners,
     * starts in photo mode and applies that mode's styling.
     */
    public final void initView() {
        cameraView = findViewById(R.id.capture_texture_view);
        controlLayout = findViewById(R.id.control_layout);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        switchCameraButton = findViewById(R.id.switch_camera_button);
        switchCameraButton.setOnClickListener(this);
        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(this);
        timerText = findViewById(R.id.timer_layout);
        shutterButton = findViewById(R.id.shutter_button);
        shutterButton.setOnClickListener(this);
        videoTab = findViewById(R.id.video_tab);
        videoTab.setOnClickListener(this);
        photoTab = findViewById(R.id.photo_tab);
        photoTab.setOnClickListener(this);
        videoOptionsView = findViewById(R.id.video_options);
        photoOptionsView = findViewById(R.id.photo_options);
        captureMode = 1;
        updateModeUi();
    }

    /**
     * The chosen tab gets white size-18 text with no padding, and the other tab gets grey size-15
     * text pushed down by 2 dp; the shutter image and options panel follow the mode, and the timer
     * is hidden in both modes.
     */
    public final void updateModeUi() {
        if (captureMode == 1) {
            videoOptionsView.setVisibility(View.GONE);
            photoOptionsView.setVisibility(View.VISIBLE);
            photoTab.setTextColor(Color.parseColor("#ffffff"));
            photoTab.setTextSize(18);
            photoTab.setPadding(0, 0, 0, 0);
            videoTab.setTextColor(Color.parseColor("#cccccc"));
            videoTab.setTextSize(15);
            videoTab.setPadding(0, AppUtil.dp2px(2.0F), 0, 0);
            shutterButton.setImageResource(2131232906);
            timerText.setVisibility(View.GONE);
        } else if (captureMode == 2) {
            videoOptionsView.setVisibility(View.VISIBLE);
            photoOptionsView.setVisibility(View.GONE);
            videoTab.setTextColor(Color.parseColor("#ffffff"));
            videoTab.setTextSize(18);
            photoTab.setTextColor(Color.parseColor("#cccccc"));
            photoTab.setTextSize(15);
            videoTab.setPadding(0, 0, 0, 0);
            photoTab.setPadding(0, AppUtil.dp2px(2.0F), 0, 0);
            shutterButton.setImageResource(2131232908);
            timerText.setVisibility(View.GONE);
            // Clears any leftover timer text before a new recording starts.
            timerText.setText("");
        }
    }

    @Override
    public void onOpenCamera(boolean isSuccess, boolean isTime2Setting) {
        if (!isSuccess) {
            showPermissionDialog(MyApplication.getToString(2131886287));
        } else {
            if (!CameraSupport.isMicrophoneAvailable())
                showPermissionDialog(MyApplication.getToString(2131886293));
            else
                cameraController.openDefaultCamera();
        }
    }

    @Override
    public void onToggleFlashLight(boolean isOn) {
        flashButton.setSelected(isOn);
    }

    @Override
    public void onSurfaceDestoryed() {
        flashButton.setSelected(false);
        resetTimerText();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // While isSurfaceReady() is true and less than minDuration has passed since
        // recordStartTime, every click is rejected with a toast naming the minimum, including
        // close. Example: with minDuration 5, a click at 3200 ms gives 3200 < 5000, so nothing
        // else happens.
        if (cameraController.isSurfaceReady()) {
            long time = System.currentTimeMillis() - recordStartTime;
            if (time < minDuration * 1000) {
                ToastUtils2.showShortToast(this, "视频录制不可少于" + minDuration + "秒");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.switch_camera_button:
                cameraController.restart();
                break;
            case R.id.flash_button:
                // The flash toggle is skipped on the front camera; the icon state changes only
                // through onToggleFlashLight.
                if (cameraController.isFrontCamera())
                    break;
                cameraController.toggleFlash();
                break;
            case R.id.shutter_button:
                if (captureMode == 1) {
                    // Takes a JPEG and writes it to storyPhotoDir, named with the current
                    // milliseconds plus .jpg.
                    cameraController.takePhoto(new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] bytes, Camera camera) {
                            photoPath = AppConfig.storyPhotoDir + "" + System.currentTimeMillis() + ".jpg";
                            File photoFile = new File(photoPath);
                            try {
                                FileOutputStream fos = new FileOutputStream(photoFile);
                                try {
                                    fos.write(bytes);
                                } finally {
                                    fos.close();
                                }
                                // The Android Camera stops its preview after taking a picture, so
                                // the preview is restarted before the preview screen opens.
                                camera.startPreview();
                                openPhotoPreview();
                            } catch (IOException e) {
                                // the photo could not be saved, so no preview is opened; the
                                // camera preview is restarted and the user is told
                                camera.startPreview();
                                ToastUtils2.showShortToast(TakePhotoAndVideoActivity.this, "照片保存失败");
                            }
                        }
                    });
                } else if (captureMode == 2) {
                    // In video mode, isSurfaceReady() chooses between the two branches: true ends
                    // the current take and false begins a new one.
                    if (cameraController.isSurfaceReady()) {
                        long time = System.currentTimeMillis() - recordStartTime;
                        // A stop click counts only once elapsed time is over minDuration * 1000
                        // ms; the guard at the top of onClick already turns away earlier clicks.
                        if (time > minDuration * 1000) {
                            // Stops the timer loop; if it kept running, it would call
                            // openVideoPreview again at the cap.
                            timerHandler.removeMessages(10011);
                            shutterButton.setImageResource(2131232908);
                            openVideoPreview();
                        }
                    } else {
                        shutterButton.setImageResource(2131232907);
                        // The start time is taken at this click, so the minimum and maximum checks
                        // both measure from here.
                        recordStartTime = System.currentTimeMillis();
                        videoPath = AppConfig.storyVideoDir + "" + System.currentTimeMillis() + ".mp4";
                        cameraController.startRecordingTo(videoPath);
                        // The first timer tick comes after 100 ms, and each tick schedules the
                        // next.
                        timerHandler.sendEmptyMessageDelayed(10011, 100);
                        // Close, switch and flash are hidden during recording and shown again by
                        // openVideoPreview.
                        closeButton.setVisibility(View.GONE);
                        switchCameraButton.setVisibility(View.GONE);
                        flashButton.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.photo_tab:
                // Mode tabs are ignored while isSurfaceReady() is true, so the mode cannot change
                // mid-recording.
                if (cameraController.isSurfaceReady()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                captureMode = 1;
                updateModeUi();
                break;
            case R.id.video_tab:
                if (cameraController.isSurfaceReady()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                captureMode = 2;
                updateModeUi();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Resets the timer, then opens StoryPhotoPreviewActivity with the saved photoPath and whether
     * the front camera took it.
     */
    public final void openPhotoPreview() {
        resetTimerText();
        boolean isFront = cameraController.isFrontCamera();
        StoryPhotoPreviewActivity.showActivity(this, photoPath, isFront, true, false);
    }

    /**
     * Drives the recording timer with message 10011. Each tick either opens the video preview once
     * past the cap, or shows whole elapsed seconds and reposts itself 100 ms later. The handler is
     * cleared of messages and nulled in onDestroy.
     */
    public Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10011) {
                long time = System.currentTimeMillis() - recordStartTime;
                // Past 30150 ms the recording ends through openVideoPreview, and no further tick
                // is posted.
                if (time > maxDuration * 1000 + 150) {
                    openVideoPreview();
                } else {
                    // Whole seconds, zero-padded to two digits: 7400 ms gives 7 and shows "00:07",
                    // while 12300 ms gives 12 and shows "00:12".
                    long p = (System.currentTimeMillis() - recordStartTime) / 1000;
                    timerText.setVisibility(View.VISIBLE);
                    if (p > 9)
                        timerText.setText("00:" + p);
                    else
                        timerText.setText("00:0" + p);
                    timerHandler.sendEmptyMessageDelayed(10011, 100);
                }
            }
        }
    };

    /**
     * Restores the controls hidden at recording start and stops the recording through
     * resetTimerText. It then opens StoryVideoPreviewActivity with videoPath and minDuration.
     */
    public final void openVideoPreview() {
        closeButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        shutterButton.setImageResource(2131232908);
        resetTimerText();
        StoryVideoPreviewActivity.showActivity(this, videoPath, minDuration, true, false);
    }

    /**
     * Stops recording if isSurfaceReady() is true, then writes "00:00" 200 ms later through
     * timerHandler; the write is skipped if timerText is null by then.
     */
    public final void resetTimerText() {
        if (cameraController.isSurfaceReady())
            cameraController.stopRecordingIfActive();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timerText != null)
                    timerText.setText("00:00");
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(2131558807);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read before initView and any click, so the duration checks use the caller's value; a
        // missing extra keeps 5.
        minDuration = getIntent().getFloatExtra("mintime", 5);
        initView();
        cameraView.setFrameRate(20.0);
        // Built after initView because it needs cameraView; it receives this activity, which
        // implements CameraCallback.
        cameraController = new CameraController(cameraView, this, false, 720, 1280, true, false);
        cameraSupport = new CameraSupport();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the EventBus and cancels pending timer ticks, then releases the camera
        // and any permission helper.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timerHandler.removeMessages(10011);
        timerHandler = null;
        if (cameraController != null) {
            cameraController.destroy();
        }
        if (permissionHelper != null)
            permissionHelper.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryResEvent event) {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the camera preview each time the screen returns to the foreground.
        if (cameraController != null) {
            cameraController.resumePreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Any earlier dialog is dismissed first, so only one shows at a time. The dialog is not
     * cancelable, so the user must pick a button. Cancel stops the preview, closes the camera and
     * finishes the activity. Confirm creates the PermissionHelper once and requests permissions.
     */
    public void showPermissionDialog(String contentText) {
        AppUtil.safeDismiss(permissionDialog);
        permissionDialog = new CommonDialog(this);
        permissionDialog.setTitle(MyApplication.getToString(2131886301));
        permissionDialog.setCancelText(MyApplication.getToString(2131886412));
        permissionDialog.setConfirmText(MyApplication.getToString(2131886943));
        permissionDialog.setMessage(contentText);
        permissionDialog.setCancelable(false);
        permissionDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {
                cameraController.stopPreview();
                cameraController.closeCamera();
                finish();
            }

            @Override
            public void onConfirm() {
                if (permissionHelper == null)
                    permissionHelper = new PermissionHelper(TakePhotoAndVideoActivity.this);
                permissionHelper.requestPermission();
            }
        });
        permissionDialog.show();
    }
}
