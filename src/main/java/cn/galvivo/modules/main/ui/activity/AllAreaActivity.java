/*
 * Lets the user pick a province in one of three ways: from a grid of all provinces, from up to two
 * recent provinces, or from the device's current location. The choice is posted as a
 * SelectAreaEvent on the default EventBus, and then the screen closes. onCreate reads the intent
 * extras and checks fine-location permission, asking for it or showing the policy dialog first,
 * before initView builds the location row and both lists. The location row is rebuilt by three
 * show*Status methods, and each one stores a Status tag that onClick reads to decide what a tap
 * does. A successful fix flows from onLocationChanged to tMapReceiveLocation to compareLocation,
 * which sends the position to the server and replaces the province name and code with the server's
 * answer.
 */
package cn.galvivo.modules.main.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ProvinceBean;
import cn.galvivo.modules.main.model.bean.CompareLocation;
import cn.galvivo.modules.main.model.bean.CompareLocationResult;
import cn.galvivo.modules.main.model.bean.event.SelectAreaEvent;
import cn.galvivo.modules.main.ui.adapter.LocationAdapter;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.IntParseUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.PermissionUtils;

import api.ApiClient;

import app.config.AppConfig;

import app.network.RxSchedulerTransformer;

import app.util2.AppContext;
import app.util2.LogUtils2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import cn.galvivo.net.retrofit.ResponseTransformer;

/**
 * Serves as both the click listener for its own views and the location listener, so `this` is what
 * requestSingleFreshLocation calls back and what removeUpdates unregisters.
 */
public class AllAreaActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {

    public ImageView backButton;
    public LinearLayout locationLayout;
    public TextView titleView;
    public TextView recentProvinceView1;
    public TextView recentProvinceView2;
    public RecyclerView provinceRecycler;
    public ScrollView scrollView;

    /**
     * Read from the "province_code" extra, defaulting to 61 when the extra is absent, and sent to
     * the server as province_code in compareLocation.
     */
    public int provinceCode;
    public List<ProvinceBean> provinces;
    /**
     * initView calls size() on this without a null check, so the caller must pass a list, even an
     * empty one.
     */
    public List<ProvinceBean> recentProvinces;
    /**
     * When non-null and carrying a proName, it seeds the located province shown in the row, and no
     * location request is made at startup.
     */
    public ProvinceBean currentArea;

    /**
     * Non-null only between startLocating and the first fix handled by tMapReceiveLocation, which
     * nulls it so that any later callback is ignored.
     */
    public TencentLocationManager locationManager = null;
    /**
     * Stays 0.0 until a successful fix, and is sent as text via "" + value, for example "0.0" or
     * "39.9".
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;

    //定位保存的当前市所在的省
    public String currentProvinceName;
    /**
     * Comes from currentArea.proCode or from the server's compare result, and becomes the proCode
     * of the event posted when the LOCATED row is tapped.
     */
    public int currentProvinceCode;
    /**
     * Set once in onCreate and switched to true in onGranted; initView reads it to choose the
     * row's starting status.
     */
    public boolean hasLocationPermission;

    /**
     * The keys must match those read in readIntentExtras. The Serializable casts throw
     * ClassCastException if a passed List implementation is not Serializable.
     */
    public static void showActivity(Context context, int code, List<ProvinceBean> list, List<ProvinceBean> recentProvinces, ProvinceBean currentArea) {
        Intent intent = new Intent(context, AllAreaActivity.class);
        intent.putExtra("province_code", code);
        intent.putExtra("province_key", (Serializable) list);
        intent.putExtra("recent_province_key", (Serializable) recentProvinces);
        intent.putExtra("current_area_key", currentArea);
        context.startActivity(intent);
    }

    /**
     * Relies on readIntentExtras and the permission check having already run, because it reads
     * currentArea, recentProvinces, provinces and hasLocationPermission.
     */
    public final void initView() {
        backButton = findViewById(R.id.img_left);
        locationLayout = findViewById(R.id.ll_location);
        titleView = findViewById(R.id.tv_publish_all_area_title);

        recentProvinceView1 = findViewById(R.id.province_name);
        recentProvinceView2 = findViewById(R.id.province_name2);
        scrollView = findViewById(R.id.content);

        backButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        recentProvinceView1.setOnClickListener(this);
        recentProvinceView2.setOnClickListener(this);

        //定位信息
        if (currentArea != null && currentArea.proName != null) {
            currentProvinceName = currentArea.proName;
            currentProvinceCode = IntParseUtil.parseIntSafe(currentArea.proCode);
        }

        //定位权限的状态
        if (!hasLocationPermission) {
            showRelocatedStatus(locationLayout);
        } else if (currentArea == null || currentArea.proName == null) {
            showLocatingStatus(locationLayout);
            startLocating();
        } else {
            showLocatedStatus(locationLayout);
        }

        // Only the first two recent provinces are shown, and each TextView's tag holds its
        // ProvinceBean for onClick. INVISIBLE hides an unused slot while keeping its space in the
        // layout.
        int size = recentProvinces.size();
        if (size == 0) {
            recentProvinceView1.setVisibility(View.INVISIBLE);
            recentProvinceView2.setVisibility(View.INVISIBLE);
        } else if (size == 1) {
            recentProvinceView1.setText(recentProvinces.get(0).proName);
            recentProvinceView1.setTag(recentProvinces.get(0));
            recentProvinceView2.setVisibility(View.INVISIBLE);
        } else {
            recentProvinceView1.setText(recentProvinces.get(0).proName);
            recentProvinceView1.setTag(recentProvinces.get(0));

            recentProvinceView2.setText(recentProvinces.get(1).proName);
            recentProvinceView2.setTag(recentProvinces.get(1));
        }

        //所有省
        provinceRecycler = findViewById(R.id.feed_recycle);
        // The province grid uses three columns.
        provinceRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        BaseQuickAdapter<ProvinceBean, BaseViewHolder> adapter = new LocationAdapter(this, provinces);
        provinceRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The event is posted before finish, and the report reads the same position
                // afterward from the provinces list, which does not change.
                EventBus.getDefault().post(new SelectAreaEvent(provinces.get(position)));
                finish();
                reportRegionEvent(53507013, provinces.get(position).proCode, provinces.get(position).proName);
            }
        });
    }

    /**
     * Builds the request for a single fresh fix. The numeric level and mode are passed through as
     * they stand, and the interval is in milliseconds.
     */
    public final TencentLocationRequest createLocationRequest() {
        TencentLocationRequest request = TencentLocationRequest.create();

        request.setRequestLevel(3);
        request.setInterval(2000L);
        //设置是否使用 GPS ，为了达到最佳定位效果建议设为 true
        request.setAllowGPS(true);
        //仅在 allowGPS 为 true 时有效，为 true 时当 1 分钟内无法获取 GPS，
        //会降低定位频率以节约电量；为 false 时始终保持手机正常的定位频率，定位时会尽可能获取基站与 WiFi 信息。
        request.setGpsFirst(false);
        //设置是否允许使用缓存。true:过程中返回一个此前的位置缓存，随后返回真实定位 。
        // false:发起定位请求后不会首先回调缓存，根据实际应用场景选择
        request.setAllowCache(false);
        request.setAllowDirection(false);
        request.setLocMode(10);

        return request;
    }

    /**
     * The casts are unchecked, so the extras must hold a List of ProvinceBean and a ProvinceBean.
     * A missing list extra yields null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        provinceCode = intent.getIntExtra("province_code", 61);
        provinces = (List<ProvinceBean>) intent.getSerializableExtra("province_key");
        recentProvinces = (List<ProvinceBean>) intent.getSerializableExtra("recent_province_key");
        currentArea = (ProvinceBean) intent.getSerializableExtra("current_area_key");
    }

    //比较
    @SuppressLint("AutoDispose")
    public final void compareLocation(TencentLocation loc) {
        String cityName = loc.getCity();
        String proName = loc.getProvince();

        CompareLocation compareLocation = new CompareLocation();
        compareLocation.setProvince_code("" + provinceCode);
        compareLocation.setCurrent_province_name(proName);
        compareLocation.setCurrent_city_name(cityName);
        compareLocation.setCurrent_longitude("" + longitude);
        compareLocation.setCurrent_latitude("" + latitude);

        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(proName)) {
            showRelocatedStatus(locationLayout);
            return;
        }
        // The server's province name has every 省 and 市 removed and is then cut to three characters
        // if it contains 黑龙江 or 内蒙古, otherwise to two. For example, "黑龙江省" becomes "黑龙江" after
        // removal and stays three characters, and "内蒙古自治区" becomes "内蒙古".
        ApiClient.getInstance().getOrCreateApiService().compareLocation(compareLocation)
                .compose(new ResponseTransformer<CompareLocationResult>())
                .subscribe(new Observer<CompareLocationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(CompareLocationResult data) {

                        currentProvinceCode = IntParseUtil.parseIntSafe(data.getCurrent_province_code());
                        // A null name becomes "", which skips the truncation and leaves the
                        // located row showing an empty name.
                        String province = data.getCurrent_province_name() != null ? data.getCurrent_province_name().replace("省", "").replace("市", "") : "";
                        currentProvinceName = province;
                        if (currentProvinceName.length() > 2) {
                            if (currentProvinceName.contains("黑龙江") || currentProvinceName.contains("内蒙古")) {
                                currentProvinceName = currentProvinceName.substring(0, 3);
                            } else {
                                currentProvinceName = currentProvinceName.substring(0, 2);
                            }
                        }

                        if (locationLayout != null) {
                            showLocatedStatus(locationLayout);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compare call falls back to the relocate row so the user can try
                        // again by tapping.
                        showRelocatedStatus(locationLayout);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 开始定位
     */
    public final void startLocating() {
        try {
            AppContext appContext = AppContext.INSTANCE;
            locationManager = TencentLocationManager.getInstance(appContext.getContext());
            locationManager.setDeviceID(appContext.getContext(), AppConfig.deviceId);

            //创建定位请求
            TencentLocationRequest request = createLocationRequest();

            // 单次定位请求，只回调一次，location 为当前位置，error 为错误码，0 代表成功
            locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        } catch (Exception e) {
            LogUtils2.logWithTag("AllAreaActivity", "e = " + e);
        }
    }

    // 上报
    public final void reportRegionEvent(int event, String regionId, String regionName) {
        Map<String, String> params = new HashMap<>();
        params.put("regionId", regionId);
        params.put("regionName", regionName);
        StatUtil.onEvent(event, params);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.ll_location:
                // The tag is one of the three statuses written by the show*Status methods, so this
                // value decides whether the tap is ignored, selects the located province, or
                // restarts permission handling.
                LocationFeedActivity.Status status = (LocationFeedActivity.Status) v.getTag();
                switch (status) {
                    case LOCATING:
                        //do nothing
                        break;
                    case LOCATED:
                        // Wraps the stored located name and code in a fresh ProvinceBean, turning
                        // the code into text, so 44 becomes "44".
                        ProvinceBean provinceBean = new ProvinceBean();
                        provinceBean.proName = currentProvinceName;
                        provinceBean.proCode = "" + currentProvinceCode;
                        SelectAreaEvent selectAreaEvent = new SelectAreaEvent(provinceBean);
                        EventBus.getDefault().post(selectAreaEvent);
                        finish();
                        break;
                    case RELOCATED:
                        // Uses the same gate as onCreate: permission is requested directly only
                        // after the policy has been accepted.
                        if (MyPreference.INSTANCE.isAgreePolicy()) {
                            requestLocationPermission();
                        } else {
                            showPolicyDialog();
                        }
                        break;
                }
                break;
            case R.id.province_name:
            case R.id.province_name2:
                // A tag is only set on slots filled from recentProvinces. The screen finishes even
                // when the tag is null and no event is posted.
                ProvinceBean tag = (ProvinceBean) v.getTag();
                if (tag != null) {
                    EventBus.getDefault().post(new SelectAreaEvent(tag));
                }
                finish();
                break;
        }
        // Runs after every branch, including those that have already called finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_area);

        // Must come before initView, which reads the fields filled here.
        readIntentExtras();

        // The check runs before initView, so the row starts as RELOCATED without permission and
        // LOCATED with it. When permission already exists, initView starts locating only if no
        // area was passed in.
        hasLocationPermission = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasLocationPermission) {
            if (MyPreference.INSTANCE.isAgreePolicy()) {
                requestLocationPermission();
            } else {
                showPolicyDialog();
            }
        }

        initView();
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
        // A null location is only logged, and the row keeps its current status.
        if (tencentLocation != null) {
            StringBuffer sb = new StringBuffer();
            // Only a successful fix updates the stored coordinates and names. Failures are logged
            // and the row offers relocation.
            if (errorCode == TencentLocation.ERROR_OK) {
                //定位成功回调信息，设置相关消息
                sb.append("定位成功" + "\n");
                sb.append("经    度    : " + tencentLocation.getLongitude() + "\n");
                sb.append("纬    度    : " + tencentLocation.getLatitude() + "\n");

                tMapReceiveLocation(tencentLocation);
            } else {
                //定位失败
                sb.append("定位失败" + "\n");
                sb.append("错误码:" + errorCode + "\n");
                sb.append("错误描述:" + reason + "\n");
                showRelocatedStatus(locationLayout);
            }
            LogUtils2.logWithTag("AllAreaActivity", "onLocationChanged, result = " + sb.toString());
        } else {
            LogUtils2.logWithTag("AllAreaActivity", "onLocationChanged 定位失败，loc is null");
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        // Status updates from the location SDK are only logged.
        LogUtil.log("AllAreaActivity", "onStatusUpdate, name = " + s + ", status = " + i + ", desc = " + s1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the row and rebuilds it as a 12x15 dp locate icon followed by the province name with
     * an 8 dp left margin. currentProvinceName must be set before this is called, because its
     * value becomes the text.
     */
    public final void showLocatedStatus(LinearLayout llLocation) {
        llLocation.setTag(LocationFeedActivity.Status.LOCATED);
        llLocation.removeAllViews();

        llLocation.setGravity(Gravity.CENTER_VERTICAL);

        ImageView locateImage = new ImageView(this);

        locateImage.setBackgroundResource(R.drawable.icon_locate);
        LayoutParams lp = new LayoutParams(AppUtil.dp2px(12), AppUtil.dp2px(15));
        lp.gravity = Gravity.CENTER_VERTICAL;
        llLocation.addView(locateImage, lp);

        TextView currentAreaName = new TextView(this);
        currentAreaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        currentAreaName.setTextColor(0xff222222);
        currentAreaName.setText(currentProvinceName);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppUtil.dp2px(8);
        llLocation.addView(currentAreaName, lp);

    }

    /**
     * Shows a single red "locating" label. The LOCATING tag makes taps on the row do nothing until
     * another status replaces it.
     */
    public final void showLocatingStatus(LinearLayout llLocation) {
        llLocation.setTag(LocationFeedActivity.Status.LOCATING);
        llLocation.removeAllViews();

        TextView currentAreaName = new TextView(this);
        currentAreaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        currentAreaName.setTextColor(0xfff45a45);
        currentAreaName.setText(getString(R.string.location_locating));
        llLocation.addView(currentAreaName);
    }

    /**
     * Shows a red "relocate" label followed by a 12x15 dp icon. The RELOCATED tag makes the next
     * tap restart policy and permission handling.
     */
    public final void showRelocatedStatus(LinearLayout llLocation) {
        llLocation.setTag(LocationFeedActivity.Status.RELOCATED);
        llLocation.removeAllViews();

        TextView currentAreaName = new TextView(this);
        currentAreaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        currentAreaName.setTextColor(0xfff45a45);
        currentAreaName.setText(getString(R.string.relocation));
        llLocation.addView(currentAreaName);

        ImageView reLocateImage = new ImageView(this);
        reLocateImage.setImageResource(R.drawable.icon_relocate);
        LayoutParams lp = new LayoutParams(AppUtil.dp2px(12), AppUtil.dp2px(15));
        lp.leftMargin = AppUtil.dp2px(3);
        lp.gravity = Gravity.CENTER_VERTICAL;
        llLocation.addView(reLocateImage, lp);
    }

    /**
     * When the permission is granted, the row switches to locating and a single location request
     * starts, even if an area was passed in. When it is denied, only a confirm dialog is shown and
     * the row keeps its status.
     */
    public final void requestLocationPermission() {
        List<PermissionBean> permissionBeans = new ArrayList<PermissionBean>();
        permissionBeans.add(new PermissionBean(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(R.string.permission_location_title), activity.getString(R.string.permission_location_content)));
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {

                hasLocationPermission = true;
                showLocatingStatus(locationLayout);

                startLocating();
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> longDenied) {
                DialogUtils.showConfirmDialog(AllAreaActivity.this, getString(R.string.dialog_notice), getString(R.string.permit_location), getString(R.string.dialog_go), getString(R.string.cancel));
            }
        });
    }

    /**
     * If the user rejects the policy, only a toast is shown. If the user accepts, the permission
     * request is made first and the application's post-policy initialization follows.
     */
    public final void showPolicyDialog() {
        PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
            @Override
            public void onRejected() {
                ToastUtils2.showShortToast(getString(R.string.agree_to_continue));
            }

            @Override
            public void onAccepted() {
                requestLocationPermission();

                MyApplication.sInstance.initAfterAgreePolicy();
            }
        });
        dialogUtil.show(this);
    }

    /**
     * 腾讯地图获取定位信息
     */
    public void tMapReceiveLocation(TencentLocation locationInfo) {
        if (locationManager != null) {
            locationManager.removeUpdates(this); // 取消定位请求
            locationManager = null;
            try {
                if (locationInfo != null) {
                    latitude = locationInfo.getLatitude(); // 获取纬度
                    longitude = locationInfo.getLongitude(); // 获取经度
                    currentProvinceName = locationInfo.getProvince();
                    if (currentProvinceName.length() > 2) {
                        if (currentProvinceName.contains("黑龙江") || currentProvinceName.contains("内蒙古")) {
                            currentProvinceName = currentProvinceName.substring(0, 3);
                        } else {
                            currentProvinceName = currentProvinceName.substring(0, 2);
                        }
                    }

                    //比较
                    compareLocation(locationInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRelocatedStatus(locationLayout);
            }
        }
    }
}
