/*
 * Drives the real MainActivity in Robolectric against a local BackendStandIn server, with the main
 * looper paused. It opens the home fragment, taps the 精选直播 tab and checks the digest list and the
 * newest list. Setup clears login, database and saved home tabs, then points every server address
 * at the local server before the Retrofit client is initialised; teardown clears the same state
 * and stops the server. Replies arrive on other threads, so await polls a condition while draining
 * the main looper. openHome waits until the pager has a "live_digest" tab before anything is
 * tapped.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.model.bean.HotItem;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home strip's 精选直播 (SubLiveDigestFragment), as the start loads the server's tab
 * list: its digest list holds the stand-in's living rooms most watched first, and its header's switch
 * shows the newest list, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubLiveDigestPageTest {

    /**
     * One server per test: started in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Flag set before any activity is built; openHome also puts from_start=true on the launch
        // intent.
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        // Overwrites the saved tab list so tabs from an earlier test cannot carry over into this
        // one.
        Settings.getInstance().saveHomeTabs("");
        server = BackendStandIn.start();
        // All four server slots get the same base URL, so every request the app makes reaches this
        // local server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Initialised after updateServers, so the client is built once the local addresses are in
        // place.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        // Teardown clears the same settings, login and database state as setup, then stops the
        // server.
        Settings.getInstance().saveHomeTabs("");
        ApiHandler.clearLogin();
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Polls up to 400 rounds of 25 ms, about 10 s in all. Each sleep gives background threads time
     * to answer, and each idle runs whatever they posted to the paused main looper. The final
     * assert makes a condition that is never met fail the test instead of hanging it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView whose text has the same characters as the
     * given string, or null when none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The tab's title view is found by its text, but the click listener may sit on an ancestor, so
     * the loop climbs parents until one has a listener. The looper is then idled so the pager
     * switch runs.
     */
    private static void tap(NewHomeFragment home, String title) {
        View tab = find(home.tabLayout, title);
        assertNotNull(title, tab);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The child fragment manager can hold pages whose views are not created yet; only a fragment
     * of the given class that has a view counts as shown, and the first such match is returned.
     */
    private static <T extends Fragment> T shown(NewHomeFragment home, Class<T> kind) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null) return kind.cast(f);
        }
        return null;
    }

    private static NewHomeFragment openHome() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        // setup() drives the activity through create, start and resume; the idle that follows runs
        // the work those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        // Copied into a variable that is never reassigned, because home is reassigned in the loop
        // and the lambda below can only capture an effectively final variable.
        NewHomeFragment page = home;
        // The tab list comes from the server, so the pager has no "live_digest" tab until that
        // reply has been handled.
        await(() -> page.pagerAdapter.indexOfTabName("live_digest") >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void theDigestPageListsTheLivingRoomsAndSwitchesToTheNewest() throws Exception {
        NewHomeFragment page = openHome();
        tap(page, "精选直播");
        // The tap must have moved the pager onto the live_digest page itself, not only marked the
        // tab.
        assertEquals("live_digest", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
        // Both conditions are needed: the page's view must exist, and its list must hold the
        // server's two rooms.
        await(() -> shown(page, SubLiveDigestFragment.class) != null
                && shown(page, SubLiveDigestFragment.class).digestListView.getData().size() == 2);
        SubLiveDigestFragment digest = shown(page, SubLiveDigestFragment.class);
        List<HotItem> rooms = digest.digestListView.getData();
        assertEquals("Mei sings by the lake", rooms.get(0).target.get("title"));
        assertEquals("Lan's morning dance", rooms.get(1).target.get("title"));

        // Clicking the banner's digest layout switches to the newest list, which loads on its own,
        // so the test waits for its two items.
        digest.digestBanner.digestLayout.performClick();
        await(() -> digest.newListView.getData().size() == 2);
        assertEquals(View.GONE, digest.digestListView.getVisibility());
        assertEquals(View.VISIBLE, digest.newListView.getVisibility());
        // The same two rooms in the opposite order: Lan's room is second in the digest list but
        // first among the newest.
        assertEquals("Lan's morning dance", ((HotItem) digest.newListView.getData().get(0)).target.get("title"));
    }
}
