package cn.galvivo.modules.push.huawei;

import navigation.PushTokenUtils;

/**
 * Posted by HuaWeiPushReceiver.onToken one second after a non-empty HMS token arrives: registers
 * the token with the backend as the device's Huawei push token.
 */
public class PushTokenRunnable implements Runnable {
    private final HuaWeiPushReceiver receiver;
    private final String token;

    public PushTokenRunnable(HuaWeiPushReceiver receiver, String token) {
        this.receiver = receiver;
        this.token = token;
    }

    @Override
    public void run() {
        PushTokenUtils.registerHWToken(token);
    }
}
