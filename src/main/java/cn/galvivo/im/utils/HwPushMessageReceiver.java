/*
 * Receives Huawei push agent callbacks and connects them to the Tencent IM SDK and the app's
 * routing. When a token arrives, it is set as the IM offline push token together with busId, then
 * passed to ApiHandler.registerPushToken on a background thread. Raw push payloads are only
 * decoded and logged. A notification open or button click clears the notification, then either
 * routes its payload now or parks it in AppCache.pushRouter until the app starts. Plugin report
 * responses are logged.
 */
package cn.galvivo.im.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.galvivo.bean.IntentRouter;
import cn.galvivo.cache.AppCache;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.util.LogUtil;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushToken;

public class HwPushMessageReceiver extends PushEventReceiver {

    private final String logTag = "HwPushMessageReceiver";

    @Override
    public void onToken(Context context, String pushToken, Bundle extras) {
        Log.e(logTag, "获取token和belongId成功，token = " + pushToken
                + ",belongId = " + extras.getString("belongId"));
        //用于IM
        TIMOfflinePushToken tokenXiaomi = new TIMOfflinePushToken();
        tokenXiaomi.setToken(pushToken);
        tokenXiaomi.setBussid(busId);
        TIMManager.getInstance().setOfflinePushToken(tokenXiaomi);

        //上报push token
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs on its own thread, so the agent's callback returns without waiting on
                // registration.
                ApiHandler.registerPushToken(pushToken);
            }
        };
        thread.start();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // A decoding failure is caught and only printed, so the callback still returns
            // normally.
            String content = new String(msg, "UTF-8");
            Log.e(logTag, "收到一条Push消息： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default for a missing id, so only a real nonzero id gets cancelled.
            int pushNotifyId = extras.getInt("pushNotifyId", 0);
            if (0 != pushNotifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(pushNotifyId);
            }
            String content = extras.getString("pushMsg");

            // While routing must wait, the message is parked in AppCache.pushRouter,
            // replacing any earlier pending one, for the next start.
            if (IntentRouter.needsLaunch()) {
                LogUtil.log((Object) "--push----------------------------------set push helper");
                IntentRouter router = new IntentRouter();
                router.setContent(content);
                AppCache.pushRouter = router;
            } else {
                LogUtil.log((Object) "--push----------------------------------handle hw message");
                IntentRouter.handle(content, context);
            }
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TYPE_LBS = 1;
            final int TYPE_TAG = 2;
            // -1 when absent; any type other than 1 or 2 leaves tip empty, so only the boolean is
            // logged.
            int type = extras.getInt("reportType", -1);
            boolean result = extras.getBoolean("isReportSuccess", false);
            String tip = "";
            if (TYPE_LBS == type) {
                tip = "LBS report result :";
            } else if (TYPE_TAG == type) {
                tip = "TAG report result :";
            }
            Log.e(logTag, tip + result);
        }
        // Called for every event, after the app's own handling.
        super.onEvent(context, event, extras);
    }

    /**
     * Sent as the business id with each offline push token in onToken.
     */
    private long busId = 134;
}
