package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.modules.main.model.bean.HotItem;
import cn.galvivo.modules.main.ui.fragment.LiveHallFragment;
import cn.galvivo.ormlite.model.User;
import server.BackendStandIn;

/**
 * The live hall lists the rooms that are live from the backend stand-in, most watched first, each
 * with its host and the route that opens the room.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveHallTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheLivingRoomsMostWatchedFirst() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveHallFragment hall = LiveHallFragment.newInstance("8890", "热门", true);
        hall.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hall).commitNow();

        waitFor(() -> hall.hotListView.getData().size() == 2);
        List<HotItem> rooms = hall.hotListView.getData();
        assertEquals("Mei sings by the lake", rooms.get(0).target.get("title"));
        assertEquals("Mei", ((User) rooms.get(0).target.get("user")).getName());
        assertEquals(9101, rooms.get(0).route.getJSONObject("data").getInt("id"));
        assertEquals("Lan's morning dance", rooms.get(1).target.get("title"));
        assertEquals(View.GONE, hall.blankView.getVisibility());
    }
}
