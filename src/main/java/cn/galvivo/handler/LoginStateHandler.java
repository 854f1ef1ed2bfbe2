package cn.galvivo.handler;

import cn.galvivo.net.ServerHandler;

/**
 * The sign-in state as screens test it: each answer is empty when nobody is signed in.
 */
public class LoginStateHandler {

    /** The current login (the token the user signed in with), empty when signed out. */
    public static String getLoginState() {
        return ServerHandler.isLoggedIn() ? ServerHandler.getCurrentLogin() : "";
    }

    /** The signed-in user's id on the server as text, empty when signed out. */
    public static String getUserId() {
        Integer id = ServerHandler.getCurrentUserId();
        return ServerHandler.isLoggedIn() && id != null && id != 0 ? String.valueOf(id) : "";
    }
}
