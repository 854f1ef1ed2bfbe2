/*
 * Shows a host control panel for a live room, either anchored at the right side or at the bottom,
 * and sends each tap to the given LiveRoomController. On creation it chooses the layout and window
 * placement from the panel mode and binds the click handlers and icons. It then reads the shared
 * ImSettings singleton to set icon selection and labels. Pause, orientation and mirror state are
 * kept in that shared settings object, so each toggle writes its new value back and the panel
 * shows the last state when it opens again. Every click, handled or not, is then reported to the
 * analytics helper.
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

import callback.BooleanCallback;
import roomcontrol.LiveRoomController;
import app.midabex.ImSettings;

public class CourseCameraSettingDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private LiveRoomController controller;
    /**
     * 0 selects the portrait layout and a right-anchored window. Any other value selects the
     * landscape layout and a bottom-anchored window.
     */
    private int mPanelMode;
    private ImageView pauseIcon, rotateIcon, mirrorIcon;
    private TextView pauseText, rotateText;
    /**
     * Assigned in loadData, so it is null until onCreate has run. onClick and the toggle methods
     * read it without a null check.
     */
    private ImSettings settings;

    public CourseCameraSettingDialog(@NonNull Context context, int panelMode, LiveRoomController controller) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        this.controller = controller;
        mPanelMode = panelMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPanelMode == 0) {
            setContentView(R.layout.camera_portrait_setting);
        } else {
            setContentView(R.layout.camera_landscape_setting);
        }
        setAttribute();
        // bindView must run before loadData, because loadData writes to the icons and labels that
        // bindView looks up.
        bindView();
        loadData();
    }

    @Override
    public String getTitle() {
        return "主播功能区";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    /**
     * Both branches use the same background and remove the dim behind the dialog; they differ in
     * gravity and size. If the window or its attributes are missing, either branch returns early
     * and the defaults stay in place.
     */
    private void setAttribute() {
        Window window = getWindow();
        if (window == null) return;
        // 模式 0 为右侧面板，其余为底部面板
        if (mPanelMode == 0) {
            window.setGravity(Gravity.RIGHT);
            window.setBackgroundDrawableResource(R.drawable.shape_camera_settings_bg);
            WindowManager.LayoutParams params = window.getAttributes();
            if (params == null) return;
            params.dimAmount = 0;
            // Mode 0 fixes the width at 278 dp converted to pixels and sets the height to the
            // screen width reported by MyApplication. The bottom branch sets only the width and
            // leaves the height as the attributes already had it.
            params.width = AppUtil.dp2px(278.0F);
            params.height = MyApplication.getScreenSize().width();
            window.setAttributes(params);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(R.drawable.shape_camera_settings_bg);
            WindowManager.LayoutParams params = window.getAttributes();
            if (params == null) return;
            params.dimAmount = 0;
            params.width = MyApplication.getScreenSize().width();
            window.setAttributes(params);
        }
    }

    private void bindView() {
        // All ten controls share this dialog as their listener, and onClick tells them apart by
        // view id. findViewById returns null for an id that is not in the inflated layout, so this
        // chain would then throw.
        findViewById(R.id.setting_chang_camera).setOnClickListener(this);
        findViewById(R.id.setting_close).setOnClickListener(this);
        findViewById(R.id.setting_chat).setOnClickListener(this);
        findViewById(R.id.setting_member).setOnClickListener(this);
        findViewById(R.id.setting_mirror).setOnClickListener(this);
        findViewById(R.id.setting_record_screen).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_switch_pause).setOnClickListener(this);
        findViewById(R.id.setting_switch_source).setOnClickListener(this);
        findViewById(R.id.setting_switch_rotate).setOnClickListener(this);

        mirrorIcon = findViewById(R.id.mirror_icon);
        rotateIcon = findViewById(R.id.rotate_icon);
        rotateText = findViewById(R.id.rotate_text);
        pauseIcon = findViewById(R.id.pause_icon);
        pauseText = findViewById(R.id.pause_text);
    }

    /**
     * A selected icon means "currently on", and each label offers the other choice. allowChat
     * drives the pause button and allowGift drives the orientation button, so the field names do
     * not match their use here.
     */
    private void loadData() {
        settings = ImSettings.getInstance();
        pauseIcon.setSelected(settings.allowChat);
        pauseText.setText(settings.allowChat ? "恢复直播" : "暂停直播");
        rotateIcon.setSelected(settings.allowGift);
        rotateText.setText(settings.allowGift ? "切换为横屏" : "切换为竖屏");
        mirrorIcon.setSelected(settings.allowSvga);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_chang_camera:
                // When mirror is on, the flag and icon are cleared before the camera switch.
                // setMirror is not called on this path; only the stored state and the icon change.
                if (settings.allowSvga) {
                    mirrorIcon.setSelected(false);
                    settings.allowSvga = false;
                }
                controller.switchCamera();
                break;
            case R.id.setting_close:
                controller.exitRoom();
                break;
            case R.id.setting_chat:
                controller.openChat();
                break;
            case R.id.setting_member:
                controller.openMemberList();
                break;
            case R.id.setting_mirror:
                // Requests the opposite of the stored mirror state. The stored value changes only
                // when the controller answers through the callback.
                mirror(!settings.allowSvga);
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
            case R.id.setting_switch_source:
                // Only shows a notice that cannot be cancelled. Both listener methods are empty,
                // so no state changes.
                CommonDialog.showNotCancelable(mContext, "当前版本暂不支持录屏模式", "知道了", new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
        // Runs after every branch, including view ids the switch does not list.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The parameter is the requested state, but the flag and icon take the value passed to the
     * callback. For example, with the flag false a tap requests true. A callback with true sets
     * the flag and selects the icon; a callback with false keeps both false.
     */
    private void mirror(boolean allowSvga) {
        controller.setMirror(allowSvga, new BooleanCallback() {
            @Override
            public void onSuccess(boolean success) {
                settings.allowSvga = success;
                mirrorIcon.setSelected(success);
            }
        });

    }

    private void rotate() {
        // The flag is flipped before the controller call, so the icon and label change before the
        // rotation happens. true rotates to portrait, and the label then offers landscape.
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
     * Unlike rotate, this tells the controller before the views change. Example: allowChat is
     * false; a tap sets it to true, calls setPaused(true), selects the icon and shows the resume
     * label.
     */
    private void pause() {
        settings.allowChat = !settings.allowChat;
        controller.setPaused(settings.allowChat);
        pauseIcon.setSelected(settings.allowChat);
        pauseText.setText(settings.allowChat ? "恢复直播" : "暂停直播");
    }
}
