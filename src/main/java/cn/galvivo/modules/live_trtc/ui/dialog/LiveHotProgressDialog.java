/*
 * Shows a help dialog with an image and a close button that dismisses it. onCreate inflates the
 * layout and then calls initViews, which sizes and centres the window, binds the two views and
 * sets a rounded background.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveHotProgressDialog extends BaseDialog {
    public ImageView contentImage;
    public ImageView closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hot_progress);
        initViews();
    }

    @Override
    public String getTitle() {
        return "帮助说明";
    }

    /**
     * Window attributes are set after setContentView; the explicit width and height override the
     * layout's own size.
     */
    public final void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0;
        // LayoutParams sizes are in pixels, so 226 by 300 dp is converted first.
        lp.width = AppUtil.dp2px(226);
        lp.height = AppUtil.dp2px(300);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        contentImage = (ImageView)findViewById(R.id.iv_content);
        closeButton = (ImageView)findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Closing goes through the dialog's own dismiss before the click is tracked.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        getWindow().setBackgroundDrawableResource(R.drawable.bg_fff_20radius);
    }

    protected LiveHotProgressDialog() {
        super(null);
    }
}
