/*
 * Passes the call's raw data string, unparsed, to an optional sender and replies {"ret":true},
 * also when no sender is set.
 */
package cn.galvivo.ui.view.webview;

import cn.galvivo.util.LogUtil;

import app.analytics.BaseBridgeHandler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageHandler extends BaseBridgeHandler {
    public MessageSender listener;
    public SendMessageHandler(MessageSender listener){
        this.listener = listener;
    }

    public interface MessageSender {
        public void sendMessage(String message);
    }
    /**
     * Only JSONException is caught here, and only the put can raise it. An unchecked exception
     * from sendMessage therefore leaves the method before any reply is sent.
     */
    @Override
    public void handler(String data, OnBridgeCallback function) {
        JSONObject result = new JSONObject();
        try {
            if(listener != null)
                listener.sendMessage(data);
            result.put("ret", true);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        function.onCallBack(result.toString());
    }
}
