/*
 * Parses a JSON object from the call's data and passes its hidden flag to an optional setter,
 * replying {"ret":true} once parsing succeeds.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStatusBarHiddenHandler extends BaseBridgeHandler {
    public StatusBarHiddenSetter listener;
    public SetStatusBarHiddenHandler(StatusBarHiddenSetter listener) {
        this.listener = listener;
    }

    public interface StatusBarHiddenSetter {
        public void setStatusBarHidden(boolean enable);
    }
    /**
     * A missing hidden key reads as false, so {} asks for the bar to be shown. Data such as "abc"
     * throws in the constructor, so the setter is not called and the reply is "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            if(listener != null)
                listener.setStatusBarHidden(request.optBoolean("hidden"));
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
