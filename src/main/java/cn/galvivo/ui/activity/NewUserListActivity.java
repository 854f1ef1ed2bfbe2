package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.modules.main.ui.adapter.UserFollowListAdapter;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtil;

/**
 * A list of users that the subclass loads a page at a time (loadPage, off the main thread): the
 * users of one user ("byUserId") such as the followers, the followings or those who liked the
 * user's works. Rows are UserFollowListAdapter's; in follow mode each row has the follow button,
 * which follows or unfollows the user from the list. The title bar shows the opener's "topTitle",
 * else the list's total count followed by {@link #title}. Pull down loads the first page again,
 * the end of the list loads the next.
 */
public abstract class NewUserListActivity extends BaseActivity implements UserFollowListAdapter.RefreshListener {

    /** The user the list is about. */
    protected Integer userId;
    /** True: rows carry the follow button. */
    protected boolean followMode;
    /** Shown after the total count in the title bar when the opener gives no title. */
    protected String title;

    protected TopBar topBar;
    protected PullToRefreshView refreshView;
    protected RecyclerView listView;
    protected TextView emptyView;
    protected UserFollowListAdapter adapter;
    /** Where the next page starts; null when the last page is in. */
    private Object nextOffset;
    private boolean loading;

    /** The page of users after offset (null: the first page); null when loading failed. */
    protected abstract UserListPage loadPage(Object offset);

    /** Sets the list's mode before the first page loads: the opener's "isFollow" by default. */
    protected void setupFollowMode() {
        followMode = getIntent().getBooleanExtra("isFollow", false);
    }

    /** The rows' adapter: UserFollowListAdapter, whose row tap opens the user's page. */
    protected UserFollowListAdapter createAdapter() {
        return new UserFollowListAdapter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        userId = getIntent().getIntExtra("byUserId", 0);
        setupFollowMode();

        topBar = (TopBar) findViewById(R.id.page_top_bar);
        emptyView = (TextView) findViewById(R.id.user_list_empty);
        listView = (RecyclerView) findViewById(R.id.user_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    adapter.onLoadMore(nextOffset == null);
                }
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.user_list_refresh);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                adapter.onRefresh(true);
            }
        });
        showTitle(0);
        adapter.onRefresh(false);
    }

    @Override
    public void onRefresh(boolean isRefresh) {
        load(null);
    }

    @Override
    public void onLoadMore(boolean isComplete) {
        if (!isComplete) {
            load(nextOffset);
        }
    }

    private void showTitle(int total) {
        String topTitle = getIntent().getStringExtra("topTitle");
        topBar.setTitle(topTitle != null ? topTitle : (title == null ? "" : total + title));
    }

    private void load(final Object offset) {
        if (loading) {
            refreshView.finishHeaderRefresh();
            return;
        }
        loading = true;
        new AsyncTask<Void, Void, UserListPage>() {
            @Override
            protected UserListPage doInBackground(Void... params) {
                return loadPage(offset);
            }

            @Override
            protected void onPostExecute(UserListPage page) {
                loading = false;
                refreshView.finishHeaderRefresh();
                if (page == null) {
                    ToastUtil.show(NewUserListActivity.this, getString(R.string.user_list_load_failed));
                    return;
                }
                List<UserListItem> users = page.users;
                if (!followMode && users != null) {
                    for (UserListItem user : users) {
                        user.follow_state = null;  // no follow button
                    }
                }
                if (offset == null) {
                    adapter.setItems(users);
                } else {
                    adapter.addItems(users);
                }
                nextOffset = page.nextOffset;
                showTitle(page.total);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
