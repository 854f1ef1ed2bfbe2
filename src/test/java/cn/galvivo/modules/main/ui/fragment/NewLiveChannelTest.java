/*
 * Opens MainActivity with a paused main looper against a local BackendStandIn server, waits for
 * the server's home tabs to include live_tabs, and taps the 直播频道 label to bring up
 * NewLiveFragment. The first test checks that the channel builds three NewSubLiveFragment pages
 * and that the hot page holds two rooms in a set order. It then checks that a pull asks the server
 * again and stops its spinner, and that tapping a tab label switches the pager and loads that
 * page. The second test stops the server before the channel opens and expects the retry view. It
 * then restarts the server and clicks retry to get the pages.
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

import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home strip's 直播频道 (NewLiveFragment with its NewSubLiveFragment pages): the first
 * page lists the stand-in's living rooms most watched first under the server's tabs, and a tab tapped
 * in the grid shows its page, loaded when first shown (最新: newest first).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewLiveChannelTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        // The saved home tabs are emptied before and after each test so none carries tabs from
        // another.
        Settings.getInstance().saveHomeTabs("");
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        Settings.getInstance().saveHomeTabs("");
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Polls up to 400 times, 25 ms apart, idling the paused main looper between polls so replies
     * posted to it run; fails the test if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; null when none
     * matches.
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
     * Finds the label, failing with the title as the message when it is missing, then climbs to
     * the first ancestor that has a click listener and clicks it. Idling runs the page switch the
     * click posted.
     */
    private static void tap(View root, String title) {
        View tab = find(root, title);
        assertNotNull(title, tab);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the main screen with the from_start extra, finds the NewHomeFragment among its
     * fragments, and waits until the pager adapter knows a tab named live_tabs before returning.
     */
    private static NewHomeFragment openHome() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        NewHomeFragment page = home;
        await(() -> page.pagerAdapter.indexOfTabName("live_tabs") >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Clicks the channel label and returns the NewLiveFragment child whose view exists; throws
     * when there is none, so a missing page fails with a clear message.
     */
    private static NewLiveFragment openChannel(NewHomeFragment page) {
        tap(page.tabLayout, "直播频道");
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof NewLiveFragment && f.getView() != null) return (NewLiveFragment) f;
        }
        throw new AssertionError("no live channel page");
    }

    @Test
    public void theChannelListsTheRoomsAndATabShowsItsPage() throws Exception {
        NewLiveFragment live = openChannel(openHome());
        // Waits for all three pages, and for the first to be loaded with a view, because its items
        // and views are read next.
        await(() -> live.pages.size() == 3 && live.pages.get(0).isLoaded() && live.pages.get(0).getView() != null);
        NewSubLiveFragment hot = live.pages.get(0);
        assertEquals("hot", hot.getLiveType());
        assertEquals(2, hot.hotItems.size());
        // Rooms are ordered most watched first, so Mei's room comes before Lan's.
        assertEquals("Mei sings by the lake", hot.hotItems.get(0).target.title);
        assertEquals("Lan's morning dance", hot.hotItems.get(1).target.title);
        assertEquals(View.GONE, hot.getView().findViewById(cn.galvivo.R.id.rl_open_notification_tip).getVisibility());

        // a pull asks the server again and ends the pull with its answer
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = hot.getView().findViewById(cn.galvivo.R.id.refresh_live_sub_fragment);
        // The spinner is switched on by hand, as a swipe would do, so the wait below can tell when
        // the refresh ended. The request count taken first limits the check to the requests this
        // refresh made.
        pull.setRefreshing(true);
        int asked = server.requests().size();
        // Calls a fresh NewLiveRefreshListener for the hot page directly in place of a swipe
        // gesture.
        new NewLiveRefreshListener(hot).onRefresh();
        await(() -> !pull.isRefreshing());
        assertTrue(server.requests().subList(asked, server.requests().size()).contains("POST /v8/station/live_tabs"));
        assertEquals("Mei sings by the lake", hot.hotItems.get(0).target.title);

        // The tab labels sit in the page's own view. Tapping 最新 moves the channel's pager to index
        // 1, and that page loads when first shown, hence the wait for isLoaded.
        tap(hot.getView(), "最新");
        assertEquals(1, live.viewPager.getCurrentItem());
        NewSubLiveFragment newest = live.pages.get(1);
        await(() -> newest.isLoaded());
        assertEquals("new", newest.getLiveType());
        assertEquals("Lan's morning dance", newest.hotItems.get(0).target.title);
    }

    @Test
    public void aFailedLoadOffersARetryThatBuildsThePages() throws Exception {
        NewHomeFragment page = openHome();
        // Stopping the server before the channel opens makes its first tab request fail.
        server.stop();
        NewLiveFragment live = openChannel(page);
        await(() -> live.retryView.getVisibility() == View.VISIBLE);
        assertEquals(0, live.pages.size());

        // The restarted server's base URL is set again before the retry click.
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        live.retryView.performClick();
        await(() -> live.pages.size() == 3 && live.pages.get(0).isLoaded());
        // Once the pages are built, the retry view is hidden again.
        assertEquals(View.GONE, live.retryView.getVisibility());
    }
}
