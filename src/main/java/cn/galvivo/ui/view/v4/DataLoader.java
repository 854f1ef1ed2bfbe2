package cn.galvivo.ui.view.v4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

/**
 * What an XBaseView shows and how it pages: the row layout and binding (given by the list kinds,
 * such as UserListAdapter), a tap, a pull to refresh, the end of the list; and load / loadMore,
 * which fetch the first page and then the next ones through a Callback off the main thread. The
 * first page is page 1; loadMore asks for the page after the last one loaded and stops once a page
 * comes back empty.
 */
public abstract class DataLoader<T, VH extends RecyclerView.ViewHolder> {
    private int page;
    private boolean hasMore;
    private boolean loading;
    private int errorText;

    protected abstract Context getContext();

    public abstract void onItemClick(View itemView, Object tag);

    public abstract void onRefresh();

    public abstract VH buildViewHolder(View view, boolean justNow);

    public abstract void onLoadMore(boolean hasCache);

    /** The layout of a row. */
    protected abstract int getItemLayoutId();

    /** Shows the item in the row. */
    protected abstract void bindItem(VH holder, T item);

    /**
     * Loads the first page into the view, with a progress dialog saying loadingText; when it can't
     * be had, a toast says errorText and the view keeps what it showed.
     */
    public void load(final XBaseView<T, VH> view, Activity activity, int loadingText, int errorText, final Callback<T> callback) {
        this.errorText = errorText;
        loading = true;
        final Dialog dialog = AppUtil.showProgressDialog(activity, activity.getString(loadingText));
        new AsyncTask<String, Integer, List<T>>() {
            @Override
            protected List<T> doInBackground(String... params) {
                return callback.loadFirst();
            }

            @Override
            protected void onPostExecute(List<T> items) {
                AppUtil.safeDismiss(dialog);
                loading = false;
                view.setRefreshing(false);
                if (items != null) {
                    page = 1;
                    hasMore = !items.isEmpty();
                    view.setData(items);
                } else {
                    ToastUtil.show(getContext(), getContext().getString(DataLoader.this.errorText));
                }
                callback.onLoadFinished(items != null);
            }
        }.execute();
    }

    /** Adds the next page to the view; nothing while a load runs or after an empty page. */
    public void loadMore(final XBaseView<T, VH> view, final Callback<T> callback) {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        new AsyncTask<String, Integer, List<T>>() {
            @Override
            protected List<T> doInBackground(String... params) {
                return callback.loadNext(page + 1);
            }

            @Override
            protected void onPostExecute(List<T> items) {
                loading = false;
                if (items != null) {
                    page++;
                    hasMore = !items.isEmpty();
                    view.addData(items);
                } else {
                    ToastUtil.show(getContext(), getContext().getString(errorText));
                }
                callback.onLoadFinished(items != null);
            }
        }.execute();
    }

    /** The pages of a list: null when a page can't be had. */
    public interface Callback<T> {
        void onLoadFinished(boolean success);

        List<T> loadFirst();

        List<T> loadNext(int page);
    }

    public abstract static class SimpleCallback<T> implements Callback<T> {
        @Override
        public void onLoadFinished(boolean success) {
        }
    }
}
