/*
 * Shows a small dialog with a description and a confirm button. onCreate inflates the layout,
 * binds both views and makes the dialog the button's click listener. setDesc fills in the
 * description, and tapping the confirm button dismisses the dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DiamondBoxOpenDialog extends BaseDialog implements View.OnClickListener {
    public TextView confirmButton;
    public TextView descText;

    public DiamondBoxOpenDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The dialog dismisses only for the confirm button id, but the Sensors Data tracking call
        // below runs on every click.
        if (view.getId() == R.id.tv_ensure) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diamond_box);

        confirmButton = findViewById(R.id.tv_ensure);
        descText = findViewById(R.id.tv_desc);
        confirmButton.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(2131235165);
    }

    /**
     * descText is bound in onCreate, so call this only after the dialog has been created, for
     * example after show(). A null desc leaves the current text as it is.
     */
    public void setDesc(String desc) {
        if (desc != null) {
            descText.setText(desc);
        }
    }

    @Override
    public String getTitle() {
        return "开钻石弹窗";
    }
}
