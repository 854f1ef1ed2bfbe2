/*
 * Starts a BackendStandIn from a seed file and points every server address and the Retrofit client
 * at it. It then attaches StoryRecommendFragment to a bare FragmentActivity and polls until the
 * fragment's adapter holds the works from its first refresh. The test checks the first item's id,
 * then lays out the RecyclerView by hand and reads the like count shown in the first row. The
 * server is kept in a field so the @After hook can stop it even when an assertion fails.
 */
package cn.galvivo.modules.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.story.ui.fragment.StoryRecommendFragment;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The story recommend grid (StoryRecommendFragment): its first refresh lists the works the server
 * keeps (its video works), newest first, with their like counts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRecommendFragmentTest {

    private BackendStandIn server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Polls up to 800 times, 25 ms apart (about 20 s), idling the main looper each round so queued
     * callbacks run; the closing assert fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheServersWorksNewestFirst() throws Exception {
        // The seed file fixes which works exist, and so which ones the fragment can list.
        server = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = server.baseUrl();
        // All four server slots get the same base URL, so every request goes to this one server;
        // initClient is called only after the new addresses are in place.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        // Marks the app as started before any page is opened, as the other tests here do.
        ActManager.setFromStart(true);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoryRecommendFragment page = StoryRecommendFragment.newInstance();
        // commitNow runs the transaction at once, so the fragment's view exists when getView is
        // called below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        await(() -> page.adapter.getData().size() == 2);  // the seed's two video works; 5002 is an album
        assertEquals(5003, page.adapter.getItem(0).getId());
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // With nothing drawing the screen, the RecyclerView has no child rows until it is measured
        // and laid out, so the test does both before reading row 0.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView likes = list.getChildAt(0).findViewById(R.id.tv_fabulous_count);
        assertEquals("1", likes.getText().toString());
    }
}
