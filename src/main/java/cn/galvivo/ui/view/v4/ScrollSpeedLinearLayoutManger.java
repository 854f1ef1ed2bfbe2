package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;

/**
 * The live and KTV rooms' barrage list: a smooth scroll to a new barrage goes at a set, slower
 * speed, so arriving lines glide in rather than jump.
 */
public class ScrollSpeedLinearLayoutManger extends MyLinearLayoutManager {

    /** Milliseconds a smooth scroll takes per inch (the platform default is 25). */
    public static final float MILLISECONDS_PER_INCH = 100f;

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
