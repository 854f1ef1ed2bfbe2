/*
 * Lists the inherited items as text rows in a dialog as wide as the screen rect. Tapping a row
 * passes its item to itemClickListener and then dismisses the dialog.
 */
package cn.galvivo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.view.PopDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import popup.PopItem;

public class CenterPopDialog extends PopDialog {

    public CenterPopDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_center_pop);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is changed; the other window attributes keep their theme values.
        lp.width = MyApplication.getScreenRect().width();
        window.setAttributes(lp);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        for (int i = 0; i < items.size(); i++) {
            final PopItem item = items.get(i);

            // Inflating against container with attachToRoot false applies its layout params to the
            // row without adding it, so the addView below is the only add.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_center_pop_item, container, false);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                    // The listener runs before dismiss, so it sees the dialog still showing.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Rows use only the item's name and text color; its icon, description and text style
            // are not shown here.
            textView.setText(item.getName());
            textView.setTextColor(item.getTextColor());
            container.addView(textView);
        }
        getWindow().setBackgroundDrawableResource(R.drawable.trans);
    }
}
