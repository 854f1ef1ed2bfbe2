/*
 * Shows a group's works as a paged pull-to-refresh list, with date header rows inserted between
 * the items, and lets the user act on video items through a menu whose actions come from the
 * server. Refresh and load-more both go through loadWorks, which pages by the running loadedCount
 * and flattens each page's date groups with convertTimeItems. lastCreatedAt is carried across
 * pages so that a date header is not repeated. Tapping an item's action fetches the allowed
 * actions and builds a BottomPopDialog whose MenuClickListener calls back into sendEditRequest; a
 * successful edit updates the row and posts an EditGroupWorkEvent. The fragment is registered with
 * EventBus from onCreate to onDestroy and refreshes on AnnounceChangeEvent and UpGroupWorkEvent.
 */
package cn.galvivo.modules.group.fragment;

import cn.galvivo.modules.group.activity.GroupAnnounceListActivity;

import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.AnnounceChangeEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.group.activity.NewGroupZoneActivity;
import cn.galvivo.modules.group.model.bean.VideoRecommendBean;
import cn.galvivo.modules.group.model.bean.VideoRecommendListBean;
import cn.galvivo.modules.im.model.bean.BodyEditGroupWork;
import cn.galvivo.modules.im.model.bean.EditGroupWorkEvent;
import cn.galvivo.modules.im.model.bean.GroupWorkList;
import cn.galvivo.modules.im.model.bean.UpGroupWorkEvent;
import cn.galvivo.modules.im.ui.adapter.GroupWorkAdapter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import popup.PopItem;

/**
 * 群空间作品列表
 */
@SensorsDataFragmentTitle(title = "待推荐视频")
public class GroupWorkFragment extends BaseFragment implements GroupWorkAdapter.GroupWorkListener, View.OnClickListener {

    /**
     * Read from the "groupid" argument in onCreate, which runs before onCreateView, so it is
     * already set when the adapter is built and when pages are requested.
     */
    public String groupId;
    public GroupWorkAdapter adapter;
    public XBaseView<GroupWorkList.Item, GroupWorkAdapter.GroupWorkViewHolder> listView;
    public BlankView blankView;
    /**
     * Recomputed from the response role on every successful page: it is true only for the role
     * strings "400" and "300", and false for anything else, including a null role.
     */
    public boolean canEdit = false;
    public View announceView;
    public TextView announceText;
    /**
     * Running total of item_count across loaded pages, used as the offset for the next load-more
     * and reset to 0 on refresh. Example: two pages that each report 20 make the third request ask
     * for offset 40.
     */
    public int loadedCount;

    /**
     * Set only when a response grants editing, so it keeps the last granting role even after a
     * later page sets canEdit back to false.
     */
    public String role;

    /**
     * 当前列表的最后一个item创建的时间，允许为空，如果不为空，则表示之前已经有添加过对应时间的文本
     * */
    public String lastCreatedAt = "";

    public GroupWorkFragment() {
        // Required empty public constructor
    }

    /**
     * The id travels in the arguments bundle under "groupid", which onCreate reads back, so it
     * survives the fragment being re-created by the system.
     */
    public static GroupWorkFragment newInstance(String groupId) {
        GroupWorkFragment fragment = new GroupWorkFragment();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 转化列表的item
     * */
    public final List<GroupWorkList.Item> convertTimeItems(List<GroupWorkList.TimeItem> source) {
        // Each TimeItem becomes an optional synthetic header Item, marked with target_type
        // "time_text", followed by its own items. Because lastCreatedAt persists between calls, a
        // page that starts with the previous page's last date adds no second header. Example:
        // groups dated A, A, B give header A, items, items, header B, items. A null or empty
        // source yields an empty list.
        List<GroupWorkList.Item> res = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(source)) {
            for (GroupWorkList.TimeItem ti : source) {
                if (ValidationUtils.isStringNotEmpty(ti.created_at) && !TextUtils.equals(lastCreatedAt, ti.created_at)) {
                    //时间有效且与前一个item不同才添加时间item
                    GroupWorkList.Item timeItem = new GroupWorkList.Item();
                    timeItem.show_create_time = ti.created_at;
                    timeItem.target_type = "time_text";
                    res.add(timeItem);
                    lastCreatedAt = ti.created_at;
                }
                // Items are appended even when no header was added, so a group with an empty date
                // follows the preceding header.
                res.addAll(ti.items);
            }
        }
        return res;
    }

    /**
     * Posts one action for one item: "delete", or any other menu key used as kind. A progress
     * dialog is shown and then dismissed on both failure and response. On state 200, a delete
     * removes the row and any other kind rebinds it in place; both then post an
     * EditGroupWorkEvent, which GroupWorkRecommendFragment refreshes on. Any other state shows the
     * server's error_msg if it is present, and otherwise a generic network error toast.
     */
    public final void sendEditRequest(GroupWorkList.Item item, String kind) {
        BodyEditGroupWork body = new BodyEditGroupWork();
        body.item_id = item.item_id;
        body.kind = kind;
        final CustomProgressDialog dialog = AppUtil.showProgressDialog(getContext(), MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().actionItem(body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                AppUtil.safeDismiss(dialog);
                ToastUtils2.showShortToast(getContext(), "接口请求失败");
            }

            @Override public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                AppUtil.safeDismiss(dialog);
                if (response.body() != null) {
                    if (response.body().state == 200) {
                        if (kind.equals("delete")) {
                            listView.getItemAdapter().removeItem(item);
                        } else {
                            GroupWorkList.Work target = item.target;
                            // The row is located by indexOf in the current data and redrawn on its
                            // own, rather than reloading the whole list.
                            listView.getItemAdapter().notifyItemChanged(listView.getData().indexOf(item));
                        }
                        EventBus.getDefault().post(new EditGroupWorkEvent(""));
                        showResponseMessage(response.body().data);
                    } else {
                        if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                            ToastUtils2.showShortToast(getContext(), response.body().data.error_msg);
                        } else {
                            ToastUtils2.showShortToast(getContext(), "网络错误，请稍后再试");
                        }
                    }
                } else {
                    ToastUtils2.showShortToast(getContext(), "网络错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Requests 20 items per page. A refresh always asks for offset 0 and replaces the adapter
     * contents, while load-more appends at the given offset. The pull indicator is finished first
     * in both callbacks, so it stops even on failure or on an empty body.
     */
    public final void loadWorks(final boolean refresh, int offset) {
        ApiClient.getInstance().getApiService().getGroupWorksList(groupId, refresh ? 0 : offset, 20)
                .enqueue(new Callback<GroupWorkList>() {
                    @Override
                    public void onFailure(Call<GroupWorkList> call, Throwable t) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                    }

                    @Override
                    public void onResponse(Call<GroupWorkList> call, Response<GroupWorkList> response) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        GroupWorkList body = response.body();
                        if (body != null) {
                            loadedCount += body.item_count;
                            if ("400".equals(body.role) || "300".equals(body.role)) {
                                role = body.role;
                                canEdit = true;
                            } else {
                                canEdit = false;
                            }
                            if (refresh) {
                                // setItems runs before the emptiness check, so an empty first page
                                // still clears the old rows before the blank view appears.
                                listView.getItemAdapter().setItems(convertTimeItems(body.obs));
                                if (ValidationUtils.isCollectionNotEmpty(body.obs)) {
                                    listView.setVisibility(View.VISIBLE);
                                    announceView.setVisibility(View.GONE);
                                    blankView.setVisibility(View.GONE);
                                } else {
                                    showEmptyAnnounce();
                                }
                                // Casts the host to NewGroupZoneActivity to update its option
                                // button for this role; the null check skips this when the
                                // fragment is detached.
                                if (getActivity() != null) {
                                    ((NewGroupZoneActivity)getActivity()).showOptionBtn(body.role);
                                }
                            } else {
                                listView.getItemAdapter().addItems(convertTimeItems(body.obs));
                            }
                        } else {
                            // A null body during load-more leaves the current rows untouched; only
                            // a refresh switches to the blank view.
                            if (refresh) {
                                showEmptyAnnounce();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the actions available for this item and opens the menu only when that list is
     * non-empty. A failed request shows nothing, so the tap has no visible effect.
     */
    public final void loadRecommendVideos(final boolean fromRecommend, final GroupWorkList.Item item, final Map<?, ?> route) {
        ApiClient.getInstance().getApiService().getGroupItemActions(item.item_id).enqueue(new Callback<BaseResponse<VideoRecommendListBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<VideoRecommendListBean>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<VideoRecommendListBean>> call, Response<BaseResponse<VideoRecommendListBean>> response) {
                if (response.body() != null
                        && response.body().data != null
                        && ValidationUtils.isCollectionNotEmpty(response.body().data.getList())) {
                    showMenu(response.body().data.getList(), item, route);
                }
            }
        });
    }

    /**
     * Replaces the list with the blank view and its loading_fail text. A non-empty static
     * GroupWorkList.group_notice is copied into announceText.
     */
    public final void showEmptyAnnounce() {
        if (ValidationUtils.isStringNotEmpty(GroupWorkList.group_notice)) {
            announceView.setVisibility(View.GONE);
            announceText.setText(GroupWorkList.group_notice);
        } else {
            announceView.setVisibility(View.GONE);
        }

        listView.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        blankView.setInfo(MyApplication.getToString(R.string.loading_fail));
    }

    /**
     * Returns early without a context or when isPageInvalid is true, since the dialog needs a live
     * page. Each server action becomes a PopItem keyed by its kind, labelled with its button text
     * and tinted with its colour string. Color.parseColor throws on a malformed colour string. A
     * "cancel" item is always added last.
     */
    public final void showMenu(List<VideoRecommendBean> beans, final GroupWorkList.Item item, Map<?, ?> route) {
        if (getContext() == null) {
            return;
        }
        if (isPageInvalid()) {
            return;
        }
        BottomPopDialog popDialog = new BottomPopDialog(getContext());
        List<PopItem> items = new ArrayList<>();
        for (VideoRecommendBean bean : beans) {
            items.add(new PopItem(bean.getKind(), bean.getBtn_text(), Color.parseColor(bean.getColor())));
        }
        items.add(new PopItem("cancel", "取消", getResources().getColor(R.color.black35)));
        popDialog.setItems(items);
        popDialog.setOnItemClickListener(new MenuClickListener(this, item));
        popDialog.show();
    }

    /**
     * Used after a successful edit: it shows the server's msg, or a generic success toast when the
     * body or msg is empty.
     */
    public final void showResponseMessage(EmptyResponse body) {
        if (body != null && ValidationUtils.isStringNotEmpty(body.msg)) {
            ToastUtils2.showShortToast(getContext(), body.msg);
        } else {
            ToastUtils2.showShortToast(getContext(), "操作成功");
        }
    }

    @Override
    public void onNoticeClick() {
        GroupAnnounceListActivity.showActivity(getContext(), groupId, false);
    }

    /**
     * Only video items with an item_id open the menu; "time_text" header rows and other types are
     * ignored.
     */
    @Override public void onItemActionClick(GroupWorkList.Item item) {
        if (item.item_id != null && "video".equals(item.target_type)) {
            loadRecommendVideos(item.target.recommend, item, item.target.route);
        }
    }

    @Override @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the announcement view is routed by id; the analytics tracking call runs for every
        // click.
        int i = v.getId();
        if (i == R.id.group_announce) {
            onNoticeClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // whole fragment lifetime and not just while the view exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            groupId = getArguments().getString("groupid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_work, container, false);
        adapter = new GroupWorkAdapter(getContext(), this, groupId);
        blankView = (BlankView) v.findViewById(R.id.blank);
        listView = (XBaseView<GroupWorkList.Item, GroupWorkAdapter.GroupWorkViewHolder>) v.findViewById(R.id.pull_list);
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.setUnifyListener(adapter);
        announceView = v.findViewById(R.id.group_announce);
        announceView.setOnClickListener(this);
        announceText = (TextView) v.findViewById(R.id.notice_content);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(boolean isPullDown) {
        // Both paging fields are cleared before the request, so the first page starts at offset 0
        // and emits its first date header again.
        lastCreatedAt = "";
        loadedCount = 0;
        loadWorks(true, 0);
    }

    @Override
    public void onLoadMore(boolean isSilence) {
        // The offset is the running loadedCount; a load-more issued before any refresh starts from
        // 0.
        loadWorks(false, loadedCount);
    }

    @Override public void loadData(FragmentState jumpPosition, boolean forceRefresh, boolean cleanList) {
        // All three arguments are ignored; every load goes through the list's autoRefresh.
        listView.autoRefresh();
    }

    // BaseFragment calls onLazyLoad, not loadData, when the page first comes before the user
    @Override public void onLazyLoad() {
        loadData(null, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnnounceChangeEvent event) {
        // Any announcement change reloads the list through autoRefresh.
        listView.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpGroupWorkEvent event) {
        if (event != null) {
            listView.autoRefresh();
        }
    }
}
