/*
 * Parses the call's data as a JSON object, lets an optional checker judge it, and replies with the
 * verdict as {"ret":...}.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONObject;

public class CheckJsonRequestHandler extends BaseBridgeHandler {
    public JsonRequestChecker listener;
    public CheckJsonRequestHandler(JsonRequestChecker listener){
        this.listener = listener;
    }
    
    public interface JsonRequestChecker{
        public boolean checkRequest(JSONObject request);
    }
    /**
     * A missing checker yields {"ret":false}. Because every Exception is caught, malformed data
     * such as "abc" or a throwing checker yields "{}" with no ret key, and the reply is still
     * sent.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject request = new JSONObject(data);
            boolean ret = false;
            if(listener != null)
                ret = listener.checkRequest(request);
            result.put("ret", ret);
        } catch (Exception e){
            LogUtil.e(e);

        }
        function.onCallBack(result.toString());
    }
}
