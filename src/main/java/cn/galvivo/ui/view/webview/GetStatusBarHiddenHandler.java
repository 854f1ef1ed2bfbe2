/*
 * Reports through the bridge whether the status bar is hidden. It asks an optional provider and
 * replies {"hidden":...}; the call's data is ignored.
 */
package cn.galvivo.ui.view.webview;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusBarHiddenHandler extends BaseBridgeHandler {
    public StatusBarHiddenProvider listener;
    public GetStatusBarHiddenHandler(StatusBarHiddenProvider listener) {
        this.listener = listener;
    }

    public interface StatusBarHiddenProvider{
        public boolean getStatusBarHidden();
    }

    /**
     * With no provider the reply is {"hidden":false}. The callback follows the try block, so a
     * failed put still answers the JS side with "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            result.put("hidden", listener != null ? listener.getStatusBarHidden() : false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(result.toString());
    }
}
