/*
 * Answers a bridge call by firing an optional no-argument listener and replying with a JSON
 * string. The call's data is never read, so any payload triggers the same action.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBridgeHandler extends BaseBridgeHandler {
    public ActionListener listener;
    public ActionBridgeHandler(ActionListener listener) {
        this.listener = listener;
    }
    
    public interface ActionListener {
        public void onAction();
    }
    /**
     * Replies {"ret":true} even when listener is null. The callback sits after the try block, so a
     * caught JSONException still sends a reply, which is then "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            if (listener != null)
                listener.onAction();
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
