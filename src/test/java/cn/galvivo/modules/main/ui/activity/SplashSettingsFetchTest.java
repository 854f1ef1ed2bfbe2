/*
 * Checks that StartActivity, once the privacy policy is agreed, asks a local BackendStandIn server
 * for splash settings once and keeps what it answers. It also checks that a second launch inside
 * the fetch interval makes no new request. Each test starts its own server before it runs and
 * stops it afterwards, with every app server address pointed at that server. The interval rule
 * itself is checked by calling StartActivity.isSplashFetchDue directly at its boundaries.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.SplashSettings;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
import network.RetrofitProvider;
import network.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendStandIn;

/**
 * After the privacy agreement the launch screen asks the server for its splash settings and
 * keeps them; within the answer's fetch_interval a new start does not ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashSettingsFetchTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start();
        String url = server.baseUrl();
        // All four addresses get the same URL, so whichever one the app uses, the request reaches
        // this server.
        ServerConfig.INSTANCE.updateServers(url, url, url, url);
        // Called after updateServers, so the client is set up once the addresses already point at
        // the server.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void agreedStartFetchesAndKeepsSplashSettingsOncePerInterval() throws Exception {
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        Robolectric.buildActivity(StartActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10000;
        // The fetch completes off the test thread, so the kept fetch time is polled every 20 ms.
        // It reads 0 until settings are stored, and the 10 s deadline ends the wait so the count
        // assertion can report a fetch that never came.
        while (SettingPreference.INSTANCE.getAttributeLong(StartActivity.KEY_SPLASH_FETCHED_AT, 0L) == 0L
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, countAdSettingsRequests());
        // The stand-in answers ad_show false and a 300 s fetch interval (the defaults are true/300).
        assertFalse(SplashSettings.getInstance().splashSettings.ad_show);
        assertFalse(SettingPreference.INSTANCE.getAttributeBoolean("ad_show", true));

        Robolectric.buildActivity(StartActivity.class).setup();
        // No kept value changes when no fetch happens, so a fixed wait gives any extra request
        // time to arrive and raise the count to 2.
        Thread.sleep(200);
        assertEquals(1, countAdSettingsRequests());

        // Times are in ms and the interval is in s. With no earlier fetch (0) a fetch is due; 299
        // 999 ms after the last one it is not; at exactly 300 000 ms it is; and 1 ms before the
        // last fetch, as with a clock moved back, it is due again.
        long t = 1_000_000L;
        assertTrue(StartActivity.isSplashFetchDue(t, 0L, 300));
        assertFalse(StartActivity.isSplashFetchDue(t + 299_999L, t, 300));
        assertTrue(StartActivity.isSplashFetchDue(t + 300_000L, t, 300));
        assertTrue(StartActivity.isSplashFetchDue(t - 1L, t, 300));
    }

    private long countAdSettingsRequests() {
        // Matches the exact method-and-path strings the server records, one per request received.
        return server.requests().stream().filter("GET /cv_common/ad_settings"::equals).count();
    }
}
