/*
 * Drives the main screen under Robolectric against a BackendStandIn server to check the honor
 * header on a feed work. The test opens the home tab, taps the 推荐 strip, waits for the first
 * cached page of the recommend fragment's inner pager, and clicks the cover of the first feed row.
 * The before hook resets the local database and login and points every server address and the
 * Retrofit client at a fresh backend. The after hook resets again and stops that backend. With the
 * looper paused, await polls a condition while draining the main looper, and find walks the view
 * tree for an exact text match.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A work in the recommend feed whose maker holds an honour: a tap on its cover plays it in its row,
 * with the honor header the stand-in builds shown over the player first and taken off after its time.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedHonorPiecesTest {

    /**
     * Started anew in startServer and stopped in stopServer, so each test gets its own backend.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // The database reset and cleared login come before the server starts, so the test begins
        // signed out with no stored rows.
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four addresses take the same base URL, and the Retrofit client is rebuilt only after
        // they change.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        // Resetting after the test as well as before leaves the database empty whatever the
        // screens wrote.
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Each round sleeps 25 ms and then runs every queued main-looper task, so results posted to
     * the main thread get delivered. There are at most 400 rounds, about 10 s of sleep. The final
     * assertTrue checks once more, so a condition met on the last round still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, children in index order: returns the first TextView whose text equals text
     * exactly, or null. contentEquals compares the CharSequence, so styled text matches as well.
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

    @Test
    public void aTapOnAnHonouredWorksCoverShowsItsHonorHeaderThenTakesItOff() throws Exception {
        // setup() takes the activity through create, start, resume and its first layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home).performClick();
        // The looper is paused, so idle is needed to run what the tab click posted before the
        // fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        // If several NewHomeFragments were listed, the last in list order would be kept.
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        // The label itself may hold no click listener, so the loop climbs parents until it reaches
        // the view that has one.
        View strip = find(home.tabLayout, "推荐");
        while (!strip.hasOnClickListeners()) strip = (View) strip.getParent();
        strip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recommend page is whichever one sits at the pager's current item, the one the strip
        // click selected.
        MainHot4Fragment recommend = home.pagerAdapter.getMainHot4Fragment(home.viewPager.getCurrentItem());
        await(() -> recommend.pagerAdapter != null && recommend.pagerAdapter.getCachedFragment(0) != null
                && recommend.pagerAdapter.getCachedFragment(0).getView() != null);
        RecyclerView feed = recommend.pagerAdapter.getCachedFragment(0).getView().findViewById(R.id.recycler_view);
        // Besides the three items, position 0 must already be laid out so that its itemView can be
        // taken.
        await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3
                && feed.findViewHolderForAdapterPosition(0) != null);
        // The seeded maker of this work holds the 优秀作品 honor.
        View first = feed.findViewHolderForAdapterPosition(0).itemView;  // Lan's Morning exercise; Lan holds 优秀作品

        // After the cover click, the header is expected in frame_layout as its only child while
        // the frame is visible.
        first.findViewById(R.id.media_play_cover).performClick();
        ViewGroup frame = first.findViewById(R.id.frame_layout);
        await(() -> frame.getVisibility() == View.VISIBLE && frame.getChildCount() == 1);
        assertTrue(frame.getChildAt(0) instanceof CustomHonorView);
        assertTrue(find(frame, "Lan") != null);
        assertEquals(View.VISIBLE, find(frame, "优秀作品").getVisibility());

        // The header's 40 frames at 20 a second: gone after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The header is removed after its run, and the frame becomes GONE rather than merely
        // invisible.
        assertEquals(0, frame.getChildCount());
        assertEquals(View.GONE, frame.getVisibility());
    }
}
