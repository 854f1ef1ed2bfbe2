/*
 * Reports a status bar style integer through the bridge. The value is read from an optional
 * provider and replied as {"style":n}; the call's data is ignored.
 */
package cn.galvivo.ui.view.webview;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusBarStyleHandler extends BaseBridgeHandler {
    public StatusBarStyleProvider listener;
    public GetStatusBarStyleHandler(StatusBarStyleProvider listener) {
        this.listener = listener;
    }

    public interface StatusBarStyleProvider{
        public int getStatusBarStyle();
    }

    /**
     * A null provider yields {"style":0}. The provider's number is passed through unchanged, with
     * no range check here, and a failed put still replies "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            result.put("style", listener != null ? listener.getStatusBarStyle() : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(result.toString());
    }
}
