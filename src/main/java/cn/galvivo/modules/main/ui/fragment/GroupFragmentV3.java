/*
 * Shows a group discovery page as a two-column staggered feed under a header view, filled from the
 * paged `getStationGroups` request. `fetchFeed` serves the first showing and the retry button and
 * appends its result. `loadFeed` serves pull-to-refresh and tab reselection, which replace the
 * list, and scrolling near the end, which appends. The `loading` flag keeps `loadFeed` calls from
 * overlapping, and `pageNumber` counts completed requests; it is compared with the page carried by
 * the last feed item to decide whether to load more or report the end. Coordinates come first from
 * preferences, then from location events, and feed both the adapter and click tracking.
 */
package cn.galvivo.modules.main.ui.fragment;

import cn.galvivo.net.retrofit.ResponseTransformer;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import analytics2.StatUtil;

import app.config.AppConfig;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindPageEntityV3;
import cn.galvivo.bean.FindPageEntityV3Temp;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.bean.eventbus.ReceivedLocationEvent;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent;
import cn.galvivo.modules.main.ui.adapter.FindFeedAdapter;
import cn.galvivo.modules.main.ui.views.GroupHeaderView;
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout;
import cn.galvivo.net.retrofit.FindDataAdapter;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.map.geolocation.TencentLocation;

import json.JsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * @Type GroupFragmentV3
 * @Desc 新的发现页
 */
@SensorsDataFragmentTitle(title = "群组")
public class GroupFragmentV3 extends BaseFragment implements View.OnClickListener {

    public View rootView;
    public VerticalSwipeRefreshLayout refreshLayout;
    /**
     * The error, empty and loading views are switched by `bindPageData`, `showErrorView` and
     * `onClick`; at most the error view or the feed state is shown after a response.
     */
    public View errorView;
    public View emptyView;
    public View loadingView;
    public RecyclerView recyclerView;

    public static final String TAG = "GroupFragmentV3";

    /**
     * Created in `setupRecyclerView`; its data list is read by the scroll listener and the click
     * listener, so both expect `onViewCreated` to have run.
     */
    public FindFeedAdapter feedAdapter;
    /**
     * Installed as the adapter header, which is why the item decoration treats adapter position 0
     * specially.
     */
    public GroupHeaderView headerView;
    /**
     * Stays true until the page is first visible. `onDestroyView` sets it back to true, and while
     * it is true `onReceiveEvent` will not reload.
     */
    public boolean firstShow = true;
    /**
     * The coordinates start at 0.0. `setupRecyclerView` replaces them with stored preference
     * values, and `ReceivedLocationEvent` replaces them again; they are sent as strings in
     * `trackItemEvent`.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;

    /**
     * Only `loadFeed` sets this, and its `onError` or `onComplete` clears it. While it is set,
     * scroll paging, `refreshFeed` and tab reselection do nothing.
     */
    public boolean loading = false;
    /**
     * Incremented on every completed request and reset to 0 before a reload. For example, once
     * page 0 completes it is 1. If the last item then reports page 1, `loadFeed(1, true)` runs and
     * raises it to 2. If the last item still reports 1, 2 > 1 shows the no-more-data toast.
     */
    public int pageNumber = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover_group, container, false);
        // Top padding is the status bar height plus 44dp, so content begins below the status bar
        // and a 44dp band.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight() + AppUtil.dp2px(44), 0, 0);
        return rootView;
    }

    @Override
    public boolean needsLazyLoad() {
        return true;
    }




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipe_layout);
        errorView = view.findViewById(R.id.view_error);
        emptyView = view.findViewById(R.id.view_network_empty);
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Must run after the lookups above, because it configures `recyclerView` and
        // `refreshLayout`.
        setupRecyclerView();
    }

    /**
     * Returns the largest entry, or Integer.MIN_VALUE for an empty array. For example, {3, 5}
     * gives 5, and {-1, -1} gives -1, the value a staggered layout returns for a span with no such
     * item.
     */
    public final int findMaxPosition(int[] positions) {
        int maxPosition = Integer.MIN_VALUE;
        for (int pos : positions) {
            if (pos > maxPosition) {
                maxPosition = pos;
            }
        }
        return maxPosition;
    }

    public final void setupRecyclerView() {
        // Two vertical spans; the position arrays queried in the scroll listener therefore have
        // two entries.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new FindFeedAdapter(getActivity(), new ArrayList<NewFindBean>());
        headerView = new GroupHeaderView(getContext());
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.setHeaderView(headerView);
        // Keeps up to 100 off-screen item views cached so they need not be rebound when scrolled
        // back.
        recyclerView.setItemViewCacheSize(100);
        feedAdapter.setOnItemChildClickListener(itemChildClickListener);
        final int startPadding = AppUtil.dp2px(16);
        final int endPadding = AppUtil.dp2px(6);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // The header at adapter position 0 gets no offsets.
                if (pos == 0) {
                    return;
                }
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // The left span (index 0) gets 16dp outside and 6dp inside, and the right span is
                // mirrored. The grid thus has 16dp outer margins and a 12dp (6 + 6) gap between
                // the columns.
                if (params.getSpanIndex() % 2 == 0) {
                    outRect.left = startPadding;
                    outRect.right = endPadding;
                } else {
                    outRect.left = endPadding;
                    outRect.right = startPadding;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the latest `onScrolled` call; a dy of 0 also counts as downward.
            private boolean scrollDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Ignored while a load is running, so a second page request cannot start mid-load.
                if (feedAdapter == null || feedAdapter.getData() == null || loading) {
                    return;
                }
                // Any scroll state change lets the adapter report, and it sends tracks it queued.
                // Refreshes clear `reportReady` again.
                feedAdapter.reportReady = true;
                feedAdapter.flushPendingTracks();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int[] firstVisibleItems;
                        firstVisibleItems = layoutManager.findFirstCompletelyVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        int firstVisibleItem = findMaxPosition(firstVisibleItems);
                        // Header auto-scroll resumes when no span has a fully visible item and the
                        // last move was not downward. It stops once the first fully visible item
                        // is past position 1 while moving down.
                        if (firstVisibleItem == -1 && !scrollDown) {
                            headerView.setViewPagerScrollStatus(true);
                        }
                        if (firstVisibleItem > 1 && scrollDown) {
                            headerView.setViewPagerScrollStatus(false);
                        }
                        int[] lastVisibleItems = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        int lastVisibleItem = findMaxPosition(lastVisibleItems);
                        // Paging starts when the last visible position is within 8 of the layout's
                        // item count. For example, with 40 items it triggers at position 32 or
                        // later, and only while scrolling down.
                        if (lastVisibleItem >= layoutManager.getItemCount() - 8 && scrollDown
                                && feedAdapter != null && feedAdapter.getData() != null) {
                            final int position = feedAdapter.getData().size() - 1;
                            if (position >= 0 && position < feedAdapter.getData().size()) {
                                NewFindBean bean = feedAdapter.getData().get(position);
                                // Stays 0 for other bean types, and a page of 0 never triggers a
                                // load, so such a last item blocks paging.
                                int currentPage = 0;
                                if (bean instanceof FindContentBean) {
                                    currentPage = ((FindContentBean) bean).getPage();
                                } else if (bean instanceof FindVideoBean) {
                                    currentPage = ((FindVideoBean) bean).getPage();
                                }
                                LogUtil.log(TAG, pageNumber + "," + currentPage);
                                // Equal, nonzero values mean the previous request completed for
                                // the page the last item reports; a lower item page means no new
                                // page arrived.
                                if (pageNumber == currentPage && currentPage != 0) {
                                    loadFeed(currentPage, true);
                                } else if(pageNumber > currentPage) {
                                    Toast.makeText(MyApplication.getAppContext(), "没有更多数据了～", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy >= 0) {
                    scrollDown = true;
                } else {
                    scrollDown = false;
                }
            }
        });

        // Pull-to-refresh goes through `refreshFeed`, which ignores the gesture during a load.
        refreshLayout.setOnRefreshListener(this::refreshFeed);

        if (feedAdapter != null) {
            // Stored floats are widened to double and default to 0 when absent.
            latitude = SettingPreference.INSTANCE.getAttributeFloat("latitude", 0f).doubleValue();
            longitude = SettingPreference.INSTANCE.getAttributeFloat("longitude", 0f).doubleValue();
            feedAdapter.setLatitude(latitude);
            feedAdapter.setLongitude(longitude);
        }
    }

    /**
     * Resets paging and adapter reporting, then reloads page 0 with `loadMore` false, so
     * `bindPageData` replaces the list.
     */
    private void refreshFeed() {
        if (!loading) {
            pageNumber = 0;
            feedAdapter.reportReady = false;
            loadFeed(0, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("MainHome---", TAG + " onResume");
        if (feedAdapter != null) {
            // Runs on every resume to re-sync like states in the existing list.
            feedAdapter.refreshLikes(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("MainHome---", TAG + " onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the super call so the base class sees the new visibility.
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            LogUtil.log("MainHome---", TAG + " super onResume");
            // Calls the base `onResume` directly, which skips this class's override and its
            // `refreshLikes` call.
            super.onResume();
        }
        if (isVisibleToUser) {
            // The first time the page becomes visible, page 0 is requested and its result is appended
            // through bindPageData with isRefresh false.
            if (firstShow) {
                firstShow = false;
                fetchFeed(0);
            }
            if (headerView != null) {//自动滚动的状态
                headerView.setViewPagerScrollStatus(true);
            }
            // Records a tab exposure event on every showing, not only the first.
            StatUtil.trackKeyValueEvent("tab_exp",
                    new KeyValueEvent("tab_name", "home"),
                    new KeyValueEvent("sub_tab_name", "group")
            );
        } else {   //还未可见时
            if (headerView != null) {
                headerView.setViewPagerScrollStatus(false);
            }
        }
    }

    @SuppressLint("AutoDispose")
    public final void fetchFeed(int page) {
        // Appends its result through `bindPageData(entity, false)` and neither checks nor sets
        // `loading`. It serves the first showing and the retry button.
        ApiClient.getInstance().getApiService().getStationGroups(page)
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<FindPageEntityV3Temp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered through the base class so the subscription can be disposed
                        // with the fragment.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(FindPageEntityV3Temp result) {
                        refreshLayout.setRefreshing(false);
                        // The response is serialized back to JSON and parsed again with
                        // `FindDataAdapter` registered, so that adapter builds the typed
                        // `FindPageEntityV3`. A new Gson instance is built for each response.
                        String resultStr = JsonUtil.toJson(result);
                        Gson gson = new GsonBuilder().registerTypeAdapter(FindPageEntityV3.class, new FindDataAdapter()).create();
                        FindPageEntityV3 entity = gson.fromJson(resultStr, FindPageEntityV3.class);
                        bindPageData(entity, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under the RxJava contract `onComplete` does not follow `onError`, so
                        // `pageNumber` does not advance on failure.
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after `onNext`, so `pageNumber` counts successful requests.
                        pageNumber++;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceivedLocationEvent event) {
        TencentLocation location = event.tMapLocation;
        // A location event that arrives before the adapter exists is dropped; the preference
        // values remain.
        if (location != null && feedAdapter != null) {
            latitude = location.getLatitude();
            longitude = event.tMapLocation.getLongitude();
            feedAdapter.setLatitude(latitude);
            feedAdapter.setLongitude(longitude);
        }
    }

    @SuppressLint("AutoDispose")
    public final void loadFeed(final int currentPage, final boolean loadMore) {
        // Returns silently during another load; the caller gets no result and no error.
        if (loading) {
            return;
        }
        loading = true;
        ApiClient.getInstance().getApiService().getStationGroups(currentPage)
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<FindPageEntityV3Temp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FindPageEntityV3Temp result) {
                        refreshLayout.setRefreshing(false);
                        String resultStr = JsonUtil.toJson(result);
                        Gson gson = new GsonBuilder().registerTypeAdapter(FindPageEntityV3.class, new FindDataAdapter()).create();
                        FindPageEntityV3 entity = gson.fromJson(resultStr, FindPageEntityV3.class);
                        // A load-more response only appends feed items, and an empty or null feed
                        // is ignored. Header and empty/error views are left untouched; a reload
                        // replaces everything through `bindPageData`.
                        if (loadMore) {
                            if (feedAdapter != null && ValidationUtils.isCollectionNotEmpty(entity.getFeedData())) {
                                feedAdapter.appendItems(entity.getFeedData());
                            }
                        } else {
                            bindPageData(entity, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more keeps the current list on screen; only a failed
                        // reload shows the error view. Both paths clear `loading` so later calls
                        // can proceed.
                        if (!loadMore) {
                            showErrorView();
                        }
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        // As with `fetchFeed`, this line is reached only after success.
                        pageNumber++;
                    }
                });
    }

    /**
     * 上报条目的点击事件
     */
    public final void trackItemEvent(NewFindBean bean, int eventId, int position) {
        // Raw map of string-keyed values. Beans that are neither video nor content send only their
        // type and the common fields below.
        Map params = new HashMap<>();
        params.put("item_type", bean.getType());
        if (bean instanceof FindVideoBean) {
            FindVideoBean.VideoData videoBean = ((FindVideoBean) bean).getVideoData();
            params.put("item_id", videoBean.dmItemId);
            params.put("scene_id", videoBean.dmSceneId);
            params.put("trace_id", videoBean.dmTraceId);
            params.put("flag_id", videoBean.flagId);
            params.put("trace_info", videoBean.traceInfo);
        } else if (bean instanceof FindContentBean) {
            FindContentBean.ContentData data = ((FindContentBean) bean).getContentData();
            params.put("item_id", data.dmItemId);
            params.put("scene_id", data.dmSceneId);
            params.put("trace_id", data.dmTraceId);
            params.put("flag_id", data.flagId);
            params.put("trace_info", data.traceInfo);
        }
        params.put("imei", AppConfig.deviceId);
        // Coordinates are sent as decimal strings, for example "0.0" before any location is known.
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("position", position + "");
        StatUtil.onEvent(eventId, params);
    }

    /**
     * 绑定页面数据到页面
     */
    public final void bindPageData(FindPageEntityV3 entity, boolean isRefresh) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        List<NewFindBean> itemBeanList = entity.getFeedData();
        if (isRefresh) {
            // A reload replaces the adapter data; every other call appends. The header is rebound
            // either way.
            feedAdapter.replaceData(itemBeanList);
        } else {
            feedAdapter.addData(itemBeanList);
        }
        headerView.bind(entity);
        // The empty view appears only when all six header sections and the feed list are empty.
        // Because `size()` is called, `getFeedData()` must not be null here.
        boolean hasData = entity.getBannerData() != null && ValidationUtils.isCollectionNotEmpty(entity.getBannerData().getBannerList());
        boolean hasIcon = entity.getIconData() != null && ValidationUtils.isCollectionNotEmpty(entity.getIconData().getIconList());
        boolean hasTopic = entity.getTopicBean() != null && ValidationUtils.isCollectionNotEmpty(entity.getTopicBean().getTopicList());
        boolean hasMyGroup = entity.getMyGroupData() != null && ValidationUtils.isCollectionNotEmpty(entity.getMyGroupData().getGroupList());
        boolean hasHotGroup = entity.getHotGroupData() != null && ValidationUtils.isCollectionNotEmpty(entity.getHotGroupData().getGroupList());
        boolean hasActivity = entity.getWonderfulActivityData() != null && ValidationUtils.isCollectionNotEmpty(entity.getWonderfulActivityData().getWonderfulActivityDataList());
        if (hasData || hasIcon || hasTopic || hasMyGroup || hasHotGroup || hasActivity || itemBeanList.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求结果加载失败的情况
     */
    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The retry listener is set each time the error view is shown; `onClick` handles it.
        errorView.findViewById(R.id.text_get_origin).setOnClickListener(this);
    }

    /**
     * 接受广播，通知刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SelectMainTabEventEntity entity) {
        // A reselection of the group tab reloads page 0, but only after the first showing and when
        // no load is running.
        if ("group".equals(entity.getTabName()) && !loading && !firstShow) {
            pageNumber = 0;
            feedAdapter.reportReady = false;
            loadFeed(0, false);
        }
    }

    @Override //布局view被销毁时调用
    public void onDestroyView() {
        super.onDestroyView();
        // A view built again starts with an empty feed, so its first showing loads page 0 again.
        firstShow = true;
        if (headerView != null) {
            // The header drops its page listeners along with the view.
            headerView.clearPageListeners();
        }
    }


    public OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            // Guards against stale positions outside the current data list.
            if (position < 0 || position >= feedAdapter.getData().size()) {
                return;
            }
            int viewId = view.getId();
            NewFindBean bean = feedAdapter.getData().get(position);
            // The avatar opens the author's route for either bean type and is always tracked with
            // event 52806005.
            if (viewId == R.id.head_img) {//头像
                if(bean instanceof FindContentBean) {
                    FindContentBean.ContentData userData = ((FindContentBean) bean).getContentData();
                    UnifyJumpHandler.INS.jump(getActivity(), userData.user.route, false);
                }else if (bean instanceof FindVideoBean){
                    UnifyJumpHandler.INS.jump(getActivity(), ((FindVideoBean) bean).getVideoData().user.route, false);
                }
                trackItemEvent(bean, 52806005, position);
            } else if (viewId == R.id.like_tv) {
                // A like is toggled and tracked only while the like view is visible.
                if (view.findViewById(R.id.like_tv).getVisibility() == View.VISIBLE) {
                    ((FindFeedAdapter) adapter).toggleLike(position);
                    trackItemEvent(bean, 52806006, position);
                }

            } else if (viewId == R.id.cover_rl || viewId == R.id.img_relatives_cover) {
                if (bean instanceof FindContentBean) {
                    UnifyJumpHandler.INS.jump(getActivity(), ((FindContentBean) bean).getContentData().route, false);
                } else if (bean instanceof FindVideoBean) {
                    UnifyJumpHandler.INS.jump(getActivity(), ((FindVideoBean) bean).getVideoData().route, false);
                }
                // The opened item is kept on the adapter after the jump is issued.
                feedAdapter.pendingItem = bean;
                // A tap on the cover layout is tracked as 52806004; the related cover is tracked
                // as 52806007.
                if (viewId == R.id.cover_rl) {
                    trackItemEvent(bean, 52806004, position);
                } else if (viewId == R.id.text_like_number) {
                    trackItemEvent(bean, 52806007, position);
                } else {
                    trackItemEvent(bean, 52806007, position);
                }
            }
        }
    };

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_get_origin) {
            // The retry shows the loading view and refetches page 0 through `fetchFeed`, which
            // appends rather than replaces.
            loadingView.setVisibility(View.VISIBLE);
            fetchFeed(0);
        }
        // The auto-track call runs for every click after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBannerEvent event) {
        // Position 0 resumes header auto-scroll only when the stored home page name is
        // "recommend", and otherwise changes nothing. Any other position stops auto-scroll.
        if (event.getPosition() == 0) {
            if ("recommend".equals(MyPreference.INSTANCE.getHomePageName())) {
                //自动滚动的状态
                if (headerView != null) {
                    headerView.setViewPagerScrollStatus(true);
                }
            }
        } else {
            if (headerView != null) {
                //自动滚动的状态
                headerView.setViewPagerScrollStatus(false);
            }
        }
    }
}
