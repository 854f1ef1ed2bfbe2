// Stand-in for vivo push's receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver; the vivo
// push SDK is not in the registries). No vivo push service runs here, so it turns no broadcast into
// a callback: nothing arrives by itself. A test hands a registration id to a subclass's callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
