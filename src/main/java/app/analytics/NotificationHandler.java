/*
 * Replies to a bridge request with whether the app may post notifications, sent as the boolean
 * authorized read from NotificationManagerCompat.
 */
package app.analytics;

import androidx.core.app.NotificationManagerCompat;

import app.util2.AppContext;

import cn.galvivo.util.LogUtil;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler extends BaseBridgeHandler {
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject responseData = new JSONObject();
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(AppContext.INSTANCE.getContext());
            responseData.put("authorized", notificationManagerCompat.areNotificationsEnabled());

        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        // The reply is sent even when the put has failed, and in that case it is an empty JSON
        // object.
        callback.onCallBack(responseData.toString());
    }
}
