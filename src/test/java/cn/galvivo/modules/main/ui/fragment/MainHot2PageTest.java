/*
 * Opens MainActivity as from the start, taps the home strip's 热点 tab once the server's tab list
 * includes "hot", and waits until MainHot2Fragment holds three works. The first test binds the top
 * row and taps its cover, checking that VideoPlayWithCommentActivity_C opens on that work's id.
 * The second signs in, taps like on the top row, and checks the item's flag, its count, the server
 * request and the shown number. The looper runs PAUSED, so each step idles it. Setup and teardown
 * reset the database, the login and the saved home tabs, so every test starts signed out.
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
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.MainHotNewEntity;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_C;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home strip's 热点 (MainHot2Fragment, the server's tab "hot") lists the stand-in's
 * works newest first, and tapping a work's cover opens the older work page
 * VideoPlayWithCommentActivity_C on it, as the page's own openVideoPlay does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainHot2PageTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        // Cleared so the start has no saved tab list to use.
        Settings.getInstance().saveHomeTabs("");
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        Settings.getInstance().saveHomeTabs("");
        ApiHandler.clearLogin();
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Up to 400 rounds of 25 ms (about 10 s), each draining the paused main looper, then asserts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text matches exactly; it returns the first match in
     * child order, or null.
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
     * Returns the hot page only once it has a view, since the pager may hold it without one.
     */
    private static MainHot2Fragment shown(NewHomeFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MainHot2Fragment && f.getView() != null) return (MainHot2Fragment) f;
        }
        return null;
    }

    /**
     * Phone-code login, followed by syncUserData, which must succeed so the user is stored before
     * the main screen opens.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    /** The main screen from the start, its home strip's 热点 tapped, once the page shows the three works. */
    private static MainHot2Fragment openHot() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        NewHomeFragment page = home;
        // The hot tab comes from the server's list, so the test waits until it has an index.
        await(() -> page.pagerAdapter.indexOfTabName("hot") >= 0);

        View tab = find(page.tabLayout, "热点");
        assertNotNull(tab);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hot", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
        // The checks are chained because the page, and then its adapter, may still be null while
        // the first answer is pending.
        await(() -> shown(page) != null && shown(page).getMAdapter() != null && shown(page).getMAdapter().getData().size() == 3);

        return shown(page);
    }

    @Test
    public void theHotPageListsTheWorksAndATapOpensTheWorkPage() throws Exception {
        MainHot2Fragment hot = openHot();
        // The adapter's data is cast to MainHotNewEntity.Ob. Newest comes first, so item 2 is the
        // oldest of the three.
        MainHotNewEntity.Ob first = (MainHotNewEntity.Ob) hot.getMAdapter().getData().get(0);
        assertEquals("Spring at the lake", ((MainHotNewEntity.Ob) hot.getMAdapter().getData().get(2)).getTarget().getName());
        RecyclerView list = hot.getView().findViewById(R.id.rv_list);
        // Rows exist only after the RecyclerView lays them out, so the test waits for a first row
        // that has a cover container.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.cl_video_container) != null);
        View row = list.getChildAt(0);
        // The row's author text is bound from the item's user name.
        assertEquals(first.getUser().getName(), ((TextView) row.findViewById(R.id.text_author_name)).getText().toString());
        row.findViewById(R.id.cl_video_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The work page is read from the application's shadow, not from an Activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VideoPlayWithCommentActivity_C.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing "id" extra fail against the work's id.
        assertEquals(first.getTarget().getId(), opened.getIntExtra("id", -1));
    }

    @Test
    public void aLikeTappedOnARowIsKeptAndCounted() throws Exception {
        signIn("13800000001");  // Lan (Mei liked Morning exercise, the newest, before)
        MainHot2Fragment hot = openHot();
        RecyclerView list = hot.getView().findViewById(R.id.rv_list);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.ll_praise) != null);
        MainHotNewEntity.Ob first = (MainHotNewEntity.Ob) hot.getMAdapter().getData().get(0);
        // The count is captured before the click. The signed-in user must not have liked the
        // newest work yet.
        int before = first.getTarget().getLike_count();
        assertEquals(0, first.getLiked());
        list.getChildAt(0).findViewById(R.id.ll_praise).performClick();
        // The liked flag turns to 1 only after the like has gone through, so the test waits for
        // it.
        await(() -> first.getLiked() == 1);
        assertEquals(before + 1, first.getTarget().getLike_count());
        // Either method on the like path is accepted; for a work with id 5 that is "POST
        // /content/5/like" or "GET /content/5/like".
        assertTrue(server.requests().contains("POST /content/" + first.getTarget().getId() + "/like")
                || server.requests().contains("GET /content/" + first.getTarget().getId() + "/like"));
        // The shown count must follow the item: with 3 likes before, the row must show "4".
        await(() -> String.valueOf(before + 1).equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_praise)).getText().toString()));
    }
}
