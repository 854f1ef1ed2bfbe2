package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment;
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.modules.main.ui.fragment.GroupFragmentV3;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home strip as the server's home-tab list (kept in Settings) gives it: each tab gets the page its
 * kind and name pick (a web tab its web page), and a tap on the strip switches to that tab's page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTabsConfigTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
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

    private static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachConfiguredTabGetsThePageItsKindAndNamePick() throws Exception {
        Settings.getInstance().saveHomeTabs("{tabs:["
                + "{title:'推荐',name:'recommend',kind:'native'},"
                + "{title:'活动',name:'activity',kind:'web',web_url:'" + server.baseUrl() + "/h5/activity'},"
                + "{title:'群组',name:'group',kind:'native'}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);

        assertEquals(3, home.pagerAdapter.getCount());
        assertNotNull(find(home.tabLayout, "活动"));
        assertNotNull(find(home.tabLayout, "群组"));
        assertTrue(home.pagerAdapter.getItem(0) instanceof MainHot4Fragment);
        assertTrue(home.pagerAdapter.getItem(1) instanceof H5CommonFragment);
        assertTrue(home.pagerAdapter.getItem(2) instanceof GroupFragmentV3);

        tap(home.tabLayout, "活动");
        assertEquals("activity", home.pagerAdapter.getTabName(home.viewPager.getCurrentItem()));
        assertNotNull(home.pagerAdapter.getItem(1).getView());
        tap(home.tabLayout, "群组");
        assertEquals("group", home.pagerAdapter.getTabName(home.viewPager.getCurrentItem()));
    }
}
