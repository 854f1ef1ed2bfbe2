/*
 * Fills a dialog from a FixPayBean's pop_info: a title plus left and right buttons with detail
 * texts, each button jumping to its own route. The show, the close and each button tap log a
 * StatUtil event whose id depends on whether is_first_share is 1, so every action has two ids. A
 * tap on the root layout closes the dialog.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.FixPayBean;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OldPhotoFixedDialog extends BaseDialog implements View.OnClickListener {

    public FixPayBean payBean;

    public TextView titleView;
    public TextView leftButton;
    public TextView leftDetailView;
    public TextView rightButton;
    public TextView rightDetailView;
    public RelativeLayout container;

    public OldPhotoFixedDialog(@NonNull Context context, @NonNull FixPayBean payBean) {
        super(context);
        this.payBean = payBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559118);

        // With a null payBean the layout shows with no texts, listeners or show event. Otherwise
        // pop_info must be non-null, since every line below reads it.
        if (payBean == null) {
            return;
        }

        titleView = findViewById(R.id.zn_title);
        leftButton = findViewById(R.id.zn_left_button);
        leftDetailView = findViewById(R.id.zn_left_button_detail);
        rightButton = findViewById(R.id.zn_right_button);
        rightDetailView = findViewById(R.id.zn_right_button_detail);
        container = findViewById(R.id.rl_root);

        titleView.setText(payBean.pop_info.title);
        leftButton.setText(payBean.pop_info.left_text);
        leftDetailView.setText(payBean.pop_info.left_detail);
        rightButton.setText(payBean.pop_info.right_text);
        rightDetailView.setText(payBean.pop_info.right_detail);

        // All three views share this dialog as their listener, and onClick tells them apart by
        // view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        container.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(2131100648);

        // 埋点 show
        if (payBean.pop_info.is_first_share == 1) StatUtil.onEvent(62013002);
        else StatUtil.onEvent(62013006);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // An id other than these three changes nothing except the auto-track call at the end.
        switch (v.getId()) {
            case R.id.rl_root:
                // 埋点 关闭
                if (payBean.pop_info.is_first_share == 1) StatUtil.onEvent(62013005);
                else StatUtil.onEvent(62013009);

                dismiss();
                break;
            case R.id.zn_left_button:
                // The left button jumps before logging its event, while the right button logs
                // before jumping; both dismiss last.
                UnifyJumpHandler.INS.jump(getContext(), payBean.pop_info.left_route, false);
                // 埋点 left点击
                if (payBean.pop_info.is_first_share == 1) StatUtil.onEvent(62013003);
                else StatUtil.onEvent(62013007);

                dismiss();
                break;
            case R.id.zn_right_button:
                // 埋点 right点击
                if (payBean.pop_info.is_first_share == 1) StatUtil.onEvent(62013004);
                else StatUtil.onEvent(62013008);

                UnifyJumpHandler.INS.jump(getContext(), payBean.pop_info.right_route, false);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getTitle() {
        return "修复次数已用光";
    }
}
