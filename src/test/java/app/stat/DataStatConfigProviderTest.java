package app.stat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import analytics2.StatUtil;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.util.MyPreference;
import server.BackendStandIn;

/**
 * Once the policy is agreed, the start gives StatUtil its provider (DataStatConfigProvider), so
 * the app's stats run; they send only while the user's consent stands.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStatConfigProviderTest {

    @Test
    public void startAfterAgreement_statsUseTheProvider() throws Exception {
        MyPreference.INSTANCE.setAttributeString("colorv_domain", BackendStandIn.shared().baseUrl());
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        Robolectric.buildActivity(StartActivity.class).setup();

        assertSame(DataStatConfigProvider.getInstance(), StatUtil.deviceInfoProvider);
        assertTrue(StatUtil.isDeviceReady());
        MyPreference.INSTANCE.setIsAgreePolicy(false);
        assertFalse(StatUtil.isDeviceReady());
    }
}
