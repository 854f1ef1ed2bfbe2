/*
 * Requests one fresh location fix from the Tencent location SDK, hands it to a caller-supplied
 * callback, stores latitude and longitude in preferences and reports the fix to the server.
 * requestLocation keeps the callback, builds the request with createLocationRequest and registers
 * this object as listener on the main looper. onLocationChanged passes successful fixes to
 * handleLocation, which treats a non-null locationManager as a one-shot guard: the first fix
 * clears it, so later deliveries are dropped.
 */
package app.startup;

import android.os.Looper;

import app.config.AppConfig;
import app.util2.AppContext;
import app.util2.LogUtils2;

import cn.galvivo.net.ServerApi;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.PermissionUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import org.json.JSONObject;

public class LocationJob implements TencentLocationListener {
    /**
     * Non-null only from the start of a request until the first fix is handled; handleLocation
     * clears it to ignore further deliveries.
     */
    public TencentLocationManager locationManager = null;

    public interface LocationCallback {
        void onReceiveLocation(TencentLocation location);
    }

    /**
     * Replaced on every permitted requestLocation call; if null, the fix is still stored and
     * uploaded.
     */
    public LocationCallback callback;

    /**
     * A new request object is built on each call, so a change here affects every later
     * requestLocation.
     */
    public final TencentLocationRequest createLocationRequest() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setInterval(2000); // 定位请求间隔2000毫秒
        request.setAllowGPS(true); // 允许gps
        request.setGpsFirst(false); // 不优先使用GPS
        request.setAllowCache(false); // 不使用缓存
        request.setAllowDirection(false);// 不需要返回方向
        request.setLocMode(10);
        return request;
    }

    public void requestLocation(LocationCallback callback) {
        LogUtil.log("debuglocation","GetLocationJob");
        // Without fine-location permission it returns before storing the callback, so the caller
        // is never called back and gets no signal.
        if(!PermissionUtils.isGranted("android.permission.ACCESS_FINE_LOCATION")){
            return;
        }

        this.callback = callback;
        try {
            locationManager = TencentLocationManager.getInstance(AppContext.INSTANCE.getContext());
            locationManager.setDeviceID(AppContext.INSTANCE.getContext(), AppConfig.deviceId);
            TencentLocationRequest request = createLocationRequest();
            // Listener callbacks run on the main thread, which is why handleLocation starts a
            // separate thread for the network upload.
            locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());
        } catch (Exception e) {
            // Failures are only logged; the callback stays stored but is called only if a fix
            // arrives.
            LogUtil.log("GetLocationJob", "e = "+e);
        }
    }

    /**
     * Runs reportEvent on the calling thread; handleLocation calls it from a new thread.
     */
    public static void uploadLocation(JSONObject jsonObj) {
        ServerApi.reportEvent(jsonObj);
    }

    public void handleLocation(final TencentLocation location) {
        // Removing updates and nulling the manager first makes sure only the first delivered fix
        // is processed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;

            JSONObject jsonObj = new JSONObject();

            // For a null location the request is still torn down, but nothing is stored, sent or
            // passed to the callback.
            if (location != null) {
                try {
                    jsonObj.put("lat", location.getLatitude());
                    jsonObj.put("lng", location.getLongitude());
                    jsonObj.put("country", location.getNation());
                    jsonObj.put("province", location.getProvince());
                    jsonObj.put("city", location.getCity());
                    jsonObj.put("district", location.getDistrict());
                    jsonObj.put("sdk", "qqmap");

                    // Stored as float, so some coordinate precision is lost.
                    SettingPreference.INSTANCE.setAttributeFloat("latitude", (float) location.getLatitude());
                    SettingPreference.INSTANCE.setAttributeFloat("longitude", (float) location.getLongitude());

                    // The callback runs on the listener thread before the upload thread starts.
                    if (callback != null) {
                        callback.onReceiveLocation(location);
                    }

                    new Thread(() -> uploadLocation(jsonObj)).start();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * 位置改变的回调。
     *
     * @param location   位置参数
     * @param error      错误码，0 为定位成功
     * @param reason     当error非0时，这里是错误的原因描述。
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // A null location is dropped silently, whatever the error code.
        if (location == null) {
            return;
        }
        // The buffer is used only to build the log line.
        StringBuffer sb = new StringBuffer();
        if (error == 0) {
            sb.append("定位成功\n").append("经    度    : " + location.getLongitude() + "\n")
                    .append("纬    度    : " + location.getLatitude() + "\n");
            handleLocation(location);
            LogUtils2.logWithTag("GetLocationJob", "onLocationChanged, result = " + sb.toString());
        } else {
            LogUtils2.logWithTag("GetLocationJob", "onLocationChanged 定位失败: " + reason);
        }
    }

    /**
     * @param name   状态对应的key字符串
     * @param status 状态码
     * @param desc   状态码的描述字符串
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        LogUtil.log("GetLocationJob", "onStatusUpdate, name = " + name + ", status = " + status + ", desc = " + desc);
    }
}
