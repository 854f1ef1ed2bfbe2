/*
 * Reports a location status integer through the bridge. The value comes from an optional provider
 * and is replied as {"status":n}; the call's data is ignored.
 */
package cn.galvivo.ui.view.webview;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationStatusHandler extends BaseBridgeHandler {
    public LocationStatusProvider listener;
    public GetLocationStatusHandler(LocationStatusProvider listener) {
        this.listener = listener;
    }

    public interface LocationStatusProvider {
        public int getLocationStatus();
    }
    /**
     * A null provider gives {"status":0}. The reply is sent after the try block, so it goes out
     * even if the put throws, and is then "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", listener != null ? listener.getLocationStatus() : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(result.toString());
    }
}
