// Stand-in for the Tencent location SDK's TencentLocationManager (com.tencent.map.geolocation, not in
// the registries here): there is no location on this device, so a single request reports on the
// given looper that locating failed (no location, the SDK's unknown error 404).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {
    public static final int ERROR_UNKNOWN = 404;

    private static TencentLocationManager instance;
    private Handler handler;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void setDeviceID(Context context, String deviceId) {
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        handler = new Handler(looper);
        handler.post(() -> listener.onLocationChanged(null, ERROR_UNKNOWN, "no location on this device"));
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
