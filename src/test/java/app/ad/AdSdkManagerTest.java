package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.network.gdt.GDTATInitManager;
import com.anythink.network.ks.KSATInitManager;
import com.anythink.network.toutiao.TTATInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config3.DeviceIdentifiers;
import privacy.PrivacyConsent;

/**
 * The ad SDK's set-up: each network's privacy controller answers from the user's consent as it
 * stands when asked, the identifiers the app may not share are kept from the SDK, and the first
 * device id stays saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkManagerTest {

    private DeviceIdentifiers ids(String deviceId) {
        DeviceIdentifiers ids = new DeviceIdentifiers.Builder()
                .setAppId("a1").setAppKey("k1").setDeviceId(deviceId).build();
        ids.oaid = "oaid-1";
        ids.imei = "imei-1";
        return ids;
    }

    @Test
    public void initSdk_controllersFollowConsent_andTheFirstDeviceIdStays() {
        Context context = RuntimeEnvironment.getApplication();
        PrivacyConsent.getInstance().setAgreed(false);

        AdSdkManager.getInstance().initSdk(context, ids("dev-1"));

        assertEquals("a1", ATSDK.getAppId());
        assertTrue(ATSDK.getDeniedUploadInfo().contains("android_id"));
        assertEquals("oaid-1", ATSDK.getUserDeviceInfo().getDevOaid());
        assertFalse(TTATInitManager.getInstance().isOpenDirectDownload());
        assertFalse(GDTATInitManager.getInstance().getGDTATCustomController().getAgreePrivacyStrategy());
        assertFalse(KSATInitManager.getInstance().getKSATCustomController().getKsCustomeController().canUseStoragePermission());
        assertEquals("imei-1", KSATInitManager.getInstance().getKSATCustomController().getKsCustomeController().getImei());

        // Consent given after the set-up counts at once.
        PrivacyConsent.getInstance().setAgreed(true);
        assertTrue(GDTATInitManager.getInstance().getGDTATCustomController().getAgreePrivacyStrategy());
        assertTrue(TTATInitManager.getInstance().getTtCustomController().isCanUseWriteExternal());
        assertFalse(TTATInitManager.getInstance().getTtCustomController().isCanUseLocation());

        assertEquals("dev-1", PrivacyConsent.getInstance().getSavedDeviceId());
        AdSdkManager.getInstance().initSdk(context, ids("dev-2"));
        assertEquals("dev-1", PrivacyConsent.getInstance().getSavedDeviceId());
    }
}
