/*
 * Shows a two-column feed of local posts and videos for one province, with pull-to-refresh,
 * load-more on scroll, and a popup for switching province. Startup checks policy consent and
 * fine-location permission, then asks the Tencent location SDK for one fix. That fix is sent to
 * the server via compareLocation, which returns the located province; a hint offering to switch
 * appears when it differs from the shown one. Shared fields provinceCode, pageSeq and isLoading
 * tie the paging calls together, and pageSeq is reset to 0 before every fresh load. Recently
 * visited provinces are stored as JSON in MyPreference and shown in the popup.
 */
package cn.galvivo.modules.main.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import popup.CommonPopupWindow;

import analytics2.StatUtil;

import app.network.RxSchedulerTransformer;
import app.config.AppConfig;
import app.util2.AppContext;
import app.util2.LogUtils2;

import api.ApiClient;

import json.JsonUtil;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.Subscribe;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.LocationContentFeed;
import cn.galvivo.bean.LocationFeedEntity;
import cn.galvivo.bean.LocationFeedEntityTemp;
import cn.galvivo.bean.LocationVideoFeed;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.bean.ProvinceBean;
import cn.galvivo.modules.main.model.bean.CompareLocation;
import cn.galvivo.modules.main.model.bean.CompareLocationResult;
import cn.galvivo.modules.main.model.bean.event.SelectAreaEvent;
import cn.galvivo.modules.main.ui.adapter.LocationAdapter;
import cn.galvivo.modules.main.ui.adapter.LocationFeedAdapter;
import cn.galvivo.net.retrofit.LocationFeedParseAdapter;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.IntParseUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.utilcode.util.PermissionUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 同城频道
 */
public class LocationFeedActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {
    public static final String TAG = "LocationFeedActivity";
    /**
     * Stored as the tag of statusLayout so onClick can tell what the popup's location row shows:
     * LOCATED switches to the located province, RELOCATED asks again for consent or permission,
     * and LOCATING does nothing.
     */
    public enum Status {
        LOCATED,
        LOCATING,
        RELOCATED,
    }

    public SwipeRefreshLayout swipeRefresh;
    public View errorView;
    public View emptyView;
    public View loadingView;
    public RecyclerView recyclerView;
    public TextView countText;
    public TextView areaText;
    public RelativeLayout locationContainer;

    public RelativeLayout rangeLayout;
    public RelativeLayout refreshHintLayout;
    public TextView locationTipText;
    public TextView switchCityText;
    public ImageView closeView;
    public ImageView arrowView;

    public LocationFeedAdapter adapter;
    /**
     * Read once in onCreate and set to true by the permission callback; buildPopup uses it to
     * choose between the relocate prompt and the located or locating row.
     */
    public boolean hasLocationPermission = false;
    /**
     * Set only by the hint timeout; onDestroy skips clearing the handler once it is true, because
     * the hide task has already run.
     */
    public boolean exiting = false;
    /**
     * Paging cursor sent as seq; each response overwrites it with the server's seq, so the next
     * load-more continues from there. Fresh loads reset it to 0 first.
     */
    public long pageSeq = 0;
    /**
     * Placeholder only; onCreate replaces it with the intent extra, which uses the same default.
     */
    public int provinceCode = 61;

    // 省份列表
    public List<ProvinceBean> provinces = null;
    /**
     * Non-null only while the province popup is open; dismissPopup clears it so a later click
     * builds a new one.
     */
    public CommonPopupWindow popup = null;

    /**
     * Stays -1 until compareLocation gets a server reply; buildPopup treats -1 as "still locating"
     * when permission is held.
     */
    public int locatedProvinceCode = -1; // 定位到的省份
    public boolean autoLocateOnStart = false; // 是否进入同城时自动尝试定位
    public String currentProvinceName;    // 定位到的省份名字
    public String currentAreaName; // 当前显示的地名
    public int initialProvinceCode; // 初始的省份 code
    public LinearLayout statusLayout;
    /**
     * Guard shared by loadPage, refreshData and the scroll listener so only one loadPage request
     * runs at a time; fetchPage neither checks nor sets it.
     */
    public boolean isLoading = false;
    /**
     * Boxed values filled from the location fix; compareLocation sends them as strings and the
     * adapter receives them for its items.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public TencentLocationManager locationManager = null;
    public Handler handler;    // 提示自动隐藏
    public Runnable timeoutRunnable;  // 提示隐藏任务

    /**
     * Entry point for other screens; the province code travels as the "province_code" extra read
     * back in onCreate.
     */
    public static void showActivity(Context context, int provinceCode) {
        Intent intent = new Intent(context, LocationFeedActivity.class);
        intent.putExtra("province_code", provinceCode);
        context.startActivity(intent);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is drawn without layout limits so content can extend under the system bars.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_feed);
        // initView must run before any locating starts, because the location callback writes into
        // locationTipText and switchCityText.
        hasLocationPermission = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        initView();

        // Locating starts at once only when both consent and permission are present;
        // autoLocateOnStart then allows the switch hint later. Without consent the policy dialog
        // comes first, and permission is asked only after it is accepted.
        if (hasLocationPermission && MyPreference.INSTANCE.isAgreePolicy()) {
            autoLocateOnStart = true;
            startLocating();
        } else {
            if (!hasLocationPermission) {
                if (MyPreference.INSTANCE.isAgreePolicy()) {
                    requestLocationPermission();
                } else {
                    showPolicyDialog();
                }
            }
        }

        // 初始化数据
        provinceCode = getIntent().getIntExtra("province_code", 61);
        initialProvinceCode = provinceCode;
        // The first page goes through fetchPage so the province list for the popup is filled along
        // with the feed, whatever the location outcome.
        fetchPage(provinceCode, pageSeq, 20);
    }

    /**
     * Pull-to-refresh handler; when a load is already running the gesture is ignored.
     */
    private void refreshData() {
        if (!isLoading) {
            pageSeq = 0;
            loadPage(provinceCode, pageSeq, 20, false);
        }
    }

    /**
     * 查询某页数据
     */
    @SuppressLint("AutoDispose")
    public final void fetchPage(int code, long seq, int count) {
        // Runs in parallel with any loadPage; the disposable is handed to addSubscribe so the base
        // activity can manage it.
        ApiClient.getInstance()
                .getApiService()
                .getLocationFeed(code, seq, count)
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<LocationFeedEntityTemp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(LocationFeedEntityTemp apiResult) {
                        LocationFeedEntity entity = parseEntity(apiResult);
                        // The cursor is updated before rendering so a load-more started from the
                        // new list uses the right seq.
                        pageSeq = entity.seq;
                        swipeRefresh.setRefreshing(false);
                        // seq is the request's own argument, so seq == 0 replaces the list and any
                        // other value appends to it.
                        showSuccessView(entity, seq == 0);
                        // Kept for the popup's province grid and for the full area list opened
                        // from "more".
                        provinces = entity.provinceBeanList;
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                    }
                });
    }

    /**
     * 加载某页数据
     */
    @SuppressLint("AutoDispose")
    public final void loadPage(int code, long seq, int count, boolean loadMore) {
        // A second call during a load is dropped, not queued; for example, a province tap while a
        // load-more is running is lost.
        if (isLoading) {
            return;
        }
        isLoading = true;
        ApiClient.getInstance()
                .getApiService()
                .getLocationFeed(code, seq, count)
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<LocationFeedEntityTemp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(LocationFeedEntityTemp apiResult) {
                        swipeRefresh.setRefreshing(false);
                        // Taken from the raw response even when a load-more returns no items, so
                        // an empty page still moves the cursor.
                        pageSeq = apiResult.seq;

                        if (loadMore) {
                            // An empty or missing data list on load-more means the end of the
                            // feed: a toast is shown and nothing is appended.
                            if (ValidationUtils.isCollectionNotEmpty(apiResult.data)) {
                                if (adapter != null) {
                                    LocationFeedEntity entity = parseEntity(apiResult);
                                    adapter.appendData(entity.data);
                                }
                            } else {
                                Toast.makeText(MyApplication.getAppContext(), "没有更多数据了～", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A fresh load replaces the whole list and updates the count and area
                            // label through showSuccessView.
                            LocationFeedEntity entity = parseEntity(apiResult);
                            showSuccessView(entity, true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The flag is cleared on completion, not in onNext, so the scroll listener
                        // stays blocked until the stream ends.
                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefresh.setRefreshing(false);
                        // A failed load-more keeps the current list on screen; only a failed fresh
                        // load switches to the error view.
                        if (!loadMore) {
                            showErrorView();
                        }
                        isLoading = false;
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are removed only when a hint was shown and its 10-second timeout has
        // not fired yet.
        if (timeoutRunnable != null && handler != null && !exiting) {
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            // Stops location updates so the SDK no longer calls back into a destroyed activity.
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the popup grid with the same sublist the adapter shows, so position indexes that
     * list directly.
     */
    private void onProvinceSelected(List<ProvinceBean> data, BaseQuickAdapter adapter, View v, int position) {
        pageSeq = 0;
        // parseIntSafe turns the string code into the int used by the API.
        provinceCode = IntParseUtil.parseIntSafe(data.get(position).proCode);
        loadPage(provinceCode, pageSeq, 20, false);
        // Saved before the popup closes so the next popup lists this province first among recents.
        saveRecent(data.get(position));
        dismissPopup();
        reportEvent(53507011, data.get(position).proCode, data.get(position).proName);
    }

    private void resetArrow() {
        arrowView.setRotation(0);
    }

    /**
     * Runs from showHint's delayed task; marks exiting so onDestroy knows the hide already
     * happened.
     */
    private void onHintTimeout() {
        hideRefreshHint();
        exiting = true;
    }

    public final void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public final void hideRefreshHint() {
        refreshHintLayout.setVisibility(View.GONE);
    }

    @SuppressLint("AutoDispose")
    public final void compareLocation(TencentLocation location) {
        // Both city and province come from the SDK fix; without either no request is sent and the
        // located state stays unresolved.
        String city = location.getCity();
        String province = location.getProvince();
        final CompareLocation compareLocation = new CompareLocation();
        // The request carries the province currently shown plus the device's own place and
        // coordinates; the server answers whether they match.
        compareLocation.setProvince_code(provinceCode + "");
        compareLocation.setCurrent_province_name(province);
        compareLocation.setCurrent_city_name(city);
        compareLocation.setCurrent_longitude(longitude + "");
        compareLocation.setCurrent_latitude(latitude + "");

        // 未获取到所在省份或城市信息则不进行后续操作
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
            return;
        }
        ApiClient.getInstance()
                .getOrCreateApiService()
                .compareLocation(compareLocation)
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<CompareLocationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @SuppressLint("AutoDispose")
                    @Override
                    public void onNext(CompareLocationResult result) {
                        // The server's code replaces -1, so later popups show the located row
                        // instead of "locating".
                        locatedProvinceCode = IntParseUtil.parseIntSafe(result.getCurrent_province_code());
                        currentProvinceName = result.getCurrent_province_name() != null
                                ? result.getCurrent_province_name().replace("省", "").replace("市", "") : "";
                        if (currentProvinceName.length() > 2) {
                            if (currentProvinceName.contains("黑龙江") || currentProvinceName.contains("内蒙古")) {
                                currentProvinceName = currentProvinceName.substring(0, 3);
                            } else {
                                currentProvinceName = currentProvinceName.substring(0, 2);
                            }
                        }
                        // statusLayout exists only once a popup has been built, so before that
                        // only the fields are updated.
                        if (statusLayout != null) {
                            showLocatedStatus(statusLayout);
                        }
                        // A consistent value of "0" means the shown province differs from the
                        // located one; the hint appears only for the automatic locate at start,
                        // not after a manual relocate.
                        if ("0".equals(result.getConsistent()) && autoLocateOnStart) {
                            showHint();
                        }
                        reportEvent(53507001, Integer.toString(locatedProvinceCode), currentProvinceName);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Any exception from the SDK setup is only logged, and the screen stays in its unlocated
     * state.
     */
    public final void startLocating() {
        TencentLocationRequest request;
        try {
            AppContext appContext = AppContext.INSTANCE;
            locationManager = TencentLocationManager.getInstance(appContext.getContext());
            locationManager.setDeviceID(appContext.getContext(), AppConfig.deviceId);
            request = createLocationRequest();
            // Asks for a single fresh fix, and its callback runs on the main looper so
            // onLocationChanged can touch views directly.
            locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        } catch (Exception e) {
            LogUtils2.logWithTag(TAG, "e = " + e);
        }
    }

    /**
     * GPS is allowed but not preferred, and cached fixes are refused, so the result is a new fix.
     */
    public final TencentLocationRequest createLocationRequest() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setInterval(2000L);
        request.setAllowGPS(true);
        request.setGpsFirst(false);
        request.setAllowCache(false);
        request.setAllowDirection(false);
        request.setLocMode(10);
        return request;
    }

    public final void initView() {
        swipeRefresh = findViewById(R.id.swipe_refresh);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_view);
        recyclerView = findViewById(R.id.recyclerview);
        countText = findViewById(R.id.text_desc);
        areaText = findViewById(R.id.text_area);
        locationContainer = findViewById(R.id.location_container);
        rangeLayout = findViewById(R.id.rl_location_range);
        refreshHintLayout = findViewById(R.id.refresh_hint_layout);
        locationTipText = findViewById(R.id.location_tip);
        switchCityText = findViewById(R.id.tv_click);
        closeView = findViewById(R.id.iv_close);
        arrowView = findViewById(R.id.iv_arrow);
        refreshHintLayout.setVisibility(View.GONE); // 初始隐藏
        locationContainer.setOnClickListener(this);
        switchCityText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocationFeedAdapter(activity, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // A large view cache keeps up to 100 off-screen item views bound, avoiding rebinding when
        // scrolling back.
        recyclerView.setItemViewCacheSize(100);
        adapter.setOnItemChildClickListener(itemChildClickListener);

        // 设置分割线
        final int spacing = AppUtil.dp2px(4);
        // Only the bottom offset is set, giving a fixed gap under every item in both columns.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        });

        // 上拉加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the direction of the most recent scroll step, so reaching the end by scrolling
            // upward does not load more.
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // No load-more while a load is running, which keeps one page from being requested
                // twice.
                if (adapter == null || adapter.getData() == null) return;
                if (isLoading) return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A staggered grid reports one last position per span, so the largest is
                    // taken; for example spans reporting 18 and 19 with an item count of 20
                    // trigger a load.
                    int[] lastPositions = new int[layoutManager.getSpanCount()];
                    layoutManager.findLastVisibleItemPositions(lastPositions);
                    int lastVisibleItemPosition = findMax(lastPositions);
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        if (scrolledDown) { // 向下滑动才加载新的
                            loadPage(provinceCode, pageSeq, 20, true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward drag gives positive dy; zero or negative marks the scroll as not
                // downward.
                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }
            }
        });

        // 顶部间隔
        View header = new View(this);
        header.setBackgroundColor(0xf0f0f0);
        adapter.addHeaderView(header);
        // A new View has no layout params until addHeaderView attaches it, so this cast must stay
        // after that call.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
        params.height = AppUtil.dp2px(4);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        params.bottomMargin = 0;
        header.setLayoutParams(params);

        // 下拉刷新
        swipeRefresh.setOnRefreshListener(() -> refreshData());
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array, which never equals a valid last position.
     */
    public final int findMax(int[] lastPosition) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPosition) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.location_container) {
            showPopup(v);
            // Opening the popup reports the province now shown, using the area name set by the
            // last successful load.
            reportEvent(53507002, Integer.toString(provinceCode), currentAreaName);
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.text_reload) { //重新加载
            loadingView.setVisibility(View.VISIBLE);
            pageSeq = 0;
            // Reload goes through fetchPage, so the province list is fetched again together with
            // the first page.
            fetchPage(provinceCode, pageSeq, 20);
        } else if (id == 2131367087) {
            // The view's tag is passed as a route map to the shared jump handler.
            UnifyJumpHandler.INS.jump(this, (Map) v.getTag(), false);
        } else if (id == R.id.iv_close) { // 点击关闭按钮
            hideRefreshHint();
            StatUtil.onEvent(53507005);
        } else if (id == R.id.tv_click) { // 点击切换按钮
            pageSeq = 0;
            // Switches to the province resolved by compareLocation; the hint showing this button
            // appears only after that value is set.
            provinceCode = locatedProvinceCode;
            loadPage(provinceCode, pageSeq, 20, false);
            hideRefreshHint();
            reportEvent(53507004, Integer.toString(locatedProvinceCode), currentProvinceName);
        } else if (id == R.id.tv_more) {
            List<ProvinceBean> recentData = getRecentProvinces();
            ProvinceBean locatedProvinceBean = new ProvinceBean();
            // If location has not resolved yet, this bean carries "-1" as its code and whatever
            // name is current.
            locatedProvinceBean.proCode = Integer.toString(locatedProvinceCode);
            locatedProvinceBean.proName = currentProvinceName;
            AllAreaActivity.showActivity(this, initialProvinceCode, provinces, recentData, locatedProvinceBean);
            dismissPopup();
            StatUtil.onEvent(53507012);
        } else if (id == R.id.tv_recent1) {
            // Tags are set in buildPopup only for recents that exist; a view without a recent is
            // hidden, and a null tag just closes the popup.
            ProvinceBean bean = (ProvinceBean) v.getTag();
            if (bean != null) {
                provinceCode = IntParseUtil.parseIntSafe(bean.proCode);
                loadPage(provinceCode, 0, 20, false);
                reportEvent(53507009, bean.proCode, bean.proName);
            }
            dismissPopup();
        } else if (id == R.id.tv_recent2) {
            ProvinceBean bean = (ProvinceBean) v.getTag();
            if (bean != null) {
                provinceCode = IntParseUtil.parseIntSafe(bean.proCode);
                loadPage(provinceCode, 0, 20, false);
                reportEvent(53507009, bean.proCode, bean.proName);
            }
            dismissPopup();
        } else if (id == R.id.rl_popup_hide) {
            dismissPopup();
        } else if (id == R.id.ll_location) {
            Status status = (Status) v.getTag();
            // The tag was set by one of the three show…Status methods, which each set one of the
            // three values.
            switch (status) {
                case LOCATED: // 已定位成功
                    provinceCode = locatedProvinceCode;
                    pageSeq = 0;
                    loadPage(provinceCode, 0, 20, false);
                    dismissPopup();
                    reportEvent(53507008, Integer.toString(locatedProvinceCode), currentProvinceName);
                    break;
                case RELOCATED:
                    // Relocating repeats the startup gate: consent first, then the permission
                    // request, whose grant starts locating.
                    if (MyPreference.INSTANCE.isAgreePolicy()) {
                        requestLocationPermission();
                    } else {
                        showPolicyDialog();
                    }
                    break;
                default:
                    break;
            }
        }
        // Reports the click to the analytics auto-tracker after handling it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showHint() {
        refreshHintLayout.setVisibility(View.VISIBLE);
        reportEvent(53507003, Integer.toString(locatedProvinceCode), currentProvinceName);
        // Each call creates a new Handler and task, and the hint hides itself after 10000 ms
        // unless closed earlier.
        handler = new Handler();
        timeoutRunnable = () -> onHintTimeout();
        handler.postDelayed(timeoutRunnable, 10000L);
    }

    /**
     * Rebuilds the popup's location row in place; removeAllViews keeps repeated calls from
     * stacking icons and text.
     */
    public final void showLocatedStatus(LinearLayout statusLayout) {
        statusLayout.setTag(Status.LOCATED);
        statusLayout.removeAllViews();
        statusLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView locationIcon = new ImageView(this);
        locationIcon.setImageResource(R.drawable.ic_location_small_red);
        LinearLayout.LayoutParams msgParams =
                new LinearLayout.LayoutParams(AppUtil.dp2px(12), AppUtil.dp2px(15));
        msgParams.gravity = Gravity.CENTER_VERTICAL;
        statusLayout.addView(locationIcon, msgParams);

        TextView locationText = new TextView(this);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        locationText.setTextColor(0xff222222);
        msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.leftMargin = AppUtil.dp2px(8);
        // Shows the trimmed name set by tMapReceiveLocation or compareLocation, whichever ran
        // last.
        locationText.setText(currentProvinceName);
        statusLayout.addView(locationText, msgParams);
    }

    public final void showRelocatedStatus(LinearLayout statusLayout) {
        statusLayout.setTag(Status.RELOCATED);
        statusLayout.removeAllViews();

        TextView tipText = new TextView(this);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipText.setTextColor(0xfff45a45);
        tipText.setText(getString(R.string.relocate_tip));
        statusLayout.addView(tipText);

        ImageView relocationIcon = new ImageView(this);
        relocationIcon.setImageResource(R.drawable.ic_location_small_red);
        LinearLayout.LayoutParams msgParams =
                new LinearLayout.LayoutParams(AppUtil.dp2px(15), AppUtil.dp2px(15));
        msgParams.leftMargin = AppUtil.dp2px(3);
        msgParams.gravity = Gravity.CENTER_VERTICAL;
        statusLayout.addView(relocationIcon, msgParams);
    }

    public final void showLocatingStatus(LinearLayout statusLayout) {
        statusLayout.setTag(Status.LOCATING);
        statusLayout.removeAllViews();

        TextView tipText = new TextView(this);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipText.setTextColor(0xfff45a45);
        tipText.setText(getString(R.string.locating));
        statusLayout.addView(tipText);
    }

    /**
     * Runs each time the popup view is created; statusLayout is reassigned here so later location
     * results update the row of the open popup.
     */
    public final void buildPopup(View contentView) {
        contentView.findViewById(R.id.rl_popup_hide).setOnClickListener(this);
        FrameLayout popupContainer = contentView.findViewById(R.id.popup_container);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        // 全部省份
        popupView.findViewById(R.id.tv_more).setOnClickListener(this);
        // 省份列表
        RecyclerView provinceListView = popupView.findViewById(2131367021);
        statusLayout = popupView.findViewById(R.id.ll_location);
        statusLayout.setOnClickListener(this);
        // 最近访问
        TextView recentText1 = popupView.findViewById(R.id.tv_recent1);
        TextView recentText2 = popupView.findViewById(R.id.tv_recent2);
        List<ProvinceBean> recentList = getRecentProvinces();
        // Only the first two recents are shown even though up to three are stored; hidden slots
        // use INVISIBLE so the row layout keeps its spacing.
        switch (recentList.size()) {
            case 0:
                recentText1.setVisibility(View.INVISIBLE);
                recentText2.setVisibility(View.INVISIBLE);
                break;
            case 1:
                recentText1.setText(recentList.get(0).proName);
                recentText1.setTag(recentList.get(0));
                recentText2.setVisibility(View.INVISIBLE);
                break;
            default:
                recentText1.setText(recentList.get(0).proName);
                recentText1.setTag(recentList.get(0));
                recentText2.setText(recentList.get(1).proName);
                recentText2.setTag(recentList.get(1));
                break;
        }

        // 最近访问埋点
        if (recentList.size() != 0) {
            StatUtil.onEvent(53507010);
        }
        recentText1.setOnClickListener(this);
        recentText2.setOnClickListener(this);

        // 若没有位置权限或用户没允许读取位置信息则提示用户以打开定位
        if (!hasLocationPermission) {
            showRelocatedStatus(statusLayout);
        } else if (locatedProvinceCode != -1) {
            showLocatedStatus(statusLayout);
        } else {
            showLocatingStatus(statusLayout);
        }

        // 省份选项点击
        if (provinces != null) {
            // The grid shows up to the first nine provinces in three columns.
            List<ProvinceBean> data = provinces.subList(0, Math.min(9, provinces.size()));
            LocationAdapter adapter = new LocationAdapter(this, data);
            provinceListView.setAdapter(adapter);
            adapter.setOnItemClickListener((itemAdapter, v, pos) -> onProvinceSelected(data, itemAdapter, v, pos));
        }
        provinceListView.setLayoutManager(new GridLayoutManager(this, 3));

        popupContainer.addView(popupView);
    }

    /**
     * Reads the JSON list stored under "recently_area_key"; an empty stored string gives a new
     * empty list.
     */
    public final List<ProvinceBean> getRecentProvinces() {
        String recentAreaStr = MyPreference.INSTANCE.getAttributeString("recently_area_key", "");
        List<ProvinceBean> recentList;
        if (!TextUtils.isEmpty(recentAreaStr)) {
            recentList = (List<ProvinceBean>) JsonUtil.fromJson(recentAreaStr, new TypeToken<List<ProvinceBean>>() {
            }.getType());
        } else {
            recentList = new ArrayList<>();
        }
        return recentList;
    }

    /**
     * 使用最新切换的地区更新最近访问
     */
    public final void saveRecent(ProvinceBean provinceBean) {
        // The located province, which the popup already shows in its location row, is kept out of
        // the recent list.
        if (IntParseUtil.parseIntSafe(provinceBean.proCode) == locatedProvinceCode) {
            return;
        }
        MyPreference preference = MyPreference.INSTANCE;
        String recentAreaStr = preference.getAttributeString("recently_area_key", "");
        List<ProvinceBean> recentList = new ArrayList<>();
        if (!TextUtils.isEmpty(recentAreaStr)) {
            recentList = (List<ProvinceBean>) JsonUtil.fromJson(recentAreaStr, new TypeToken<List<ProvinceBean>>() {
            }.getType());
        }

        // Whether an earlier entry for the same province is removed depends on how ProvinceBean
        // defines equality; the new entry then goes first.
        recentList.remove(provinceBean);
        recentList.add(0, provinceBean);
        // Capped at three, most recent first; for example saving D into [B, A, C] gives [D, B, A].
        if (recentList.size() > 3) {
            recentList = recentList.subList(0, 3);
        }
        String dataStr = JsonUtil.toJson(recentList);
        preference.setAttributeString("recently_area_key", dataStr);
    }

    /**
     * Handles avatar and cover taps inside feed items by reading routes from the tapped item.
     */
    public OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            // Positions outside the current data are ignored, guarding against taps on items that
            // changed during a reload.
            if (position < 0 || position >= LocationFeedActivity.this.adapter.getData().size()) {
                return;
            }

            int id = view.getId();
            NewFindBean bean = (NewFindBean) LocationFeedActivity.this.adapter.getData().get(position);
            if (id == R.id.avatar_view) {
                // Content items and video items keep their user routes in different nested fields,
                // so each type is cast and read separately.
                if (bean instanceof LocationContentFeed) {
                    LocationContentFeed feed = (LocationContentFeed) bean;
                    UnifyJumpHandler.INS.jump(activity, feed.content.userRoute, false);
                } else if (bean instanceof LocationVideoFeed) {
                    LocationVideoFeed feed = (LocationVideoFeed) bean;
                    UnifyJumpHandler.INS.jump(activity, feed.video.user.route, false);
                }
                reportItemEvent(bean, 53205011, position);
            } else if (id == R.id.cover_view) {
                if (bean instanceof LocationContentFeed) {
                    LocationContentFeed feed = (LocationContentFeed) bean;
                    // 调用scheme跳转
                    UnifyJumpHandler.INS.jump(activity, feed.content.route, false);
                } else if (bean instanceof LocationVideoFeed) {
                    LocationVideoFeed feed = (LocationVideoFeed) bean;
                    UnifyJumpHandler.INS.jump(activity, feed.video.videoRoute, false);
                }
                reportItemEvent(bean, 53205010, position);
                // The tapped cover's bean is stored on the adapter as its current item.
                LocationFeedActivity.this.adapter.currentBean = bean;
            }
        }
    };

    /**
     * Builds a raw map with item type and position, plus item and user ids read from whichever
     * nested object the feed type uses.
     */
    public final void reportItemEvent(NewFindBean bean, int eventId, int position) {
        Map params = new HashMap<>();
        params.put("itemType", bean.getType());
        params.put("position", position + "");
        if (bean instanceof LocationContentFeed) {
            LocationContentFeed feed = (LocationContentFeed) bean;
            params.put("itemId", feed.content.id);
            params.put("userId", feed.content.user.id);
        } else if (bean instanceof LocationVideoFeed) {
            LocationVideoFeed feed = (LocationVideoFeed) bean;
            params.put("itemId", feed.video.id);
            params.put("userId", feed.video.user.id);
        }
        StatUtil.onEvent(eventId, params);
    }

    /**
     * Shared helper for region events; a null regionName is passed through as a map value.
     */
    public final void reportEvent(int eventId, String regionId, String regionName) {
        Map<String, String> params = new HashMap<>();
        params.put("regionId", regionId);
        params.put("regionName", regionName);
        StatUtil.onEvent(eventId, params);
    }

    public final void showPopup(View v) {
        arrowView.setRotation(180);
        // The popup covers the full screen width and real window height, so its transparent part
        // can catch outside taps through rl_popup_hide.
        popup = new CommonPopupWindow.Builder(LocationFeedActivity.this)
                .setSize(AppUtil.getScreenWidth(LocationFeedActivity.this),
                        AppUtil.getWindowRealHeight(LocationFeedActivity.this))
                .setContentView(R.layout.popuphide)
                .setViewCreatedListener(view -> buildPopup(view))
                .setOnDismissListener(() -> resetArrow())
                .build();
        // The arrow is flipped while the popup is open, and the dismiss listener turns it back.
        popup.showAsDropDown(countText, 0, AppUtil.dp2px(5));
    }

    public final void showPolicyDialog() {
        PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
            @Override
            public void onRejected() {
                ToastUtils2.showShortToast(getString(R.string.policy_tip));
            }

            @Override
            public void onAccepted() {
                // Accepting asks for permission first, then runs the app setup that waits for
                // policy consent.
                requestLocationPermission();
                MyApplication.sInstance.initAfterAgreePolicy();
            }
        });
        policyDialogUtil.show(this);
    }

    /**
     * Only fine location is requested; the bean carries the label and description shown by
     * PermissionHelper.
     */
    public final void requestLocationPermission() {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(R.string.location),
                activity.getString(R.string.location_des)));
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedPermissions) {
                // The field is updated before locating so a popup built during the request shows
                // the locating row.
                hasLocationPermission = true;
                if (statusLayout != null) {
                    showLocatingStatus(statusLayout);
                }
                startLocating();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> neverAskAgainPermissions) {
                // Denial only shows the confirm dialog; the status row stays as it was.
                DialogUtils.showConfirmDialog(LocationFeedActivity.this, getString(R.string.location_title),
                        getString(R.string.location_tip), getString(R.string.go_to_settings), getString(R.string.later));
            }
        });
    }

    /**
     * Delivered on the main thread, so loadPage and the views can be used directly; pageSeq is
     * reset so the new province starts from its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeArea(SelectAreaEvent event) {
        provinceCode = IntParseUtil.parseIntSafe(event.getProvinceBean().proCode);
        pageSeq = 0;
        loadPage(provinceCode, pageSeq, 20, false);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (tencentLocation != null) {
            StringBuffer sb = new StringBuffer();
            // Only a successful fix is passed on; failures are written to the log with their error
            // code and reason.
            if (error == TencentLocation.ERROR_OK) {
                sb.append("定位成功\n");
                sb.append("经    度    : " + tencentLocation.getLongitude() + "\n");
                sb.append("纬    度    : " + tencentLocation.getLatitude() + "\n");
                tMapReceiveLocation(tencentLocation);
            } else {
                sb.append("定位失败\n");
                sb.append("错误码:" + error + "\n");
                sb.append("错误信息:" + reason + "\n");
            }

            String result = sb.toString();
            LogUtils2.logWithTag(TAG, "onLocationChanged, result = " + result);
        } else {
            LogUtils2.logWithTag(TAG, "onLocationChanged 定位失败，loc is null");
        }
    }

    /**
     * The non-null check on locationManager lets only the first fix be handled, because the
     * manager is cleared right after.
     */
    public void tMapReceiveLocation(TencentLocation location) {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;

            if (location != null) {
                try {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    currentProvinceName = location.getProvince();
                    // Same trimming as the server reply, but without removing "省" or "市"; for
                    // example "广东省" becomes "广东".
                    if (currentProvinceName != null && currentProvinceName.length() > 2) {
                        if (currentProvinceName.contains("黑龙江") || currentProvinceName.contains("内蒙古")) {
                            currentProvinceName = currentProvinceName.substring(0, 3);
                        } else {
                            currentProvinceName = currentProvinceName.substring(0, 2);
                        }
                    }
                    // The hint texts use this SDK name; compareLocation may later replace
                    // currentProvinceName with the server's version without updating these texts.
                    locationTipText.setText("定位显示你在 \"" + currentProvinceName + "\"");
                    switchCityText.setText("切换到" + currentProvinceName);
                    // latitude and longitude are set just above because compareLocation reads them
                    // from the fields.
                    compareLocation(location);
                    if (adapter != null) {
                        adapter.setLatitude(latitude);
                        adapter.setLongitude(longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStatusUpdate(String provider, int status, String desc) {
        String tipInfo = "onStatusUpdate, name = " + provider + ", status = " + status + ", desc = " + desc;
        LogUtil.debug(TAG, tipInfo);
    }

    /**
     * isRefresh chooses between replacing and appending; the empty view reflects only the data of
     * this page.
     */
    public final void showSuccessView(LocationFeedEntity entity, boolean isRefresh) {
        LogUtils2.logWithTag(TAG, "showSuccessView, isRefresh = " + isRefresh);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        List<NewFindBean> data = entity.data;

        if (isRefresh) {
            adapter.replaceData(data);
        } else {
            adapter.addData(data);
        }

        // A null data list would throw here; parseEntity fills data from the type adapter's
        // output.
        boolean empty = data.size() == 0;
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // entity.num is the server's total count, formatted into the header text.
        countText.setText(this.getString(R.string.feed_records_count, entity.num));
        ProvinceBean provinceBean = new ProvinceBean();
        provinceBean.proCode = provinceCode + "";
        // The header label goes through the same trimming as the located name; for example "上海市"
        // becomes "上海".
        provinceBean.proName = entity.province_name != null ? entity.province_name.replace("省", "").replace("市", "") : "";
        if (provinceBean.proName.length() > 2) {
            if (provinceBean.proName.contains("黑龙江") || provinceBean.proName.contains("内蒙古")) {
                provinceBean.proName = provinceBean.proName.substring(0, 3);
            } else {
                provinceBean.proName = provinceBean.proName.substring(0, 2);
            }
        }
        currentAreaName = provinceBean.proName;
        areaText.setText(currentAreaName);
        // Each shown province is recorded as a recent one, except the located province, which
        // saveRecent skips.
        saveRecent(provinceBean);
    }

    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The reload listener is attached each time the error view is shown, since the view is
        // only known once it is shown.
        errorView.findViewById(R.id.text_reload).setOnClickListener(this);
    }

    public final LocationFeedEntity parseEntity(LocationFeedEntityTemp tempEntity) {
        // The raw response is written back to JSON and parsed again with LocationFeedParseAdapter,
        // which builds the typed feed items.
        String strResult = JsonUtil.toJson(tempEntity);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LocationFeedEntity.class, new LocationFeedParseAdapter())
                .create();
        LocationFeedEntity entity = gson.fromJson(strResult, LocationFeedEntity.class);
        // These four fields are copied straight from the raw response, so they match it regardless
        // of what the adapter produced.
        entity.provinceBeanList = tempEntity.provinceBeanList;
        entity.province_name = tempEntity.province_name;
        entity.seq = tempEntity.seq;
        entity.num = tempEntity.num;
        return entity;
    }
}
