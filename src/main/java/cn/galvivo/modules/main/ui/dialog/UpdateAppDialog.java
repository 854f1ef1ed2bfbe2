/*
 * Shows an app upgrade prompt driven by an UpdateDetail. Title, info and description come from the
 * detail when they are non-empty, and the close button is hidden when the update is forced. The
 * start control calls UpgradeManager.startUpdate and closes the dialog, while the back key cannot
 * dismiss it. The constructor sets neither field, so detail must be assigned before onCreate and
 * updateListener before the start tap.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.tools.UpgradeManager;

import cn.galvivo.modules.main.model.bean.UpdateDetail;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * App 升级弹框
 */
public class UpdateAppDialog extends BaseDialog
        implements View.OnClickListener {

    /**
     * Read only in onCreate; forced equal to 1 hides the close button, leaving the start control
     * as the only one that dismisses.
     */
    public UpdateDetail detail;
    /**
     * Its startUpdate is called from the start control.
     */
    public UpgradeManager updateListener;

    /**
     * Takes no arguments; the fields are assigned after construction.
     */
    protected UpdateAppDialog() {
        super(null);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == 2131362912) {
            // Without a listener, the start tap neither updates nor dismisses, though the click is
            // still tracked.
            if (updateListener != null) {
                updateListener.startUpdate();
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(2131559145);
        setCancelable(false);

        ImageView closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        if (detail.forced == 1) {
            closeButton.setVisibility(View.GONE);
        }
        TextView title = findViewById(R.id.title);
        // Empty title or info keeps the layout's own text, while an empty description hides its
        // view entirely.
        if (ValidationUtils.isStringNotEmpty(detail.upgrade_title)) {
            title.setText(detail.upgrade_title);
        }
        TextView versionView = findViewById(R.id.info);
        if (ValidationUtils.isStringNotEmpty(detail.info)) {
            versionView.setText(detail.info);
        }
        TextView detailView = findViewById(R.id.desc);
        if (ValidationUtils.isStringNotEmpty(detail.detail)) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(detail.detail);
        }
        else {
            detailView.setVisibility(View.GONE);
        }

        findViewById(2131362912).setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(2131235165);
    }

    @Override
    public String getTitle() {
        return "App升级弹窗";
    }
}
