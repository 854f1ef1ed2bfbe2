package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list of items whose rows one DataLoader (setUnifyListener) describes: the row
 * layout, its holder, how an item binds, what a tap does, what a pull (onRefresh) and reaching the
 * end of the list (onLoadMore) do.
 */
public class XBaseView<T, VH extends RecyclerView.ViewHolder> extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;
    private final List<T> data = new ArrayList<>();
    private DataLoader<T, VH> listener;
    private BaseItemAdapter<T, ?> itemAdapter;
    private int preLoadCount;

    public XBaseView(Context context) {
        this(context, null);
    }

    public XBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else if (itemAdapter != null) {
                    itemAdapter.onRefresh(true);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // The end of the list is reached when it can scroll no further down (or, with a
                // preload count, when that many rows or fewer are left below the last one shown).
                if (dy > 0 && listener != null && (!view.canScrollVertically(1) || nearEnd(view))) {
                    listener.onLoadMore(false);
                } else if (dy > 0 && itemAdapter != null && (!view.canScrollVertically(1) || nearEnd(view))) {
                    itemAdapter.onLoadMore(false);
                }
            }
        });
    }

    private boolean nearEnd(RecyclerView view) {
        if (preLoadCount <= 0 || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
        return manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1 - preLoadCount;
    }

    /** Asks for the next page when this many rows or fewer are left below the last one shown. */
    private boolean silenceLoadMore;

    public void setPreLoadCount(int count) {
        preLoadCount = count;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setUnifyListener(DataLoader<T, VH> listener) {
        this.listener = listener;
        recyclerView.setAdapter(new ItemAdapter());
    }

    /** Shows the rows of an adapter that loads its own pages (onRefresh, onLoadMore). */
    public void setUnifyListener(BaseItemAdapter<T, ?> adapter) {
        this.itemAdapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public BaseItemAdapter<T, ?> getItemAdapter() {
        return itemAdapter;
    }

    /** Shows the refreshing spinner and asks the loader or adapter for the first page. */
    public void autoRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        } else if (itemAdapter != null) {
            itemAdapter.onRefresh(true);
        }
    }

    /** Loads the first page again (GroupManagerSettingListActivity), as a pull does. */
    public void refresh() {
        autoRefresh();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    /** Whether the next page loads with no footer shown (the picture search); this view shows none either way. */
    public void setSilenceLoadMore(boolean silence) {
        silenceLoadMore = silence;
    }

    /** A page at the end has come (or failed); nothing shows while it loads. */
    public void finishLoadMore() {
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public List<T> getData() {
        return itemAdapter != null ? itemAdapter.getItems() : data;
    }

    /** Told of each row as it comes onto the list, to set how many columns it spans. */
    public interface LayoutSpanListener {
        void onBindSpan(RecyclerView parent, RecyclerView.ViewHolder viewHolder);
    }

    public void setLayoutManagerSpanSizeListener(final LayoutSpanListener spanListener) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                spanListener.onBindSpan(recyclerView, recyclerView.getChildViewHolder(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /** Shows these items in place of the ones shown. */
    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        setRefreshing(false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Adds these items after the ones shown. */
    public void addData(List<T> items) {
        int start = data.size();
        data.addAll(items);
        recyclerView.getAdapter().notifyItemRangeInserted(start, items.size());
    }

    private class ItemAdapter extends RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(listener.getItemLayoutId(), parent, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, v.getTag());
                }
            });
            return listener.buildViewHolder(view, true);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            T item = data.get(position);
            holder.itemView.setTag(item);
            listener.bindItem(holder, item);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
