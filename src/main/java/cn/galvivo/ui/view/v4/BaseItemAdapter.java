package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import android.os.AsyncTask;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items whose subclass names the row layout, makes the row
 * holder and binds an item; a tap on a row goes to onItemClick. The list that shows it calls
 * onRefresh when pulled down and onLoadMore at its end. An adapter that loads its own pages
 * (HotItemAdapter) gets them from an AdapterListener through refreshData and loadMoreData, off the
 * main thread; header views (addHeaderView) come before the items and span the whole row, footer
 * views (addFooterView) after them.
 */
public abstract class BaseItemAdapter<T, VH extends XBaseViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> items = new ArrayList<>();
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private static final int HEADER_TYPE = 100000;
    private static final int FOOTER_TYPE = 200000;
    private int page;
    private boolean loading;

    /** Where an adapter that loads its own pages gets them, and what it is told of each load. */
    public interface AdapterListener<T> {
        boolean isLoadMoreEnabled();

        /** A page has come and shows (firstLoad: the first page). */
        void onDataLoaded(boolean firstLoad, List<T> dataList);

        /** A load has ended; false when it could not be had. */
        void onLoadResult(boolean isNetAvaliable);

        /** The first page (off the main thread); null when it can't be had. */
        List<T> loadRefreshData(boolean isRefresh);

        /** The page after the ones shown (off the main thread); null or empty at the end. */
        List<T> loadMoreData(int page);
    }

    /**
     * An AdapterListener in the search pages' terms (SearchResultVideoFragment): the first page, a
     * later page, whether there are later pages, and a page that has come (refresh: the first).
     */
    public abstract static class SimpleDataSource<T> implements AdapterListener<T> {
        public abstract List<T> loadFirstPage(boolean succeed);

        public abstract List<T> loadPage(int page);

        public boolean isPagingEnabled() {
            return false;
        }

        public void onLoadFinished(boolean refresh) {
        }

        @Override
        public boolean isLoadMoreEnabled() {
            return isPagingEnabled();
        }

        @Override
        public void onDataLoaded(boolean firstLoad, List<T> dataList) {
            onLoadFinished(firstLoad);
        }

        @Override
        public void onLoadResult(boolean isNetAvaliable) {
        }

        @Override
        public List<T> loadRefreshData(boolean isRefresh) {
            return loadFirstPage(isRefresh);
        }

        @Override
        public List<T> loadMoreData(int page) {
            return loadPage(page);
        }
    }

    /** Loads the first page from the listener into this adapter and ends the view's refresh. */
    public void refreshData(final XBaseView view, final AdapterListener<T> listener, final boolean onCreate) {
        loading = true;
        new AsyncTask<String, Integer, List<T>>() {
            @Override
            protected List<T> doInBackground(String... params) {
                return listener.loadRefreshData(!onCreate);
            }

            @Override
            protected void onPostExecute(List<T> list) {
                loading = false;
                view.finishRefresh();
                if (list != null) {
                    page = 1;
                    setItems(list);
                    listener.onDataLoaded(true, list);
                }
                listener.onLoadResult(list != null);
            }
        }.execute();
    }

    /** Adds the next page from the listener after the items shown; nothing while a load runs. */
    public void loadMoreData(final XBaseView view, final AdapterListener<T> listener) {
        if (loading || !listener.isLoadMoreEnabled()) {
            return;
        }
        loading = true;
        new AsyncTask<String, Integer, List<T>>() {
            @Override
            protected List<T> doInBackground(String... params) {
                return listener.loadMoreData(page + 1);
            }

            @Override
            protected void onPostExecute(List<T> list) {
                loading = false;
                view.finishLoadMore();
                if (list != null && !list.isEmpty()) {
                    page++;
                    addItems(list);
                    listener.onDataLoaded(false, list);
                }
            }
        }.execute();
    }

    /** Shows the view before the items, across the whole row (recyclerView: the list that shows them). */
    public void addHeaderView(View header, RecyclerView recyclerView) {
        headers.add(header);
        notifyDataSetChanged();
    }

    /** Shows the view after the items (the member list's refresh footer). */
    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public abstract int getLayoutId();

    public abstract Context getContext();

    public abstract VH createHolder(View itemView, boolean isItem);

    /** type is the number of items in the list. */
    public abstract void bindItem(VH holder, int position, T item, int type);

    public abstract void onItemClick(View v, T item);

    /** The list was pulled down (isRefresh) to load its first page again. */
    public void onRefresh(boolean isRefresh) {
    }

    /** The end of the list was reached; isCompleteLoad: nothing more to load. */
    public void onLoadMore(boolean isCompleteLoad) {
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Shows this list (kept, not copied: the caller may add to it and tell the adapter) in place of the items shown. */
    public void setData(List<T> list) {
        items = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** Adds these items after the ones shown. */
    public void addData(List<T> list) {
        addItems(list);
    }

    /** Shows no items. */
    public void clear() {
        setItems(null);
    }

    /** Drops these items from the list. */
    public void removeData(List<T> list) {
        items.removeAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= headers.size() + items.size()) {
            return FOOTER_TYPE + position - headers.size() - items.size();
        }
        return position < headers.size() ? HEADER_TYPE + position : 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE) {
            View footer = footers.get(viewType - FOOTER_TYPE);
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return createHolder(footer, false);
        }
        if (viewType >= HEADER_TYPE) {
            View header = headers.get(viewType - HEADER_TYPE);
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            header.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (header.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).setFullSpan(true);
            }
            return createHolder(header, false);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createHolder(view, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position < headers.size() || position >= headers.size() + items.size()) {
            return;
        }
        position -= headers.size();
        final T item = items.get(position);
        holder.itemView.setTag(item);
        bindItem(holder, position, item, items.size());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    /** Drops the item from the list (GroupWorkFragment removes a deleted work). */
    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }
}
