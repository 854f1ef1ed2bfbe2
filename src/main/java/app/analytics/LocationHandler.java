/*
 * Gets one fresh location fix for a bridge request and answers with coordinates and place names.
 * handler checks permission, privacy consent and whether a fix is already pending, stores the
 * callback and starts a single request on the main looper; onLocationChanged then routes to
 * handleLocation or to reportLocationError. A non-null locationManager marks a pending fix and
 * both result paths clear it, so a second caller during a fix gets an error reply.
 */
package app.analytics;

import android.Manifest;
import android.os.Looper;

import app.util2.AppContext;
import app.util2.LogUtils2;

import cn.galvivo.network.MMKVHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utilcode.util.PermissionUtils;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import app.config.AppConfig;

import org.json.JSONObject;

public class LocationHandler extends BaseBridgeHandler implements TencentLocationListener {
    /**
     * Non-null only while a fix is pending; this is what makes handler refuse overlapping
     * requests.
     */
    public TencentLocationManager locationManager = null;
    public OnBridgeCallback callback;

    /**
     * GPS is allowed but not preferred, and cached fixes and direction are off; the level and mode
     * values are passed on as given.
     */
    public final TencentLocationRequest createRequest() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);

        request.setInterval(2000);
        request.setAllowGPS(true);
        request.setGpsFirst(false);

        boolean allowCache = false;
        request.setAllowCache(allowCache);
        request.setAllowDirection(false);
        request.setLocMode(10);
        return request;
    }

    /**
     * Releases the manager before replying, so a new request can start right after this failure.
     */
    public final void reportLocationError() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        callDefaultError(this.callback);
    }

    public void handleLocation(TencentLocation location) {
        // Replies at most once per request: the first call clears the manager, so any later call
        // does nothing.
        if(locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;

            JSONObject responseData = new JSONObject();
            try {
                // A null location still ends the request, because the manager has already been
                // released.
                if (location == null) {
                    callDefaultError(this.callback);
                    return;
                }

                responseData.put("lat", location.getLatitude());
                responseData.put("lng", location.getLongitude());
                responseData.put("country", location.getNation());
                responseData.put("province", location.getProvince());
                responseData.put("city", location.getCity());
                responseData.put("district", location.getDistrict());
                responseData.put("sdk", "qqmap");

                // The status is stored only after every field has been added, so a failed put
                // leaves it as it was.
                MMKVHelper.INS.setLocationStatus(4);
            } catch (Exception e) {
                e.printStackTrace();
                callErrorMessage(e.getLocalizedMessage(), this.callback);
                return;
            }

            if (this.callback != null) {
                this.callback.onCallBack(responseData.toString());
            }
        }
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        if(!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            callErrorMessage("没有位置权限，无法获取位置信息", callback);
            return;
        }

        if(!MyPreference.INSTANCE.isAgreePolicy()) {
            callErrorMessage("未同意隐私协议，无法开启定位功能", callback);
            return;
        }

        // This check runs before callback is stored, so a refused caller never replaces the
        // callback of the pending fix.
        if(locationManager != null) {
            callErrorMessage("正在定位中", callback);
            return;
        }
        this.callback = callback;

        // An exception while the request is being started is only logged; nothing is sent to the
        // callback on that path.
        try {
            locationManager = TencentLocationManager.getInstance(AppContext.INSTANCE.getContext());
            locationManager.setDeviceID(AppContext.INSTANCE.getContext(), AppConfig.deviceId);
            // 创建定位请求
            TencentLocationRequest request = createRequest();
            // 设置locationListener回调，以获取定位结果
            locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        } catch (Exception e) {
            LogUtil.logDebug("GetLocationHandler", "e = " + e);
        }
    }

    // 实现定位回调接口
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Success needs both a non-null location and ERROR_OK; any other code, or a null location,
        // ends in the default error reply.
        if (location != null) {
            // This text only feeds the log line; the reply itself is built in handleLocation.
            StringBuffer sb = new StringBuffer();
            if (error == TencentLocation.ERROR_OK) {
                // 定位成功
                String result = sb.append("定位成功\n")
                        .append("经    度    : " + location.getLongitude() + "\n")
                        .append("纬    度    : " + location.getLatitude() + "\n").toString();
                handleLocation(location);

                LogUtils2.logWithTag("GetLocationHandler", "onLocationChanged, result = " + result);
            } else {
                // 定位失败
                LogUtils2.logWithTag("GetLocationHandler", "onLocationChanged 定位失败: " + reason);
                reportLocationError();
            }
        } else {
            LogUtils2.logWithTag("GetLocationHandler", "onLocationChanged 定位失败，loc is null");
            reportLocationError();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        LogUtil.logDebug("GetLocationHandler", "onStatusUpdate, name = " + name + ", status = " +
                status + ", desc = " + desc);
    }
}
