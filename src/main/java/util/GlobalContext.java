package util;

import android.content.Context;

import cn.galvivo.application.MyApplication;

/**
 * The application context for code that has no context of its own at hand (the live room's
 * permission texts and requests).
 */
public class GlobalContext {

    /** The application context. */
    public static Context getGlobalContext() {
        return MyApplication.getAppContext();
    }

    /** The name the live room's screens use for getGlobalContext. */
    public static Context getContext() {
        return getGlobalContext();
    }
}
