package privacy;

import app.util2.UserSession;
import cn.galvivo.util.MyPreference;
import util.KvStore;

/**
 * Whether the user agreed to the privacy policy, for code that must not collect data before that.
 * The answer is the stored one (MyPreference, key is_agree_policy).
 */
public class PrivacyConsent {

    private static final PrivacyConsent INSTANCE = new PrivacyConsent();

    public static PrivacyConsent getInstance() {
        return INSTANCE;
    }

    public boolean isAgreed() {
        return MyPreference.INSTANCE.isAgreePolicy();
    }

    public void setAgreed(boolean agreed) {
        MyPreference.INSTANCE.setIsAgreePolicy(agreed);
    }

    /** The ad network app id the last splash ad configuration named (BeiziSplashAdapter). */
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The device id kept on this device (UserSession keeps it under device_id), or null. */
    public String getSavedDeviceId() {
        return KvStore.INSTANCE.getString("device_id");
    }

    public void saveDeviceId(String deviceId) {
        UserSession.INSTANCE.saveDeviceId(deviceId);
    }
}
