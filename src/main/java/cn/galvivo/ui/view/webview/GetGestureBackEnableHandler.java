/*
 * Reports through the bridge whether gesture back is enabled. It asks an optional provider and
 * replies {"enable":...}; the call's data is ignored.
 */
package cn.galvivo.ui.view.webview;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGestureBackEnableHandler extends BaseBridgeHandler {
    public GestureBackEnableProvider listener;
    public GetGestureBackEnableHandler(GestureBackEnableProvider listener) {
        this.listener = listener;
    }

    public interface GestureBackEnableProvider {
        public boolean getGestureBackEnable();
    }
    /**
     * With no provider the reply defaults to {"enable":true}, unlike the hidden and style getters,
     * whose defaults are false and 0. A failed put still reaches the callback as "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            result.put("enable", listener != null ? listener.getGestureBackEnable() : true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(result.toString());
    }
}
