// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk), which cannot be had here. There is
// no Weibo app or Weibo server to authorize against, so authorize answers at once through the
// listener's onFailure, saying Weibo sign-in is not available; activity results carry nothing for it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("-1", "Weibo sign-in is not available"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
