/*
 * Forwards the call's raw data string, unparsed, to an optional message receiver and replies
 * {"ret":true}.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONObject;

public class PostMessageHandler extends BaseBridgeHandler {
    public MessageReceiver listener;
    public PostMessageHandler(MessageReceiver listener){
        this.listener = listener;
    }

    public interface MessageReceiver {
        public void onMessage(String message);
    }
    /**
     * Catches every Exception, so a receiver that throws still gets the JS side a reply, but "{}"
     * without ret. SendMessageHandler catches only JSONException.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            if(listener != null)
                listener.onMessage(data);
            result.put("ret", true);
        } catch (Exception e){
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
