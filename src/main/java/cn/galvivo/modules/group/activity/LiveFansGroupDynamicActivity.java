/*
 * Lists a group's posts in pages of pageSize (20), fetched by ServerApi.getGroupQuans on AsyncTask
 * background threads. The first load and pull-to-refresh ask from seq "0" and replace the adapter
 * items. When scrolling stops with the last item visible, loadMore asks from the last item's seq,
 * or "-1" for an empty list, and appends the page. The loadingMore flag stops overlapping
 * load-more requests until a result arrives. Back presses go to Jzvd first, so a full-screen video
 * is closed before the activity.
 */
package cn.galvivo.modules.group.activity;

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

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.adapter.TaskRecommendAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ToastUtils2;
import cn.jzvd.Jzvd;

import java.util.List;

/**
 * 直播粉丝团动态
 */
public class LiveFansGroupDynamicActivity extends BaseActivity {
    /**
     * Intent extra key that carries the group id from showActivity to onCreate.
     */
    public static final String LiveFansGroupDynamicActivityGroupId = "LiveFansGroupDynamicActivityGroupId";
    public String groupId;
    public RelativeLayout emptyLayout;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public TaskRecommendAdapter adapter;
    public boolean initialLoading;
    public boolean loadingMore;
    public LinearLayoutManager layoutManager;
    public int pageSize = 20;
    public boolean hasMoreData = false;
    public String dm_trace_id, dm_scene_id;

    public static void showActivity(Context context, String groupId) {
        Intent intent = new Intent(context, LiveFansGroupDynamicActivity.class);
        intent.putExtra(LiveFansGroupDynamicActivityGroupId, groupId);
        cn.galvivo.utilcode.util.ActivityUtils.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_fans_group_dynamic);

        groupId = getIntent().getStringExtra(LiveFansGroupDynamicActivityGroupId);

        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from seq "0", and a non-empty result replaces the current list.
                loadDynamic("0");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter != null && adapter.getItems() != null) {
                    // Skips the check while a load-more is in flight. The flag is cleared only in
                    // loadMore's onPostExecute.
                    if (loadingMore) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Stays -1 for a non-linear manager. On an empty list
                        // findLastVisibleItemPosition also returns -1, which equals itemCount - 1
                        // = -1, so loadMore("-1") is sent.
                        int lastVisibleItem = -1;
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }
                        if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                            // Set before the request starts, so later idle events return early
                            // until the result comes back.
                            loadingMore = true;
                            if (adapter.getItems().size() == 0) {
                                loadMore("-1");
                            } else {
                                // The seq of the last loaded item is the cursor for the next page.
                                loadMore(adapter.getItems().get(adapter.getItems().size() - 1).getSeq());
                            }

                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        adapter = new TaskRecommendAdapter(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the adapter update its current item each time the page returns to the foreground.
        if (adapter != null) adapter.refreshCurrentItem();
    }


    public final void loadData() {
        loadDynamic("0");
    }


    public final void loadDynamic(final String seq) {
        new AsyncTask<String, Integer, List<QuanDataV5>>() {
            public List<QuanDataV5> results;

            @Override
            public List<QuanDataV5> doInBackground(String... params) {
                // Runs off the main thread. The page is stored in the task's results field, which
                // onPostExecute reads instead of its parameter.
                results = ServerApi.getGroupQuans(groupId, seq, pageSize);
                initialLoading = false;

                return results;
            }

            @Override
            public void onPostExecute(List<QuanDataV5> result) {
                emptyLayout.setVisibility(View.GONE);
                // An empty or null page only stops the refresh spinner. The previous items stay,
                // and the empty layout stays hidden.
                if (results == null || results.size() == 0) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    adapter.setItems(results);
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();

    }

    public void loadMore(final String seq) {
        new AsyncTask<String, Integer, Integer>() {
            public List<QuanDataV5> results;

            @Override
            public Integer doInBackground(String... params) {
                results = ServerApi.getGroupQuans(groupId, seq, pageSize);
                // Returns 1 in every case, so whether to append is decided by the results list
                // alone.
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                // An empty or null page shows the "no more data" toast and clears the flag, so a
                // later scroll to the end tries again.
                if (results == null || results.size() == 0) {
                    loadingMore = false;
                    ToastUtils2.showShortToast(LiveFansGroupDynamicActivity.this, "已经没有更多数据啦~");
                } else {
                    if (result == 1 && EmptyCheckUtil.isCollectionNotEmpty(results)) {
                        adapter.appendItems(results);
                    }
                    loadingMore = false;
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when it handled the press, such as leaving full-screen
        // video. The activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
