package callback;

/**
 * What a third-party sign-in (WeChat, QQ, Weibo) reports back to the screen that started it.
 * WeChatLogin and QQLogin call it once the platform has answered.
 */
public interface LoginCallback {
    void onFail(String msg);

    void onCancel(String msg);

    void afterQQLogin(String accessToken, String openId, String unionId);

    void afterWeiXinLogin(String accessToken, String openId, String unionId);

    void afterWeiBoLogin(String arg1, String arg2, String arg3, String arg4, String arg5);
}
