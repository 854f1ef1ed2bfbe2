package cn.galvivo.modules.live_trtc.util;

import android.content.Context;

import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;

import com.tencent.imsdk.v2.V2TIMManager;

/**
 * Makes sure the IM SDK is signed in as the app's user before a chat opens. No file holds this
 * class: written from ChatLauncher, with the member it uses, making the checks of the first-commit
 * ImLoginHelper (live_trtc.presenter): a user not signed in to the app gets the sign-in screen; an
 * IM session of this user goes on. Signing the IM SDK in anew needs the live area's user-sig request
 * (ApiUtils, which no file holds), not in the build: that case answers a failure.
 */
public class LiveNavigationHelper {

    public static void ensureLogin(Context context, LiveLoginCallback callback) {
        if (!ServerHandler.isLoggedIn()) {
            callback.loginFail(false, "");
            RegisterAndLoginActivity.showActivity(context, true, false);
            return;
        }
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        if (loginUser != null && loginUser.equals(ServerHandler.getCurrentUserId() + "")) {
            callback.loginSuccess();
        } else {
            callback.loginFail(true, null);
        }
    }
}
