/*
 * Builds a translucent horizontal bar of two centred text buttons in code, with no layout file.
 * Each button's click goes to whichever finish listener is set at the moment of the click, so the
 * listener can be set or replaced after construction.
 */
package cn.galvivo.modules.main.ui.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The overlay a quick-create video shows once it has played to its end: 分享 and 编辑, told to its
 * listener.
 */
public class VideoFinishView extends LinearLayout {

    public interface OnVideoFinishListener {
        void onShare();

        void onEdit();
    }

    private OnVideoFinishListener listener;

    public VideoFinishView(Context context) {
        this(context, null);
    }

    public VideoFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // ARGB colour: alpha 0x99 over black, so the video behind stays partly visible.
        setBackgroundColor(0x99000000);
        addView(button(context, "分享", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnVideoFinishListener, or after it was given null, do nothing.
                if (listener != null) {
                    listener.onShare();
                }
            }
        }));
        addView(button(context, "编辑", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit();
                }
            }
        }));
    }

    public void setOnVideoFinishListener(OnVideoFinishListener listener) {
        this.listener = listener;
    }

    private static TextView button(Context context, String text, OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        // The padding is 16 dp turned into pixels; at density 3.0 that is 48 px left and right and
        // 24 px top and bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setOnClickListener(click);
        return view;
    }
}
