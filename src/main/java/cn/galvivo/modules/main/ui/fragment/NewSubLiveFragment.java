/*
 * Shows a two-column grid of live items and tabs, fed first by a JSON "param" argument and later
 * by refreshData. onViewCreated gives NewLiveAdapter empty lists, then replaces them with the
 * parsed arguments if they are present. refreshData then replaces, appends or resets that data.
 * The choice depends on its isRefresh, isLoadMore and seq flags. hotItems, liveTabs and liveType
 * hold whatever was last handed to the adapter, and the notification tip is hidden once any items
 * exist.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.main.model.bean.LiveFragmentTitle;
import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.modules.main.ui.adapter.NewLiveAdapter;
import json.JsonUtil;
import cn.galvivo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NewSubLiveFragment extends BaseFragment {
    String liveType;
    Listener listener;
    /**
     * The item list from the most recent arguments or refreshData call, kept even when that call
     * neither replaced nor appended the visible items.
     */
    List<NewLiveBean.HotItemsBean> lastHotItems;
    List<NewLiveBean.HotItemsBean> hotItems;
    private List<NewLiveBean.LiveTabsBean> liveTabs;
    private NewLiveAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout tipLayout;
    private boolean isFirstPage;
    /**
     * Becomes true once data has come from the arguments or from refreshData, so callers can tell
     * an empty page from one that has not been filled yet.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_new_sub_live_fragment, container, false);
        context = getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_live_sub_fragment);
        tipLayout = (RelativeLayout) view.findViewById(R.id.rl_open_notification_tip);
        refreshLayout.setOnRefreshListener(new NewLiveRefreshListener(this));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        hotItems = new ArrayList<>();
        liveTabs = new ArrayList<>();
        LogUtil.log("NewSubLiveFragment---", "onViewCreated liveTabs = " + liveTabs);
        // The adapter starts on these two empty lists; if arguments follow, setData hands it the
        // parsed lists, which replace these fields as well.
        adapter = new NewLiveAdapter(context, layoutManager, hotItems, liveTabs);
        adapter.setListener(new NewLiveAdapterListener(this));
        recyclerView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "param" string is parsed into ParamModel by field name; a missing bundle or a
            // null result leaves the empty lists and loaded false.
            ParamModel model = JsonUtil.parseObject(bundle.getString("param", ""), ParamModel.class);
            if (model != null) {
                this.liveType = model.type;
                hotItems = model.hot_items;
                lastHotItems = hotItems;
                this.liveTabs = model.live_tabs;
                isFirstPage = model.isFirst;
                adapter.setData(hotItems, liveTabs, isFirstPage, liveType);
                loaded = true;
            }
        }
        // Runs after the arguments so that parsed items can hide the tip straight away.
        hideTipIfHasItems();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLiveType(String type) {
        this.liveType = type;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setRefreshing(Boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * The tip is only ever hidden here; an empty or null list leaves its visibility unchanged
     * rather than showing it again.
     */
    public void hideTipIfHasItems() {
        if (hotItems != null && hotItems.size() != 0) {
            LogUtil.log("NewSubLiveFragment---", "hot_items != null && hot_items.size() != 0");
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The flags are not exclusive: isRefresh and seq 0 together first call setItems and then
     * setData, and the setData call is the one that stands.
     */
    public void refreshData(List<NewLiveBean.HotItemsBean> hot_items, boolean isFirst, boolean isRefresh, boolean isLoadMore, int seq, String type, List<NewLiveBean.LiveTabsBean> live_tabs) {
        LogUtil.log("NewSubLiveFragment---", "refresh,hot_items=" + hot_items.size() + ",isFirst=" + isFirst + ",isRefresh=" + isRefresh + ",isLoadMore=" + isLoadMore + ",seq=" + seq + ",type=" + type);
        if (adapter == null)
            return;
        // Recorded on every call, whatever the flags say, before any branch runs.
        lastHotItems = hot_items;
        // A refresh replaces the item list outright and stops the pull-to-refresh spinner.
        if (isRefresh) {
            this.hotItems = hot_items;
            adapter.setItems(this.hotItems);
            refreshLayout.setRefreshing(false);
        }
        // Load-more appends the page to the kept list, if there is one, and passes the same page
        // to the adapter.
        if (isLoadMore) {
            if (this.hotItems != null) {
                this.hotItems.addAll(hot_items);
            }
            adapter.addItems(hot_items);
        }
        // Page 0 resets items, tabs and type together; the adapter always gets false as its
        // first-page flag here, unlike the arguments path.
        if (seq == 0) {
            this.hotItems = hot_items;
            this.liveTabs = live_tabs;
            this.liveType = type;
            adapter.setData(hotItems, liveTabs, false, type);
        }
        loaded = true;
        hideTipIfHasItems();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onRefresh(boolean isFirst, boolean isRefresh, boolean isLoadMore, int seq, String type);

        void onTitleSelected(LiveFragmentTitle title, int seq);
    }

    /**
     * Mirrors the JSON in the "param" argument; only type, isFirst, hot_items and live_tabs are
     * read in onViewCreated.
     */
    public static class ParamModel implements BaseBean {
        String type;
        boolean isFirst;
        boolean isLoadMore;
        boolean isRefresh;
        int seq;
        List<NewLiveBean.HotItemsBean> hot_items;
        List<NewLiveBean.LiveTabsBean> live_tabs;
    }
}
