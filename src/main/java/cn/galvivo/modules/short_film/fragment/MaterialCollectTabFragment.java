/*
 * Shows one tab of a two-column grid of materials from the material list API, fetched in pages of
 * 20 for a given tabId and sourceType. loadData fetches the first page and showMaterials puts it
 * in the adapter or shows the empty layout. The scroll listener then calls loadMore with the
 * current item count as the offset, and isLoadingMore keeps these requests from overlapping.
 * Selection numbers are copied from ShortFilmSelectorManager lists onto the items, and picks
 * returned by an activity are appended to those lists. EventBus events, handled between
 * onCreateView and onDestroyView, keep favorite state, edit mode, the delete button and the empty
 * layout in step across tabs.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.R;
import app.course.ResponseChecker;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.adapter.MaterialSquareAdapter;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.DeleteFaveSuccessEvent;
import cn.galvivo.modules.short_film.event.EditFaveEvent;
import cn.galvivo.modules.short_film.event.EditVisibleEvent;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.modules.short_film.itemdecoration.MaterialSquareDecoration;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.MaterialSelection;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views are created in onCreateView, so every event handler that touches adapter or views assumes
 * that method has run; registration happens there for that reason.
 */
public class MaterialCollectTabFragment extends BaseFragment {

    /**
     * Chooses which shared selection list applySelectNums and onActivityResult use ("main", "add"
     * or "mine") and is also sent to the API with each request.
     */
    public String sourceType = "";
    public MaterialSquareAdapter adapter;
    /**
     * Time in milliseconds of the last "no more data" toast, used to show it at most once per five
     * seconds.
     */
    public long lastToastTime;
    public RecyclerView recyclerView;
    public RelativeLayout noDataLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set when a load-more request starts and cleared in every callback path of loadMore, so
     * scrolling near the end cannot start a second request while one is pending.
     */
    public boolean isLoadingMore;
    public ImageView backToTopButton;

    /**
     * Sent to the API as the list key and compared with DeleteFaveSuccessEvent.tabId to tell this
     * tab's deletions from another tab's.
     */
    public int tabId;
    public String tabTitle;

    public ConstraintLayout emptyLayout;
    public TextView deleteButton;
    public TextView titleView;
    public String extra;

    /**
     * The fields are also kept in the arguments, so onCreate restores them when the system
     * recreates the fragment.
     */
    public static MaterialCollectTabFragment newInstance(int id, String title, String modelName, String extra) {
        MaterialCollectTabFragment fragment = new MaterialCollectTabFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", id);
        args.putString("tabTitle", title);
        args.putString("sourceType", modelName);
        args.putString("extra", extra);
        fragment.setArguments(args);
        fragment.sourceType = modelName;
        fragment.tabId = id;
        fragment.tabTitle = title;
        fragment.extra = extra;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("tabId");
            tabTitle = args.getString("tabTitle");
            // The default keeps sourceType non-null when the key is absent or null, which matters
            // because the switch in onActivityResult throws on a null string.
            sourceType = args.getString("sourceType", "");
            extra = args.getString("extra");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so handlers only run while the views
        // they update exist.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.layout_material_square_collect_tab, container, false);

        emptyLayout = view.findViewById(R.id.constraintLayoutEmpty);
        titleView = view.findViewById(R.id.textSubjectTitle);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // A pull to refresh always reloads from offset 0 and replaces the list rather than
        // appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        noDataLayout = view.findViewById(R.id.noDataLayout);

        recyclerView = view.findViewById(R.id.recyclerView);

        backToTopButton = view.findViewById(R.id.ivRecyclerToTop);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        // With two spans, each span has its own last visible position, so onScrolled keeps the
        // larger of the two.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MaterialSquareDecoration());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The listener reports how many items are selected; the delete button reads "删除(n)" and is
        // only selected and clickable when n is above 0.
        adapter = new MaterialSquareAdapter(getContext(), this, sourceType, new MaterialSquareAdapter.SelectCountListener() {
            @Override
            public void onCountChanged(int count) {
                deleteButton.setText("删除(" + count + ")");
                deleteButton.setSelected(count > 0);
                deleteButton.setClickable(count > 0);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written by onScrolled and read by onScrollStateChanged, which gets no positions of
            // its own.
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(adapter != null && adapter.getItems() != null){
                    // While a page is loading, neither the back-to-top button nor the load-more
                    // check is updated.
                    if(isLoadingMore){
                        return;
                    }
                    // The back-to-top button appears once an item past index 8 is visible, roughly
                    // the fifth row of two columns.
                    backToTopButton.setVisibility(lastVisiblePosition > 8 ? View.VISIBLE : View.GONE);

                    //接近列表末尾时加载更多
                    if (lastVisiblePosition > recyclerView.getLayoutManager().getItemCount() - 5) {
                        // Triggers when the last visible index is within the final five items;
                        // with 20 items that is any index above 15. Both branches pass the current
                        // item count as the offset, so the next page starts right after the loaded
                        // ones.
                        isLoadingMore = true;
                        if (adapter.getItems().size() == 0) {
                            loadMore(0);
                        } else {
                            loadMore((adapter.getItems().size()));
                        }

                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing null lets the layout manager allocate a new array with one entry per
                // span.
                int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
                lastVisiblePosition = findMaxPosition(lastVisiblePositions);
            }
        });


        deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.showTwoButtons(getContext(), "要删除所选素材吗？", "是", "否", new CommonDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // After the selected items are handed to the adapter with this tab's id,
                        // the button is hidden and an EditFaveEvent with false is posted so the
                        // visible tab leaves select mode.
                        adapter.deleteSelected(tabId);
                        deleteButton.setVisibility(View.GONE);
                        //adapter设置不可编辑
                        EventBus.getDefault().post(new EditFaveEvent("", false));
                    }
                });

            }
        });

        // Each new view fetches the first page, so returning to a recreated view always shows
        // fresh data.
        loadData(true);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * For each item, a linear search finds the entry in the shared list with the same material_id
     * and copies its selectNum; the inner break stops at the first match. Items with no match keep
     * whatever selectNum they had, and source types other than "main" and "add" get the list back
     * untouched. The list is changed in place and the same reference is returned. Example: an item
     * with id 7 and a "main" entry with material_id 7 and selectNum 3 ends up showing 3.
     */
    public final List<MaterialSquareInfo.MaterialItem> applySelectNums(List<MaterialSquareInfo.MaterialItem> items) {

        if ("main".equals(sourceType)) {
            for (int i = 0; i < items.size(); i++) {
                MaterialSquareInfo.MaterialItem item = items.get(i);
                for (int j = 0; j < ShortFilmSelectorManager.INSTANCE.selectMediaList.size(); j++) {
                    MediaInfo mediaInfo = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(j);
                    if (item.id == mediaInfo.material_id) {
                        item.selectNum = mediaInfo.selectNum;
                        break;
                    }
                }
            }
        } else if ("add".equals(sourceType)) {
            for (int i = 0; i < items.size(); i++) {
                MaterialSquareInfo.MaterialItem item = items.get(i);
                for (int j = 0; j < ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size(); j++) {
                    MediaInfo mediaInfo = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.get(j);
                    if (item.id == mediaInfo.material_id) {
                        item.selectNum = mediaInfo.selectNum;
                        break;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Always asks for offset 0 and 20 items. When reload is true and the body is null, it retries
     * once with reload false, so a second null body goes on to ResponseChecker instead of looping.
     * Both callbacks stop the refresh spinner first, whether the load came from a pull or from
     * code.
     */
    public final void loadData(final boolean reload) {
        ApiClient.getInstance().getApiService().getMaterialList(tabId, sourceType, 0, 20).enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                ToastUtils2.show("请求失败，请稍后再试");
            }

            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                refreshLayout.setRefreshing(false);
                if (response.body() == null && reload) {
                    loadData(false);
                    return;
                }

                if (!ResponseChecker.check(response.body(), "MaterialSquareTabFragment  " + tabTitle + "  loadData")) {
                    return;
                }

                showMaterials(response.body().data);
            }
        });
    }

    /**
     * Handles three cases: null data shows an error toast, an empty list shows the empty layout
     * and clears the adapter, and anything else hides both placeholders and shows the items with
     * their selection numbers. Each case posts EditVisibleEvent only when this tab is the one the
     * user sees, so hidden tabs do not change whether editing is offered.
     */
    public final void showMaterials(MaterialSquareInfo data) {
        if (data == null) {
            ToastUtils2.show("数据异常 " + tabTitle);
            if (getUserVisibleHint())
                EventBus.getDefault().post(new EditVisibleEvent("", false));
            return;
        }

        if (ValidationUtils.isCollectionEmpty(data.material_list)) {
            // 收藏列表中无数据时，显示空布局
            emptyLayout.setVisibility(View.VISIBLE);
            if (getUserVisibleHint())
                EventBus.getDefault().post(new EditVisibleEvent("", false));
            // The adapter is cleared as well, so items from an earlier load do not stay behind the
            // empty layout.
            adapter.setItems(new ArrayList());
            return;
        }
        noDataLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);


        adapter.setItems(applySelectNums(data.material_list));
        if (getUserVisibleHint())
            EventBus.getDefault().post(new EditVisibleEvent("", true));
    }

    /**
     * Fetches 20 items starting at pos and appends them after their selection numbers are applied.
     * An empty page means the end of the list; its toast is throttled through lastToastTime.
     * Example: a toast at 0 s, another empty page at 3 s shows nothing, and one at 6 s shows the
     * toast again.
     */
    public void loadMore(int pos) {
        ApiClient.getInstance().getApiService().getMaterialList(tabId, sourceType, pos, 20).enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable t) {
                ToastUtils2.show("请求失败，请稍后再试");
                isLoadingMore = false;
            }

            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                isLoadingMore = false;
                if (!ResponseChecker.check(response.body(), "MaterialSquareTabFragment loadData")) {
                    isLoadingMore = false;
                    return;
                }

                if (response.body().data == null) {
                    isLoadingMore = false;
                    ToastUtils2.show("请求数据异常");
                    return;
                }

                if (ValidationUtils.isCollectionEmpty(response.body().data.material_list)) {
                    isLoadingMore = false;
                    if (System.currentTimeMillis() - lastToastTime > 5 * 1000) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils2.show("没有更多数据啦~");
                    }
                } else {
                    adapter.appendItems(applySelectNums(response.body().data.material_list));
                    isLoadingMore = false;
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 with RESULT_OK carries new picks from MaterialSelection. The picks
        // are merged into the list for this tab's sourceType, the grid is redrawn, and
        // RefreshSelectedMaterialEvent is posted, which this fragment also receives to reapply
        // numbers.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            switch (sourceType) {
                case "main":
                    syncSelectedMaterials();
                    break;
                case "add":
                    syncAddMaterials();
                    break;
                case "mine":
                    syncMineMaterials();
                    break;
            }

            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
        }
    }

    /**
     * Each picked material is converted and appended to selectMediaList with selectNum set to its
     * 1-based position, which is the size before the add plus one. If the material is in the grid,
     * it gets the same number, read as the size after the add. Example: with 2 entries already,
     * the first pick becomes 3 and the second 4.
     */
    public final void syncSelectedMaterials() {
        List<MaterialSquareInfo.MaterialItem> selectedMaterials = MaterialSelection.getInstance().getMaterialItems();

        for (int i = 0; i < selectedMaterials.size(); i++) {
            MaterialSquareInfo.MaterialItem material = selectedMaterials.get(i);
            MediaInfo mediaInfo = material.transMediaInfo();
            mediaInfo.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size() + 1;

            ShortFilmSelectorManager.INSTANCE.selectMediaList.add(mediaInfo);

            for (int j = 0; j < adapter.getItems().size(); j++) {
                MaterialSquareInfo.MaterialItem item = (MaterialSquareInfo.MaterialItem) adapter.getItems().get(j);
                if (item.id == material.id) {
                    item.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size();
                    break;
                }
            }
        }
    }

    /**
     * Same numbering as syncSelectedMaterials, but the add happens first and the number is read
     * from the size afterward, which gives the same value.
     */
    public final void syncAddMaterials() {
        List<MaterialSquareInfo.MaterialItem> selectedMaterials = MaterialSelection.getInstance().getMaterialItems();

        for (int i = 0; i < selectedMaterials.size(); i++) {
            MaterialSquareInfo.MaterialItem material = selectedMaterials.get(i);
            MediaInfo mediaInfo = material.transMediaInfo();

            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.add(mediaInfo);
            mediaInfo.selectNum = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size();

            for (int j = 0; j < adapter.getItems().size(); j++) {
                MaterialSquareInfo.MaterialItem item = (MaterialSquareInfo.MaterialItem) adapter.getItems().get(j);
                if (item.id == material.id) {
                    item.selectNum = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size();
                    break;
                }
            }
        }
    }

    public final void syncMineMaterials() {

    }

    /**
     * Removing pick number pos renumbers the rest: the item holding pos is cleared to 0 and every
     * higher number moves down by one. Example: numbers 1, 2, 3, 4 with pos 2 become 1, 0, 2, 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTabSelectedMaterialEvent event) {
        int pos = event.selectNum;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MaterialSquareInfo.MaterialItem item = (MaterialSquareInfo.MaterialItem) adapter.getItems().get(i);
            if (item.selectNum == pos) {
                item.selectNum = 0;
            } else if (item.selectNum > pos) {
                item.selectNum = item.selectNum - 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Expects at least one element because it starts from index 0; the staggered manager returns
     * one entry per span.
     */
    public final int findMaxPosition(int[] lastVisiblePositions) {
        int max = lastVisiblePositions[0];
        for (int i = 0; i < lastVisiblePositions.length; i++) {
            if (lastVisiblePositions[i] > max)
                max = lastVisiblePositions[i];
        }

        return max;
    }

    //页面可见时，根据列表是否有数据通知是否可编辑
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This can be called before onCreateView, while the adapter is still null, and then
            // nothing is posted.
            if (adapter != null) {
                boolean isAdapterHasItems = adapter.getItemCount() > 0;
                EventBus.getDefault().post(new EditVisibleEvent("", isAdapterHasItems));
            }
        }
    }

    //如果为删除的这个tab则不刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFaveSuccessEvent event) {
        // Runs before the tab check, so the tab that did the deletion also shows its empty layout
        // once its list is empty.
        if (adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (getUserVisibleHint())
                EventBus.getDefault().post(new EditVisibleEvent("", false));
        }

        //先判断是否是这个tab的操作，是则不管

        if (tabId == event.tabId)
            return;

        //其他tab的操作，刷新此tab
        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaterialfaveStateChangedEvent event) {
        MaterialSquareInfo.MaterialItem item;
        //获得此素材在adapter中的位置，小于0则不存在
        int pos = adapter.indexOfId(event.material.id);
        if (event.fave) {
            //添加收藏
            if (pos >= 0) {
                item = (MaterialSquareInfo.MaterialItem) adapter.getItems().get(pos);
                if (item == null)
                    return;
                item.faved = true;
                // The count is changed locally to match the new favorite, without reloading from
                // the server.
                item.fav_count = item.fav_count + 1;
                adapter.notifyItemChanged(pos);
            } else {
                // Only the collection tab adds materials it does not hold, either when titled "收藏"
                // or when hosted inside MaterialCollectFragment.
                if ("收藏".equals(tabTitle) || getParentFragment() instanceof MaterialCollectFragment) {
                    //value传递，保证各adapter操作的都是不同对象
                    item = event.material.deepCopy();
                    item.faved = true;
                    item.fav_count = item.fav_count + 1;
                    adapter.addItem(item);
                }
            }


        } else {
            //取消收藏
            if (pos >= 0) {
                item = (MaterialSquareInfo.MaterialItem) adapter.getItems().get(pos);
                if (item == null)
                    return;
                // Removing an unfavorited item fits the collection tab, where only favorites are
                // listed; tabs that do not hold the item change nothing.
                adapter.removeItem(item);
                //如果空白，则响应
                if (getUserVisibleHint())
                if (adapter.getItemCount() == 0) {
                    EventBus.getDefault().post(new EditVisibleEvent("", false));
                }
            }
        }

        //adapter不为空时隐藏空布局
        if (ValidationUtils.isCollectionNotEmpty(adapter.getItems())) emptyLayout.setVisibility(View.GONE);
        else emptyLayout.setVisibility(View.VISIBLE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditFaveEvent event) {
        // Only the visible tab reacts, so one edit toggle affects the tab the user is looking at.
        if (!getUserVisibleHint())
            return;
        deleteButton.setVisibility(event.edit ? View.VISIBLE : View.GONE);
        deleteButton.setText("删除");
        // The label and click state are reset until the adapter's count listener reports a
        // selection.
        deleteButton.setClickable(false);
        adapter.setSelectMode(event.edit);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSelectedMaterialEvent event) {
        // Rebuilds the numbers on the current items from the shared lists after picks change
        // elsewhere, without a network request.
        adapter.setItems(applySelectNums(adapter.getItems()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (!getUserVisibleHint())
            return;
        // Passes MaterialSelection's last timestamp to the adapter's favoriteById, and then calls
        // resetTimestamp on it; this happens only in the visible tab.
        adapter.favoriteById(MaterialSelection.getInstance().getLastTimestamp());

        MaterialSelection.getInstance().resetTimestamp();
    }
}
