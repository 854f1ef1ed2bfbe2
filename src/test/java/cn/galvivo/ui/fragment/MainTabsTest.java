package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The main screen's tabs load their lists from the server (the stand-in here). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainTabsTest {

    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private View show(Fragment fragment, int listId) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(listId);
        TextView info = (TextView) fragment.getView().findViewById(R.id.blank_info);
        String loading = activity.getString(R.string.main_loading);
        for (int i = 0; i < 100 && loading.equals(info.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment.getView();
    }

    @Test
    public void homeTabShowsTheRecommendedFeed() throws Exception {
        View root = show(new HomeFragment(), R.id.home_list);
        assertEquals("首页", ((TextView) root.findViewById(R.id.topBarTitleTv)).getText().toString());
        ListView list = (ListView) root.findViewById(R.id.home_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Morning exercise · Lan", list.getAdapter().getItem(0));
        assertTrue(server.requests().contains("GET /v11/station/recommend/feeds"));
    }

    @Test
    public void messageTabWithoutLoginSaysLoadingFailed() throws Exception {
        View root = show(new MessageFragment(), R.id.message_list);
        TextView info = (TextView) root.findViewById(R.id.blank_info);
        // The server refuses the messages of a user who is not signed in (state 401).
        assertEquals("加载失败", info.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.message_list).getVisibility());
    }
}
