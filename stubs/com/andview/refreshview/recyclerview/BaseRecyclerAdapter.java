// Stand-in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview, not on Maven Central), with the
// library's member names: getAdapterItemCount() = data row count, onCreateViewHolder(parent, type, true) =
// holder for a data row, getViewHolder(view) = holder for the header view, onBindViewHolder(holder, pos, true)
// = bind data row pos. A header view set with setHeaderView takes adapter position 0 and shifts the data
// rows down by one, as in the library; this stand-in has no load-more footer. An empty view set with
// setEmptyView stands alone in the list while it is enabled and there are no data rows.
package com.andview.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int VIEW_TYPE_HEADER = -3;

    private static final int VIEW_TYPE_EMPTY = -4;

    private View headerView;
    private View emptyView;
    private boolean emptyViewEnabled = true;

    public abstract int getAdapterItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract VH getViewHolder(View view);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    /** Puts the view above the data rows; it is laid out across the list's full width. */
    public void setHeaderView(View headerView, RecyclerView recyclerView) {
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /** The view shown in place of the rows when there are none (while enabled). */
    public void setEmptyView(View emptyView, RecyclerView recyclerView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setEmptyViewEnabled(boolean enabled) {
        this.emptyViewEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Whether the load-more footer shows; this stand-in has no footer, so nothing changes. */
    public void setLoadingEnabled(boolean enabled) {
    }

    private boolean showsEmptyView() {
        return emptyView != null && emptyViewEnabled && getAdapterItemCount() == 0;
    }

    /** 1 while a header view is set, else 0: the adapter position of the first data row. */
    public int getStart() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return getAdapterItemCount() + getStart();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return VIEW_TYPE_EMPTY;
        }
        if (headerView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return getAdapterItemViewType(position - getStart());
    }

    /** The view type of data row position (0 unless the adapter has several kinds of rows). */
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return getViewHolder(headerView);
        }
        if (viewType == VIEW_TYPE_EMPTY) {
            return getViewHolder(emptyView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_HEADER || type == VIEW_TYPE_EMPTY) {
            return;
        }
        onBindViewHolder(holder, position - getStart(), true);
    }
}
