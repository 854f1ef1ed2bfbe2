/*
 * Gives bridge handlers one way to answer a page with a failure: callError puts error_message and
 * error_code into a JSON object and sends its text to the callback, and the other two methods call
 * it with code 0.
 */
package app.analytics;

import cn.galvivo.util.LogUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：BridgeHandler基类
 */
public abstract class BaseBridgeHandler implements BridgeHandler {

    public void callDefaultError(OnBridgeCallback callback) {
        callError(null, 0, callback);
    }

    /**
     * 失败回调的基本函数
     */
    public void callError(String message, int code, OnBridgeCallback callback) {
        JSONObject responseData = new JSONObject();
        try {
            // A null message is replaced by a fixed default text, so the error_message key is set
            // either way.
            if(message != null) {
                responseData.put("error_message", message);
            }
            else {
                responseData.put("error_message", "出错了");
            }
            responseData.put("error_code", code);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }

        // With a null callback the error object is built but never sent.
        if (callback != null) {
            callback.onCallBack(responseData.toString());
        }
    }

    public void callErrorMessage(String message, OnBridgeCallback callback) {
        callError(message, 0, callback);
    }
}
