/*
 * Hosts UserHonorFragment in a bare FragmentActivity against a fresh BackendStandIn server, with
 * the login cleared. It checks the honour and medal cards, their count labels and their adapters
 * for user 1001 and for user 1002. Each test waits on one view's visibility as the sign that the
 * load has finished, then checks the rest.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.fragment.UserHonorFragment;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The user page's 荣誉 tab shows the honours and medals the backend stand-in holds for the user, with
 * their counts; a user with none shows neither card, nor the titles.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHonorFragmentTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Cleared so the tab is always viewed signed out.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 × 25 ms, about 20 seconds, then asserts, so a timeout fails.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static UserHonorFragment open(int userId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserHonorFragment tab = UserHonorFragment.newInstance(userId);
        // commitNow attaches the tab synchronously, so its views exist on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void showsTheUsersHonoursAndMedals() throws Exception {
        UserHonorFragment tab = open(1001);  // Lan
        // The honour card turns visible only after the data arrives, so the counts are read after
        // it.
        await(() -> tab.honorCard.getVisibility() == View.VISIBLE);
        // The count is shown in parentheses, so one honour reads "(1)".
        assertEquals("(1)", tab.honorCountView.getText().toString());
        assertEquals(1, tab.honorAdapter.getItemCount());
        assertEquals(View.VISIBLE, tab.medalCard.getVisibility());
        assertEquals("(1)", tab.medalCountView.getText().toString());
        assertEquals(1, tab.medalAdapter.getItemCount());
    }

    @Test
    public void aUserWithNoHonoursOrMedalsShowsNeitherCard() throws Exception {
        UserHonorFragment tab = open(1002);  // Mei
        // The title going GONE marks an empty load; the cards and adapter are checked after it.
        await(() -> tab.honorTitleView.getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.honorCard.getVisibility());
        assertEquals(View.GONE, tab.medalCard.getVisibility());
        assertEquals(0, tab.honorAdapter.getItemCount());
    }
}
