/*
 * Checks two pages the app reaches only by intent, CreateRankActivity and AllCreateThemesActivity,
 * both loading from a local BackendStandIn with nobody signed in. open runs a start call on a
 * plain activity and returns the intent Robolectric recorded, and each test builds its page from
 * that intent. layOut gives a RecyclerView a fixed size so its rows exist to read. The tests cover
 * the ranking's maker and row order, a signed-out follow that opens another screen and sends
 * nothing, the theme list and a tap into templates, and a refresh that fails after the server is
 * stopped.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.adapter.AllCreateThemesAdapter;
import cn.galvivo.modules.main.ui.adapter.CreateRankAdapter;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The pages 共创榜 and 全部主题 (no control of the app opens them): a work's co-creation ranking (the work's maker over the makers of its
 * cooperation, most works first, the first crowned) and all creation themes, a theme opening its templates.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationPagesTest {

    /**
     * Started per test and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // No login is kept, so every page here loads signed out.
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks up to 400 times 25 ms apart, about 10 seconds, idling the main looper each time;
     * assertTrue fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page as started from another screen (no control of the app opens these pages). */
    private static Intent open(java.util.function.Consumer<Activity> start) {
        // Robolectric only records the started intent and launches nothing, so the caller builds
        // the page from what this returns.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Measures the list at exactly 1080 by 1920 and lays it out at that size so the adapter binds
     * rows; getChildAt then reads rows in on-screen order.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void coCreationRankingShowsTheMakerAndTheCooperationsMakers() throws Exception {
        // CreateRankActivity.Companion.start is the page's own starter, and the intent it records
        // carries the id.
        Intent opened = open(from -> CreateRankActivity.Companion.start(from, "6101"));
        assertEquals(CreateRankActivity.class.getName(), opened.getComponent().getClassName());
        CreateRankActivity page = Robolectric.buildActivity(CreateRankActivity.class, opened).setup().get();
        TextView maker = page.findViewById(R.id.tvUserName);
        // The maker's name arrives from an async load; once it shows, the loading page must be
        // hidden and the follow button must read 关注.
        await(() -> "Lan".contentEquals(maker.getText()));
        assertEquals(View.GONE, page.findViewById(R.id.loading_page).getVisibility());
        assertEquals("关注", ((TextView) page.findViewById(R.id.tvFollow)).getText().toString());

        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The adapter holds two makers; after layout, row 0 shows the crown and row 1 the second
        // maker.
        assertEquals(2, ((CreateRankAdapter) list.getAdapter()).getData().size());
        layOut(list);
        View first = list.getChildAt(0);
        assertEquals("Lan", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_crown).getVisibility());
        assertEquals("Mei", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aSignedOutFollowOnTheRankingOpensTheLoginAndSendsNoFollow() throws Exception {
        Intent opened = open(from -> CreateRankActivity.Companion.start(from, "6101"));
        CreateRankActivity page = Robolectric.buildActivity(CreateRankActivity.class, opened).setup().get();
        TextView maker = page.findViewById(R.id.tvUserName);
        await(() -> "Lan".contentEquals(maker.getText()));

        // A signed-out tap must record a started activity straight away.
        page.findViewById(R.id.tvFollow).performClick();
        assertNotNull(shadowOf(page).getNextStartedActivity());
        // Forty waits of 25 ms, about one second, with looper idles give any follow request time
        // to reach the server before its request log is searched for user 1001's follow path.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/user/1001/follow")));
    }

    @Test
    public void allThemesListTheThemesAndATapOpensItsTemplates() throws Exception {
        Intent opened = open(from -> from.startActivity(new Intent(from, AllCreateThemesActivity.class)));
        assertEquals(AllCreateThemesActivity.class.getName(), opened.getComponent().getClassName());
        AllCreateThemesActivity page = Robolectric.buildActivity(AllCreateThemesActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The list is filled from the server, so the test waits for two themes before laying it
        // out.
        await(() -> ((AllCreateThemesAdapter) list.getAdapter()).getData().size() == 2);
        layOut(list);
        assertEquals("热门", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("节日", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_title)).getText().toString());

        // Tapping the second row opens CreateThemeTemplateActivity with theme_id as the string
        // "2".
        list.getChildAt(1).performClick();
        Intent templates = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateThemeTemplateActivity.class.getName(), templates.getComponent().getClassName());
        assertEquals("2", templates.getStringExtra("theme_id"));
    }

    @Test
    public void aRefreshOfAllThemesWithoutTheServerEndsItsSpinner() throws Exception {
        Intent opened = open(from -> from.startActivity(new Intent(from, AllCreateThemesActivity.class)));
        AllCreateThemesActivity page = Robolectric.buildActivity(AllCreateThemesActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        await(() -> ((AllCreateThemesAdapter) list.getAdapter()).getData().size() == 2);

        // Stopping the server first makes the refresh's request fail.
        server.stop();
        SwipeRefreshLayout pull = page.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and called as a pull gesture would; setRefreshing(true) first
        // turns on the spinner that the failure must clear.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Passes only if the failed load turns the spinner off within the wait.
        await(() -> !pull.isRefreshing());
    }
}
