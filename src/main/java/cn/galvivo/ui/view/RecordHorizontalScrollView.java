package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A strip of the recording screens' time line (the segments above, the scale below) that is not
 * scrolled by the finger: it follows the frames list it is linked to (RecordRecycleView), which
 * scrolls it by the same distance.
 */
public class RecordHorizontalScrollView extends HorizontalScrollView {

    public RecordHorizontalScrollView(Context context) {
        super(context);
    }

    public RecordHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
