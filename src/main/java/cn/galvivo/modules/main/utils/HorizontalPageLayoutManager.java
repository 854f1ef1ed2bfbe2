/*
 * Every item is measured and placed on each layout, at page * page width + column * cell width
 * minus the scroll offset offsetX. Scrolling therefore only shifts the attached children and
 * clamps offsetX to the last page's start. The scroll offset, range and extent are reported in
 * pixels of page width, so the offset divided by the list's width gives the page index that
 * PagingScrollHelper rounds to.
 */
package cn.galvivo.modules.main.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a RecyclerView's items out in pages of rows x columns, the pages side by side and scrolled
 * horizontally; each page fills the list's width (GroupGiftDialog's gift and bag grids, 2 x 4). It
 * lays out every item (the grids are short).
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int columns;
    private int offsetX;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** The number of pages the items fill. */
    public int getPageCount() {
        int perPage = rows * columns;
        // Rounds up: 13 items at 2 x 4 give (13 + 7) / 8 = 2 pages; no items give 0.
        return (getItemCount() + perPage - 1) / perPage;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            offsetX = 0;
            return;
        }
        // The item count or the width may have shrunk since the last layout, so the kept offset is
        // clamped again.
        offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
        layoutAll(recycler);
    }

    private void layoutAll(RecyclerView.Recycler recycler) {
        int width = pageWidth() / columns;
        int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        int perPage = rows * columns;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            int page = i / perPage;
            // Example at 2 x 4: item 13 is on page 13 / 8 = 1, row 5 / 4 = 1, column 13 % 4 = 1.
            int row = (i % perPage) / columns;
            int column = i % columns;
            measureChildWithMargins(view, pageWidth() - width, getHeight() - height);
            int left = getPaddingLeft() + page * pageWidth() + column * width - offsetX;
            int top = getPaddingTop() + row * height;
            layoutDecorated(view, left, top, left + width, top + height);
        }
    }

    private int maxOffset() {
        return Math.max(0, (getPageCount() - 1) * pageWidth());
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The returned distance may be smaller than dx at either end, which tells RecyclerView the
        // scroll stopped there.
        int target = Math.max(0, Math.min(offsetX + dx, maxOffset()));
        int moved = target - offsetX;
        offsetX = target;
        offsetChildrenHorizontal(-moved);
        return moved;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the start of the item's page: position 13 at 2 x 4 with a page width of 1000
        // gives 1000, capped at the last page's start.
        offsetX = Math.min(maxOffset(), position / (rows * columns) * pageWidth());
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getPageCount() * pageWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return pageWidth();
    }
}
