// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here. The SDK checks the SIM/mobile network, shows its own sign-in page with the masked
// number and hands back an access code that the app's server turns into the phone number. This
// stand-in has no carrier behind it: the environment check and every token request answer
// onTokenFailed with NOT_AVAILABLE, never a token, so the app goes on to its normal phone
// sign-in screen. It shows no page, so the page settings are taken and not used.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** Result code of a failed environment check: one-tap sign-in is not available here. */
    public static final String NOT_AVAILABLE = "600025";

    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    /** Reports, to the listener, that the device can't do one-tap sign-in. */
    public void checkEnvAvailable(int type) {
        fail("one-tap number auth is not available in this build");
    }

    /** No access code can be had: reports the same failure. */
    public void getLoginToken(Context context, int timeoutMillis) {
        fail("one-tap number auth is not available in this build");
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /** No sign-in page is shown, so there is none to close. */
    public void quitLoginPage() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    private void fail(String msg) {
        if (listener == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", NOT_AVAILABLE);
            ret.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onTokenFailed(ret.toString());
    }
}
