package cn.galvivo.handler;

import android.content.Context;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;

/**
 * Whether a user is signed in, and who. The signed-in user is the one ServerHandler keeps under
 * the current login; an action that needs one asks checkLogin(), which sends a user who is not
 * signed in to the login screens.
 */
public class LoginChecker {

    public static boolean isLoggedIn() {
        return ServerHandler.isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * True when a user is signed in. Otherwise opens the login screen (in a new task, since there
     * is no calling activity here) and answers false, so the caller drops the action.
     */
    public static boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        Context context = MyApplication.getAppContext();
        RegisterAndLoginActivity.showActivity(context, true, true);
        return false;
    }

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        return ServerHandler.getCurrentUserId();
    }

    public static Integer getCurrentUserId() {
        return getUserId();
    }

    public static Integer getLoginUserId() {
        return getUserId();
    }

    /** The signed-in user, null when nobody is signed in. */
    public static User getCurrentUser() {
        return ServerHandler.getCurrentUser();
    }

    public static User getLoginUser() {
        return getCurrentUser();
    }

    /** The current login, which keys a user's own preference entries (unread counts...). */
    public static String getUserKey() {
        return ServerHandler.getCurrentLogin();
    }
}
