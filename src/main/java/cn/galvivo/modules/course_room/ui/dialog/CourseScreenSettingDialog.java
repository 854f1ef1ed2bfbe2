/*
 * Shows a bottom panel of host controls for a screen-share room, sends taps to a
 * LiveRoomController and keeps toggle state in the shared ImSettings singleton. onCreate sets the
 * layout, sizes the window to the full screen width, binds the views and then loads icon and label
 * state from the settings, so bindView must come first. Pause and orientation use the same flags
 * and labels as the camera panel. The microphone toggle keeps its state in showEnter and the
 * caption toggle in showNotice. Switching to the camera goes through a confirmation and also sets
 * the shared settings mode to NORMAL.
 */
package cn.galvivo.modules.course_room.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import roomcontrol.LiveRoomController;
import app.midabex.ImSettings;
import app.midabex.RoomType;

public class CourseScreenSettingDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private LiveRoomController controller;
    private ImageView pauseIcon, rotateIcon, micIcon, captionIcon;
    private TextView pauseText, rotateText, micText;
    /**
     * Assigned in loadData. Each toggle flips a field here, and the panel reads the same fields
     * again the next time it is created.
     */
    private ImSettings settings;

    public CourseScreenSettingDialog(@NonNull Context context, LiveRoomController controller) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        this.controller = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_speaker_settings);
        setAttribute();
        bindView();
        loadData();
    }

    @Override
    public String getTitle() {
        return "讲师功能区";
    }

    /**
     * Anchors the window to the bottom at full screen width with no dim. If the window or its
     * attributes are missing, it returns early and keeps the defaults.
     */
    private void setAttribute() {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.drawable.shape_camera_settings_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) return;
        params.dimAmount = 0;
        params.width = MyApplication.getScreenSize().width();
        window.setAttributes(params);
    }

    private void bindView() {
        findViewById(R.id.setting_switch_caption).setOnClickListener(this);
        findViewById(R.id.setting_close).setOnClickListener(this);
        findViewById(R.id.setting_join).setOnClickListener(this);
        findViewById(R.id.setting_record_screen).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_switch_pause).setOnClickListener(this);
        findViewById(R.id.setting_chang_camera).setOnClickListener(this);
        findViewById(R.id.setting_switch_rotate).setOnClickListener(this);
        micText = findViewById(R.id.join_text);
        captionIcon = findViewById(R.id.caption_icon);
        micIcon = findViewById(R.id.join_icon);
        rotateIcon = findViewById(R.id.rotate_icon);
        rotateText = findViewById(R.id.rotate_text);
        pauseIcon = findViewById(R.id.pause_icon);
        pauseText = findViewById(R.id.pause_text);
    }

    private void loadData() {
        settings = ImSettings.getInstance();
        pauseIcon.setSelected(settings.allowChat);
        pauseText.setText(settings.allowChat ? "恢复直播" : "暂停直播");
        rotateIcon.setSelected(settings.allowGift);
        rotateText.setText(settings.allowGift ? "切换为横屏" : "切换为竖屏");
        // A selected icon means the feature is on. showNotice drives only the caption icon, which
        // has no label, while showEnter drives both the microphone icon and its on/off label.
        captionIcon.setSelected(settings.showNotice);
        micIcon.setSelected(settings.showEnter);
        micText.setText(settings.showEnter ? "麦克风开" : "麦克风关");
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_chang_camera:
                // Nothing happens until the user confirms; cancelling leaves the room and the
                // settings unchanged.
                CommonDialog.showCancelable(mContext, "切换将导致直播短暂中断，之后将自动回复，是否继续？", "取消", "切换", new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The panel is dismissed first. The controller then pauses for the switch,
                        // and the shared mode becomes NORMAL for the next reader of ImSettings.
                        AppUtil.safeDismiss(CourseScreenSettingDialog.this);
                        controller.pauseForSwitch();
                        settings.mode = RoomType.NORMAL;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.setting_close:
                controller.exitRoom();
                break;
            case R.id.setting_join:
                showMicButton();
                break;
            case R.id.setting_record_screen:
                controller.openRecord();
                break;
            case R.id.setting_share:
                controller.openShare();
                break;
            case R.id.setting_switch_pause:
                pause();
                break;
            case R.id.setting_switch_rotate:
                rotate();
                break;
            case R.id.setting_switch_caption:
                showCaption();
                break;
        }
        // Reports every click, including ids with no matching case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Flips showEnter, updates the icon and label, and then passes the new value to setMic.
     * Example: false becomes true, the icon is selected, the label reads microphone on, and
     * setMic(true) runs.
     */
    private void showMicButton() {
        settings.showEnter = !settings.showEnter;
        micIcon.setSelected(settings.showEnter);
        micText.setText(settings.showEnter ? "麦克风开" : "麦克风关");
        controller.setMic(settings.showEnter);
    }

    /**
     * Flips showNotice and passes it to setCaptionEnabled; there is no label to update here.
     */
    private void showCaption() {
        settings.showNotice = !settings.showNotice;
        captionIcon.setSelected(settings.showNotice);
        controller.setCaptionEnabled(settings.showNotice);
    }

    /**
     * Same order as in the camera panel: the flag and its views change before the controller
     * rotates, and true means portrait.
     */
    private void rotate() {
        settings.allowGift = !settings.allowGift;
        rotateIcon.setSelected(settings.allowGift);
        rotateText.setText(settings.allowGift ? "切换为横屏" : "切换为竖屏");
        if (settings.allowGift) {
            controller.rotatePortrait();
        } else {
            controller.rotateLandscape();
        }
    }

    /**
     * The controller learns the new pause state before the views change. A true value selects the
     * icon and shows the resume label.
     */
    private void pause() {
        settings.allowChat = !settings.allowChat;
        controller.setPaused(settings.allowChat);
        pauseIcon.setSelected(settings.allowChat);
        pauseText.setText(settings.allowChat ? "恢复直播" : "暂停直播");
    }
}
