package cn.galvivo.ui.activity;

/**
 * What a platform sign-in (QQ, Weixin, Weibo) reports back to the login screen that started it:
 * the platform's answer, or that it failed or was cancelled.
 */
public interface LoginCallback {
    void onQqLogin(String accessToken, String openId);

    void onWeixinLogin(String accessToken, String openId, String unionId);

    void onWeiboLogin(String openId, String name, String iconUrl, String gender);

    void onLoginFail(String msg);

    void onLoginCancel(String msg);
}
