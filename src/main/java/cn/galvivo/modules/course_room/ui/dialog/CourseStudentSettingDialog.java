/*
 * Shows an audience settings panel with exit, chat and danmaku controls and forwards taps to an
 * AudienceController. The panel mode only chooses where the window is placed, because the same
 * layout is inflated every time. Danmaku state comes from the showRedBag flag of the shared
 * ImSettings singleton. It is read once on creation and again after each toggle, so the icon and
 * label show whatever value that flag has once toggleDanmaku returns.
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
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import roomcontrol.AudienceController;
import app.midabex.ImSettings;

public class CourseStudentSettingDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private AudienceController controller;
    /**
     * 0 anchors a 278 dp wide window to the right, with its height set to the screen width. Any
     * other value anchors a full-width window to the bottom.
     */
    private int mPanelMode;
    private ImageView danmakuIcon;
    private TextView danmakuText;
    private ImSettings settings;

    public CourseStudentSettingDialog(@NonNull Context context, int panelMode, AudienceController controller) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        this.controller = controller;
        mPanelMode = panelMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the same for every panel mode; only setAttribute reads mPanelMode.
        setContentView(R.layout.student_landscape_setting);
        setAttribute();
        // bindView runs before loadData because loadData writes to the danmaku views.
        bindView();
        loadData();
    }

    @Override
    public String getTitle() {
        return "观众功能区";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    /**
     * In both branches the dim is removed and the same background is set. If the window or its
     * attributes are missing, it returns early and keeps the defaults.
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

    private void loadData() {
        settings = ImSettings.getInstance();
        // A selected icon and the close label mean danmaku is on, according to showRedBag.
        danmakuText.setText(settings.showRedBag ? "关闭弹幕" : "开启弹幕");
        danmakuIcon.setSelected(settings.showRedBag);
    }

    private void bindView() {
        findViewById(R.id.student_setting_chat).setOnClickListener(this);
        findViewById(R.id.student_setting_close).setOnClickListener(this);
        findViewById(R.id.setting_danmuku).setOnClickListener(this);

        danmakuText = findViewById(R.id.danmaku_text);
        danmakuIcon = findViewById(R.id.danmaku_icon);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.student_setting_close:
                controller.exitRoom();
                break;
            case R.id.setting_danmuku:
                // This dialog never writes showRedBag itself. It reads the flag again after the
                // call, so the views change only if toggleDanmaku changed that shared value.
                controller.toggleDanmaku();
                danmakuText.setText(settings.showRedBag ? "关闭弹幕" : "开启弹幕");
                danmakuIcon.setSelected(settings.showRedBag);
                break;
            case R.id.student_setting_chat:
                controller.openChat();
                break;
        }
        // Runs after every branch, including ids with no matching case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
