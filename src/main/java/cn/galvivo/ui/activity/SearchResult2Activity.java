/*
 * Shows search results for users and post bars in two tabs. Each tab has its own paged list,
 * adapter and loader callback, and both share one blank view for the empty message. The base
 * activity supplies the query text, the search field and hasQuery; doSearch and tab switches route
 * to loadUsers or loadPosts for the selected tab. Each tab remembers the query its list last
 * loaded successfully, so returning to a tab with the same query only refreshes the empty message
 * instead of searching again. The loader callbacks fetch pages of pageSize items through
 * ApiHandler, and only the visible tab updates the blank view.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.DataLoader;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.ui.view.v4.PostListAdapter;
import cn.galvivo.ui.view.v4.SimpleTabView;
import cn.galvivo.ui.view.v4.UserListAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.CollectionUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class SearchResult2Activity extends SearchResultBaseActivity {

    private SimpleTabView tabBox;
    private BlankView blankView;

    /**
     * Tab positions. The "type" extra read in onCreate is matched against these, and a missing
     * extra selects the user tab.
     */
    private int userTabIndex = 0;
    private int postTabIndex = 1;

    /**
     * The query each list last loaded successfully. Both are null until the first success, so the
     * first load for any non-null query always goes to the server.
     */
    private String lastPostQuery;
    private String lastUserQuery;

    /**
     * Number of items requested for the first page and for every later page.
     */
    private int pageSize = 24;

    private XBaseView<PostBar, PostListAdapter.PostViewHolder> postList;
    private XBaseView<User, UserListAdapter.UserViewHolder> userList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result2;
    }

    /**
     * Searches only in the selected tab. The other tab catches up when it is selected, because its
     * last query no longer matches.
     */
    @Override
    protected void doSearch() {
        if (tabBox.getCurrentIndex() == userTabIndex) {
            loadUsers();
        } else if (tabBox.getCurrentIndex() == postTabIndex) {
            loadPosts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blankView = (BlankView) findViewById(R.id.blank_view);

        // Unchecked cast, so the layout must declare XBaseView at these ids. The adapter fields
        // are already set when they are wired here, because field initializers run before
        // onCreate.
        postList = (XBaseView<PostBar, PostListAdapter.PostViewHolder>) findViewById(R.id.post_list);
        postList.getRecyclerView().setLayoutManager(new ListLayoutManager(this, 1, false));
        postList.setPullRefreshEnable(false);
        postList.setUnifyListener(postAdapter);

        userList = (XBaseView<User, UserListAdapter.UserViewHolder>) findViewById(R.id.user_list);
        userList.getRecyclerView().setLayoutManager(new ListLayoutManager(this, 1, false));
        userList.setPullRefreshEnable(false);
        userList.setUnifyListener(userAdapter);

        List<String> tabNames = new ArrayList<>();
        tabNames.add(userTabIndex, getString(R.string.user));
        tabNames.add(postTabIndex, getString(R.string.post_bar));

        tabBox = (SimpleTabView) findViewById(R.id.tab_box);
        // Opens on the tab the caller asked for through "type", or on the user tab (0) when the
        // extra is absent. The listener is attached afterwards, so this first selection is applied
        // by the refreshTabView call below, not by onTabSelect.
        tabBox.setTabs(tabNames, getIntent().getIntExtra("type", 0));
        tabBox.setOnTabSelectListener(new SimpleTabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                // Loads only when a query exists. Switching tabs before anything is typed just
                // changes which list and hint are shown.
                if (tabBox.getCurrentIndex() == postTabIndex) {
                    if (hasQuery()) {
                        loadPosts();
                    }
                } else if (tabBox.getCurrentIndex() == userTabIndex) {
                    if (hasQuery()) {
                        loadUsers();
                    }
                }
                refreshTabView();
            }
        });
        refreshTabView();

        initSearch();
    }

    /**
     * Shows only the selected tab's list and switches the search hint to that tab's promote text.
     */
    private void refreshTabView() {
        if (tabBox.getCurrentIndex() == postTabIndex) {
            searchEdit.setHint(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_post_hint));
            postList.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
        } else if (tabBox.getCurrentIndex() == userTabIndex) {
            searchEdit.setHint(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_user_hint));
            postList.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the post list, created when the activity is constructed. Load-more reuses
     * postLoader, and refresh goes through loadPosts, which reloads only when the query has
     * changed since the last success.
     */
    private PostListAdapter<PostListAdapter.PostViewHolder> postAdapter = new PostListAdapter<PostListAdapter.PostViewHolder>() {

        @Override
        protected Context getContext() {
            return SearchResult2Activity.this;
        }

        @Override
        public void onItemClick(View itemView, Object tag) {
            openPost(itemView, (PostBar) tag);
        }

        @Override
        public void onRefresh() {
            loadPosts();
        }

        @Override
        public PostListAdapter.PostViewHolder buildViewHolder(View view, boolean justNow) {
            return createHolder(view, justNow);
        }

        @Override
        public void onLoadMore(boolean hasCache) {
            // Fetches the next page through the same callback, so loadNext uses the current
            // queryString.
            postAdapter.loadMore(postList, postLoader);
        }

        public PostListAdapter<PostListAdapter.PostViewHolder>.PostViewHolder createHolder(View view, boolean justNow) {
            return new PostListAdapter.PostViewHolder(view, justNow);
        }

        public void openPost(View itemView, PostBar post) {
            ActivityDispatchManager.INS.startPostActivity(SearchResult2Activity.this, post, 0);
        }
    };

    /**
     * Supplies pages of post bars for queryString and records the query once a load succeeds.
     */
    DataLoader.Callback postLoader = new DataLoader.SimpleCallback<PostBar>() {
        @Override
        public void onLoadFinished(boolean success) {
            // A failed load leaves lastPostQuery unchanged, so the next loadPosts tries again. The
            // blank view is shared, so it is updated only while the post tab is visible; otherwise
            // the user tab's message would be overwritten.
            if (success) {
                lastPostQuery = queryString;
                if (tabBox.getCurrentIndex() == postTabIndex) {
                    updatePostEmptyState();
                }
            }
        }

        @Override
        public List<PostBar> loadFirst() {
            // The first page is requested with a null page argument; later pages pass the number
            // the list supplies.
            return ApiHandler.searchPostBars(null, pageSize, queryString);
        }

        @Override
        public List<PostBar> loadNext(int page) {
            return ApiHandler.searchPostBars(page, pageSize, queryString);
        }
    };

    /**
     * queryString must be non-null, since equals is called on it. A new query starts a fresh load
     * with the searching and error messages. The same query keeps the loaded rows and only
     * re-checks the blank view.
     */
    private void loadPosts() {
        if (!queryString.equals(lastPostQuery)) {
            postAdapter.load(postList, this, R.string.searching, R.string.search_error, postLoader);
        } else {
            updatePostEmptyState();
        }
    }

    /**
     * The blank view shows the no-posts promote text when the list holds no data, and is hidden
     * otherwise.
     */
    private void updatePostEmptyState() {
        if (CollectionUtil.isNotEmpty(postList.getData())) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_post_none));
        }
    }

    /**
     * Same pattern as the post adapter, for users. It is typed as DataLoader so load and loadMore
     * can be called on it directly.
     */
    private DataLoader<User, UserListAdapter.UserViewHolder> userAdapter = new UserListAdapter() {

        @Override
        protected Context getContext() {
            return SearchResult2Activity.this;
        }

        @Override
        public void onItemClick(View itemView, Object tag) {
            openUser(itemView, (User) tag);
        }

        @Override
        public void onRefresh() {
            loadUsers();
        }

        @Override
        public UserViewHolder buildViewHolder(View view, boolean justNow) {
            return createHolder(view, justNow);
        }

        @Override
        public void onLoadMore(boolean hasCache) {
            userAdapter.loadMore(userList, userLoader);
        }

        public UserViewHolder createHolder(View view, boolean justNow) {
            return new UserViewHolder(view, justNow);
        }

        public void openUser(View itemView, User user) {
            Intent intent = new Intent(SearchResult2Activity.this, NewUserDetailActivity.class);
            // The detail screen receives the user's server-side id as "user_id".
            intent.putExtra("user_id", user.getIdInServer());
            startActivity(intent);
        }
    };

    /**
     * Supplies pages of users for queryString. Like the post loader, it updates lastUserQuery only
     * on success, and updates the blank view only while the user tab is selected.
     */
    DataLoader.Callback userLoader = new DataLoader.SimpleCallback<User>() {
        @Override
        public void onLoadFinished(boolean success) {
            if (success) {
                lastUserQuery = queryString;
                if (tabBox.getCurrentIndex() == userTabIndex) {
                    updateUserEmptyState();
                }
            }
        }

        @Override
        public List<User> loadFirst() {
            return ApiHandler.searchUsers(null, pageSize, queryString);
        }

        @Override
        public List<User> loadNext(int page) {
            return ApiHandler.searchUsers(page, pageSize, queryString);
        }
    };

    private void loadUsers() {
        if (!queryString.equals(lastUserQuery)) {
            // Logs a "search_people" analytics event only for queries not already loaded, so
            // returning to the tab with the same query is not counted again. Post searches log no
            // event.
            StatService.onEvent(this, "search_people", queryString);
            userAdapter.load(userList, this, R.string.searching, R.string.search_error, userLoader);
        } else {
            updateUserEmptyState();
        }
    }

    /**
     * Same empty-state rule as for posts, with the no-users promote text.
     */
    private void updateUserEmptyState() {
        if (CollectionUtil.isNotEmpty(userList.getData())) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_user_none));
        }
    }

}
