/*
 * Each test first clears the stored home-tab list with saveHomeTabs(""), along with the database
 * and login, and clears them again afterwards. The first test signs in, opens MainActivity with
 * the from_start extra, and waits until the pager adapter knows a "school" tab. It then checks
 * twelve pages with "follow" first, and that tapping 学堂 shows an H5CommonFragment at the server's
 * /h5/home/school. The second test seeds a two-tab list, selects 群组, and reloads the tabs signed
 * out through HomeTabsManager. It then checks that the selected page is found again by its name.
 */
package cn.galvivo.ui.fragment;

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

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The main screen, opened as the start opens it, loads the server's home-tab list and the home
 * strip is rebuilt from it: the signed-in user's 关注 first and the server's web tab, whose page is the
 * server's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTabsFromStartTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        // An empty saved list means no earlier tab list affects how the main screen builds its
        // strip.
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

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 polls of 25 ms, idling the paused main looper after each sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View root, String text) {
        // Exact text match, depth-first, first match wins.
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
    public void theStartsMainScreenShowsTheServersHomeTabs() throws Exception {
        signIn("13800000001");  // Lan
        // Opened with the from_start extra, unlike the second test, which builds MainActivity with
        // no intent.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        NewHomeFragment page = home;
        // indexOfTabName stays negative until the server's list, which has the school tab, has
        // been applied.
        await(() -> page.pagerAdapter.indexOfTabName("school") >= 0);

        assertEquals(12, page.pagerAdapter.getCount());  // 关注, 创作, 推荐, 群组, 老友记, 学堂, 话题, 直播, 最新直播, 热点, 精选直播, 直播频道
        assertEquals("follow", page.pagerAdapter.getTabName(0));
        assertTrue(page.pagerAdapter.getItem(0) instanceof Quan5Fragment);
        View school = find(page.tabLayout, "学堂");
        assertNotNull(school);
        while (!school.hasOnClickListeners()) school = (View) school.getParent();
        school.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("school", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
        H5CommonFragment web = (H5CommonFragment) page.pagerAdapter.getItem(page.viewPager.getCurrentItem());
        // The web tab's address is the server's base URL plus the path it gave for this tab.
        assertEquals(server.baseUrl() + "/h5/home/school", web.url);
    }

    @Test
    public void aChangedTabListKeepsTheTabShownByItsName() throws Exception {
        // The seeded list is lenient JSON with unquoted keys and single quotes. It holds recommend
        // at index 0 and group at index 1.
        Settings.getInstance().saveHomeTabs("{tabs:[{title:'推荐',name:'recommend',kind:'native'},{title:'群组',name:'group',kind:'native'}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        NewHomeFragment page = home;
        View group = find(page.tabLayout, "群组");
        while (!group.hasOnClickListeners()) group = (View) group.getParent();
        group.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 群组 is at index 1 in the seeded two-tab list.
        assertEquals(1, page.viewPager.getCurrentItem());

        // the server's list signed out, as the start loads it
        app.config.HomeTabsManager.getInstance().loadHomeTabs();
        await(() -> page.pagerAdapter.indexOfTabName("school") >= 0);
        // One more idle lets the adapter's rebuild and the pager's reselection finish on the
        // paused looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, page.pagerAdapter.getCount());  // the same without 关注 (signed out)
        // In the eleven-tab list group moves from index 1 to index 2, after 创作 and 推荐. A match
        // here therefore shows the page was found by name, not kept at its old index.
        assertEquals("group", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
    }
}
