/*
 * Shows one tab of a vertically scrolling hot feed with a banner, swipe-to-refresh and paging, but
 * never fetches data itself: every refresh or next-page request goes out through LoadListener, and
 * the host pushes results back through updateItems. The fields items, newItems, page and type are
 * shared by the refresh handler, the load-more callback, the event handler and updateItems.
 * Setters for type, latitude and longitude must run before onCreateView, because the adapter
 * copies them when it is built there. Banner auto-scroll and video playback are paused and resumed
 * from scroll state, lifecycle and tab visibility.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.bean.eventbus.PhotoQuickVideoEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainHot3SubParamBean;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.adapter.MainHot3SubAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.jzvd.Jzvd;

import cn.galvivo.R;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MainHot3SubFragment extends BaseFragment implements MainHot3SubAdapter.LoadMoreListener {

    private static final String LOG_TAG = "MainHot3SubFragment---";
    public MainHot3SubAdapter adapter;
    public Context context;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public LoadListener loadListener;
    public List<MainHot3Bean.ItemsBean> items;
    /**
     * Holds the most recent batch passed in, even if empty; onLoadMore stops requesting pages once
     * this batch is empty.
     */
    public List<MainHot3Bean.ItemsBean> newItems;
    public String type;
    public boolean isOnPause;
    public Double latitude;
    public Double longitude;

    public boolean hasData = false;
    /**
     * Latch set the first time the list has scrolled past 500 px; after that onScrolled stops
     * measuring.
     */
    public boolean scrolledFar = false;

    public boolean hasData() {
        return hasData;
    }

    /**
     * Zero means the first page; swipe refresh and PhotoQuickVideoEvent reset it before
     * requesting.
     */
    public int page = 0;


    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The three flags are checked independently, so more than one branch can run. For example,
     * updateItems(list, false, false, false, 0, "x") runs only the page == 0 branch, setting items
     * to list and type to "x".
     */
    public void updateItems(List<MainHot3Bean.ItemsBean> hot_items, boolean isFirst, boolean isRefresh, boolean isLoadMore, int page, String type) {
        LogUtil.debug(LOG_TAG, "refresh," +
                "hot_items=" + hot_items.size() +
                ",isFirst=" + isFirst +
                ",isRefresh=" + isRefresh +
                ",isLoadMore=" + isLoadMore +
                ",page=" + page +
                ",type=" + type
        );

        // Before onCreateView the adapter is null, so results arriving then are dropped and
        // hasData stays false.
        if (adapter == null) {
            return;
        }

        // Kept even when empty, so that onLoadMore can tell the feed has no more pages.
        this.newItems = hot_items;

        if (isRefresh) {
            this.items = hot_items;
            adapter.replaceItems(items);
            swipeRefreshLayout.setRefreshing(false);

        }
        // Appends to the fragment's list as well as to the adapter, so that onLoadMore reads the
        // page of the true last item.
        if (isLoadMore) {
            if (this.items != null) {
                this.items.addAll(hot_items);
            }
            adapter.appendItems(hot_items);
        }
        // Runs whatever the flags are; it is the only place where updateItems changes type.
        if (page == 0) {
            this.items = hot_items;
            this.type = type;
            this.adapter.replaceItems(this.items);
        }

        hasData = true;
    }

    /**
     * Swipe refresh and PhotoQuickVideoEvent call load(false, true, false, 0, type); load more
     * calls load(false, false, true, page, type).
     */
    public interface LoadListener {
        void load(boolean isRefresh, boolean isSwipeRefresh, boolean isLoadMore, int page, String type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131559289, container, false);
        // Registration is tied to the view and undone in onDestroyView.
        EventBus.getDefault().register(this);

        context = getContext();

        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        if (((MainActivity) getActivity()) != null) {
            // Read once here; the adapter receives only this snapshot.
            isOnPause = ((MainActivity) getActivity()).mIsOnPause;
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadListener != null) {
                    page = 0;
                    loadListener.load(false, true, false, page, type);
                }
            }
        });

        items = new ArrayList<>();

        // The adapter takes type, latitude, longitude and isOnPause as they are at this moment;
        // later setter calls do not reach it.
        adapter = new MainHot3SubAdapter(context, items, type, getChildFragmentManager(), latitude, longitude, isOnPause);
        adapter.setLoadMoreListener(this);
        final LinearLayoutManager layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Follows the sign of the last dy; a dy of 0 counts as not scrolling down.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//RecyclerView滑动停止
                    // 对应的banner恢复自动播放
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // The bannerAutoScrolling checks keep resume and pause from being repeated
                    // when the banner is already in that state.
                    if (firstVisibleItemPosition == 0 && !scrolledDown && !adapter.bannerAutoScrolling) {
                        adapter.setViewPagerAutoScroll(true);
                        adapter.autoPlayEnabled3 = true;
                    }
                    // 对应的banner暂停自动播放
                    if (firstVisibleItemPosition > 0 && scrolledDown && adapter.bannerAutoScrolling) {
                        adapter.setViewPagerAutoScroll(false);
                        adapter.autoPlayEnabled3 = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    // 向下滚动
                    scrolledDown = true;
                } else {
                    // 向上滚动
                    scrolledDown = false;
                }

                if (scrolledFar)
                    return;

                int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View topView = recyclerView.getLayoutManager().findViewByPosition(index);
                if (topView != null) {
                    // Estimates the scroll distance as if every row had the height of the top
                    // visible one. With index 2, height 300 and top -120, the offset is 600 + 120
                    // = 720, which is over 500, so upward movement is turned off in Settings and
                    // the latch is set.
                    int offset = (index * topView.getHeight()) - topView.getTop();
                    if (offset > 500) {
                        Settings.getInstance().setUpMove(false);
                        scrolledFar = true;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                int position = parent.getChildAdapterPosition(view);
                // Adds a 12 dp gap above the first item only, and clears the top offset for
                // recycled rows.
                if (position == 0) {
                    outRect.top = AppUtil.dp2px(12);
                } else {
                    outRect.top = 0;
                }
            }
        });


        Bundle args = getArguments();
        // A JSON "param" argument lets the fragment show items at once without waiting for a load.
        // It replaces the empty list given to the adapter above.
        if (args != null && args.getString("param") != null) {
            MainHot3SubParamBean param = JsonUtil.fromJson(args.getString("param", ""), MainHot3SubParamBean.class);
            if (param != null) {
                items = param.getItemsData();
                newItems = param.getItemsData();
                adapter.replaceItems(items);
                hasData = true;
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. The adapter is released and scroll
        // listeners are cleared so that nothing keeps acting on the destroyed view.
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.release();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }

    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(LOG_TAG, "callBack = " + loadListener + ",newLoadItemsData = " + newItems);
        if (loadListener != null && items != null && newItems != null) {

            // Uses the page stored in the last item's target when it is nonzero, and otherwise
            // increments the local counter. For example, a last-item page of 3 requests page 3,
            // while a target page of 0 with page at 1 requests page 2.
            if (items.get(items.size() - 1).getTarget().getPage() != 0) {
                page = items.get(items.size() - 1).getTarget().getPage();
            } else {
                page += 1;
            }
            if (newItems.size() != 0) {
                loadListener.load(false, false, true, page, type);
            }
        }
    }

    /**
     * Delivered on the main thread, so the spinner can be shown here directly before a refresh
     * from page 0 is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PhotoQuickVideoEvent event) {
        if (loadListener != null) {
            page = 0;
            swipeRefreshLayout.setRefreshing(true);
            loadListener.load(false, true, false, page, type);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player errors are logged so that pausing the banner below still runs.
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            LogUtil.error(e);
        }
        if (adapter != null) {
            // 设备休眠后，终止自动轮播
            adapter.pauseAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Jzvd.goOnPlayOnResume();
        } catch (Exception e) {
            LogUtil.error(e);
        }
        if (adapter != null) {
            // 设备唤醒后，恢复自动轮播
            adapter.resumeAutoPlay();
        }
    }

    /**
     * 在ViewPager中需要使用setUserVisibleHint代替onResume/onPause
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls Fragment.onResume, not this class's override, so the video is not resumed here;
        // only banner auto-play is resumed further down.
        if (isVisibleToUser && isResumed()) {
            // 强制回调可见方法
            super.onResume();
        }
        LogUtil.debug(LOG_TAG, "setUserVisibleHint, type = " + type + ", isVisibleToUser = " + isVisibleToUser + ", mAdapter = " + adapter);
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.resumeAutoPlay();
            }
        } else {
            // Hiding the tab mirrors onPause: video playback and banner auto-play are both paused.
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                LogUtil.error(e);
            }
            if (adapter != null) {
                adapter.pauseAutoPlay();
            }
        }
    }
}
