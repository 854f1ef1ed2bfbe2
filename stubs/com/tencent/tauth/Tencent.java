// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), which cannot be had here. There is
// no QQ app or QQ server to authorize against, so login and sharing answer at once through the listener's
// onError, as the SDK does when QQ cannot be reached; results handed back to an activity carry
// nothing for QQ and are not consumed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** Error code the stand-in reports: QQ sign-in is not available on this device. */
    public static final int ERROR_UNAVAILABLE = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sign-in is not available", null));
        }
        return ERROR_UNAVAILABLE;
    }

    /** QQ sharing is not available either: the listener gets onError at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sharing is not available", null));
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sharing is not available", null));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
