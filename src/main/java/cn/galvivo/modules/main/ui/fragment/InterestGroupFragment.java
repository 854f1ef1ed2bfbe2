/*
 * Shows a paged list of interest groups from the server and swaps to a blank view when a refresh
 * returns nothing. onCreateView builds the list, a header whose title text is set here, and a
 * GroupAdapter that reports group actions back to this fragment. loadData starts the list's
 * auto-refresh. onRefresh and onLoadMore both go through loadGroups, which requests 20 items from
 * an offset. On the response, loadGroups first ends the matching refresh or load-more state, then
 * replaces or appends the list data.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.Group;
import cn.galvivo.modules.main.model.bean.InterestGroup;
import cn.galvivo.modules.main.ui.adapter.GroupAdapter;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 兴趣群组列表
 */

@SensorsDataFragmentTitle(title = "找群组")
public class InterestGroupFragment extends BaseFragment
        implements GroupAdapter.OnGroupActionListener {

    /**
     * Owns the adapter that holds the loaded Group items; onLoadMore reads its size to compute the
     * next offset.
     */
    public XBaseView<Group, GroupAdapter.GroupViewHolder> listView;

    public BlankView blankView;
    public View headerView;
    public GroupAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(
                R.layout.fragment_my_group, viewGroup, false);

        listView = view.findViewById(R.id.follow_list_view);
        blankView = view.findViewById(R.id.blank_view);

        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        headerView =
                layoutInflater.inflate(
                        R.layout.header_view_notice_other_user_status, null);
        adapter = new GroupAdapter(getContext(), false);
        adapter.setHeaderHidden(true);
        adapter.setListener(this);
        // The GroupAdapter is registered as the list's listener before the header is added to the
        // list's item adapter.
        listView.setUnifyListener(adapter);
        listView.getItemAdapter().addHeaderView(headerView, listView.getRecyclerView());

        TextView titleText = headerView.findViewById(R.id.desc_content);
        titleText.setText(R.string.interest_group);
        View hd = headerView.findViewById(R.id.itab_left_top);
        // Hides the header's top-left element so only the title text shows.
        hd.setVisibility(View.GONE);
        blankView = view.findViewById(R.id.blank_view);
        return view;
    }

    public final void loadGroups(final boolean isRefresh, int index) {
        // A refresh always starts at offset 0, and a load-more starts at the given index, with a
        // fixed page size of 20. For example, with 40 items loaded, the request asks for items
        // from offset 40.
        ApiClient.getInstance().getApiService().getInterestGroups(isRefresh? 0 : index, 20)
                .enqueue(new Callback<InterestGroup>() {
                    @Override
                    public void onResponse(Call<InterestGroup> call, Response<InterestGroup> resp) {
                        InterestGroup group = resp.body();
                        // The refresh or load-more state is ended before the body is checked, so
                        // the indicator stops even when the body is null.
                        if (isRefresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        if (group != null) {
                            if (isRefresh) {
                                // A refresh replaces the data, and an empty or null group list
                                // switches to the blank view.
                                listView.getItemAdapter().setData(group.groups);
                                setListVisible(ValidationUtils.isCollectionNotEmpty(group.groups));
                            } else {
                                listView.getItemAdapter().addData(group.groups);
                            }
                        } else {
                            // A null body only changes visibility on refresh; a failed load-more
                            // leaves the current list on screen.
                            if (isRefresh) {
                                setListVisible(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InterestGroup> call, Throwable t) {
                        // On network failure only the indicator state is ended and the shown data
                        // stays as it was.
                        if (isRefresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Exactly one of the list and the blank view is visible after this call.
     */
    public final void setListVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(null);
        }
    }

    @Override
    public void loadData(FragmentState fragmentState, boolean isPrivate, boolean isPublic) {
        // Triggers the list's own refresh instead of calling loadGroups directly.
        listView.autoRefresh();
    }


    @Override
    public void onRefresh(boolean isBack) {
        loadGroups(true, 0);
    }

    @Override
    public void onLoadMore(boolean isBack) {
        // The offset is the number of items already held, and null data counts as 0.
        loadGroups(false, listView.getData() == null? 0 : listView.getData().size());
    }

    /**
     * Clicking a group item has no effect in this fragment.
     */
    @Override
    public void onGroupItemClick(Group group) {
    }
}
