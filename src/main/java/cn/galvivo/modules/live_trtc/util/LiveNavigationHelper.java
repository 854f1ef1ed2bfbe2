package cn.galvivo.modules.live_trtc.util;

import android.content.Context;

import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;

/**
 * Makes sure the IM SDK is signed in as the app's user before a chat opens. A user not signed in
 * to the app gets the sign-in screen; an IM session of this user goes on; otherwise the IM SDK is
 * signed in anew with the user sig the server issues.
 */
public class LiveNavigationHelper {

    public static void ensureLogin(Context context, LiveLoginCallback callback) {
        new ImLoginHelper(context, callback).checkLogin();
    }
}
