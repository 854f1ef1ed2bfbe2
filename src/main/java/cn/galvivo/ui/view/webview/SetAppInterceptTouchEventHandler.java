/*
 * Hands the call's raw data string to an optional listener as its touch-intercept handler value
 * and replies {"ret":true}. The string is not parsed or checked here, so its format is up to the
 * listener.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppInterceptTouchEventHandler extends BaseBridgeHandler {
    public AppInterceptTouchEventListener listener;
    public SetAppInterceptTouchEventHandler(AppInterceptTouchEventListener listener) {
        this.listener = listener;
    }
    
    public interface AppInterceptTouchEventListener {

        public void setAppInterceptTouchEventHandler(String appInterceptTouchEventHandler);
    }
    /**
     * ret is true even when listener is null, so the JS side cannot tell from the reply whether
     * the value was applied. A failed put still sends "{}".
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            if(listener != null)
                listener.setAppInterceptTouchEventHandler(data);
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
