package cn.galvivo.modules.live_trtc.util;

import android.app.Activity;

import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;

/**
 * Where no visitor identity can be had, the user is guided to sign in. The sign-in screen opens;
 * the room hears of the sign-in by its LoginEvent and then signs IM in with the same callback.
 */
public class LoginGuide {

    public static void start(Activity activity, LiveLoginCallback callback) {
        RegisterAndLoginActivity.showActivity(activity, true, false);
    }
}
