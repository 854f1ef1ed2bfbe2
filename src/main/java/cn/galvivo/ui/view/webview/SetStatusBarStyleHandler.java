/*
 * Parses a JSON object from the call's data and passes its integer style to an optional setter,
 * replying {"ret":true} once parsing succeeds.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStatusBarStyleHandler extends BaseBridgeHandler {
    public StatusBarStyleSetter listener;
    public SetStatusBarStyleHandler(StatusBarStyleSetter listener) {
        this.listener = listener;
    }

    public interface StatusBarStyleSetter {
        public void setStatusBarStyle(int style);
    }
    /**
     * optInt gives 0 for a missing or non-numeric style and truncates decimals, so {"style":2.7}
     * sets 2. The value is passed on without a range check.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            if(listener != null)
                listener.setStatusBarStyle(request.optInt("style"));
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
