/*
 * Shows a group's already-recommended works as a paged pull-to-refresh list with date header rows,
 * using the same paging scheme as the works list. loadRecommendList pages by the running
 * loadedCount and flattens each page's date groups through convertTimeItems. convertTimeItems
 * carries lastCreatedAt across pages, so a date header is not repeated. The fragment stays
 * registered with EventBus from onCreate to onDestroy and auto-refreshes whenever an
 * EditGroupWorkEvent is posted, such as after a successful edit in GroupWorkFragment.
 */
package cn.galvivo.modules.group.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.EditGroupWorkEvent;
import cn.galvivo.modules.im.model.bean.GroupWorkRecommendList;
import cn.galvivo.modules.im.ui.adapter.GroupWorkRecommendAdapter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * 群空间已推荐作品列表
 */
@SensorsDataFragmentTitle(title = "已推荐视频")
public class GroupWorkRecommendFragment extends BaseFragment implements GroupWorkRecommendAdapter.GroupWorkRecommendListener {

    public String groupId;
    public GroupWorkRecommendAdapter adapter;
    public XBaseView<GroupWorkRecommendList.WorkRecommend, GroupWorkRecommendAdapter.GroupWorkRecommendHoler> listView;
    public BlankView blankView;
    /**
     * Sum of item_count over the loaded pages, which becomes the next load-more offset. Example:
     * one page reporting 20 makes the next request use offset 20.
     */
    public int loadedCount;

    /**
     * 当前列表的最后一个item创建的时间，允许为空，如果不为空，则表示之前已经有添加过对应时间的文本
     * */
    public String lastCreatedAt = "";

    public GroupWorkRecommendFragment() {
        // Required empty public constructor
    }

    public static GroupWorkRecommendFragment newInstance(String groupId) {
        GroupWorkRecommendFragment fragment = new GroupWorkRecommendFragment();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 转化列表的item
     * */
    public final List<GroupWorkRecommendList.WorkRecommend> convertTimeItems(List<GroupWorkRecommendList.WorkRecommendTimeBean> source) {
        // Each group yields a "time_text" header only when its date is non-empty and differs from
        // the last header emitted, even one emitted on an earlier page; its items then follow.
        // Example: dates A, A, B give header A, items, items, header B, items. A null or empty
        // source gives an empty list.
        List<GroupWorkRecommendList.WorkRecommend> res = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(source)) {
            for (GroupWorkRecommendList.WorkRecommendTimeBean ti : source) {
                if (ValidationUtils.isStringNotEmpty(ti.created_at) && !TextUtils.equals(lastCreatedAt, ti.created_at)) {
                    //时间有效且与前一个item不同才添加时间item
                    GroupWorkRecommendList.WorkRecommend timeItem = new GroupWorkRecommendList.WorkRecommend();
                    timeItem.show_create_time = ti.created_at;
                    timeItem.target_type = "time_text";
                    res.add(timeItem);
                    lastCreatedAt = ti.created_at;
                }
                res.addAll(ti.items);
            }
        }
        return res;
    }

    /**
     * Fetches 20 items per page. A refresh ignores offset and uses 0, then replaces the rows;
     * load-more appends. The indicator is finished first in both callbacks, so it never stays
     * spinning.
     */
    public final void loadRecommendList(final boolean refresh, int offset) {
        ApiClient.getInstance().getApiService().getGroupWorkRecommendList(groupId, refresh ? 0 : offset, 20)
                .enqueue(new Callback<GroupWorkRecommendList>() {
                    @Override
                    public void onFailure(Call<GroupWorkRecommendList> call, Throwable t) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                    }

                    @Override
                    public void onResponse(Call<GroupWorkRecommendList> call, Response<GroupWorkRecommendList> response) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        GroupWorkRecommendList body = response.body();
                        if (body != null) {
                            loadedCount += body.item_count;
                            if (refresh) {
                                // Rows are replaced before the emptiness check, so an empty first
                                // page clears stale rows before the blank view shows.
                                listView.getItemAdapter().setItems(convertTimeItems(body.recommend));
                                if (ValidationUtils.isCollectionNotEmpty(body.recommend)) {
                                    listView.setVisibility(View.VISIBLE);
                                    blankView.setVisibility(View.GONE);
                                } else {
                                    showEmptyView();
                                }
                            } else {
                                listView.getItemAdapter().addItems(convertTimeItems(body.recommend));
                            }
                        } else {
                            // A null body during load-more keeps the existing rows; only a refresh
                            // falls back to the blank view.
                            if (refresh) {
                                showEmptyView();
                            }
                        }
                    }
                });
    }

    /**
     * Hides the list and shows the blank view with the loading_fail text.
     */
    public final void showEmptyView() {
        listView.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        blankView.setInfo(MyApplication.getToString(R.string.loading_fail));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            groupId = getArguments().getString("groupid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_work_recommend, container, false);
        adapter = new GroupWorkRecommendAdapter(getContext(), this);
        blankView = (BlankView) v.findViewById(R.id.blank);
        listView = (XBaseView<GroupWorkRecommendList.WorkRecommend, GroupWorkRecommendAdapter.GroupWorkRecommendHoler>) v.findViewById(R.id.pull_list);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.setUnifyListener(adapter);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(boolean isPullDown) {
        // loadedCount is reset here, so load-more after a refresh counts from the new first page.
        loadedCount = 0;
        lastCreatedAt = "";
        loadRecommendList(true, 0);
    }

    @Override
    public void onLoadMore(boolean isSilence) {
        // Continues from the running loadedCount; before any refresh this is 0.
        loadRecommendList(false, loadedCount);
    }

    @Override public void loadData(FragmentState jumpPosition, boolean forceRefresh, boolean cleanList) {
        // All arguments are ignored; every load goes through the list's autoRefresh.
        listView.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditGroupWorkEvent event) {
        // Registration happens in onCreate, before onCreateView builds listView, so an event
        // arriving in between is skipped by the null check.
        if (event != null && listView != null) {
            listView.autoRefresh();
        }
    }

}
