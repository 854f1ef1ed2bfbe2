/*
 * Opens MaterialSquareUserPageActivity for author 1001 against a freshly started BackendStandIn
 * with login cleared. It waits for the ViewPager's adapter and the author's feeds request before
 * reading the empty-state text. The second test detaches and reattaches the tab's fragment,
 * checking that the empty text returns on the rebuilt view.
 */
package cn.galvivo.modules.short_film.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.short_film.fragment.MaterialSquareUserPageFragment;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A material author's page holds a page per tab of the author's info (the
 * MaterialSquareUserPageFragment), which loads the author's materials of its tab from the feeds
 * call and, for an author with none, says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialSquareUserPageTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Makes 800 polls of 25 ms, about 20 s in all, draining the main looper each time so that
        // responses delivered from background threads reach the UI. A condition that never holds
        // fails through assertTrue.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void anAuthorsTabLoadsItsMaterials() throws Exception {
        MaterialSquareUserPageActivity screen = Robolectric.buildActivity(MaterialSquareUserPageActivity.class,
                new Intent().putExtra("user_id", 1001).putExtra("source", "square")).setup().get();
        ViewPager pager = screen.findViewById(R.id.msup_pager);
        // The adapter is not asserted straight after setup; the first page title is read only once
        // the adapter exists.
        await(() -> pager.getAdapter() != null);
        assertEquals("素材", pager.getAdapter().getPageTitle(0).toString());
        // The request log alone would race the UI, so the empty text view must also be in the
        // hierarchy before its text is read.
        await(() -> server.requests().contains("GET /workroom/material/1001/personal/feeds")
                && screen.findViewById(R.id.description_empty_tv) != null);
        assertEquals("暂无素材", ((TextView) screen.findViewById(R.id.description_empty_tv)).getText().toString());
    }

    @Test
    public void anAuthorsTabShowsAgainWhenItsViewIsRebuilt() throws Exception {
        MaterialSquareUserPageActivity screen = Robolectric.buildActivity(MaterialSquareUserPageActivity.class,
                new Intent().putExtra("user_id", 1001).putExtra("source", "square")).setup().get();
        await(() -> server.requests().contains("GET /workroom/material/1001/personal/feeds")
                && screen.findViewById(R.id.description_empty_tv) != null);
        Fragment page = null;
        // Keeps the last MaterialSquareUserPageFragment found. With none, page stays null and the
        // detach below throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialSquareUserPageFragment) page = f;
        }
        // Detach then attach, each with commitNow, tears down the fragment's view and builds a new
        // one on the same fragment instance.
        screen.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isAdded() && page.getView() != null);
        // The text is read from the new view, so an empty message set only on the first view fails
        // here.
        assertEquals("暂无素材", ((TextView) page.getView().findViewById(R.id.description_empty_tv)).getText().toString());
    }
}
