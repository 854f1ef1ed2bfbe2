/*
 * Shows a two-column staggered feed for one channel, whose type and place come from the fragment
 * arguments, and pages it in from the station recommend feed endpoint. The first page loads lazily
 * once the view exists and the fragment is visible, pull-to-refresh and some bus events reload
 * page zero, and scrolling near the end loads the next page. requestFeed and bindData share the
 * loading, loadPending and page fields, so only one request runs at a time and a refresh asked for
 * during a load runs after it. A leading "banner" item in each response becomes header views and
 * is removed from the list. A second request fills floating-icon and live-pop state, which is
 * passed on as bus events.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.StringUtils;

import cn.galvivo.application.MyApplication;
import cn.galvivo.basics.bean.AddBlackListEvent;
import cn.galvivo.bean.MainHotActivityEntity;
import cn.galvivo.bean.eventbus.FloatIconEvent;
import cn.galvivo.bean.eventbus.PhotoQuickVideoEvent;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.ShowLivePopEvent;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.adapter.DoubleRowFlowAdapter;
import cn.galvivo.modules.main.ui.event.InnerTabSelectEvent;
import cn.galvivo.modules.main.ui.event.OuterTabSelectEvent;
import cn.galvivo.modules.main.ui.views.OldFriendFuntionView;
import cn.galvivo.modules.main.ui.views.ScrollBannerView;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import lifecycle.LifecycleBinder;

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

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import upload.UploadManager;

@SensorsDataFragmentTitle(title = "老友记")
public class DoubleRowFlowFragment extends BaseFragment {
    private static final String TAG = "DoubleRowFlowFragment";
    private Context context;
    private DoubleRowFlowAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Channel type from the "type" argument; sent with every feed and float-icon request and used
     * as the stats position.
     */
    private String feedType = "";
    private String place = "";
    private int paddingTop = 0;

    private boolean outerTabVisible = true;
    private boolean innerTabVisible = true;
    private boolean finalTabVisible = true;

    /**
     * Set when a refresh is asked for while a request is in flight; runPendingRefresh consumes it
     * after that request ends, so several refreshes during one load collapse into one.
     */
    private boolean loadPending = false;

    private List<MainHot3Bean.ItemsBean> items = new ArrayList<>();

    /**
     * Guards requestFeed so that only one feed request is in flight at a time; cleared in both
     * Retrofit callbacks.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Lazy-load gate: the first page is requested only when prepared (view built), visible and
     * firstLoad are all true, after which firstLoad is cleared. onDestroyView resets all three.
     */
    private Boolean firstLoad = true;
    private Boolean prepared = false;
    private Boolean visible = false;
    private boolean activityPaused;

    /**
     * Index of the next page to request; reset to 0 by a refresh and raised by one after each
     * successful response.
     */
    private int page = 0;
    private RelativeLayout loadingView;

    private ScrollBannerView bannerView;
    private OldFriendFuntionView oldFriendView;
    /**
     * True while the first response item produced at least one header; read by the item decoration
     * to skip spacing for adapter position 0.
     */
    private boolean hasBanner = false;

    //纬度   经度
    private Double latitude, longitude;

    public DoubleRowFlowFragment() {
    }

    /**
     * The three flags pick how bindData uses the result: replace for the lazy first load, refresh
     * for page-zero reloads, loadMore to append. On Android, Retrofit runs these callbacks on the
     * main thread, so they may touch the views directly.
     */
    private void requestFeed(boolean replace, boolean refresh, boolean loadMore) {
        if (loading) return;
        loading = true;

        ApiClient.getInstance()
                .getApiService()
                .getStationRecommendFeeds(place, feedType, page)
                .enqueue(new Callback<BaseResponse<MainHot3Bean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<MainHot3Bean>> call,
                                           Response<BaseResponse<MainHot3Bean>> response) {
                        loading = false;
                        // A missing body, a non-200 state or null data all count as a failed load.
                        // Only the spinners are hidden and page stays as it is, so the same page can
                        // be requested again.
                        if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                            loadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // A refresh queued during this request still runs, even after a failed
                            // load.
                            runPendingRefresh();
                            return;
                        }
                        MainHot3Bean data = response.body().data;
                        bindData(data, replace, refresh, loadMore);
                        // page moves on only after bindData, so bindData still sees page 0 for the
                        // first page.
                        page++;
                        runPendingRefresh();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<MainHot3Bean>> call, Throwable t) {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        runPendingRefresh();
                    }
                });

    }

    /**
     * Runs a refresh that was queued while the last request was in flight. loadPending is cleared
     * before refreshData so the queued refresh runs only once.
     */
    private void runPendingRefresh() {
        if (loadPending) {
            loadPending = false;
            refreshData();
        }
    }

    public void fetchFloatEventsIfValid() {
        if (StringUtils.isNotEmpty(feedType)) {
            fetchFloatEvents();
        }
    }

    /**
     * Returns the largest value, or Integer.MIN_VALUE for an empty array. With two spans,
     * findFirstCompletelyVisibleItemPositions can give [-1, -1] when no item is fully shown, which
     * yields -1.
     */
    private int maxValueOf(int[] arr) {

        int result = Integer.MIN_VALUE;
        for (int n : arr) {
            if (n > result) {
                result = n;
            }
        }
        return result;
    }

    /**
     * Called from onCreateView and from setUserVisibleHint(true). Whichever of the two comes
     * second starts the first load, because both prepared and visible must be true.
     */
    private void lazyLoadData() {
        //防止重复加载
        if (prepared && visible && firstLoad) {
            LogUtil.log(TAG, "lazyLoadData, mIsPrepare = "
                    + prepared
                    + ", mIsVisible = " + visible
                    + ", mIsFirstLoad = " + firstLoad
                    + ", type = " + feedType);
            requestFeed(true, false, false);
            firstLoad = false;
        }
    }

    /**
     * Reloads from page 0 into the list. During a load it only sets loadPending, so the reload
     * runs when the current request completes.
     */
    public void refreshData() {
        if (loading) {
            loadPending = true;
            return;
        }
        page = 0;
        requestFeed(false, true, false);
    }

    /**
     * Rebuilds the headers from the first response item. Only an item whose target_type is
     * "banner", with a target and a non-empty banner_data or icon_list, keeps headers; every other
     * case removes them all and clears hasBanner. The banner view is added before the icon view,
     * so when both lists exist the banner is header 0.
     */
    private void updateHeaders(MainHot3Bean data, boolean replace, boolean refresh) {
        List<MainHot3Bean.ItemsBean> items = data.getItems();

        if (CollectionUtils.isEmpty(items)) {
            hasBanner = false;
            adapter.removeAllHeaderView();
            return;
        }
        MainHot3Bean.ItemsBean firstData = items.get(0);
        if (!"banner".equals(firstData.getTarget_type())) {
            hasBanner = false;
            adapter.removeAllHeaderView();
            return;
        }
        if (firstData.getTarget() == null) {
            hasBanner = false;
            adapter.removeAllHeaderView();
            return;
        }
        List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> list = firstData.getTarget().getBanner_data();
        List<MainHot3Bean.ItemsBean.TargetBean.IconBean> iconList = firstData.getTarget().getIcon_list();
        String iconTitle = firstData.getTarget().getIcon_title();
        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(iconList)) {
            hasBanner = false;
            adapter.removeAllHeaderView();
            return;
        }
        hasBanner = true;
        // Old headers are always removed first, so repeated refreshes don't stack duplicate banner
        // or icon views.
        adapter.removeAllHeaderView();
        if (!CollectionUtils.isEmpty(list)) {
            adapter.addHeaderView(bannerView);
            bannerView.setData(list);

        }
        if (!CollectionUtils.isEmpty(iconList)) {
            adapter.addHeaderView(oldFriendView);
            oldFriendView.setData(iconTitle, iconList);
        }


    }

    /**
     * Drops the response when the adapter or data is null. The banner item is removed from the
     * response list itself, so updateHeaders must read it first. Replace and refresh swap the
     * whole adapter list; loadMore appends to both the items field and the adapter.
     */
    public void bindData(MainHot3Bean data, boolean replace, boolean refresh, boolean loadMore) {

        if (adapter == null || data == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);

        // Only the lazy first load of page 0 reports this channel-type event; refreshes do not.
        if (replace && page == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("channelType", feedType);
            StatUtil.onEvent(52805001, params);
        }
        if (replace) {
            // Exposures are reported at once only while this fragment is the visible page.
            if (visible) {
                adapter.reportImmediately = true;
            }
            updateHeaders(data, replace, refresh);
            List<MainHot3Bean.ItemsBean> items = data.getItems();
            if (!CollectionUtils.isEmpty(items)) {
                if ("banner".equals(items.get(0).getTarget_type())) {
                    items.remove(0);
                }
            }
            // this.items shares the list passed to replaceData, so later loadMore appends reach
            // the same list object.
            this.items = items;
            adapter.replaceData(items);
        }
        if (refresh) {
            swipeRefreshLayout.setRefreshing(false);
            updateHeaders(data, replace, refresh);
            List<MainHot3Bean.ItemsBean> items = data.getItems();
            if (!CollectionUtils.isEmpty(items)) {
                if ("banner".equals(items.get(0).getTarget_type())) {
                    items.remove(0);
                }
            }
            this.items = items;
            adapter.replaceData(items);
        }
        if (loadMore) {

            List<MainHot3Bean.ItemsBean> items = data.getItems();

            if (!CollectionUtils.isEmpty(items)) {
                if ("banner".equals(items.get(0).getTarget_type())) {
                    items.remove(0);
                }
            }
            // this.items can be null if an earlier response had no items list; the adapter still
            // receives the new page.
            if (this.items != null) {
                this.items.addAll(items);
            }
            adapter.addData(items);
        }
    }

    /**
     * Fetches this channel's floating icon and live pop and posts them as FloatIconEvent and
     * ShowLivePopEvent. A missing value is posted as null so listeners can clear their previous
     * state. The subscription ends at ON_DESTROY, and on error nothing is posted.
     */
    public void fetchFloatEvents() {

        ApiClient.getInstance().getApiService()
                .getFloatIcon(feedType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<MainHot3Bean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<MainHot3Bean> response) {
                        if (response != null && response.data != null) {
                            MainHotActivityEntity activity = response.data.getActivity();
                            if (activity != null) {
                                // The activity is tagged with this channel type before posting, so
                                // listeners can tell which channel it came from.
                                activity.setType(feedType);
                                EventBus.getDefault().post(new FloatIconEvent(activity));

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

    /**
     * Sends a content event with the item type, channel type and place. item_id is filled only for
     * "video" and "content" items and is an empty string for all other types.
     */
    private void reportFeedEvent(String eventType, MainHot3Bean.ItemsBean item) {
        Map params = new HashMap<>();
        String type = item.getTarget_type();
        params.put("item_id", "video".equals(type) || "content".equals(type) ? item.getTarget().getId() + "" : "");
        params.put("item_type", type);
        params.put("position", feedType);
        params.put("place", place);
        StatUtil.onStringIdEvent(eventType, params);
    }

    public String getType() {
        return feedType;
    }

    private boolean hasBanner() {
        return hasBanner;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a "type" key this gives null, which is why fetchFloatEventsIfValid checks
            // for an empty type.
            feedType = bundle.getString("type");
            place = bundle.getString("place");
            paddingTop = bundle.getInt("paddingTop");
        }
        LogUtil.log(TAG, "onCreate");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(2131559289, container, false);
        // Pushes content below the status bar plus the paddingTop argument given in dp. For
        // example, paddingTop 44 gives the status-bar height plus 44 dp in pixels.
        if (paddingTop > 0) {
            root.setPadding(0, StatusBarUtil.getStatusBarHeight() + AppUtil.dp2px(paddingTop), 0, 0);
        }
        // Registration here is paired with unregistration in onDestroyView, so bus events reach
        // the fragment only while its views exist.
        EventBus.getDefault().register(this);
        context = getContext();
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);

        loadingView = root.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        if (((MainActivity) getActivity()) != null) {
            activityPaused = ((MainActivity) getActivity()).mIsOnPause;
        }

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DoubleRowFlowAdapter(getActivity(), new ArrayList<>(), feedType, place);
        bannerView = new ScrollBannerView(context);
        oldFriendView = new OldFriendFuntionView(getContext());
        recyclerView.setAdapter(adapter);
        // This header is only a placeholder; the first bindData runs updateHeaders, which removes
        // every header and adds back only those the response has data for.
        adapter.setHeaderView(bannerView);
        recyclerView.setItemViewCacheSize(100);
        adapter.setOnItemChildClickListener(itemChildClickListener);

        // Outer edges get 16 dp and each column gets 3 dp on its inner side, so the gap between
        // the two columns is 6 dp.
        final int edgeSpacing = AppUtil.dp2px(16.0F);
        final int innerSpacing = AppUtil.dp2px(3.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // With a banner, adapter position 0 is the full-width header and gets no offsets.
                if (hasBanner() && position == 0) {
                    return;
                }
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = layoutParams.getSpanIndex();

                // Span 0 is the left column and span 1 the right, so each column's outer edge gets
                // the wide spacing.
                if (spanIndex % 2 == 0) {
                    outRect.left = edgeSpacing;
                    outRect.right = innerSpacing;
                } else {
                    outRect.left = innerSpacing;
                    outRect.right = edgeSpacing;
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a load is queued and runs when the pending request completes.
                if (!loading) {
                    page = 0;
                    requestFeed(false, true, false);
                    fetchFloatEvents();
                } else {
                    loadPending = true;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (adapter == null || adapter.getData() == null) {
                    return;
                }
                // While a request is in flight, scroll changes neither report exposures nor start
                // another page.
                if (loading) {
                    return;
                }
                adapter.reportImmediately = true;
                adapter.reportPendingExposures();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When no item is fully visible and the last move was not downward, the
                    // banner's paging is enabled again. Once the first fully visible item is past
                    // position 1 while scrolling down, the banner is taken off screen and its
                    // paging is stopped.
                    int[] walkArr = layoutManager.findFirstCompletelyVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    int firstPosition = maxValueOf(walkArr);
                    if (firstPosition == -1) {
                        if (!isScrollingDown) {
                            if (bannerView != null) {
                                bannerView.setViewPagerScrollStatus(true);
                            }
                        }
                    }
                    if (firstPosition > 1 && isScrollingDown) {
                        if (bannerView != null) {
                            bannerView.setViewPagerScrollStatus(false);
                        }
                    }
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    int lastVisibleItem = maxValueOf(lastVisibleItemPositions);
                    int itemCount = layoutManager.getItemCount();


                    // Starts loading when the last visible item is within 8 of the end. For
                    // example, with 40 items, last visible position 32 passes since 32 >= 40 - 8.
                    if (lastVisibleItem >= itemCount - 8 && isScrollingDown && null != adapter && null != adapter.getData()) {
                        int i = adapter.getData().size() - 1;
                        int id;
                        if (i >= 0 && i < adapter.getData().size()) {
                            // The last item's target page is compared with the local page counter:
                            // when they match and are non-zero, the next page is requested; when
                            // page is already past it, the end-of-feed toast is shown; when page
                            // is smaller, nothing happens. For example, page 2 with a last item
                            // page of 1 shows the toast.
                            id = ((MainHot3Bean.ItemsBean) adapter.getData().get(i)).getTarget().getPage();
                            LogUtil.log(TAG, page + "," + id);
                            if (page == id && id != 0) {
                                requestFeed(false, false, true);
                            } else if (page > id) {
                                Toast.makeText(MyApplication.getAppContext(), "没有更多数据了～", Toast.LENGTH_LONG).show();
                            }
                        }


                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a positive dy counts as down; a zero or upward scroll clears the flag that
                // both the banner and load-more checks read.
                if (dy > 0) {
                    isScrollingDown = true;
                } else {
                    isScrollingDown = false;
                }
            }
        });

        // prepared is set only after every view and listener exists, so lazyLoadData can safely
        // start a request that binds into them.
        prepared = true;
        lazyLoadData();
        if (adapter != null) {
            // Stored coordinates default to 0 when none are saved and are handed to the adapter.
            latitude = (double) SettingPreference.INSTANCE.getAttributeFloat("latitude", 0.0F);
            longitude = (double) SettingPreference.INSTANCE.getAttributeFloat("longitude", 0.0F);
            adapter.setRatio(latitude);
            adapter.setBaseRatio(longitude);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        LogUtil.log(TAG, "onDestroyView");
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        // Resetting these makes a recreated view wait for a new visibility hint and then load its
        // first page again.
        firstLoad = true;
        prepared = visible = false;
        if (null != bannerView) {
            bannerView.clearPageListeners();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinalTabSelectEvent(UploadManager event) {
        finalTabVisible = event.isVisible();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInnerTabSelectEvent(OuterTabSelectEvent event) {
        outerTabVisible = event.getVisible();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoQuickVideoEvent event) {
        swipeRefreshLayout.setRefreshing(true);
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOuterTabSelectEvent(InnerTabSelectEvent event) {
        innerTabVisible = event.getVisible();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddBlackListEvent event) {
        // Only the fragment whose page is shown removes the item, so a single event doesn't act in
        // every channel fragment.
        if (!getUserVisibleHint()) {
            return;
        }
        adapter.removeItemById(event.id);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("MainHome---", TAG + " onPause");
        if (null != bannerView) {

            bannerView.setViewPagerScrollStatus(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SelectMainTabEventEntity eventEntity) {
        // Only the "old_friend" tab reloads here, with immediate exposure reporting turned off
        // first.
        if ("old_friend".equals(eventEntity.getTabType())) {
            adapter.reportImmediately = false;
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("MainHome---", TAG + " onResume");
        if (null != bannerView) {

            // Banner paging resumes only if this page is currently visible to the user.
            bannerView.setViewPagerScrollStatus(visible);
        }
    }

    /**
     * Visibility is stored before any other step, because lazyLoadData and the adapter's reporting
     * flag both read it. When the page becomes visible while already resumed, super.onResume is
     * called again. Each time it becomes visible the page-exposure event is tracked, the lazy load
     * is tried, banner paging starts and the float icons are fetched again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.isResumed()) {
            LogUtil.log("MainHome---", TAG + " super onResume");
            super.onResume();
        }
        if (adapter != null) {
            adapter.reportImmediately = visible;
        }

        LogUtil.log(TAG, "setUserVisibleHint, type = " + feedType + ", isVisibleToUser = " + isVisibleToUser + ", mAdapter = " + adapter);

        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("recommend_sub_page_exp", new KeyValueEvent("page_type", feedType));
            lazyLoadData();
            if (null != bannerView) {

                bannerView.setViewPagerScrollStatus(true);
            }
            this.fetchFloatEvents();
        } else {
            if (null != bannerView) {

                bannerView.setViewPagerScrollStatus(false);
            }
        }
    }

    /**
     * Handles item child clicks: the avatar opens the user's route, the like view toggles the like
     * only while it is visible, and the cover or text opens a route that depends on the resolved
     * item type.
     */
    private OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The position is checked against the fragment's adapter data, not the listener's
            // adapter argument, before that list is indexed.
            if (position < 0 || position >= DoubleRowFlowFragment.this.adapter.getData().size()) {
                return;
            }
            int viewId = view.getId();
            MainHot3Bean.ItemsBean itemsBean = (MainHot3Bean.ItemsBean) DoubleRowFlowFragment.this.adapter.getData().get(position);
            if (viewId == R.id.riv_header) {
                UnifyJumpHandler.INS.jump(getActivity(), itemsBean.getUser().getRoute(), false);
            } else if (viewId == R.id.tv_favour) {
                if (view.findViewById(R.id.tv_favour).getVisibility() == View.VISIBLE) {
                    ((DoubleRowFlowAdapter) adapter).toggleLike(position);
                }
            } else if (viewId == R.id.cover_iv || viewId == R.id.content_tv) {
                int type = DoubleRowFlowFragment.this.adapter.resolveItemType(itemsBean);
                // Types 2 and 4 open the target route and type 3 opens the video route; any other
                // type opens nothing.
                if (type == 2) {
                    UnifyJumpHandler.INS.jump(getActivity(), itemsBean.getTarget().getRoute(), false);
                } else if (type == 3) {
                    UnifyJumpHandler.INS.jump(getActivity(), itemsBean.getTarget().getVideo_route(), false);
                } else if (type == 4) {
                    UnifyJumpHandler.INS.jump(getActivity(), itemsBean.getTarget().getRoute(), false);
                }

                // The selected item is stored and the click reported for every cover or text
                // click, including types that open no route.
                DoubleRowFlowFragment.this.adapter.selectedItem = itemsBean;
                reportFeedEvent("feed_content_click", itemsBean);
            }
        }
    };
}
