/*
 * A bottom-anchored dialog that shows a caller-supplied content view. Both the cancel and done
 * buttons only dismiss it, and each click is then reported to Sensors Data click tracking. show()
 * first lets the dialog appear and then reconfigures its window: full width, 254dp tall,
 * transparent background, no dimming and the BottomDialog_Animation style. Any exception thrown
 * while showing is printed and swallowed.
 */
package cn.galvivo.module_publish.view;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.galvivo.evvivo.ui.dialog.BaseDialog;
import cn.galvivo.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.DisplayUtils;

public class VideoTimePickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Installed with setContentView on every show() call, so it has to be assigned before showing.
     */
    public View contentView;

    protected VideoTimePickerDialog() {
        super(null);
    }

    @Override
    public String getPageTitle() {
        return "时间选择弹窗";
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Both known ids do the same thing; any other id skips straight to tracking.
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_done) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        try {
            // The window attributes are written after super.show(), so they are applied to a
            // dialog that is already showing.
            super.show();
            final Window window = getWindow();
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtils.dpToPx(254f);
            params.format = PixelFormat.RGBA_8888;
            // Plain assignment replaces every existing window flag rather than adding this one.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            window.setAttributes(params);
            setContentView(contentView);
        } catch (Exception e) {
            // On failure, such as a null window, the dialog may be left shown but only partly
            // configured.
            e.printStackTrace();
        }
    }
}
