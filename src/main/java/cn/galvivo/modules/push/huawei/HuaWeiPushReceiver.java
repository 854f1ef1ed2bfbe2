/*
 * Receives HMS push callbacks by overriding PushReceiver. Every override first calls the
 * superclass. Only the Bundle form of onToken adds work: it logs, and for a non-empty token it
 * posts a PushTokenRunnable built from this receiver and the token to the main thread one second
 * later.
 */
package cn.galvivo.modules.push.huawei;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.galvivo.util.ValidationUtils;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaWeiPushReceiver extends PushReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        Log.e("GeTuiIntentService", "GeTuiIntentService contentonToken");

        // Only a token that ValidationUtils.isNotEmpty accepts is passed on; any other token ends
        // the callback after the log line.
        if (ValidationUtils.isNotEmpty(token)) {
            // The handler is bound to the main looper, so the runnable runs on the UI thread
            // whichever thread delivered the token.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new PushTokenRunnable(this, token), 1000);
        }

    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }
}
