package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.UserListAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.EmptyCheckUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

@SensorsDataFragmentTitle(title = "找人结果")
public class SearchResultUserFragment extends BaseSearchFragment {
    public BlankView blankView;
    public XBaseView<User, UserListAdapter.ViewHolder> listView;

    @Override
    public void stopRefresh() {
        if (listView != null) listView.b0();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evvivo_user_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        // The adapter field is set during construction, before onCreateView runs, so it is never
        // null here.
        listView.setUnifyListener(adapter);

        blankView = view.findViewById(R.id.blank_view);
        return view;
    }

    /**
     * This adapter is both the item source for the list and its refresh and load-more listener. It
     * builds its rows from the dataSource field declared below it.
     */
    public BaseItemAdapter<User, UserListAdapter.ViewHolder> adapter = new UserListAdapter<UserListAdapter.ViewHolder>() {

        @Override
        public Context getContext() {
            return SearchResultUserFragment.this.getContext();
        }

        @Override
        public void onItemClick(View v, User item) {
            UserDetailActivity.Companion.start(SearchResultUserFragment.this.getActivity(), item.getIdInServer());
        }

        @Override
        public ViewHolder newViewHolder(View itemView, boolean showFollowStatus) {
            return new ViewHolder(itemView, showFollowStatus);
        }

        @Override
        public void onRefresh(boolean succeed) {
            // Refresh passes its success flag on to refreshItems, while the video search always
            // passes false.
            refreshItems(listView, dataSource, succeed);
        }

        @Override
        public void onLoadMore(boolean succeed) {
            loadMoreItems(listView, dataSource);
        }
    };

    /**
     * Pages come from the user search with the current keyword, at most 20 users per request. The
     * first page sends null as the page instead of a number.
     */
    public BaseItemAdapter.AdapterListener<User> dataSource = new BaseItemAdapter.SimpleDataSource<User>() {

        @Override
        public List<User> loadFirstPage(boolean succeed) {
            return ServerApi.searchUsers(null, 20, keyword);
        }

        @Override
        public List<User> loadPage(int page) {
            return ServerApi.searchUsers(page, 20, keyword);
        }

        @Override
        public boolean isPagingEnabled() {
            return true;
        }

        @Override
        public void onLoadFinished(boolean refresh) {
            // after a refresh, show the blank view with a hint when nothing was found
            if (refresh) {
                // This checks the list's data after loading, not the raw server response, so an
                // empty or failed first page counts as nothing found.
                if (EmptyCheckUtil.isCollectionNotEmpty(listView.getData())) {
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    // The hint text is looked up each time it is shown, with the key for an empty
                    // user search.
                    PromoteHandler ph = PromoteHandler.getInstance();
                    String info = ph.getPromoteText(PromoteHandler.PROMOTE_KEY.search_user_none);
                    blankView.setInfo(info);
                }
            }
        }
    };
}
