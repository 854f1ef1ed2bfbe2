/*
 * Pop-up list dialog whose window spans the screen width. It shows each PopItem as a text row,
 * with divider lines between rows. Clicking a row notifies the listener and dismisses the dialog.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.evvivo.ui.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.AppContext;
import util.ScreenUtils;

import model.PopItem;

public class CenterPopDialog extends PopDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_center_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is the screen width, measured through the application context.
        lp.width = ScreenUtils.getWidth(AppContext.instance.getContext());
        dialogWindow.setAttributes(lp);
        LinearLayout ll = findViewById(R.id.ll_pop_center_dialog);
        for (int i=0; i<items.size(); i++) {
            final PopItem item = items.get(i);
            // Inflated with the container as parent but not attached, so the row keeps its layout
            // parameters. It is added after its separator line.
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_pop_center_dialog, ll, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                    // The listener runs before the dismiss.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            view.setText(item.getName());
            view.setTextColor(item.getTextColor());

            // A line goes before every row except the first, so three items give row, line, row,
            // line, row.
            if (i < items.size() && i != 0) {
                View line = LayoutInflater.from(context).inflate(R.layout.item_pop_line_dialog, ll, false);
                ll.addView(line);
            }
            ll.addView(view);
        }
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
    }

    protected CenterPopDialog() {
        super(null);
    }
}
