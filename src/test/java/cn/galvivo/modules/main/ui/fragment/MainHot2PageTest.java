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
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * (r7 hot7) The home strip's 热点 (MainHot2Fragment, the server's tab "hot") lists the stand-in's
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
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

    private static MainHot2Fragment shown(NewHomeFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MainHot2Fragment && f.getView() != null) return (MainHot2Fragment) f;
        }
        return null;
    }

    @Test
    public void theHotPageListsTheWorksAndATapOpensTheWorkPage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        NewHomeFragment page = home;
        await(() -> page.pagerAdapter.indexOfTabName("hot") >= 0);

        View tab = find(page.tabLayout, "热点");
        assertNotNull(tab);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hot", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
        await(() -> shown(page) != null && shown(page).getMAdapter() != null && shown(page).getMAdapter().getData().size() == 3);

        MainHot2Fragment hot = shown(page);
        MainHotNewEntity.Ob first = (MainHotNewEntity.Ob) hot.getMAdapter().getData().get(0);
        assertEquals("Spring at the lake", ((MainHotNewEntity.Ob) hot.getMAdapter().getData().get(2)).getTarget().getName());
        RecyclerView list = hot.getView().findViewById(R.id.rv_list);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.cl_video_container) != null);
        View row = list.getChildAt(0);
        assertEquals(first.getUser().getName(), ((TextView) row.findViewById(R.id.text_author_name)).getText().toString());
        row.findViewById(R.id.cl_video_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VideoPlayWithCommentActivity_C.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getTarget().getId(), opened.getIntExtra("id", -1));
    }
}
