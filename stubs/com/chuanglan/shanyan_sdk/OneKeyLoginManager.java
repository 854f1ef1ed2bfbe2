// Stand-in for the ShanYan one-tap phone sign-in SDK (com.chuanglan.shanyan_sdk), which cannot be
// had here. The SDK reads the SIM's number through the carrier, shows its own sign-in page and
// hands back a token that the app's server turns into the phone number. This stand-in has no
// carrier behind it: every sign-in answers a failure code ("not available"), never a token, so the
// app goes on to its normal phone screen.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {

    /** The failure code this stand-in answers: one-tap sign-in can't be had on this device. */
    public static final int CODE_NOT_AVAILABLE = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private ShanYanUIConfig uiConfig;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the sign-in page's look for the next openLoginAuth. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.uiConfig = config;
    }

    /**
     * Would open the sign-in page and answer within timeout seconds; here it answers, on the main
     * thread as the SDK does, CODE_NOT_AVAILABLE.
     */
    public void openLoginAuth(int timeout, final OneKeyLoginListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getOneKeyLoginStatus(CODE_NOT_AVAILABLE,
                        "{\"innerCode\":" + CODE_NOT_AVAILABLE + ",\"innerDesc\":\"one-tap sign-in is not available\"}");
            }
        });
    }

    /** Shows or hides the SDK page's loading mark; there is no page here. */
    public void setLoadingVisibility(boolean visible) {
    }
}
