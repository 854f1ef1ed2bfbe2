package cn.galvivo.modules.main.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontally scrolled RecyclerView turn whole pages (a page is the list's width): when a
 * swipe ends, it settles on the nearest page and tells the listener its index (GroupGiftDialog's gift
 * grids, with HorizontalPageLayoutManager).
 */
public class PagingScrollHelper {

    public interface OnPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView recyclerView;
    private OnPageChangeListener listener;
    private int page = -1;

    public void setUpRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getWidth() == 0) {
                    return;
                }
                int width = rv.getWidth();
                int offset = rv.computeHorizontalScrollOffset();
                int nearest = Math.round(offset / (float) width);
                if (nearest * width != offset) {
                    rv.smoothScrollBy(nearest * width - offset, 0);
                }
                tell(nearest);
            }
        });
    }

    /** Settles on the page the list shows now (after its layout manager was set or changed). */
    public void updateLayoutManager() {
        if (recyclerView != null && recyclerView.getWidth() > 0) {
            tell(Math.round(recyclerView.computeHorizontalScrollOffset() / (float) recyclerView.getWidth()));
        }
    }

    /** Shows the page holding the item at position. */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void tell(int index) {
        if (index != page) {
            page = index;
            if (listener != null) {
                listener.onPageChange(index);
            }
        }
    }
}
