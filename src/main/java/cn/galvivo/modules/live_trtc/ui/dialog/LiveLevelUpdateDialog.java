/*
 * Shows a live level-up notice with the current level, a title and a description taken from a
 * LiveLevelUpdateBean, plus an OK button that dismisses it. onCreate fills the texts from
 * levelBean, and setLevelBean refills them through refreshViews once the views are bound. show
 * ignores calls while the dialog is already visible, so setting a new bean on a shown dialog
 * updates it in place.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.modules.live_trtc.bean.LiveLevelUpdateBean;
import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 等级升级弹窗
 */
public class LiveLevelUpdateDialog extends BaseDialog implements View.OnClickListener {

    public Context context;
    public LiveLevelUpdateBean levelBean;
    public TextView curLevelText;
    public TextView titleText;
    public TextView descText;

    public LiveLevelUpdateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_total_ok:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * onCreate reads levelBean without a check, so setLevelBean must be called before the dialog
     * is first shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_live_level_update);
        curLevelText = findViewById(R.id.tv_level_cur);
        titleText = findViewById(R.id.tv_level_title);
        descText = findViewById(R.id.tv_level_desc);
        // Appending "" turns each value into a string; a null value shows as the text null.
        curLevelText.setText(levelBean.getCur_level() + "");
        titleText.setText(levelBean.getUpdate_title() + "");
        descText.setText(levelBean.getUpdate_desc() + "");

        findViewById(R.id.tv_total_ok).setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_fff_20radius);
    }

    public void setLevelBean(LiveLevelUpdateBean levelBean) {
        this.levelBean = levelBean;
        refreshViews();
    }

    @Override
    public String getTitle() {
        return "直播等级升级";
    }

    /**
     * Showing twice does not call super.show again while the dialog is visible.
     */
    @Override
    public void show() {
        if(!isShowing()) {
            super.show();
        }
    }

    public final void refreshViews() {
        // curLevelText stays null until onCreate, so a call made before then only stores the bean
        // and onCreate fills the views later.
        if(curLevelText != null && levelBean != null) {
            curLevelText.setText(levelBean.getCur_level() + "");
            titleText.setText(levelBean.getUpdate_title() + "");
            descText.setText(levelBean.getUpdate_desc() + "");
        }
    }
}
