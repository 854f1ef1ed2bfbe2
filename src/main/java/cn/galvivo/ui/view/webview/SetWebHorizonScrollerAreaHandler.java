/*
 * Forwards the call's raw data string as scroller areas to an optional setter and replies
 * {"ret":true}. The areas are not parsed here, so their format is left to the setter.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWebHorizonScrollerAreaHandler extends BaseBridgeHandler {
    public WebHorizonScrollerAreaSetter listener;
    public SetWebHorizonScrollerAreaHandler(WebHorizonScrollerAreaSetter listener) {
        this.listener = listener;
    }

    public interface WebHorizonScrollerAreaSetter {
        public void setWebHorizonScrollerAreaHandler(String areas);
    }
    /**
     * Empty data reaches the setter unchanged, and ret is true whether or not a setter is present.
     * A failed put still sends "{}" through the callback.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            if(listener != null)
                listener.setWebHorizonScrollerAreaHandler(data);
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
