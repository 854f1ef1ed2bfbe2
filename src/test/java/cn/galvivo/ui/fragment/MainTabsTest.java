/*
 * Drives MainActivity under Robolectric against one local BackendStandIn server: each test taps
 * one bottom-tab button and checks what the shown fragment displays once its load has finished.
 * The server is started once for the whole class, and the Retrofit client is rebuilt before every
 * test so that replies reach that test's main looper. In paused looper mode, nothing posted to the
 * main thread runs until a test idles the looper. For that reason, tap and the find test alternate
 * short sleeps with looper idles until the loading text or the empty adapter gives way.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** From the start, each tab of the main screen opens on a tap of its button and shows what it loaded. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainTabsTest {

    /**
     * Shared by every test in the class, so the request checks only ask whether a request was
     * made, never how many.
     */
    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        // All four server addresses point at the same base URL, so every host the app calls
        // reaches this one server; this must happen before any client is built in buildClient.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    /** Retrofit hands answers to the main looper, which each test's Robolectric environment gives. */
    @Before
    public void buildClient() {
        // Runs after startServer, so the client is built on the base URL set there.
        RetrofitProvider.instance.initClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the main screen as the start does, taps the tab's button, waits for its load; the shown tab's view. */
    private View tap(int tabId) throws InterruptedException {
        // Set on every call, before the activity is built, so each tab test starts MainActivity in
        // the same from-start state whatever ran before it.
        ActManager.setFromStart(true);
        // setup() takes the activity through create, start and resume, so the tab buttons exist
        // and can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // In paused looper mode, the click's fragment transaction and anything it posts only run
        // when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        // The last fragment that is not hidden and has a view wins; if no fragment qualifies,
        // shown stays null and the findViewById below throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                shown = f.getView();
            }
        }
        // A tab whose layout has no blank_info view gives null here, and the wait loop below is
        // then skipped entirely.
        TextView info = (TextView) shown.findViewById(R.id.blank_info);
        // Polls while the placeholder still shows the loading text, at most 400 × 50 ms, about 20
        // seconds: the sleep lets the network thread answer and the idle delivers that answer. On
        // timeout the loop simply ends without failing, and the later asserts decide.
        for (int i = 0; i < 400 && info != null && "正在加载…".contentEquals(info.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown;
    }

    /**
     * Assumes the id exists under root and is a TextView; otherwise this throws
     * NullPointerException or ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsTheHomePage() throws Exception {
        View home = tap(R.id.tab_home);
        // NewHomeFragment's strip holds its pages, and the recommend page asked for its sub-tabs.
        String strip = texts(home.findViewById(R.id.home_tab_layout));
        // Passing strip as the message puts the collected labels into the failure text.
        assertTrue(strip, strip.contains("推荐") && strip.contains("群组") && strip.contains("老友记"));
        // The server logs each request as method, space, path, which is the exact form matched
        // here.
        assertTrue(server.requests().contains("GET /v11/station/recommend/tabs"));
    }

    /**
     * Walks the views depth first and appends each TextView's text followed by a comma; a strip
     * holding tabs "推荐" and "群组" gives "推荐,群组,". Recursion stops at any TextView subclass, and a
     * view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + ",";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void findTabShowsTheFindPage() throws Exception {
        View find = tap(R.id.tab_find);
        RecyclerView feed = (RecyclerView) find.findViewById(R.id.feed_recycler_view);
        // The feed fills after its own request returns, so this waits on the adapter instead of
        // the placeholder, with the same 20-second cap; if it is still empty, the count assert
        // fails.
        for (int i = 0; i < 400 && feed.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stand-in's three works, and its groups (most members first) in the group section.
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find.findViewById(R.id.layout_group_root).getVisibility());
        assertEquals("湖边广场舞", text(find, R.id.first_item_name));
        assertEquals("2", text(find, R.id.first_item_user));
        // The loading view must be gone once the feed and groups have been shown.
        assertEquals(View.GONE, find.findViewById(R.id.load_view).getVisibility());
        assertTrue(server.requests().contains("GET /v11/station/find"));
    }

    @Test
    public void messageTabSignedOutShowsTheLoginView() throws Exception {
        // No test in this class signs in, so the message tab is reached signed out and shows the
        // login prompt in place of the list.
        View message = tap(R.id.tab_message);
        assertEquals(View.VISIBLE, message.findViewById(R.id.login_text).getVisibility());
        assertEquals("登录", text(message, R.id.login_view_button));
        assertEquals(View.GONE, message.findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    @Test
    public void mineTabSignedOutCountsTheLocalDrafts() throws Exception {
        // The draft is saved locally before the tab is built, so the mine tab's count, read when
        // it loads, already includes it.
        Draft draft = new Draft();
        draft.setSlideType(7);
        draft.setSlideCode("d1");
        DraftDao.getInstance().createOrUpdate(draft);
        View mine = tap(R.id.tab_me);
        assertEquals("点击登录", text(mine, R.id.user_header_name));
        assertEquals("我的草稿", ((TextView) ((android.view.ViewGroup) mine.findViewById(R.id.my_draft_box)).getChildAt(0)).getText().toString());
        // Expects exactly the one draft saved above, so the draft table must hold no other rows
        // when this test runs.
        assertEquals("1", text(mine, R.id.my_draft));
        assertEquals("0", text(mine, R.id.my_fav));
    }
}
