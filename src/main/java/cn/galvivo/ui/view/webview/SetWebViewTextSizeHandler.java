/*
 * Parses a JSON object from the call's data and passes its integer percent to an optional setter,
 * replying {"ret":true} once parsing succeeds.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWebViewTextSizeHandler extends BaseBridgeHandler {
    public WebViewTextSizeSetter listener;
    public SetWebViewTextSizeHandler(WebViewTextSizeSetter listener) {
        this.listener = listener;
    }

    public interface WebViewTextSizeSetter {
        public void setWebViewTextSize(int percent);
    }
    /**
     * A missing percent reads as 0, and {"percent":"120"} reads as 120 because optInt coerces
     * numeric strings. The value is not range-checked, and unparsable data replies "{}" without
     * calling the setter.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            if(listener != null)
                listener.setWebViewTextSize(request.optInt("percent"));
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
