// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here: the listener the SDK reports results to, each as the JSON text of a TokenRet.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
