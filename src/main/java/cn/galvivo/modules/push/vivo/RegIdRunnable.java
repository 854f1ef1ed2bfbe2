package cn.galvivo.modules.push.vivo;

import navigation.PushTokenUtils;

/**
 * Posted by VivoPushMessageReceiver.onReceiveRegId one second after a registration id arrives:
 * registers the id with the backend as the device's vivo push token.
 */
public class RegIdRunnable implements Runnable {
    private final VivoPushMessageReceiver receiver;
    private final String regId;

    public RegIdRunnable(VivoPushMessageReceiver receiver, String regId) {
        this.receiver = receiver;
        this.regId = regId;
    }

    @Override
    public void run() {
        PushTokenUtils.registerVivoToken(regId);
    }
}
