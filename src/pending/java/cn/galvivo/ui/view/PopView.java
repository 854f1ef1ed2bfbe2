/*
 * Shows a grid of digest items with pull-down refresh inside a square item view. initView inflates
 * the layout, attaches an ItemListAdapter to the grid, and gives one PopRefreshHandler two roles:
 * the adapter's page source and the header refresh listener. loadData fetches digests on an
 * AsyncTask, optionally behind a progress dialog, and replaces the adapter's items when any come
 * back. It always calls the callback, and a header refresh resets the adapter and reloads
 * silently.
 */
package cn.galvivo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.bean.DigestItem;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.DiscoverRepository;
import cn.galvivo.ui.activity.hanlder.ItemListAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import java.util.List;

/**
 * Desc: pop広場
 */
public class PopView extends SquareItemView {

    private VerticalPullToRefreshView refreshView;
    private Context context;
    private GridViewWithHeaderAndFooter gridView;

    private String category = "digest";
    /**
     * Page size used for both the first load and the pages the handler serves.
     */
    private int pageSize = 20;

    private ItemListAdapter adapter;

    public PopView(Context context) {
        super(context);
    }

    public PopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Attaches the inflated layout to this view and switches on header refresh only.
     */
    @Override
    protected void initView(Context ctx) {
        super.initView(ctx);
        context = ctx;
        View view = LayoutInflater.from(this.context).inflate(R.layout.discover_digest_view, this, true);
        refreshView = (VerticalPullToRefreshView) view.findViewById(R.id.refresh_digest_view);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.pop_template_grid);

        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);
        adapter = new ItemListAdapter(ctx);
        adapter.setCategory(category);
        // One handler serves both roles, so paging and refresh share the same adapter and
        // pageSize.
        PopRefreshHandler popRefreshHandler = new PopRefreshHandler();
        adapter.setItemsProvider(popRefreshHandler);
        refreshView.setOnHeaderRefreshListener(popRefreshHandler);


        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
    }

    @Override
    public void loadData(final Callback callback, final boolean isRefresh, final boolean silent) {
        super.loadData(callback, isRefresh, silent);
        // Raw AsyncTask: the fetch runs in doInBackground off the main thread, while the dialog
        // and adapter work run on the main thread in onPreExecute and onPostExecute.
        new AsyncTask() {
            private Dialog progressDialog;
            private List<DigestItem> digests;

            @Override
            protected Object doInBackground(Object[] params) {
                String[] content = (String[]) params;
                return loadDigests(content);
            }

            @Override
            protected void onPostExecute(Object o) {
                Boolean loaded = (Boolean) o;
                onDigestsLoaded(loaded);
            }

            @Override
            protected void onPreExecute() {
                // silent skips the dialog; hostFragment and hostContext are inherited fields.
                if (!silent) {
                    progressDialog = AppUtil.getProgressDialog(hostFragment.getActivity(), hostContext.getString(R.string.loading));
                    AppUtil.safeShow(progressDialog);
                }
            }

            protected Boolean loadDigests(String... params) {
                // Passes isRefresh through. The result is always reported as success, so an empty
                // fetch shows up only as an empty list.
                digests = DiscoverRepository.fetchDigests(pageSize, isRefresh,null);
                return true;
            }



            protected void onDigestsLoaded(Boolean success) {
                AppUtil.safeDismiss(progressDialog);
                if (success) {
                    // A null or empty list leaves the current items and digestsLoaded as they
                    // were.
                    if (ListUtil.isNotEmpty(digests)) {
                        digestsLoaded = true;
                        adapter.setItems(digests);
                    }
                }
                // Runs whatever the result, so the refresh handler's callback below is always
                // reached.
                if (callback != null) {
                    callback.onResult();
                }
            }
        }.execute(new String[0]);

    }

    /**
     * Inner class, so it can use the enclosing adapter, pageSize and refreshView.
     */
    public class PopRefreshHandler implements ItemListAdapter.ItemsProvider, PullToRefreshView.HeaderRefreshListener {

        @Override
        public List<DigestItem> loadPage(int page) {
            return DiscoverRepository.fetchDigestPage(page, pageSize);
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Clears the adapter before a silent reload with isRefresh set; the header is told to
            // finish once the load reports back.
            adapter.reset();
            loadData(new Callback() {
                @Override
                public void onResult(Object... args) {
                    refreshView.finishHeaderRefresh();
                }
            }, true, true);
        }
    }
}
