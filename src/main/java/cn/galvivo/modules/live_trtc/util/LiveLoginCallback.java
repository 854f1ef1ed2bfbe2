package cn.galvivo.modules.live_trtc.util;

/**
 * The answer of an IM sign-in check (LiveNavigationHelper.ensureLogin, ImLoginHelper). No file
 * holds it: written from ChatLauncher, with the members it uses.
 */
public interface LiveLoginCallback {
    void loginSuccess();

    /** shouldToastEMsg: whether the caller should show errorMsg. */
    void loginFail(boolean shouldToastEMsg, String errorMsg);
}
