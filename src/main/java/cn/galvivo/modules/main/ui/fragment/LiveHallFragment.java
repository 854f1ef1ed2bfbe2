/*
 * Shows a two-column staggered feed of live items for one category, with a banner header, a
 * floating follow view and a hint bar shown after a failed load. Data comes through
 * hotDataListener, which is handed to HotItemAdapter. loadRefreshData fetches the first page into
 * stationHot, and loadMoreData pages on from the last item's seq and q. Loading is gated by
 * visibleToUser, which is set by setUserVisibleHint and RefreshBannerEvent. startRefresh runs the
 * list's autoRefresh unless one is already running. A main-looper Handler reruns loadData every
 * three minutes, restarted on each refresh load and each scroll stop. EventBus registration spans
 * onCreateView to onDestroyView.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.StationHot;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.modules.main.model.bean.HotItem;
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.ui.adapter.HotItemAdapter;
import cn.galvivo.modules.main.ui.views.FollowLivingFloatView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.DigestLiveBannerViewV536;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import anim.AnimatorEndListener;
import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.JsonUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播大厅Fragment
 *
 */
@SensorsDataFragmentTitle(title = "直播推荐")
public class LiveHallFragment extends BaseFragment {

    /**
     * Log tag, set to the runtime class's simple name.
     */
    public final String tag = getClass().getSimpleName();
    //控件
    public BlankView blankView;
    public FollowLivingFloatView followFloatView;
    public TextView refreshHintView;
    //显示节目列表
    public XBaseView hotListView;
    /**
     * Latest first-page response; findRankIndex reads it for item spacing, and loadMoreData
     * overwrites its q_text.
     */
    public StationHot stationHot;
    public DigestLiveBannerViewV536 bannerView;
    //数据
    public int pageSize = 20;
    public String categoryId;
    public String categoryName;
    public String hotKey;

    public HotItemAdapter liveAdapter;

    /**
     * Set when the fragment is hidden; refreshIfStale compares it with the current time.
     */
    public long lastLoadTime = System.currentTimeMillis();
    public boolean stopped;
    /**
     * When false, loadData returns without loading, and periodicRefresh skips its reload.
     */
    public boolean visibleToUser;
    /**
     * Set to null in onDestroy, so every later use is null-checked.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * Read from the "refresh" argument; decides whether onLazyLoad starts a refresh.
     */
    public boolean needRefresh;

    public BaseItemAdapter.AdapterListener hotDataListener = new BaseItemAdapter.AdapterListener() {

        @Override
        public boolean isLoadMoreEnabled() {
            // Load-more is always enabled; loadMoreData returns null when there is nothing to page
            // from.
            return true;
        }

        @Override
        public void onDataLoaded(boolean firstLoad, List dataList) {
            blankView.stopRefresh();
            // The banner is filled only on the first load, and it is cleared when the response has
            // no hot items, even if it carried a banner.
            if (firstLoad) {
                if (stationHot != null && ValidationUtils.isCollectionNotEmpty(stationHot.getHotItems())) {
                    bannerView.setData(stationHot.getBanner(), stationHot.button_list);
                } else {
                    bannerView.setData(null, null);
                }
            }
        }

        @Override
        public void onLoadResult(boolean isNetAvaliable) {
            if (isNetAvaliable) {
                // Only a category whose name contains the main_order_tab_available string asks the
                // float view for followed livings; the same test picks the special empty-state
                // promote below.
                if (categoryName.contains(MyApplication.getToString(R.string.main_order_tab_available)) && followFloatView != null) {
                    followFloatView.requestFollowedLivings();
                }
                if (hotListView != null && ValidationUtils.isCollectionNotEmpty(hotListView.getData())) {
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    if (categoryName.contains(MyApplication.getToString(R.string.main_order_tab_available))) {
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.my_live_none));
                    } else {
                        blankView.setInfo(null);
                    }
                }
            } else {
                // When the network is unavailable, the hint shows only if the last response gave a
                // q_text. It slides in only if it is not already visible, but its text is updated
                // in both cases.
                if (stationHot != null && ValidationUtils.isStringNotEmpty(stationHot.q_text)) {
                    if (refreshHintView.getVisibility() != View.VISIBLE) {
                        //加载失败，显示提示浮框
                        showRefreshHint();
                    }
                    refreshHintView.setText(stationHot.q_text);
                }
            }
        }

        @Override
        public List loadRefreshData(boolean isRefresh) {
            // A pull refresh schedules a delayed reset of the follow float view; other loads leave
            // it alone.
            if (isRefresh) {
                if (followFloatView != null) {
                    followFloatView.scheduleResetDelayed();
                }
            }

            //重置上一次的曝光标记
            if (bannerView != null) {
                // Clears the exposure flags so the banner and adapter report first exposure again
                // after this load.
                bannerView.firstExposure = true;
            }
            if (liveAdapter != null) {
                liveAdapter.firstBannerFlag = Boolean.TRUE;
            }

            // Restarts the three-minute timer, so the next periodic reload counts from this load.
            restartRefreshTimer();

            //获取站台信息
            stationHot = ServerApi.getLiveStationHot(pageSize, categoryId, "hot");
            //通知adapter第一次加载数据
            if (liveAdapter != null) {
                // Passes the new response to the adapter before its items are returned.
                liveAdapter.onStationHotData(stationHot);
            }

            // hotKey takes the q of the first hot item, and stays unchanged when the list is
            // empty.
            if (ValidationUtils.isCollectionNotEmpty(stationHot.getHotItems())) {
                hotKey = ((HotItem) stationHot.getHotItems().get(0)).q;
            }

            // The returned list becomes the first page shown; stationHot is read as non-null here.
            return stationHot.getHotItems();
        }

        // The argument is not used; paging is driven by the last loaded item. With 20 items
        // loaded, item 19's seq and q go into the request for the next pageSize items.
        @Override
        public List loadMoreData(int i) {
            List dataList = null;
            //基于上次的站台信息加载数据
            if (hotListView != null && hotListView.getData() != null) {
                int size = hotListView.getData().size();
                // No loaded items means there is no position to page from, so nothing more is
                // loaded.
                if (size == 0) {
                    return null;
                }
                HotItem lastItem = (HotItem) hotListView.getData().get(size - 1);
                StationHot hot = ServerApi.getStationHot(
                        lastItem.seq,
                        pageSize,
                        categoryId,
                        lastItem.q,
                        "hot");
                dataList = hot.hot_items;
                // Keeps the hint text current so a later offline result shows the newest q_text.
                stationHot.q_text = hot.q_text;
            }
            // Stays null when the list or its data is missing.
            return dataList;
        }
    };
    /**
     * Reposts itself every 180000 ms whether or not the tab is visible, and reloads only while
     * visible. onDestroy removes it with all other handler messages.
     */
    public Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            //刷新信息
            if (visibleToUser) {
                loadData(null, true, false);
            }
            //3分钟后再次执行
            handler.postDelayed(periodicRefresh, 3 * 60 * 1000);
        }
    };

    /**
     * Stays true until startRefresh actually launches an auto-refresh; onCreateView and
     * setUserVisibleHint use it to choose a full load over a staleness check.
     */
    public boolean firstLoad = true;

    /**
     * 列表之间的水平间隔
     */
    public int horizontalSpacing = AppUtil.dp2px(6);
    /**
     * 列表和banner之间垂直间隔
     */
    public int topSpacing = AppUtil.dp2px(11);

    //--------------------------------------------------------------------------------
    //实例化
    //--------------------------------------------------------------------------------
    public LiveHallFragment() {

    }

    /**
     * The "id", "name" and "refresh" keys are read back in onCreate, which expects these arguments
     * to be present.
     */
    public static LiveHallFragment newInstance(String id, String categoryName, boolean needRefresh) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", categoryName);
        args.putBoolean("refresh", needRefresh);

        LiveHallFragment fragment = new LiveHallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        // The lazy-load refresh only happens when the fragment was created with needRefresh set.
        if (needRefresh) {
            startRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        categoryId = args.getString("id");
        needRefresh = args.getBoolean("refresh");
        categoryName = args.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //取得视图
        View v = inflater.inflate(R.layout.fragment_live_hall, container, false);
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        blankView = v.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(true);
        hotListView = v.findViewById(R.id.hot_list_view);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        hotListView.getRecyclerView().setLayoutManager(staggeredGridLayoutManager);
        // The banner header gets no offsets. Other items get left or right spacing by adapter
        // position relative to the rank item at position rankIndex + 1, which gets none. Positions
        // before it: odd get right spacing, even get left. Positions after it: parity flips. For
        // example, with rankIndex 3, positions 1 and 3 get right spacing, 2 gets left, 4 gets
        // none, 5 left, 6 right. With rankIndex -1, position 0 gets none, and later even positions
        // get right spacing while odd get left.
        hotListView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (view instanceof DigestLiveBannerViewV536) {
                    outRect.top =  0;
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom =  0;
                } else {
                    int position = parent.getChildAdapterPosition(view);
                    int rankIndex = findRankIndex();
                    if (position == (rankIndex + 1)) {
                        outRect.left = 0;
                        outRect.right = 0;
                    } else if (position < (rankIndex + 1)) {
                        if (position % 2 == 1) {
                            outRect.left = 0;
                            outRect.right = horizontalSpacing;
                        } else {
                            outRect.left = horizontalSpacing;
                            outRect.right = 0;
                        }
                    } else {
                        if (position % 2 == 0) {
                            outRect.left = 0;
                            outRect.right = horizontalSpacing;
                        } else {
                            outRect.left = horizontalSpacing;
                            outRect.right = 0;
                        }
                    }

                    // Every non-banner item gets topSpacing above it and no bottom offset.
                    outRect.bottom = AppUtil.dp2px(0);
                    outRect.top = topSpacing;
                }

            }
        });
        liveAdapter = new HotItemAdapter(getActivity(), hotListView, hotDataListener, "直播", "rec");
        hotListView.setUnifyListener(liveAdapter);
        // Pull-to-refresh on the blank view is routed to the same adapter as the list.
        blankView.setXRefreshViewListener(liveAdapter);


        bannerView = new DigestLiveBannerViewV536(getContext());

        hotListView.getRecyclerView().setHasFixedSize(true);
        // The banner is added as a header, so it scrolls with the list and takes the first adapter
        // position.
        hotListView.getItemAdapter().addHeaderView(bannerView, hotListView.getRecyclerView());

        //浮动状态按钮
        followFloatView = v.findViewById(R.id.follow_float_view);
        //刷新网络布局
        refreshHintView = v.findViewById(R.id.refresh_hint_view);
        refreshHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint slides it away and retries the load.
                hideRefreshHint();
                startRefresh();
            }
        });

        hotListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the banner exposure is reported, the float view reset is
                // rescheduled and the refresh timer restarts. Starting a drag collapses the float
                // view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportBannerExposure();

                    followFloatView.scheduleResetDelayed();
                    restartRefreshTimer();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    followFloatView.collapse();
                }
            }
        });

        if (firstLoad) {
            // loadData returns early unless the tab is visible, so this first load may do nothing.
            loadData(null, true, false);
        }

        // reportBannerExposure returns early when the banner's visible rect has a top of 0.
        reportBannerExposure();

        return v;
    }


    @Override
    public void onDestroy() {
        if (followFloatView != null) {
            followFloatView.cancelAnimations();
        }

        if (handler != null) {
            // Removing every callback stops periodicRefresh. Nulling the handler then makes
            // restartRefreshTimer a no-op.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
        if (liveAdapter != null) {
            // Videos held by the adapter are released after the superclass destroy.
            liveAdapter.releaseVideos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBannerEvent event) {
        // Position 1 is treated as this tab being selected: it marks the fragment visible, resumes
        // the banner and refreshes. Any other position pauses the banner and blocks loading.
        if (event.getPosition() == 1) {
            visibleToUser = true;
            setBannerScrolling(true);
            //切换到直播TAB时，需要进行一次刷新
            startRefresh();
        } else {
            visibleToUser = false;
            setBannerScrolling(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefreshMainTabEvent(RefreshMainTabEventEntity event) {
        // Index 2 reloads; loadData still skips it unless the tab is visible.
        if (event.getIndex() == 2) {
            loadData(null, true, false);
        }
    }

    //---------------------------------------------------------------------------------
    //逻辑
    //---------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels float view animations and pauses banner scrolling.
        stopped = true;
        followFloatView.cancelAnimations();
        setBannerScrolling(false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On devices with fold support, the adapter is rebuilt on a configuration change, after
        // the old one's videos are released.
        if (FoldScreenUtils.foldFeatureSupported) {
            if (hotListView != null) {
                if (liveAdapter != null) {
                    liveAdapter.releaseVideos();
                }
                liveAdapter = new HotItemAdapter(getActivity(), hotListView, hotDataListener, "直播", "rec");
                hotListView.setUnifyListener(liveAdapter);
            }
        }
    }

    /**
     * Fragment的显示和隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.d(tag, "setUserVisibleHint, isVisibleToUser = " + isVisibleToUser + ", mIsFirstLoad = " + firstLoad);
        // The flag is set before the superclass call and the loads below, because loadData checks
        // it.
        this.visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        setBannerScrolling(isVisibleToUser);
        if (isVisibleToUser) {
            //显示Fragment的时候进行一次onResume
            super.onResume();
            if (firstLoad) {
                loadData(null, true, false);
            } else {
                // Once loaded, showing again only reloads if the data went stale.
                refreshIfStale();
            }
        } else {
            // Hiding records the time, so staleness counts from when the tab was left.
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    public JSONObject getPageProperties() {
        // Analytics page properties carry the category name as title and its id; a JSON error is
        // logged and the partial object returned.
        JSONObject params = new JSONObject();
        try {
            params.put("title", categoryName);
            params.put("category_id", categoryId);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return params;
    }

    @Override
    public void loadData(FragmentState state, boolean first, boolean refresh) {
        LogUtil.d(tag, "loadData, isVisibleToUser = " + visibleToUser);
        //非当前tab不触发加载
        if (!visibleToUser) {
            return;
        }
        // The superclass load runs before the list's auto-refresh starts.
        super.loadData(state, first, refresh);
        startRefresh();
    }

    /**
     * True resumes banner auto-scroll in both the adapter and the banner view, and false pauses
     * both.
     */
    public void setBannerScrolling(boolean scrolling) {
        if (scrolling) {
            if (liveAdapter != null) {
                liveAdapter.resumeBanner();
            }
            if (bannerView != null) {
                bannerView.setViewPagerScrollStatus(Boolean.TRUE);
            }
        } else {
            if (liveAdapter != null) {
                liveAdapter.pauseBanner();
            }
            if (bannerView != null) {
                bannerView.setViewPagerScrollStatus(Boolean.FALSE);
            }
        }
    }

    /**
     * 检查数据是否过期，过期则进行刷新
     */
    public final void refreshIfStale() {
        //判断是否需要刷新
        if (Math.abs(lastLoadTime - System.currentTimeMillis()) > 60 * 1000) {
            // For example, a tab hidden for 90 s gives 90000 > 60000, so it reloads; the absolute
            // value also covers a clock set backwards. The time is then reset.
            loadData(null, true, false);
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * 重启3分钟定时刷新
     */
    public final void restartRefreshTimer() {
        if (handler != null) {
            // Removing first keeps at most one pending periodicRefresh.
            handler.removeCallbacks(periodicRefresh);
            handler.postDelayed(periodicRefresh, 3 * 60 * 1000);
        }
    }

    /**
     * 上报banner曝光
     */
    public final void reportBannerExposure() {
        Rect bannerShowRect = new Rect();
        bannerView.getGlobalVisibleRect(bannerShowRect);
        // A visible top of 0 is taken to mean the banner is not on screen, so nothing is reported.
        if (bannerShowRect.top == 0) {
            return;
        }
        //banner曝光
        Map<String, String> map = new HashMap<>();
        List<String> list = new ArrayList<>();
        List<DigestBanner> exporsureBanner = bannerView.banners;
        if (exporsureBanner != null && exporsureBanner.size() != 0) {
            for (int i = 0; i < bannerView.banners.size(); i++) {
                // Each banner's route falls back from the route object string, to JSON of route,
                // to an empty string. An exception keeps "{}", so every banner adds one entry.
                String route = "{}";
                try {
                    DigestBanner banner = bannerView.banners.get(i);
                    if (banner.getRouteObj() != null) {
                        route = banner.getRouteObj().toString();
                    } else if (banner.route != null) {
                        route = JsonUtils.toJson2(banner.route);
                    } else {
                        route = "";
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                list.add(route);
            }
        }
        // The list is sent as its toString form, such as "[a, b]"; with no banners, an event with
        // "[]" is still sent.
        map.put("array", list.toString());
        StatUtil.onEvent(52102001, map);
    }

    /**
     * 获取榜单位置在当前列表中的下标
     *
     * @return 榜单在当前数据中的下标，找不到返回-1
     */
    public final int findRankIndex() {
        // Returns the last index whose target_type is "live_feed_rank", because the loop does not
        // stop at the first match. For types [a, rank, b, rank] it returns 3, and it returns -1
        // when there is no response, no items or no match.
        if (stationHot == null) {
            return -1;
        }
        List<HotItem> items = stationHot.hot_items;
        // 找到榜单位置
        if (items == null || items.size() == 0) {
            return -1;
        }
        int resultIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            HotItem item = items.get(i);
            if (item.target_type.equals("live_feed_rank")) {
                resultIndex = i;
            }
        }
        return resultIndex;
    }

    /**
     * 展示刷新框
     */
    public void showRefreshHint() {
        refreshHintView.setVisibility(View.VISIBLE);
        // Slides the hint down from 36 dp above its place to its place over 150 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshHintView, "translationY",
                AppUtil.dp2px(-36), 0);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * 隐藏刷新框
     */
    public void hideRefreshHint() {
        // Slides the hint back up over 150 ms and sets it GONE only when the animation ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(refreshHintView, "translationY",
                0, AppUtil.dp2px(-36));
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshHintView.setVisibility(View.GONE);
            }
        });
    }

    public void startRefresh() {
        LogUtil.d(tag, "startRefresh, xBaseViewHot = " + hotListView);
        if (hotListView != null) {
            // whether the list is already refreshing
            if (!hotListView.isRefreshing()) {
                hotListView.autoRefresh();
                firstLoad = false;
            }
        }
    }

}
