/*
 * Hosts UserPlayBackFragment for user 1002 in a bare FragmentActivity against a fresh
 * BackendStandIn server, and waits until the adapter holds two rooms. It then checks the order and
 * the kind of each room.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.bean.UserDetailPlayBackLiveEntity;
import server.BackendStandIn;

/**
 * The user page's live tab lists the rooms the user hosts from the backend stand-in, newest first:
 * a room that is live as 直播中, an ended one as its playback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlayBackFragmentTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Built after updateServers so the client uses this test's base URL.
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 × 50 ms, about 20 seconds, then asserts.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheHostsRoomsNewestFirst() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance is reached through Companion, the Kotlin companion object.
        UserPlayBackFragment tab = UserPlayBackFragment.Companion.newInstance(1002);  // Mei
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        // Waits for exactly two rooms, the full list, before reading the order.
        waitFor(() -> tab.mAdapter.getData().size() == 2);
        List<UserDetailPlayBackLiveEntity> rooms = tab.mAdapter.getData();
        // Newest first: the ended room, shown as a playback, comes before the room that is live.
        assertEquals("Yesterday's tea talk", rooms.get(0).getTitle());
        assertEquals("playback", rooms.get(0).getKind());
        assertEquals("Mei sings by the lake", rooms.get(1).getTitle());
        assertEquals("live", rooms.get(1).getKind());
    }
}
