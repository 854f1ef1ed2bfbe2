/*
 * Shows one tab of the material square as a two-column staggered grid, loading the first 20 items
 * with loadData and further pages of 20 with loadMore as the user scrolls. Each item's selectNum
 * is copied from a shared selection list chosen by tabType: the main and add lists of
 * ShortFilmSelectorManager, or MediaSingleInstance's list for source_album. Pull-to-refresh and
 * each view creation reload the first page, and isLoading keeps scroll-driven paging to one
 * request at a time. Between onCreateView and onDestroyView the fragment receives EventBus events
 * that renumber selections, re-mark items, reload the list, update favourite state or apply a
 * favourite after login. A result for request code 200 copies MaterialSelection's favorites into
 * the selection list and broadcasts a refresh.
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
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.adapter.MaterialSquareAdapter;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.DeleteFaveSuccessEvent;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.modules.short_film.itemdecoration.MaterialSquareDecoration;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics2.StatUtil;
import api.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import pelsario.MaterialSelection;

@SensorsDataFragmentTitle(title = "素材列表")
public class MaterialSquareTabFragment extends BaseFragment {
    /**
     * Created in onCreateView; the sync methods and event handlers read its items, so they depend
     * on the view having been created first.
     */
    public MaterialSquareAdapter adapter;
    public RecyclerView recyclerView;
    public RelativeLayout hintLayout;
    public SwipeRefreshLayout refreshLayout;
    public ImageView scrollToTopButton;
    /**
     * Set by the scroll listener before it calls loadMore and cleared in both loadMore callbacks;
     * while it is true the listener starts no further request.
     */
    public boolean isLoading;

    /**
     * Sent to the list API and compared with DeleteFaveSuccessEvent.tabId, so a tab whose id
     * matches the event skips its reload.
     */
    public int tabId;
    public String tabName;
    public String category;
    public String searchKey;
    public String tabType;
    public ConstraintLayout emptyLayout;

    /**
     * @param tabId: 和界面表现无关，用来对应接口参数
     */
    public static MaterialSquareTabFragment newInstance(int tabId, String tabName, String tabType, String category, String searchKey) {
        // Values are stored in the arguments Bundle, which outlives fragment recreation and is
        // read back in onCreate, and also set directly on the fields so they hold before onCreate
        // runs.
        MaterialSquareTabFragment fragment = new MaterialSquareTabFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        args.putString("tabName", tabName);
        args.putString("tabType", tabType);
        args.putString("category", category);
        args.putString("searchKey", searchKey);
        fragment.setArguments(args);
        fragment.tabType = tabType;
        fragment.tabId = tabId;
        fragment.tabName = tabName;
        fragment.category = category;
        fragment.searchKey = searchKey;
        return fragment;
    }

    public final void syncMineSelection() {
    }

    public final void syncAddSelection() {
        // Appends every favorite from MaterialSelection to the add list and numbers it by its new
        // 1-based position; for example, with 3 entries already present, the first favorite gets 4
        // and the next gets 5.
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();
        for (int i = 0; i < list.size(); i++) {
            MaterialSquareInfo.MaterialItem materialItem = list.get(i);
            MediaInfo mediaInfo = materialItem.transMediaInfo();
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.add(mediaInfo);
            mediaInfo.selectNum = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size();
            // Only the first adapter item with the same id takes the number; favorites not on this
            // page still join the shared list.
            for (int j = 0; j < adapter.getItems().size(); j++) {
                MaterialSquareInfo.MaterialItem item = adapter.getItems().get(j);
                if (item.id == materialItem.id) {
                    item.selectNum = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size();
                    break;
                }
            }
        }
    }

    public final void syncMainSelection() {
        // Same numbering for the main list, computed as size + 1 before adding, which equals the
        // size read after adding, so the MediaInfo and the page item get the same number.
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();
        for (int i = 0; i < list.size(); i++) {
            MaterialSquareInfo.MaterialItem materialItem = list.get(i);
            MediaInfo mediaInfo = materialItem.transMediaInfo();
            mediaInfo.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size() + 1;
            ShortFilmSelectorManager.INSTANCE.selectMediaList.add(mediaInfo);
            for (int j = 0; j < adapter.getItems().size(); j++) {
                MaterialSquareInfo.MaterialItem item = adapter.getItems().get(j);
                if (item.id == materialItem.id) {
                    item.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size();
                    break;
                }
            }
        }
    }

    /**
     * Does the same as syncMainSelection for the source_album tab, writing into
     * MediaSingleInstance's selection list.
     */
    public final void syncSourceAlbumSelection() {
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();
        for (int i = 0; i < list.size(); i++) {
            MaterialSquareInfo.MaterialItem materialItem = list.get(i);
            MediaInfo mediaInfo = materialItem.transMediaInfo();
            mediaInfo.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size() + 1;
            MediaSingleInstance.INSTANCE.selectMediaList.add(mediaInfo);
            for (int j = 0; j < adapter.getItems().size(); j++) {
                MaterialSquareInfo.MaterialItem item = adapter.getItems().get(j);
                if (item.id == materialItem.id) {
                    item.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                    break;
                }
            }
        }
    }

    public final int findMax(int[] positions) {
        // Expects a non-empty array because positions[0] is read first; the two-column grid
        // supplies one last-visible position per column, for example {14, 15} gives 15.
        int max = positions[0];
        for (int pos : positions) {
            if (pos > max) max = pos;
        }
        return max;
    }

    public final void loadData(final boolean isPullDown) {
        // Always asks for the first page: offset 0, page size 20, with this tab's category, id,
        // type and search key.
        ApiClient.getInstance().getApiService().getMaterialSquareList(category, tabId, tabType, 0, 20, searchKey).enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable t) {
                // The refresh spinner is stopped on failure as well as on success.
                refreshLayout.setRefreshing(false);
                ToastUtils2.showShortToast("请求失败，请稍后再试");
            }

            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                refreshLayout.setRefreshing(false);
                // An empty body during a pull-down leads to one retry with isPullDown false; a
                // second empty body then goes to ResponseChecker instead of retrying again.
                if (response.body() == null && isPullDown) {
                    loadData(false);
                    return;
                }
                if (!ResponseChecker.check(response.body(), "MaterialSquareTabFragment  " + tabName + "  loadData"))
                    return;
                // The page replaces the adapter contents rather than being appended to them.
                MaterialSquareInfo data = response.body().data;
                showMaterialInfo(data);
            }
        });
    }

    //region 根据已选素材，更新item的选中序号
    public final List<MaterialSquareInfo.MaterialItem> markSelectedItems(List<MaterialSquareInfo.MaterialItem> materialItems) {
        // The early return applies only to the main tab, whose selection list it checks.
        if ("main".equals(tabType) && CollectionUtils.isEmpty(ShortFilmSelectorManager.INSTANCE.selectMediaList)) {
            return materialItems;
        }
        // Copies selectNum from the selected MediaInfo whose material_id equals the item id; items
        // without a match keep the number they already had, so this pass sets or updates numbers
        // but never clears them.
        if ("main".equals(tabType)) {
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialSquareInfo.MaterialItem item = materialItems.get(i);
                for (int j = 0; j < ShortFilmSelectorManager.INSTANCE.selectMediaList.size(); j++) {
                    MediaInfo selected = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(j);
                    if (item.id == selected.material_id) {
                        item.selectNum = selected.selectNum;
                        break;
                    }
                }
            }
        } else if ("add".equals(tabType)) {
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialSquareInfo.MaterialItem item = materialItems.get(i);
                for (int j = 0; j < ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.size(); j++) {
                    MediaInfo selected = ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.get(j);
                    if (item.id == selected.material_id) {
                        item.selectNum = selected.selectNum;
                        break;
                    }
                }
            }
        } else if ("source_album".equals(tabType)) {
            // The source_album list is checked for null, and in that case the items are returned
            // unmarked.
            if (MediaSingleInstance.INSTANCE.selectMediaList == null) return materialItems;
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialSquareInfo.MaterialItem item = materialItems.get(i);
                for (int j = 0; j < MediaSingleInstance.INSTANCE.selectMediaList.size(); j++) {
                    MediaInfo selected = MediaSingleInstance.INSTANCE.selectMediaList.get(j);
                    if (item.id == selected.material_id) {
                        item.selectNum = selected.selectNum;
                        break;
                    }
                }
            }
        }
        // Any other tabType, such as mine, gets its list back untouched; items are changed in
        // place and the same list reference is returned.
        return materialItems;
    }
    //endregion

    public final void showMaterialInfo(MaterialSquareInfo materialSquareInfo) {
        // A null data object only shows a toast and leaves the current grid and empty view as they
        // were.
        if (materialSquareInfo == null) {
            ToastUtils2.showShortToast("数据异常 " + tabName);
            return;
        }
        // An empty page clears the grid and shows the empty view; the hint layout is hidden only
        // when there are items to show.
        if (ValidationUtils.isCollectionEmpty(materialSquareInfo.material_list)) {
            emptyLayout.setVisibility(View.VISIBLE);
            adapter.setItems(new ArrayList<MaterialSquareInfo.MaterialItem>());
        } else {
            emptyLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
            adapter.setItems(markSelectedItems(materialSquareInfo.material_list));
        }
    }

    public void loadMore(int count) {
        // Asks for the next 20 items starting at offset count, the number already shown; with 40
        // items loaded it requests items from offset 40 on.
        ApiClient.getInstance().getApiService().getMaterialSquareList(category, tabId, tabType, count, 20, searchKey).enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable t) {
                ToastUtils2.showShortToast("请求失败，请稍后再试");
                isLoading = false;
            }

            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                // isLoading is cleared before any early return, so a bad or empty response does
                // not stop later paging.
                isLoading = false;
                if (!ResponseChecker.check(response.body(), "MaterialSquareTabFragment loadData")) return;
                if (response.body().data == null) {
                    ToastUtils2.showShortToast("请求数据异常");
                    return;
                }

                MaterialSquareInfo data = response.body().data;
                if (ValidationUtils.isCollectionEmpty(data.material_list)) {
                    // Each scroll stop near the end calls loadMore again, so the end-of-list toast
                    // is limited to one per 5000 ms.
                    if (System.currentTimeMillis() - lastToastTime > 5000) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils2.showShortToast("没有更多数据啦~");
                    }
                } else {
                    // New items are marked against the current selection before they are appended.
                    adapter.appendItems(markSelectedItems(data.material_list));
                }
            }
        });
    }

    /******************************* LifeCycle *****************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the fields from the arguments, because a recreated fragment is built with the
        // no-argument constructor and keeps only its arguments.
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getInt("tabId");
            tabName = args.getString("tabName");
            tabType = args.getString("tabType");
            category = args.getString("category");
            searchKey = args.getString("searchKey");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK merges favorites into this tab type's selection;
        // the mine case does nothing.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                switch (tabType) {
                    case "main":
                        syncMainSelection();
                        break;
                    case "mine":
                        syncMineSelection();
                        break;
                    case "source_album":
                        syncSourceAlbumSelection();
                        break;
                    case "add":
                        syncAddSelection();
                        break;
                }
                // The whole page is redrawn because several items may have new numbers, and the
                // posted RefreshSelectedMaterialEvent makes every registered tab, this one
                // included, re-mark its items from the shared lists.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
            }
        }
    }

    /**
     * Time in milliseconds of the last end-of-list toast; it starts at 0, so the first such toast
     * is shown.
     */
    public long lastToastTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so handlers run only while the view and
        // adapter exist.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_material_square_tab, container, false);
        emptyLayout = view.findViewById(R.id.iv_empty);

        refreshLayout = view.findViewById(R.id.srl_material_square_tab);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reload also gets loadData's single retry on an empty body.
                loadData(true);
            }
        });
        hintLayout = view.findViewById(R.id.rl_hint);
        recyclerView = view.findViewById(R.id.rv_square);
        scrollToTopButton = view.findViewById(R.id.btn_scroll_to_top);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(new MaterialSquareDecoration());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);  // 防止点击时图片一闪一闪的现象
        // The adapter receives the tab type and this fragment, and its count callback is left
        // empty here.
        adapter = new MaterialSquareAdapter(getContext(), this, tabType, new MaterialSquareAdapter.SelectCountListener() {
            @Override
            public void onCountChanged(int count) {
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Largest last-visible position over both columns; onScrolled updates it and
            // onScrollStateChanged reads it.
            public int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (adapter == null || adapter.getItems() == null) return;
                if (isLoading) return;
                // The scroll-to-top button shows once a position past 8 is visible.
                scrollToTopButton.setVisibility(lastVisiblePosition > 8 ? View.VISIBLE : View.GONE);
                // Paging starts when the last visible position falls within the final 5 items:
                // with 20 items, position 16 (greater than 15) calls loadMore(20), while 15 does
                // not. Both branches pass the item count, which is 0 for an empty list.
                if (lastVisiblePosition > recyclerView.getLayoutManager().getItemCount() - 5) {
                    isLoading = true;
                    if (adapter.getItems().size() == 0) {
                        loadMore(0);
                    } else {
                        loadMore(adapter.getItems().size());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                lastVisiblePosition = findMax(lastVisibleItemPositions);
            }
        });

        // Every view creation loads the first page as a pull-down, so an empty body gets one
        // retry.
        loadData(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /***************************** 其他页面发过来的事件 *****************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTabSelectedMaterialEvent event) {
        // Renumbers selections after one is removed: the item holding that number drops to 0,
        // higher numbers shift down by one, and lower ones stay; for example, items numbered 1, 2
        // and 3 with event number 2 become 1, 0 and 2.
        int selectNum = event.selectNum;
        List<MaterialSquareInfo.MaterialItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            MaterialSquareInfo.MaterialItem materialItem = items.get(i);
            int num = materialItem.selectNum;
            if (num == selectNum) {
                materialItem.selectNum = 0;
            } else if (num > selectNum) {
                materialItem.selectNum = num - 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab whose name is 收藏 becomes visible it reloads the first page; any tab
        // that becomes visible logs an exposure event with place material for the mine type and
        // studio otherwise.
        if (isVisibleToUser) {
            if ("收藏".equals(tabName)) {
                loadData(true);
            }
        }
        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("material_square_exp", new KeyValueEvent("place", "mine".equals(tabType) ? "material" : "studio")
                    , new KeyValueEvent("tab_name", tabName));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFaveSuccessEvent event) {
        // A tab whose tabId equals the event's ignores it; every other tab reloads its first page.
        if (tabId == event.tabId) return;
        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaterialfaveStateChangedEvent event) {
        // An index of 0 or more is treated as the item being on this page.
        int index = adapter.indexOfId(event.material.id);
        // Favoriting an item already shown marks it and adds 1 to fav_count; an item not shown is
        // inserted at the top only in the 收藏 tab, as a deep copy, so the event's own object is
        // left unchanged.
        if (event.fave) {
            if (index >= 0) {
                MaterialSquareInfo.MaterialItem itemInCurPage = adapter.getItems().get(index);
                if (itemInCurPage == null) return;
                itemInCurPage.faved = true;
                itemInCurPage.fav_count = itemInCurPage.fav_count + 1;
                adapter.notifyItemChanged(index);
            } else {
                if ("收藏".equals(tabName)) {
                    MaterialSquareInfo.MaterialItem itemToInsert = event.material.deepCopy();
                    itemToInsert.faved = true;
                    itemToInsert.fav_count = itemToInsert.fav_count + 1;
                    adapter.insertItem(itemToInsert, 0);
                }
            }
        } else {
            // Unfavoriting removes the item in the 收藏 tab or under a MaterialCollectFragment
            // parent; elsewhere it clears faved and lowers fav_count, which is clamped so that 0
            // stays 0.
            if (index >= 0) {
                MaterialSquareInfo.MaterialItem itemInCurPage = adapter.getItems().get(index);
                if (itemInCurPage == null) return;
                adapter.notifyItemChanged(index);
                if ("收藏".equals(tabName) || this.getParentFragment() instanceof MaterialCollectFragment) {
                    adapter.removeItem(itemInCurPage);
                } else {
                    itemInCurPage.faved = false;
                    int fav_count = itemInCurPage.fav_count - 1;
                    if (fav_count < 0) {
                        fav_count = 0;
                    }
                    itemInCurPage.fav_count = fav_count;
                }
            }
        }
        // The empty view follows the item count after every change; for example, removing the last
        // favorite shows it.
        if (ValidationUtils.isCollectionNotEmpty(adapter.getItems())) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSelectedMaterialEvent event) {
        // Re-applies the shared selection numbers to the current items; adapter is null before
        // onCreateView, and an empty list is left as it is.
        if (adapter == null) return;
        if (ValidationUtils.isCollectionNotEmpty(adapter.getItems()))
            adapter.setItems(markSelectedItems(adapter.getItems()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Only a tab that reports itself visible handles login: it passes MaterialSelection's last
        // timestamp to favoriteById and then resets that timestamp.
        if (!this.getUserVisibleHint()) return;
        adapter.favoriteById(MaterialSelection.getInstance().getLastTimestamp());
        MaterialSelection.getInstance().resetTimestamp();
    }
}
