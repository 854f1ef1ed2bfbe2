// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which cannot be had here: the listener through
// which the SDK reports a Weibo authorization.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
