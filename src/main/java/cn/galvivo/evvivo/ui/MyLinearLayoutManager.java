package cn.galvivo.evvivo.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.LogUtil;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash: when the
 * adapter's data changed without a matching notify, the layout pass is dropped (the next notify
 * lays the list out again) instead of killing the app.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e(e);
        }
    }

    /** Shows the item at position at the top of the list. */
    public void moveToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }
}
