package cn.galvivo.modules.live_trtc.util;

/**
 * The answer of an IM sign-in check (LiveNavigationHelper.ensureLogin, ImLoginHelper).
 */
public interface LiveLoginCallback {
    void loginSuccess();

    /** shouldToastEMsg: whether the caller should show errorMsg. */
    void loginFail(boolean shouldToastEMsg, String errorMsg);
}
