/*
 * Handles vivo push callbacks. A new registration id is posted to the main thread one second
 * later, as a RegIdRunnable holding this receiver and the id. peekService defers to the
 * superclass, and notification clicks do nothing.
 */
package cn.galvivo.modules.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String s) {

        try {
            // With a null context or an empty id there is nothing to post, so the method returns
            // at once.
            if (context == null || TextUtils.isEmpty(s)) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // The delay is 1000 ms; any Throwable from building or posting the runnable is caught
            // below and the callback returns normally.
            handler.postDelayed(new RegIdRunnable(this, s), 1000);
        } catch (Throwable e) {
        }

    }

    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {

    }

}
