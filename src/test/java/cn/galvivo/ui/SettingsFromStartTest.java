/*
 * Opens MainActivity with the from_start extra against a fresh database and a new server. The test
 * idles the paused main looper until the app has requested /v2/settings and has stored
 * work_room_option. It then checks that the option is now true and that the back server is still
 * the test server.
 */
package cn.galvivo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.util.SettingPreference;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The main screen, opened as the start opens it, takes the server's settings: the work room option
 * (the make screen's template categories) arrives, and the app keeps talking to the same server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsFromStartTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Both the ActManager flag and the intent extra mark the launch as coming from the start.
        ActManager.setFromStart(true);
        // The database is reset both before and after, so no stored state crosses tests.
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        FreshDatabase.reset();
        server.stop();
    }

    @Test
    public void theStartTakesTheServersSettings() throws Exception {
        // The option must start false, or the final check would prove nothing.
        assertFalse(SettingPreference.INSTANCE.getAttributeBoolean("work_room_option", false));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Up to 400 rounds of 25 ms, about 10 seconds; in PAUSED mode posted work runs only when
        // the looper is idled here.
        for (int i = 0; i < 400 && !server.requests().contains("GET /v2/settings"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request can come before the answer is stored, so this waits separately for the
        // preference.
        for (int i = 0; i < 400 && !SettingPreference.INSTANCE.getAttributeBoolean("work_room_option", false); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SettingPreference.INSTANCE.getAttributeBoolean("work_room_option", false));
        // Taking the settings must not move the back server away from the test server.
        assertEquals(server.baseUrl(), ServerConfig.INSTANCE.getBackServer());
    }
}
