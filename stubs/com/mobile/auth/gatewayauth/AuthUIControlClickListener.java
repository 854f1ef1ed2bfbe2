// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here: the listener for taps on the SDK's own sign-in page (code, and the tap's JSON details).
// The stand-in shows no page, so it never calls it.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
