/*
 * Searches users by the fragment's keyword and lists them, opening a user's detail screen on tap.
 * The adapter field handles the list's refresh and load-more events and passes dataSource to the
 * inherited load and loadMore helpers. Those helpers call back into loadFirst or loadNext for 20
 * users at a time and then into onLoadFinished, which decides whether the blank view with the
 * no-result hint shows. Both anonymous objects read listView and blankView, which exist only after
 * onCreateView.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.DataLoader;
import cn.galvivo.ui.view.v4.UserListAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.EmptyCheckUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

@SensorsDataFragmentTitle(title = "找人结果")
public class SearchResultUserFragment extends BaseSearchFragment {
    public BlankView blankView;
    public XBaseView<User, UserListAdapter.UserViewHolder> listView;

    @Override
    public void stopRefresh() {
        // listView is null until onCreateView, so this does nothing before the view exists.
        if (listView != null) listView.finishRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evvivo_user_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        // adapter is already built here, because field initializers run when the fragment is
        // constructed, before onCreateView.
        listView.setUnifyListener(adapter);

        blankView = view.findViewById(R.id.blank_view);
        return view;
    }

    public DataLoader<User, UserListAdapter.UserViewHolder> adapter = new UserListAdapter() {

        @Override
        public Context getContext() {
            return SearchResultUserFragment.this.getContext();
        }

        @Override
        public void onItemClick(View v, Object item) {
            // Items are cast to User, so this adapter must only hold users; the detail screen is
            // keyed by the server-side id.
            UserDetailActivity.Companion.start(SearchResultUserFragment.this.getActivity(), ((User) item).getIdInServer());
        }

        @Override
        public UserViewHolder buildViewHolder(View itemView, boolean showFollowStatus) {
            return new UserViewHolder(itemView, showFollowStatus);
        }

        @Override
        public void onRefresh() {
            // Passes the searching and error string resources together with dataSource, which
            // supplies the first page.
            load(listView, getActivity(), R.string.searching, R.string.search_error, dataSource);
        }

        @Override
        public void onLoadMore(boolean succeed) {
            loadMore(listView, dataSource);
        }
    };

    public DataLoader.Callback<User> dataSource = new DataLoader.SimpleCallback<User>() {

        @Override
        public List<User> loadFirst() {
            // A null page asks the API for the first page; loadNext passes on whatever page value
            // the loader hands it.
            return ApiHandler.searchUsers(null, 20, keyword);
        }

        @Override
        public List<User> loadNext(int page) {
            return ApiHandler.searchUsers(page, 20, keyword);
        }

        // A failed load skips both branches, so the blank view keeps whatever state the previous
        // load left.
        @Override
        public void onLoadFinished(boolean success) {
            // after a page has come, show the blank view with a hint when nothing was found
            if (success) {
                // This checks the list's data after loading, not the raw server response, so an
                // empty first page counts as nothing found.
                if (EmptyCheckUtil.isCollectionNotEmpty(listView.getData())) {
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    // The hint text comes from the shared promote handler under the
                    // user-search-empty key.
                    PromoteHandler ph = PromoteHandler.getInstance();
                    String info = ph.getPromote(PromoteHandler.PROMOTE_KEY.search_user_none);
                    blankView.setInfo(info);
                }
            }
        }
    };
}
