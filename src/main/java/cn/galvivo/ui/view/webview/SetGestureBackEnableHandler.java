/*
 * Parses a JSON object from the call's data and passes its enable flag to an optional setter,
 * replying {"ret":true} when parsing succeeds.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGestureBackEnableHandler extends BaseBridgeHandler {
    public GestureBackEnableSetter listener;
    public SetGestureBackEnableHandler(GestureBackEnableSetter listener) {
        this.listener = listener;
    }

    public interface GestureBackEnableSetter {
        public void setGestureBackEnable(boolean enable);
    }
    /**
     * optBoolean reads a missing or non-boolean key as false, so {} disables gesture back, while
     * {"enable":true} or {"enable":"true"} enables it. Unparsable data skips the setter and
     * replies "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            if(listener != null)
                listener.setGestureBackEnable(request.optBoolean("enable"));
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
