// Stand-in for Huawei HMS push's receiver base (com.huawei.hms.support.api.push.PushReceiver; the
// HMS push SDK is not in the registries). No HMS service runs here, so it turns no broadcast into a
// callback: nothing arrives by itself. A test hands a token or message to a subclass's callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle bundle) {
    }

    public void onToken(Context context, String token) {
    }
}
