/*
 * Records a video with the device camera inside a tabbed import screen, then hands the file to a
 * preview screen and on to the cut screen. The camera controller is created lazily the first time
 * this tab becomes visible, and after that its preview is started and stopped as the tab shows and
 * hides. A successful open sets cameraOpened at once and cameraReady one second later, and both
 * must be true before the record button starts a take. A Timer thread counts recorded time in 100
 * ms steps while the main thread owns the views. Stopping a take shows the done box and opens the
 * preview activity, whose choice comes back here as a main-thread event that cuts, retakes or
 * discards.
 */
package cn.galvivo.modules.lyric_video.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.VideoCameraPreviewEvent;
import app.config.AppConfig;
import cn.galvivo.modules.lyric_video.ui.activity.VideoCameraPreviewActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoCutActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoImportActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.shoot.camera.CameraController;
import cn.galvivo.modules.shoot.listener.CameraListener;
import cn.galvivo.ui.view.camera.CameraTextureView;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoImportCameraFragment extends BaseFragment implements View.OnClickListener, CameraListener {

    private View doneBox;
    private TextView timeText;
    private ImageView switchCameraButton;
    private ImageView recordButton;
    private ImageView beautyButton;
    private ImageView flashButton;
    private CameraTextureView cameraView;

    private CameraController cameraController;
    /**
     * True only after the latest onCameraOpened reported success; it gates the beauty, flash and
     * switch buttons and recording.
     */
    private boolean cameraOpened;
    /**
     * True between startRecording and stopRecording; it is also read from the Timer thread so
     * ticks after a stop add nothing.
     */
    private boolean recording;
    private Timer timer;
    /**
     * Grows by 100 per timer tick, so it measures elapsed ticks rather than file length; 30 ticks
     * (3000) are the minimum goToCut accepts.
     */
    private long recordedMillis;
    /**
     * Set freshly at each recording start and not cleared by retake or delete, so it keeps naming
     * the last take's file.
     */
    private String videoPath;
    private ImageView doneButton;
    private ImageView remakeButton;
    /**
     * Set when a take stops so onResume can reopen the preview if the user comes back without
     * choosing; any preview event clears it.
     */
    private boolean pendingPreview;

    public static VideoImportCameraFragment newInstance() {
        VideoImportCameraFragment fragment = new VideoImportCameraFragment();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The controller is built only on the first visible call and is bound to the cameraView
        // found in onCreateView; invisible calls before that change nothing but the flag.
        if (cameraController == null) {
            cameraReady = false;
            if (isVisibleToUser) {
                CameraController.reuseCamera = false;
                // Recording is configured at 720 by 960 with beauty off; the beauty toggle later
                // flips it.
                cameraController = new CameraController(cameraView, this, false, 720, 960, false);
                cameraController.setBeautyEnabled(false);
            }
        } else {
            if (isVisibleToUser) {
                cameraController.startPreview();
            } else {
                // Hiding the tab drops cameraReady so neither recording nor exit works until the
                // camera reports open again; the flash icon is reset since the preview stops.
                cameraReady = false;
                cameraController.stopPreview();
                flashButton.setImageResource(R.drawable.flashlight_off);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && pendingPreview) {
            pendingPreview = false;
            // The last entry of the activity list is treated as the top activity.
            List<WeakReference<Activity>> acts = ActManager.INS.getActs();
            // Reopen the preview unless it is already the top activity
            if (acts != null && !acts.isEmpty()
                    && !(acts.get(acts.size() - 1).get() instanceof VideoCameraPreviewActivity)) {
                openPreview();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_import_camera, container, false);

        View closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        beautyButton = (ImageView) view.findViewById(R.id.beauty);
        beautyButton.setOnClickListener(this);
        flashButton = (ImageView) view.findViewById(R.id.flash_light);
        flashButton.setOnClickListener(this);
        switchCameraButton = (ImageView) view.findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);
        recordButton = (ImageView) view.findViewById(R.id.img_record);
        recordButton.setOnClickListener(this);
        timeText = (TextView) view.findViewById(R.id.tv_time);

        doneBox = view.findViewById(R.id.video_make_done_box);
        remakeButton = (ImageView) view.findViewById(R.id.img_video_remake);
        remakeButton.setOnClickListener(this);
        doneButton = (ImageView) view.findViewById(R.id.img_video_done);
        doneButton.setOnClickListener(this);

        cameraView = (CameraTextureView) view.findViewById(R.id.surface_view);

        // Created here so a recording never writes into a missing directory.
        File dir = new File(AppConfig.videoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Guarded because onCreateView can run more than once for one instance; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                exit();
                break;
            case R.id.beauty:
                if (cameraOpened) {
                    // Reads the current state, sets the opposite and shows the icon for the new
                    // state.
                    boolean currentIsBeautyOn = cameraController.isBeautyEnabled();
                    cameraController.setBeautyEnabled(!currentIsBeautyOn);
                    if (currentIsBeautyOn) {
                        beautyButton.setImageResource(R.drawable.beauty_off);
                    } else {
                        beautyButton.setImageResource(R.drawable.beauty_on);
                    }
                }
                break;
            case R.id.flash_light:
                if (cameraOpened) {
                    cameraController.toggleFlash();
                }
                break;
            case R.id.img_record:
                if (!recording) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.switch_camera:
                if (cameraOpened) {
                    cameraController.switchCamera();
                }
                break;
            case R.id.img_video_done:
                goToCut();
                break;
            case R.id.img_video_remake:
                retake();
                break;
        }
    }

    private void retake() {
        deleteVideo();
        showDoneState();
    }

    private void goToCut() {
        // The check uses the tick count, so a take stopped at 2.95 s holds 29 ticks, 2900 ms, gets
        // the toast and stays here.
        if (recordedMillis < 3000) {
            ToastUtil.show(getContext(), "只能选择3s以上的视频！");
            return;
        }
        VideoCutActivity.launch(getContext(), videoPath, false);
    }

    public void exit() {
        // Nothing happens before the camera has settled or after the tab was hidden; a running
        // take blocks exit, and a visible done box means an unhandled take that the dialog
        // discards on confirm.
        if (cameraReady) {
            if (recording) {
                ToastUtil.show(getContext(), "您正在录制，不能退出");
            } else {
                if (doneBox.getVisibility() == View.VISIBLE) {
                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setMessageText("您有新录制的视频，确定退出？");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            discardAndFinish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    private void discardAndFinish() {
        deleteVideo();
        getActivity().finish();
    }

    private void deleteVideo() {
        // A null or empty path is ignored; since the path is kept, a second call finds no file and
        // does nothing.
        if (videoPath != null && !videoPath.isEmpty()) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void showDoneState() {
        ((VideoImportActivity) getActivity()).setTabsVisible(true);

        timeText.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        doneBox.setVisibility(View.GONE);
        recordButton.setImageResource(R.drawable.shoot_video_start);

        beautyButton.setVisibility(View.VISIBLE);
        // The flash button is shown only for the back camera.
        if (cameraController.isFrontCamera()) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        switchCameraButton.setVisibility(View.VISIBLE);
    }

    /**
     * Becomes true one second after a successful open and at once on failure, so exit still works
     * while cameraOpened blocks recording; hiding the tab, a record error and onDestroy clear it.
     */
    public boolean cameraReady;

    @Override
    public void onCameraOpened(boolean success, boolean isFlashOn) {
        // The delay is scheduled only when not already ready, so a repeated open report does not
        // queue extra posts.
        if (success && !cameraReady) {
            // Allow recording only after the camera has settled for a moment
            MyApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraReady = true;
                }
            }, 1000);
        }

        if (!success) {
            cameraReady = true;
            cameraOpened = false;
            ToastUtil.show(getContext(), "摄像头打开失败，将不能录制视频");
        } else {
            cameraOpened = true;
        }

        // While the done box is up the controls stay hidden, so the open result does not bring the
        // flash button back.
        if (doneBox.getVisibility() != View.VISIBLE) {
            flashButton.setVisibility(isFlashOn ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFlashStateChanged(boolean success) {
        if (success) {
            flashButton.setImageResource(R.drawable.flashlight_on);
        } else {
            flashButton.setImageResource(R.drawable.flashlight_off);
        }
    }

    @Override
    public void onRecordError() {
        flashButton.setImageResource(R.drawable.flashlight_off);
        // Clearing readiness blocks a new take, and stopRecording still shows the done box and
        // opens the preview when a take was running.
        cameraReady = false;
        stopRecording();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and recording cleared before the view stops, so no tick runs
        // against a released camera.
        cameraReady = false;
        cancelTimer();
        recording = false;
        if (cameraView != null && cameraView.isRecording()) {
            cameraView.stopRecording();
        }
        EventBus.getDefault().unregister(this);
        if (cameraController != null) {
            cameraController.release();
        }
    }

    private void startRecording() {
        // Both flags are needed: ready is the delayed settle, opened the success of the last open.
        if (!cameraReady || !cameraOpened) return;
        recording = true;
        showRecordingState();
        // Each take gets a new file named by the current epoch milliseconds, so takes never
        // overwrite each other.
        videoPath = AppConfig.videoDir + System.currentTimeMillis() + ".mp4";
        cameraView.startRecording(new File(videoPath));

        startTimer();
    }

    private void showRecordingState() {
        ((VideoImportActivity) getActivity()).setTabsVisible(false);

        // Reset here so every take counts from zero.
        recordedMillis = 0;
        beautyButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        doneBox.setVisibility(View.GONE);

        timeText.setVisibility(View.VISIBLE);
        timeText.setText("00:00");
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.shoot_video_stop);
    }

    private void startTimer() {
        // The first tick comes after 100 ms and then every 100 ms on the Timer thread; the text
        // update is posted to the main handler because views may only change there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick already running when cancelTimer or stopRecording fires returns here
                // without counting.
                if (timer == null) return;
                if (!recording) return;
                recordedMillis += 100;
                MyApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(formatTime((int) recordedMillis));
                    }
                });
            }
        }, 100, 100);
    }

    private String formatTime(int millis) {
        // For example, 75300 ms gives 75 s, minute 1 and second 15, so "01:15"; minutes are not
        // capped, so 6000000 ms gives "100:00".
        int seconds = millis / 1000;
        int min = seconds / 60;
        String minStr = "" + min;
        if (minStr.length() == 1) {
            minStr = "0" + minStr;
        }
        int sec = seconds % 60;
        String secStr = "" + sec;
        if (secStr.length() == 1) {
            secStr = "0" + secStr;
        }
        return minStr + ":" + secStr;
    }

    private void stopRecording() {
        // Cancelling first freezes recordedMillis at the value goToCut will check.
        cancelTimer();
        // The UI switch and the preview happen only for a take that was running, while the view's
        // own recording is stopped whenever it reports one, as in the error path.
        if (recording) {
            recording = false;
            showRecordReadyState();

            pendingPreview = true;
            openPreview();
        }
        if (cameraView.isRecording()) {
            cameraView.stopRecording();
        }
    }

    private void openPreview() {
        Intent intent = new Intent(getContext(), VideoCameraPreviewActivity.class);
        // The preview reads the file from the "path" extra.
        intent.putExtra("path", videoPath);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.alpha_in1, R.anim.recommend_close_animtion);
    }

    private void showRecordReadyState() {
        timeText.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        doneBox.setVisibility(View.VISIBLE);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoCameraPreviewEvent event) {
        // Any answer from the preview cancels the reopen in onResume.
        pendingPreview = false;
        final String msg = event.getMsg();
        int action = -1;
        // The message strings are mapped to action codes, and an unknown message leaves -1, so
        // nothing runs; "done" still has to pass the 3-second check in goToCut.
        switch (msg) {
            case "done":
                action = 0;
                break;
            case "re_make":
                action = 1;
                break;
            case "quit":
                action = 2;
                break;
        }
        switch (action) {
            case 0:
                goToCut();
                break;
            case 1:
                retake();
                break;
            case 2:
                discardAndFinish();
                break;
        }
    }
}
