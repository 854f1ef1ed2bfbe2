package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One recorded segment on the recording screens' time line: a bar over the segment's span, whose
 * background the screen switches between selected and not, with the segment's title on it.
 */
public class RecordTraceView extends FrameLayout {

    public View traceBar;
    public TextView titleText;

    public RecordTraceView(Context context) {
        super(context);
        traceBar = new View(context);
        traceBar.setBackgroundColor(Color.parseColor("#80F55A45"));
        addView(traceBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextSize(10);
        titleText.setTextColor(Color.WHITE);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setSingleLine(true);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
