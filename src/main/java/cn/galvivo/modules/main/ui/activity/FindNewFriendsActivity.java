/*
 * Shows a scrolling list of feed items with pull-to-refresh and paging when scrolling stops at the
 * end. The first page comes from ServerApi.getStationQuan in an AsyncTask and replaces the
 * adapter's items. Later pages come from ServerApi.getQuanList, keyed by the seq of the last
 * loaded item, and are appended. The isLoadingMore flag is set by the scroll listener and cleared
 * in loadMore's onPostExecute on every path, which keeps only one page request running at a time.
 * Back presses go first to the Jzvd video player, and onResume asks the adapter to refresh its
 * current item.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.adapter.TaskRecommendAdapter;
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtil;
import cn.jzvd.Jzvd;

import cn.galvivo.R;

import java.util.List;

import navigation.PushJumpHandler;

/**
 * 发现新朋友
 */
public class FindNewFriendsActivity extends BaseActivity {

    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingView;
    public TaskRecommendAdapter adapter;

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Page size sent with both the first-page and the next-page requests.
     */
    public int pageSize = 20;
    public boolean hasMore = false;
    /**
     * isLoading is cleared after each first-page fetch; isLoadingMore blocks new page requests
     * from the scroll listener until loadMore's result arrives.
     */
    public boolean isLoading, isLoadingMore;

    public String dm_scene_id;
    public String dm_trace_id;

    public static void showActivity(Context context, boolean jump) {
        Intent intent = new Intent(context, FindNewFriendsActivity.class);
        if (jump) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public final void loadFirstPage() {
        AsyncTask<String, Integer, Quan5Fragment.FeedResult> task = new AsyncTask<String, Integer, Quan5Fragment.FeedResult>() {

            public List<QuanDataV5> quanList;

            @Override
            public Quan5Fragment.FeedResult doInBackground(String... params) {
                Quan5Fragment.FeedResult result = null;

                // The second argument is true when isLoading is set or the device is on Wi-Fi. The
                // list is kept in a task field so onPostExecute can read it.
                result = ServerApi.getStationQuan(pageSize, isLoading || NetworkUtil
                        .isWifiNetwork(), true);
                quanList = result.quanList;
                isLoading = false;
                return result;
            }

            @Override
            public void onPostExecute(Quan5Fragment.FeedResult result) {
                loadingView.setVisibility(View.GONE);
                // An empty or null first page leaves the items already shown in place and only
                // stops the refresh spinner; a non-empty page replaces them all.
                if (quanList == null || quanList.size() == 0) {
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setItems(quanList);
                    refreshLayout.setRefreshing(false);
                }
            }
        };
        task.execute();
    }

    public final void loadData() {
        loadFirstPage();
    }

    /**
     * seq is the paging key: "-1" when the adapter holds no items, otherwise the seq of its last
     * item.
     */
    public void loadMore(String seq) {
        new AsyncTask<String, Integer, Integer>() {

            public List<QuanDataV5> quanList;

            @Override
            public Integer doInBackground(String... params) {
                quanList = ServerApi.getQuanList(seq, pageSize, true);
                return 1;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onPostExecute(Integer result) {
                // An empty page shows the no-more-data toast and clears isLoadingMore, so a later
                // scroll to the end will ask again.
                if (quanList == null || quanList.size() == 0) {
                    isLoadingMore = false;
                    ToastUtil.showShortToast(FindNewFriendsActivity.this, "已经没有更多数据啦~");
                    return;
                }
                // doInBackground always returns 1, so a non-empty list is appended.
                if (result == 1) {
                    if (EmptyCheckUtil.isCollectionNotEmpty(quanList)) {
                        adapter.appendItems(quanList);
                    }
                }
                isLoadingMore = false;
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_friends);

        loadingView = (RelativeLayout) findViewById(R.id.task_recommend_loading);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //这里做一个列表的分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll events before the adapter has items are ignored, and so are events while
                // a page request is still running.
                if (null == adapter || null == adapter.getItems()) {
                    return;
                }
                if (isLoadingMore) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Stays -1 for layout managers that are not LinearLayoutManager, which can only
                // equal itemCount - 1 when the list is empty.
                int lastItemPosition = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastItemPosition = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging fires only when scrolling stops with the final item visible, for
                    // example at last visible position 19 with 20 items.
                    if (lastItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // Set before the request starts, so a second idle event at the end cannot
                        // start a duplicate load.
                        isLoadingMore = true;
                        if (adapter.getItems().size() == 0) {
                            loadMore("-1");
                        } else {
                            loadMore(adapter.getItems().get(adapter.getItems().size() - 1)
                                    .getSeq());
                        }
                    }
                }
            }
        });
        adapter = new TaskRecommendAdapter(this);
        recyclerView.setAdapter(adapter);

        // The layout manager is set after the adapter; the scroll listener reads it from the
        // RecyclerView at event time, so this order is safe for paging.
        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        loadData();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press it returns true, and the activity stays
        // open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is created in onCreate, and this check guards against it still being null.
        if (adapter != null) {
            adapter.refreshCurrentItem();
        }
    }
}
