/*
 * Lets the user pick a nearby place, or choose to show no location, and returns that choice to the
 * calling activity as result extras. On create it either starts a single Tencent location fix or,
 * if the privacy policy has not been accepted, shows the policy dialog and locates only after
 * acceptance. The fix stores its coordinates and calls requestPois, whose callback fills the
 * adapter page by page. Typing a keyword or receiving a fix resets page to 1, while the load-more
 * listener increments it. A tapped item is stored in selectedItem, which the adapter reads to draw
 * the check mark and the confirm button turns into the result Intent.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.AppContext;
import app.util2.LogUtils2;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.LocationBaseBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modules.LoadMoreModuleKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLocationActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, TencentLocationListener {

   /**
    * These values serve both as the adapter's view types and as the "type" extra in the result
    * Intent.
    */
   public static final int TYPE_LOCATION  = 0;
   public static final int TYPE_NOT_SHOW  = 1;
   /**
    * These hold the coordinates of the last fix and stay 0.0 until one arrives, so a search typed
    * before that sends zero coordinates.
    */
   public double           lastLongitude;
   public double           lastLatitude;
   public TopBar           titleBar;
   public RecyclerView     recyclerView;
   public RecyclerView.LayoutManager layoutManager;
   public LocationAdapter2 locationAdapter;
   /**
    * This stays null until an item is tapped; confirming while it is null finishes without calling
    * setResult.
    */
   public LocationItem     selectedItem;
   public RelativeLayout   searchLayout;
   public LinearLayout     resultLayout;
   public EditText         searchEdit;
   /**
    * This is null before any typing. When it is empty, the first page gets the no-location entry
    * prepended and item taps do not auto-confirm.
    */
   public String           keyword;
   /**
    * This is the 1-based page of the latest POI request, shared by the text watcher, the fix
    * handler, loadNextPage and showResults.
    */
   public int                        page;
   public Map<String, String>        analyticsParams;
   /**
    * This is non-null only while a location request is pending; tMapReceiveLocation and onDestroy
    * remove the listener and null it.
    */
   public TencentLocationManager locationManager = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The keyboard stays hidden until the user opens the search field, which then shows it
      // explicitly.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      setContentView(R.layout.activity_select_location);

      searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
      resultLayout = (LinearLayout) findViewById(R.id.result_layout);
      // Both layouts route to onClick, which swaps their visibility.
      resultLayout.setOnClickListener(this);
      searchLayout.setOnClickListener(this);

      searchEdit = (EditText) findViewById(R.id.edit_search_key);
      searchEdit.setOnClickListener(new View.OnClickListener() {
         @SensorsDataInstrumented
         @Override
         public void onClick(View v) {
            KeyboardUtils.showSoftInput((EditText) v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
      searchEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke starts a new first-page request using the last fix, with no
            // debounce. Several requests can be in flight at once, and their callbacks apply in
            // arrival order.
            keyword = s.toString();
            page = 1;
            requestPois(lastLongitude, lastLatitude, page);
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });
      titleBar = (TopBar) findViewById(R.id.title_bar);
      // The left button is restyled as a text-only button. Tapping it logs an event and finishes
      // without setting a result.
      titleBar.getRightBtn().setTextColor(getResources().getColor(R.color.main_color));
      titleBar.getLeftBtn().setBackground(null);
      titleBar.getLeftBtn().setCompoundDrawables(null, null, null, null);
      titleBar.getLeftBtn().setText("取消");
      titleBar.getLeftBtn().setTextColor(Color.BLACK);
      titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
         @SensorsDataInstrumented
         @Override
         public void onClick(View v) {
            StatUtil.onEvent(51702009, buildAnalyticsParams());
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      });
      titleBar.getRightBtn().setOnClickListener(v-> onConfirmClick(v));
      recyclerView = (RecyclerView) findViewById(R.id.recycle_result);
      layoutManager = new LinearLayoutManager(this);
      locationAdapter = new LocationAdapter2();
      // The adapter starts with only the no-location entry. It is attached to the RecyclerView
      // only by the first POI response or by showResults, so no rows appear before then.
      locationAdapter.addData(createNoLocationItem());
      locationAdapter.setOnItemClickListener(this);
      locationAdapter.getLoadMoreModule().setEnableLoadMore(true);
      // Reaching the end of the list calls loadNextPage, which advances page before requesting.
      locationAdapter.getLoadMoreModule().setOnLoadMoreListener(()-> loadNextPage());
      View emptyView = LayoutInflater.from(this).inflate(R.layout.view_location_empty, null);
      // The empty view shows whenever the adapter data is empty, for example after showResults
      // clears it during a keyword search.
      locationAdapter.setEmptyView(emptyView);
      recyclerView.setLayoutManager(layoutManager);
      // The location SDK is used only after the policy has been accepted; otherwise the dialog's
      // listener decides.
      if(MyPreference.INSTANCE.isAgreePolicy()) {
         startLocating();
      }else {
         showPolicyDialog();
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removing the listener keeps a pending fix from calling back into a destroyed activity.
      if (null != locationManager) {
         locationManager.removeUpdates(this);
         locationManager = null;
      }
   }

   @SensorsDataInstrumented
   private void onConfirmClick(View v) {
      RichTextHelper.disableViewTemporarily(v);
      if (selectedItem != null) {
         Intent data = new Intent();
         // The no-location choice carries only the type. A place also carries its POI fields, with
         // latitude and longitude passed on as the strings the server sent.
         if (selectedItem.type == TYPE_NOT_SHOW) {
            data.putExtra("type", TYPE_NOT_SHOW);
         } else {
            data.putExtra("type", TYPE_LOCATION);
            data.putExtra("address", selectedItem.address);
            data.putExtra("name", selectedItem.name);
            data.putExtra("adcode", selectedItem.adcode);
            data.putExtra("latitude", selectedItem.latitude);
            data.putExtra("longitude", selectedItem.longitude);
            data.putExtra("poi_id", selectedItem.poiId);
         }
         setResult(RESULT_OK, data);
      }
      // The event is logged and the activity finishes whether or not an item was chosen.
      StatUtil.onEvent(51702010, buildAnalyticsParams());
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
   }

   private void loadNextPage() {
      page++;
      requestPois(lastLongitude, lastLatitude, page);
   }

   @SensorsDataInstrumented
   @Override
   public void onClick(View v) {
      RichTextHelper.disableViewTemporarily(v);
      // search_layout hides itself, shows the search field and opens the keyboard; result_layout
      // switches back.
      switch (v.getId()) {
         case R.id.search_layout:
            searchLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.performClick();
            StatUtil.onEvent(51702008, buildAnalyticsParams());
            break;
         case R.id.result_layout:
            searchLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            break;
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);

   }

   @Override
   public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      LocationItem item = (LocationItem) adapter.getItem(position);
      // A null item is ignored, so the current selection is kept.
      if (item == null) {
         return;
      }
      selectedItem = item;
      if (selectedItem.type == TYPE_NOT_SHOW) {
         StatUtil.onEvent(51702007, buildAnalyticsParams());
      }
      // A full refresh rebinds every row, so convert moves the check mark to the new selection.
      locationAdapter.notifyDataSetChanged();
      // During a keyword search a tap confirms at once through the right button, returning the
      // item and finishing.
      if (ValidationUtils.isStringNotEmpty(keyword)) {
         titleBar.getRightBtn().performClick();
      }

   }

   /**
    * The map is built on the first call and reused afterwards, so userId and deviceId are captured
    * once. userId is added only if it is non-null at that moment.
    */
   public final Map<String, String> buildAnalyticsParams() {
      if (analyticsParams == null) {
         analyticsParams = new HashMap<>();
         Integer userId = ServerHandler.getCurrentUserId();
         if (null != userId) {
            analyticsParams.put("userId", String.valueOf(userId));
         }
         analyticsParams.put("deviceId", AppConfig.deviceId);
      }
      return analyticsParams;
   }

   /**
    * This entry sets only type, so all its string fields are null; convert and onConfirmClick
    * identify it by type and its empty poiId.
    */
   public final LocationItem createNoLocationItem() {
      LocationItem item = new LocationItem();
      item.type = TYPE_NOT_SHOW;
      return item;
   }
   /**
    * This asks for one fresh fix, delivered on the main looper to onLocationChanged. If setup
    * throws, the error is only logged and no fix or request follows.
    */
   public final void startLocating() {
      try {
         locationManager = TencentLocationManager.getInstance(AppContext.INSTANCE.getContext());
         locationManager.setDeviceID(AppContext.INSTANCE.getContext(), AppConfig.deviceId);

         TencentLocationRequest request = createLocationRequest();
         locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());

      } catch (Exception e) {
         LogUtils2.logWithTag("SelectLocationActivity", "e = " + e);
      }

   }


   /**
    * GPS is allowed but not preferred first, and cached positions and direction are turned off.
    */
   public final TencentLocationRequest createLocationRequest() {
      TencentLocationRequest request = TencentLocationRequest.create();
      request.setRequestLevel(3);
      request.setInterval(2000);
      request.setAllowGPS(true);
      request.setGpsFirst(false);
      request.setAllowCache(false);
      request.setAllowDirection(false);
      request.setLocMode(10);
      return request;

   }

   @Override
   public void onLocationChanged(TencentLocation location, int error, String reason) {
      if (location != null) {

         StringBuffer sb = new StringBuffer();
         // Only error 0 counts as success and forwards the fix; other codes, and a null location,
         // are only logged.
         if (error == 0) {
            sb.append("定位成功\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            tMapReceiveLocation(location);

         } else {
            sb.append("定位失败\n");
            sb.append("错误码:" + error + "\n");
            sb.append("错误描述:" + reason + "\n");
         }

         LogUtils2.logWithTag("SelectLocationActivity", "onLocationChanged, result = " + sb.toString());

      } else {
         LogUtils2.logWithTag("SelectLocationActivity", "onLocationChanged 定位失败，loc is null");
      }

   }

   @Override
   public void onStatusUpdate(String s, int i, String s1) {
      LogUtil.log("SelectLocationActivity", "onStatusUpdate, name = " + s + ", status = " + i + ", desc = " + s1);

   }

   public void tMapReceiveLocation(TencentLocation mapLocation) {
      // Only the first fix is used. The manager is detached and nulled here, so any later callback
      // returns early in the else branch.
      if (null != locationManager) {
         locationManager.removeUpdates(this);
         locationManager = null;
      } else {
         return;
      }
      if (mapLocation == null) {
         return;
      }
      try {
         if (!isFinishing() || !isDestroyed()) {
            double lat = mapLocation.getLatitude();
            double lng = mapLocation.getLongitude();
            lastLatitude = lat;
            lastLongitude = lng;
            // A fresh fix restarts paging from the first page.
            page = 1;
            // This searches around the fix with the current keyword, which is null unless the user
            // has typed something.
            requestPois(lng, lat, page);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * This attaches the adapter if needed. During a keyword search it clears the data so the empty
    * view shows; without a keyword the existing rows stay. It also resets page to 1.
    */
   public final void showResults() {
      if (recyclerView.getAdapter() == null) {
         recyclerView.setAdapter(locationAdapter);
      }
      if (ValidationUtils.isStringNotEmpty(keyword)) {
         locationAdapter.setNewData(null);
      }
      page = 1;
   }

   /**
    * A failed later page marks load-more as failed so the user can retry. A failed first page goes
    * to showResults.
    */
   private void onRequestFailed(int requestPage) {
      if (requestPage > 1) {
         locationAdapter.getLoadMoreModule().loadMoreFail();
      } else {
         showResults();
      }
   }

   public final void showPolicyDialog() {
      new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
         @Override
         public void onRejected() {
            ToastUtil.showShortToast(getString(R.string.tips_reject_location));
         }

         @Override
         public void onAccepted() {            startLocating();
            MyApplication.sInstance.initAfterAgreePolicy();
         }
      }).show(this);
   }

   public final void requestPois(double lng, double lat, int requestPage) {
      // The requested page is captured by the callbacks, so each response is handled as the page
      // it asked for, even if page has changed since.
      ApiClient.getInstance().getApiService().searchLocation(lng, lat, keyword, requestPage, "qqmap").enqueue(new Callback<BaseResponse<LocationBaseBean>>() {
         @Override
         public void onFailure(Call<BaseResponse<LocationBaseBean>> call, Throwable t) {
            onRequestFailed(requestPage);
         }

         @Override
         public void onResponse(Call<BaseResponse<LocationBaseBean>> call, Response<BaseResponse<LocationBaseBean>> response) {
            // A missing body, a state other than 200 or null data are all treated as failure for
            // the requested page.
            if (response.body() == null || response.body().state != 200) {
               onRequestFailed(requestPage);
               return;
            }
            if (response.body().data == null) {
               onRequestFailed(requestPage);
               return;
            }
            List<LocationBaseBean.PoiItem> pois = response.body().data.pois;
            if (ValidationUtils.isCollectionNotEmpty(pois)) {
               List<LocationItem> items = new ArrayList<>();
               for (LocationBaseBean.PoiItem poiItem : pois) {
                  LocationItem item = new LocationItem();
                  item.poiId = poiItem.poi_id;
                  item.adcode = poiItem.adcode;
                  item.address = poiItem.address;
                  item.latitude = poiItem.latitude;
                  item.longitude = poiItem.longitude;
                  item.name = poiItem.name;
                  items.add(item);
               }
               if (recyclerView.getAdapter() == null) {
                  recyclerView.setAdapter(locationAdapter);
               }
               if (items.size() == 0) {
                  locationAdapter.getLoadMoreModule().loadMoreEnd();
               }else {
                  locationAdapter.getLoadMoreModule().loadMoreComplete();
               }
               // The first page replaces the data, while later pages append. For example, with
               // keyword "cafe" page 1 sets its results, then load-more sends page 2 and its
               // results are added below.
               if (requestPage == 1) {
                  // without a search keyword the first page starts with the "don't show location" entry
                  if (ValidationUtils.isStringEmpty(keyword)) {
                     items.add(0, createNoLocationItem());
                  }
                  locationAdapter.setNewData(items);
               } else {
                  locationAdapter.addData(items);
               }
            } else {
               // An empty first page goes through showResults; an empty later page ends load-more,
               // so no further pages are requested.
               if (requestPage == 1) {
                  showResults();
               }else {
                  locationAdapter.getLoadMoreModule().loadMoreEnd();
               }
            }
         }
      });
   }

   /**
    * These are row models; coordinates are kept as strings exactly as the server sent them.
    */
   public class LocationItem {
      public int    type;
      public String poiId;
      public String adcode;
      public String name;
      public String address;
      public String latitude;
      public String longitude;
   }

   /**
    * Each row's layout is chosen from item.type through the delegate, with one layout for places
    * and one for the no-location entry.
    */
   public class LocationAdapter2 extends BaseDelegateMultiAdapter<LocationItem, BaseViewHolder> implements LoadMoreModule {

      public LocationAdapter2() {
         super(null);
         setMultiTypeDelegate(new BaseMultiTypeDelegate<LocationItem>() {
            @Override
            public int getItemType(List<? extends LocationItem> data, int index) {
               // Only TYPE_LOCATION and TYPE_NOT_SHOW are registered below, so type must hold one
               // of them.
               return data.get(index).type;
            }
         });
         getMultiTypeDelegate()
           .addItemType(TYPE_LOCATION, R.layout.layout_location_invoice_item)
           .addItemType(TYPE_NOT_SHOW, R.layout.view_location_not_show)
         ;
         addChildClickViewIds(R.id.go_report);
         addChildClickViewIds(R.id.btn_reload);
      }

      @Override
      public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
         return LoadMoreModuleKt.createLoadMoreModule(this,baseQuickAdapter);
      }

      @Override
      public void convert(BaseViewHolder holder, LocationItem item) {
         switch (item.type) {
            case TYPE_LOCATION:
               ImageView selectImg = holder.getView(R.id.select_img);
               // A place row shows the check mark only when both poiIds are non-null and equal, so
               // a place without a poiId never shows as selected.
               if (selectedItem != null && item.poiId != null && selectedItem.poiId != null && selectedItem.poiId.equals(item.poiId)) {
                  selectImg.setVisibility(View.VISIBLE);
               } else {
                  selectImg.setVisibility(View.INVISIBLE);
               }

               holder.setText(R.id.text_title, item.name);
               holder.setText(R.id.text_address, item.address);
               break;
            case TYPE_NOT_SHOW:
               ImageView noSelectImg = holder.getView(R.id.select_img);
               // This row is checked when the selection's poiId is null or empty. That covers the
               // no-location entry itself, and also any selected place whose poiId is empty.
               if (selectedItem != null && ValidationUtils.isStringEmpty(selectedItem.poiId)) {
                  noSelectImg.setVisibility(View.VISIBLE);
               } else {
                  noSelectImg.setVisibility(View.INVISIBLE);
               }
               break;
         }
      }
   }
}
