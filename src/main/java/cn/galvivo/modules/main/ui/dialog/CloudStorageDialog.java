/*
 * Shows a cloud storage prompt that logs one statistics event when created, another when closed,
 * and a third when the user goes to buy, in which case it opens StorageBuyActivity. Both buttons
 * dismiss the dialog after logging.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CloudStorageDialog extends BaseDialog implements View.OnClickListener{

    public Context context;

    public CloudStorageDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559011);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_do_toOpen).setOnClickListener(this);
        // Logged in onCreate, which runs once per dialog instance on its first show, so showing
        // the same instance again does not log this event again.
        StatUtil.onEvent(53409001);
        getWindow().setBackgroundDrawableResource(2131235165);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                StatUtil.onEvent(53409002);
                dismiss();
                break;
            case R.id.tv_do_toOpen:
                // Uses the context passed to the constructor; the purchase screen starts before
                // the event is logged and the dialog is dismissed.
                ActivityUtils.startActivity(new Intent(context, StorageBuyActivity.class));
                StatUtil.onEvent(53409003);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getTitle() {
        return "云盘提示弹窗";
    }

}
