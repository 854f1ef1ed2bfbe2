/*
 * Checks MainHot3Fragment added on top of MainActivity against a BackendStandIn server. It must
 * build three sub pages, one per title in its strip, with the first page showing three feed items.
 * A tapped title must show its own page and hide the first, and a fired refresh must send another
 * recommend request. A load from a dead address must show the error layout and no sub pages, and
 * the retry view must load again once the real address is back. await drains the paused main
 * looper between sleeps; shown and feedRequests turn page and server state into numbers the waits
 * can test.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.fragment.MainHot3Fragment;
import cn.galvivo.modules.main.ui.fragment.MainHot3SubFragment;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The earlier recommend page (MainHot3Fragment, on the main screen): its title strip holds the
 * stand-in's recommend tabs over one feed page a tab; the first shows the works newest first, a
 * tapped title loads its own feed, and a pull reloads; a failed load shows the retry view, whose
 * tap loads again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainHot3Test {

    /**
     * A fresh server for each test, started in the before hook and stopped after.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        useServer(server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        FreshDatabase.reset();
        server.stop();
    }

    private static void useServer(String base) {
        // The addresses are updated before the Retrofit client is rebuilt.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    /**
     * Up to 400 rounds of a 25 ms sleep and a looper drain, about 10 s in all, then a final
     * assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view showing exactly this text under root, or null. */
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

    /** The recommend page shown on the main screen. */
    private static MainHot3Fragment openRecommend() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainHot3Fragment hot = new MainHot3Fragment();
        // The fragment is placed over the activity's content so it runs inside MainActivity; the
        // visible hint then marks it as shown, and the waits after this rely on that to start
        // loading.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hot).commitNow();
        hot.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return hot;
    }

    /**
     * Returns -1 while the sub page has no adapter, so a wait for 3 cannot pass early; otherwise
     * it returns the adapter's item count.
     */
    private static int shown(MainHot3SubFragment page) {
        return page.adapter == null ? -1 : page.adapter.getItemCount();
    }

    private long feedRequests() {
        // Counts the logged server requests whose text contains the recommend path; a rise after a
        // refresh shows the page asked again.
        return server.requests().stream().filter(r -> r.contains("/v9/station/recommend")).count();
    }

    @Test
    public void theTabsShowTheirFeedsAndAPullReloads() throws Exception {
        MainHot3Fragment hot = openRecommend();
        // Three sub pages, and the first must have a view and three items.
        await(() -> hot.subFragments.size() == 3 && hot.subFragments.get(0).getView() != null && shown(hot.subFragments.get(0)) == 3);
        assertNotNull(find(hot.titleRecyclerView, "热门"));
        assertEquals(View.GONE, hot.errorLayout.getVisibility());
        MainHot3SubFragment all = hot.subFragments.get(0);
        // The first title's page has the type hot.
        assertEquals("hot", all.getType());
        await(() -> find(all.recyclerView, "Morning exercise") != null);
        assertTrue(all.isVisible());

        // 相册: its own feed, the albums only.
        find(hot.titleRecyclerView, "相册").performClick();
        // Index 2 is the page for the 相册 title tapped just above.
        MainHot3SubFragment albums = hot.subFragments.get(2);
        await(() -> albums.hasData() && albums.isVisible());
        // The album page lists a single item, and its target type is album.
        assertEquals(1, albums.items.size());
        assertEquals("album", albums.items.get(0).getTarget_type());
        // Showing the album page hides the first one.
        assertTrue(!all.isVisible());

        // A pull on the albums asks the stand-in again and ends the refresh.
        long before = feedRequests();
        // The refresh callback is read by reflection from SwipeRefreshLayout's private mListener
        // and called directly. setRefreshing(true) is set first, so the page has a running refresh
        // to end.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        albums.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(albums.swipeRefreshLayout)).onRefresh();
        // Passes once the server has seen a new recommend request and the refresh indicator has
        // stopped.
        await(() -> feedRequests() > before && !albums.swipeRefreshLayout.isRefreshing());
        assertEquals(1, albums.items.size());
    }

    @Test
    public void theLoadedFeedIsShown() throws Exception {
        MainHot3Fragment hot = openRecommend();
        await(() -> hot.subFragments.size() == 3 && shown(hot.subFragments.get(0)) == 3);
        // With the feed loaded, the content layout is the one shown.
        assertEquals(View.VISIBLE, hot.contentLayout.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoads() throws Exception {
        useServer("http://127.0.0.1:9/");  // nothing answers
        MainHot3Fragment hot = openRecommend();
        await(() -> hot.errorLayout.getVisibility() == View.VISIBLE);
        // On failure the content is hidden and no sub pages are created.
        assertEquals(View.GONE, hot.contentLayout.getVisibility());
        assertEquals(0, hot.subFragments.size());

        // The real address is restored before the retry tap, so the retried request can succeed.
        useServer(server.baseUrl());
        hot.retryView.performClick();
        await(() -> hot.subFragments.size() == 3 && shown(hot.subFragments.get(0)) == 3);
        assertEquals(View.GONE, hot.errorLayout.getVisibility());
    }
}
