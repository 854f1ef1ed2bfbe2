package app.stat;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void anEventEnqueuedAsTheWriterGoesIdleIsWritten() throws Exception {
        analytics2.StatWriter writer = new analytics2.StatWriter();
        writer.setDaemon(true);
        synchronized (writer) {  // holds the writer between its empty-queue check and its wait
            writer.start();
            while (writer.getState() != Thread.State.BLOCKED) Thread.sleep(5);
            writer.enqueue(new org.json.JSONObject().put("event", 1));
        }
        for (int i = 0; i < 200 && writer.writtenCount == 0; i++) Thread.sleep(10);
        assertEquals(1, writer.writtenCount);
    }
}
