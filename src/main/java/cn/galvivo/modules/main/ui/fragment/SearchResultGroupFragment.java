/*
 * Searches groups by the fragment's keyword and shows them in a vertical list, or shows a blank
 * view when a refresh finds nothing. onRefresh and onLoadMore both go through loadGroups.
 * loadGroups fetches up to 20 groups on an AsyncTask and, back on the main thread, ends the
 * matching spinner and then either replaces or appends the list's items. listView and blankView
 * are set only in onCreateView, so no load may start before the view exists.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.Group;
import cn.galvivo.modules.main.ui.adapter.GroupAdapter;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.EmptyCheckUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

@SensorsDataFragmentTitle(title = "找群组结果")
public class SearchResultGroupFragment extends BaseSearchFragment implements GroupAdapter.OnGroupActionListener {
    public BlankView blankView;
    public XBaseView<Group, GroupAdapter.GroupViewHolder> listView;
    public GroupAdapter adapter;

    @Override
    public void stopRefresh() {
        if (listView != null) listView.finishRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evvivo_user_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        adapter = new GroupAdapter(getContext(), false);
        adapter.setHeaderHidden(true);
        adapter.setListener(this);
        listView.setUnifyListener(adapter);

        blankView = view.findViewById(R.id.blank_view);
        return view;
    }

    @Override
    public void onGroupItemClick(Group group) {
    }

    @Override
    public void onLoadMore(boolean succeed) {
        // the number of groups already loaded is the offset of the next page
        loadGroups(false, listView.getData() != null ? listView.getData().size() : 0);
    }

    @Override
    public void onRefresh(boolean succeed) {
        // A refresh starts over at offset 0, though loadGroups ignores that value and asks for the
        // first page with null.
        loadGroups(true, 0);
    }

    /**
     * page is an item offset, not a page number: after a refresh and one load-more of 20 groups
     * each, the next load-more passes 40.
     */
    public final void loadGroups(final boolean isRefresh, final int page) {
        AsyncTask<Void, Void, List<Group>> task = new AsyncTask<Void, Void, List<Group>>() {
            @Override
            protected List<Group> doInBackground(Void... voids) {
                return ApiHandler.searchGroups(isRefresh ? null : page, 20, keyword);
            }

            @Override
            protected void onPostExecute(List<Group> groups) {
                super.onPostExecute(groups);
                // The spinner matching the request kind is closed before the items change, even
                // when the result is null or empty.
                if (isRefresh) listView.finishRefresh();
                else listView.finishLoadMore();

                if (isRefresh) {
                    listView.getItemAdapter().setItems(groups);
                    setResultVisible(EmptyCheckUtil.isCollectionNotEmpty(groups));
                } else {
                    // Load-more only appends, so an empty later page leaves the visibility chosen
                    // by the last refresh as it was.
                    listView.getItemAdapter().addItems(groups);
                }
            }
        };
        task.execute();
    }

    public final void setResultVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
            // The blank view is shown with a null info text, unlike the user and video searches,
            // which pass a promote hint.
            blankView.setInfo(null);
        }
    }
}
