package cn.galvivo.callback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a Baidu location fix to a screen's ActionCallback (onCallback) as a map: "error code"
 * (the fix's location type, 61 GPS and 161 network being fixes with an address) and "addr" (its
 * address).
 */
public class LocationCallbackListener implements BDLocationListener {
    private final ActionCallback callback;

    public LocationCallbackListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Map<String, String> data = new HashMap<>();
        data.put("error code", String.valueOf(location == null ? 0 : location.getLocType()));
        data.put("addr", location == null ? null : location.getAddrStr());
        callback.onCallback(data);
    }
}
