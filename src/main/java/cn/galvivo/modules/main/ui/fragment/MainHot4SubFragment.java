/*
 * Shows one channel of a recommended feed as a vertical list with pull-to-refresh, paging and a
 * banner at the top, loading pages from the server through fetchData and handleData. The first
 * load is lazy: it runs once the view is built and the page is visible. Later loads come from
 * refresh, load-more and bus events that replace, append to or trim the shared items list. The
 * adapter's load callbacks, loadHonorPieceInfo and reportPlayStat share the play-tracking fields:
 * a load start stamps the time, the piece lookup sets the video id and duration, and hiding the
 * page sends one play report. Three tab visibility flags, fed by bus events, decide whether the
 * banner may scroll.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.basics.bean.AddBlackListEvent;
import cn.galvivo.bean.MainHotActivityEntity;
import cn.galvivo.bean.eventbus.FloatIconEvent;
import cn.galvivo.bean.eventbus.PhotoQuickVideoEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.ShowLivePopEvent;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.adapter.MainHot3SubAdapter;
import cn.galvivo.modules.main.ui.event.InnerTabSelectEvent;
import cn.galvivo.modules.main.ui.event.OuterTabSelectEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utils.event.CommonShareDeleteEvent;
import cn.jzvd.Jzvd;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.StringUtils;

import analytics2.StatUtil;

import lifecycle.LifecycleBinder;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import upload.UploadManager;

import feed.callback.HonorPieceCallback;
import feed.callback.MainHotItemsCallback;

import api.ApiClient;

@SensorsDataFragmentTitle(title = "推荐人气")
public class MainHot4SubFragment extends BaseFragment implements MainHot3SubAdapter.LoadMoreListener {

    /**
     * Filled from the "type" argument in onCreateView. It selects the feed, tags float icon
     * entities and play reports, and must match a select event's tab type for that event to
     * refresh this page.
     */
    public String channelType = "";
    public String cityCode = "";
    public MainHot3SubAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingView;

    /**
     * Play-tracking state shared by the adapter callback, loadHonorPieceInfo and reportPlayStat. A
     * report goes out only while isPlayReportPending is true and neither the id nor the duration
     * is negative.
     */
    public int currentVideoId = 0;
    public long totalDuration;
    public long startTime;
    public boolean isPlayReportPending;
    /**
     * Set once the list has scrolled past the 500 pixel threshold in onScrolled; while it stays
     * true, that check is skipped.
     */
    public boolean isDragging = false;

    public Context context;
    public Double latitude, longitude;

    //记录对各个tab事件的监听状态
    public boolean outerTabVisible = true;
    public boolean innerTabVisible = true;
    public boolean finalTabVisible = true;
    /**
     * The same list object is handed to the adapter at creation. handleData swaps it for each
     * replaced page and appends to it on load-more, and onLoadMore reads its last entry to pick
     * the next page.
     */
    public List<MainHot3Bean.ItemsBean> items = new ArrayList<>();
    public boolean isRefreshPending = false;
    public boolean isActivityPaused;

    /**
     * Lazy-load gates: lazyLoadData fetches only when all three are true, and onDestroyView resets
     * them so a rebuilt view loads again.
     */
    public Boolean isFirstLoad = true;
    public Boolean isPrepared = false;
    public Boolean isVisible = false;

    /**
     * Page number sent with each request. Refresh paths set it to 0 before calling fetchData, and
     * onLoadMore advances it.
     */
    public int page = 0;

    /**
     * All three flags must be true, so one hidden tab level is enough to stop the banner from
     * scrolling.
     */
    public final boolean isTabVisible() {
        return innerTabVisible && outerTabVisible && finalTabVisible;
    }

    /**
     * The three flags pick handleData's path: isReplace for the first lazy load, isRefresh for
     * refreshes and isLoadMore for appended pages. The page field is read when the call is built,
     * so callers set it first.
     */
    public final void fetchData(final boolean isReplace, final boolean isRefresh, final boolean isLoadMore) {
        ApiClient.getInstance().getApiService().getStationRecommendFeeds(cityCode, channelType, page).enqueue(new Callback<BaseResponse<MainHot3Bean>>() {
            @Override
            public void onResponse(Call<BaseResponse<MainHot3Bean>> apiCall, Response<BaseResponse<MainHot3Bean>> apiResponse) {
                // A missing body, any state other than 200, or missing data only hides the loading
                // view and the refresh spinner, and the list stays as it was.
                if (apiResponse.body() == null || apiResponse.body().state != 200 || apiResponse.body().data == null) {
                    // error
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    return;
                }
                MainHot3Bean data = apiResponse.body().data;
                // handleData hides the loading view, but it stops the refresh spinner only on the
                // refresh path.
                MainHot4SubFragment.this.handleData(data, isReplace, isRefresh, isLoadMore);
            }

            // A network failure is handled like an error response: the list is kept and no retry
            // is made.
            @Override
            public void onFailure(Call<BaseResponse<MainHot3Bean>> apiCall, Throwable throwable) {
                // error
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131559289, container, false);
        // Registered here and unregistered in onDestroyView, so the subscriber methods below only
        // receive events while the view exists.
        EventBus.getDefault().register(this);
        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the channel stays empty, which also keeps refreshFloatIcons from
            // loading anything.
            channelType = bundle.getString("type");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        // The activity's paused flag is copied once here and passed by value into the adapter
        // below.
        if ((MainActivity) getActivity() != null) {
            isActivityPaused = ((MainActivity) getActivity()).mIsOnPause;
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0, replaces the list through the refresh
                // path, and reloads the float icon and live pop.
                page = 0;
                fetchData(false, true, false);
                loadFloatIconAndLivePop();
            }
        });
        // The adapter receives the items list object itself, so handleData's later reassignment of
        // items does not change the adapter's reference.
        adapter = new MainHot3SubAdapter(context, items, channelType, getChildFragmentManager(), latitude, longitude, isActivityPaused);
        adapter.setLoadMoreListener(this);
        adapter.setCallback(new MainHotItemsCallback() {
            @Override
            public void onItemsLoaded(int pieceId, List<MainHot3Bean.ItemsBean> items, int position, HonorPieceCallback callback) {
                loadHonorPieceInfo(pieceId, items, position, callback);
            }

            @Override
            public void onLoadEnd() {
                // Clearing the flag means a later reportPlayStat sends nothing for this load.
                isPlayReportPending = false;
            }

            @Override
            public void onLoadStart() {
                // Stamps the start time that reportPlayStat uses to compute elapsed seconds.
                startTime = System.currentTimeMillis();
                isPlayReportPending = true;
            }
        });
        final LinearLayoutManager layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the last scroll delta, read when scrolling settles to decide whether to
            // start or stop the banner.
            public boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Banner auto-scroll changes only when scrolling stops, and only when it is not
                // already in the target state. It turns on at the top when the last move was not
                // downward, and off below the top after a downward move.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当前显示的第一个 Item 的位置
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // 回到顶部时开启 banner 自动滚动
                    if (firstVisibleItemPosition == 0 && !isScrollingDown && !adapter.bannerAutoScrolling) {
                        adapter.setViewPagerAutoScroll(true);
                        adapter.autoPlayEnabled3 = true;
                    }
                    // 离开顶部时关闭 banner 自动滚动
                    if (firstVisibleItemPosition > 0 && isScrollingDown && adapter.bannerAutoScrolling) {
                        adapter.setViewPagerAutoScroll(false);
                        adapter.autoPlayEnabled3 = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero or upward delta counts as not scrolling down.
                if (dy > 0) {
                    isScrollingDown = true;
                } else {
                    isScrollingDown = false;
                }

                if (isDragging) return;
                // The offset estimate assumes rows of equal height. Position 2 with height 300 and
                // top -120 gives 600 + 120 = 720, which is past 500, so upward movement is
                // switched off in Settings and this check stops running.
                int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                final View firstView = recyclerView.getLayoutManager().findViewByPosition(firstItemPosition);
                if (firstView != null
                        && (firstItemPosition * firstView.getHeight()) - firstView.getTop() > 500) {
                    Settings.getInstance().setUpMove(false);
                    isDragging = true;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only adapter position 0 gets a 12dp top gap. Every other row gets none,
                // including a view with no adapter position (-1).
                int childPosition = parent.getChildAdapterPosition(view);
                if (childPosition == 0) {
                    outRect.top = AppUtil.dp2px(12f);
                } else {
                    outRect.top = 0;
                }
            }
        });

        final String tag = "MainHot4SubFragment";
        LogUtil.d(tag, "onCreateView, type = " + channelType + ", isVisibleToUser = " + isVisibleToUser + ", mAdapter = " + adapter);
        //标记已完成页面初始化
        isPrepared = true;
        //懒加载
        lazyLoadData();
        return view;
    }

    /**
     * Loads only for a non-blank channel, since the request and the posted entity both use
     * channelType.
     */
    public void refreshFloatIcons() {
        if (StringUtils.isStringNotBlank(channelType)) {
            loadFloatIconAndLivePop();
        }
    }

    /**
     * Fetches one piece's details. If data comes back and index lies within items, totalDuration
     * is rebuilt as the item's own duration plus frame_count / 20 for the header and for the tail,
     * using integer division.
     */
    @SuppressLint("AutoDispose")
    public final void loadHonorPieceInfo(final int pieceId, final List<MainHot3Bean.ItemsBean> items, final int index, final HonorPieceCallback callback) {
        ApiClient.getInstance().getApiService().getSingleHonorVideoDetailRx(pieceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<HonorPieceInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<HonorPieceInfo> response) {
                        // currentVideoId is set on any success. totalDuration keeps its previous
                        // value when data is missing or index is out of range.
                        currentVideoId = pieceId;
                        if (response.data != null && index < items.size()) {
                            MainHot3Bean.ItemsBean item = items.get(index);
                            if (item != null && item.getTarget() != null) {
                                totalDuration = item.getTarget().getDuration();
                            }
                            if (response.data.getHeader() != null &&
                                    response.data.getHeader().getBackground() != null &&
                                    response.data.getHeader().getBackground().getJson_conf() != null) {
                                if (response.data.getHeader().getBackground().getJson_conf().getParam() != null) {
                                    // Example: duration 30 with header and tail frame counts 45
                                    // and 100 gives 30 + 2 + 5 = 37.
                                    int count = response.data.getHeader().getBackground().getJson_conf().getParam().getFrame_count() / 20;
                                    totalDuration += count;
                                }
                            }

                            if (response.data.getTail() != null &&
                                    response.data.getTail().getBackground() != null &&
                                    response.data.getTail().getBackground().getJson_conf() != null) {
                                if (response.data.getTail().getBackground().getJson_conf().getParam() != null) {
                                    int count = response.data.getTail().getBackground().getJson_conf().getParam().getFrame_count() / 20;
                                    totalDuration += count;
                                }
                            }
                        }
                        // The callback gets response.data even when it is null, and gets null on
                        // error, so it must handle a missing piece.
                        callback.onPieceSelected(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onPieceSelected(null);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("MainHot4SubFragment", "onCreate");
    }

    //懒加载
    public final void lazyLoadData() {
        // Called from both onCreateView and setUserVisibleHint; whichever call completes both
        // conditions triggers the single first fetch. isFirstLoad then blocks repeats until
        // onDestroyView.
        if (isPrepared && isVisible && isFirstLoad) {
            LogUtil.d("MainHot4SubFragment", "lazyLoadData, mIsPrepare = " + isPrepared + ", mIsVisible = " + isVisible + ", mIsFirstLoad = " + isFirstLoad + ", type = " + channelType);
            fetchData(true, false, false);
            isFirstLoad = false;
        }
    }

    @SuppressLint("AutoDispose")
    public final void reportPlayStat() {
        // At most one report is sent per load start, because the pending flag is cleared before
        // sending.
        if (!isPlayReportPending || currentVideoId < 0 || totalDuration < 0) {
            return;
        }
        isPlayReportPending = false;
        long endTime = System.currentTimeMillis();
        // Elapsed time goes into header_time in seconds, while play_time and tail_time are sent as
        // 0. For example, a start of 10,000 ms and an end of 13,500 ms give 3.5.
        float playTime = (endTime - startTime) / 1000f;
        final VideoActionInfo info = new VideoActionInfo();
        info.setAction(0);
        info.setVideo_id(currentVideoId);
        info.setPlay_time(0f);
        info.setPage(MainHot4SubFragment.class.getName());
        info.setDuration(totalDuration);
        info.setHeader_time(playTime);
        info.setTail_time(0f);
        info.setPlace(channelType);
        // Subscribed on an io thread with no observeOn. Results and errors are ignored, and
        // subscribing clears the adapter's pageVisible flag.
        ApiClient.getInstance().getOrCreateApiService().reportVideoAction(info)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (adapter != null) {
                            adapter.pageVisible = false;
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<EmptyResponse> emptyResponse) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before lazyLoadData runs below, so a page that is already prepared loads here
        // when it becomes visible.
        this.isVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible while the fragment is already resumed, the base onResume
        // runs again.
        if (isVisibleToUser && isResumed()) {
            LogUtil.d("MainHome---", "MainHot4SubFragment super onResume");
            super.onResume();
        }
        LogUtil.d("MainHot4SubFragment", "setUserVisibleHint, type = " + channelType + ", isVisibleToUser = " + isVisibleToUser + ", mAdapter = " + adapter);
        if (isVisibleToUser) {
            KeyValueEvent commonEvent = new KeyValueEvent("page_type", channelType);
            StatUtil.trackKeyValueEvent("recommend_sub_page_exp", commonEvent);
            lazyLoadData();

            if (adapter != null) {
                adapter.resumeAutoPlay();
            }
            // Errors from resuming the player are only logged, so the banner and float icon steps
            // after it still run.
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (adapter != null) {
                adapter.setBannerScrollEnabled(true);
            }
            loadFloatIconAndLivePop();
        } else {
            // Hiding the page pauses playback, stops the banner and reports play time for any load
            // still pending.
            if (adapter != null) {
                adapter.pauseAutoPlay();
                adapter.setBannerScrollEnabled(false);
            }
            reportPlayStat();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("MainHome---", "MainHot4SubFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("MainHome---", "MainHot4SubFragment onPause");
    }

    /**
     * Unlike the pull-to-refresh listener, this does not reload the float icon or live pop.
     */
    public void refreshFirstPage() {
        page = 0;
        fetchData(false, true, false);
    }


    public final void handleData(MainHot3Bean data, boolean isReplace, boolean isRefresh, boolean isLoadMore) {
        if (adapter == null || data == null)
            return;
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        // The stat event fires only on the first lazy load, since only that path passes isReplace.
        if (isReplace && page == 0) {
            Map<String, String> map = new HashMap<>();
            map.put("channelType", channelType);
            StatUtil.onEvent(52805001, map);
        }
        // Replace and refresh both swap in the new page's list as items. Refresh also stops the
        // spinner.
        if (isReplace) {
            items = data.getItems();
            adapter.replaceItems(items);
        }
        if (isRefresh) {
            items = data.getItems();
            adapter.replaceItems(items);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
        // Load-more appends the page both to items and to the adapter.
        if (isLoadMore) {
            if (items != null) {
                items.addAll(data.getItems());
            }
            adapter.appendItems(data.getItems());
        }
    }

    public void loadFloatIconAndLivePop() {
        ApiClient.getInstance().getApiService().getFloatIcon(channelType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<MainHot3Bean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<MainHot3Bean> response) {
                        // Both events are posted on every success, with null when a part is
                        // missing, so listeners always receive a value for each.
                        if (response != null && response.data != null) {
                            MainHotActivityEntity entity = response.data.getActivity();
                            if (entity != null) {
                                // The entity is tagged with this channel before posting.
                                entity.setType(channelType);
                                EventBus.getDefault().post(
                                        new FloatIconEvent(entity));
                            } else {
                                EventBus.getDefault().post(new FloatIconEvent(null));
                            }
                            if (response.data.live_pop != null) {
                                EventBus.getDefault().post(new ShowLivePopEvent(response.data.live_pop));
                            } else {
                                EventBus.getDefault().post(new ShowLivePopEvent(null));
                            }
                        } else {
                            EventBus.getDefault().post(new FloatIconEvent(null));
                            EventBus.getDefault().post(new ShowLivePopEvent(null));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        String tag = "MainHot4SubFragment";
        LogUtil.d(tag, "onDestroyView");

        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Resetting the lazy-load flags lets a rebuilt view fetch its first page again.
        isFirstLoad = true;
        isPrepared = isVisible = false;
        if (adapter != null) {
            adapter.release();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    /**
     * Each of these three handlers stores one visibility flag, lets the banner scroll only while
     * all three flags are true, and reports any pending play time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOuterTabSelectEvent(InnerTabSelectEvent event) {
        innerTabVisible = event.getVisible();
        if (adapter != null) adapter.setBannerScrollEnabled(isTabVisible());
        reportPlayStat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInnerTabSelectEvent(OuterTabSelectEvent event) {
        outerTabVisible = event.getVisible();
        if (adapter != null) adapter.setBannerScrollEnabled(isTabVisible());
        reportPlayStat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinalTabSelectEvent(UploadManager event) {
        // This flag comes from the UploadManager event's isVisible.
        finalTabVisible = event.isVisible();
        if (adapter != null) adapter.setBannerScrollEnabled(isTabVisible());
        reportPlayStat();
    }

    @Override
    public void onLoadMore() {
        // Expects a non-empty items list whose last entry has a target. The next page is that
        // target's page when it is non-zero, otherwise the current page plus one: a last page of 3
        // gives page 3, while 0 with a current page of 1 gives 2.
        if (items.get(items.size() - 1).getTarget().getPage() != 0) {
            page = items.get(items.size() - 1).getTarget().getPage();
        } else {
            page++;
        }
        fetchData(false, false, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoQuickVideoEvent photoQuickVideoEvent) {
        if (null != refreshLayout) {
            // Shows the spinner first, because only the refresh path in handleData stops it when
            // the response arrives.
            refreshLayout.setRefreshing(true);
        }
        refreshFirstPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(final CommonShareDeleteEvent event) {
        // An empty id is ignored; any other id is parsed as an int before removal.
        if (!TextUtils.isEmpty(event.id)) {
            adapter.removeItemById(Integer.parseInt(event.id));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(final SelectMainTabEventEntity event) {
        // Only a tab event naming this page's channel refreshes it, from page 0 and without
        // reloading the float icon.
        if (!TextUtils.isEmpty(channelType) && channelType.equals(event.getTabType())) {
            page = 0;
            fetchData(false, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddBlackListEvent addBlackListEvent) {
        // A hidden page ignores the event and keeps the item.
        if (!getUserVisibleHint()) {
            return;
        }
        adapter.removeItemById(addBlackListEvent.id);
    }
}
