/*
 * Parses the call's data into a JSON object and hands it to an optional receiver, replying
 * {"ret":true} once parsing succeeds. The receiver returns nothing, so ret reflects parsing, not
 * handling.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleJsonRequestHandler extends BaseBridgeHandler {
    public JsonRequestReceiver listener;
    public HandleJsonRequestHandler(JsonRequestReceiver listener) {
        this.listener = listener;
    }
    
    public interface JsonRequestReceiver {
        public void onJsonRequest(JSONObject request);
    }
    /**
     * If data is not a JSON object, such as "[1]" or "abc", the constructor throws JSONException
     * before the receiver is called. The reply is then "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            if (listener != null)
                listener.onJsonRequest(request);
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
