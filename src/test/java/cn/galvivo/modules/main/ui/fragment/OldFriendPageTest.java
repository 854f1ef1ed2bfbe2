package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home tab's old friends' page (DoubleRowFlowFragment, in the main screen as the home tab's
 * strip shows it): the recommended works, newest first, each with its maker and likes; a failed
 * load leaves the page as it was, and a failed pull stops its spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFriendPageTest {

    private BackendStandIn server;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        // Stopping the screen ends its 30 s message refresh timer.
        mainScreen.pause().stop();
        FreshDatabase.reset();  // the next test's database is its own
    }

    private static void use(String base) {
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Shows the page in the main screen with the arguments the home tab's strip gives it. */
    private DoubleRowFlowFragment show() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        Bundle args = new Bundle();
        args.putString("type", "old_friend");
        args.putString("place", "home");
        args.putInt("paddingTop", 44);
        DoubleRowFlowFragment page = new DoubleRowFlowFragment();
        page.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        return page;
    }

    @Test
    public void showsTheRecommendedWorksNewestFirst() throws Exception {
        server = BackendStandIn.start();
        use(server.baseUrl());

        DoubleRowFlowFragment page = show();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 3);  // the three works (no banner: the header goes)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning exercise", ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Lan", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_favour)).getText().toString());  // Mei likes it
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_view).getVisibility());
        assertTrue(server.requests().contains("GET /v11/station/recommend/feeds"));
    }

    @Test
    public void aFailedLoadOnlyHidesTheSpinner() throws Exception {
        use("http://127.0.0.1:1");  // nothing answers there

        DoubleRowFlowFragment page = show();
        View loading = page.getView().findViewById(R.id.loading_view);
        await(() -> loading.getVisibility() == View.GONE);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());  // the banner header it starts with, alone
    }

    @Test
    public void aFailedPullStopsTheRefreshSpinner() throws Exception {
        use("http://127.0.0.1:1");  // nothing answers there

        DoubleRowFlowFragment page = show();
        View loading = page.getView().findViewById(R.id.loading_view);
        await(() -> loading.getVisibility() == View.GONE);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> !swipe.isRefreshing());
    }
}
