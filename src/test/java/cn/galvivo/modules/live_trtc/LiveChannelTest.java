/*
 * Opens HomeLiveChannelActivity under Robolectric against a BackendStandIn server created before
 * each test, with every server address pointed at it. open builds the launch intent with a channel
 * type, a title and a category id, and rooms waits for the loading page to go before reading the
 * adapter's data. waitFor polls with real sleeps and idles the main looper between polls, because
 * the room list comes back on another thread. The tests check which rooms are listed and in what
 * order, that retry after a network error loads them, and the viewer label on a card.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.bean.LiveHotItemBean;
import cn.galvivo.modules.live_trtc.ui.activity.HomeLiveChannelActivity;
import server.BackendStandIn;

/**
 * The live channel screen lists the rooms that are live from the backend stand-in, most watched
 * first; the "pk" channel holds only the rooms in a PK.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelTest {

    /**
     * Started fresh for each test and stopped in stopBackend; every request of the screen goes to
     * its base URL.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Reinitialised after updateServers so the client is created with the new addresses.
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s, idling the main looper after each
     * sleep; the final assertion fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * type chooses the channel; the tests use "hot" for every live room and "pk" for rooms in a
     * PK. The title and the category id 8890 stay the same in every test.
     */
    private static HomeLiveChannelActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeLiveChannelActivity.class);
        intent.putExtra("type_key", type);
        intent.putExtra("title_key", "直播");
        intent.putExtra("category_id_key", "8890");
        return Robolectric.buildActivity(HomeLiveChannelActivity.class, intent).setup().get();
    }

    private static List<LiveHotItemBean> rooms(HomeLiveChannelActivity screen) throws InterruptedException {
        // The data is read only after loading_page is GONE, so the list holds the server's reply
        // rather than whatever the adapter had before it arrived.
        waitFor(() -> screen.loading_page.getVisibility() == View.GONE);
        return screen.getAdapter().getData();
    }

    @Test
    public void listsTheLivingRoomsMostWatchedFirst() throws Exception {
        HomeLiveChannelActivity screen = open("hot");
        List<LiveHotItemBean> rooms = rooms(screen);
        assertEquals(2, rooms.size());  // the ended room is not listed
        assertEquals("Mei sings by the lake", rooms.get(0).target.title);
        assertEquals("Mei", rooms.get(0).target.user.getName());
        assertEquals("Lan's morning dance", rooms.get(1).target.title);
        assertEquals(View.GONE, screen.rl_empty.getVisibility());

        // A second activity in the same test; its data is read from its own adapter, independent
        // of the first screen.
        HomeLiveChannelActivity pk = open("pk");
        List<LiveHotItemBean> pkRooms = rooms(pk);
        assertEquals(1, pkRooms.size());
        assertEquals("Lan's morning dance", pkRooms.get(0).target.title);
    }

    @Test
    public void retryOnTheErrorPageListsTheRooms() throws Exception {
        // Loopback port 1, where the request is expected to fail, so the screen shows its network
        // error page.
        String unreachable = "http://127.0.0.1:1";
        network.ServerConfig.INSTANCE.updateServers(unreachable, unreachable, unreachable, unreachable);
        network.RetrofitProvider.INSTANCE.initClient();
        HomeLiveChannelActivity screen = open("hot");
        waitFor(() -> screen.net_error_page.getVisibility() == View.VISIBLE);

        // The addresses are switched back to the live server, and the client reinitialised, before
        // retry is tapped, so the retried request can succeed.
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        screen.tv_retry.performClick();
        waitFor(() -> screen.getAdapter().getData().size() == 2);
        assertEquals("Mei sings by the lake", screen.getAdapter().getData().get(0).target.title);
        assertEquals(View.GONE, screen.net_error_page.getVisibility());
    }

    @Test
    public void aRoomCardShowsHowManyWatch() throws Exception {
        HomeLiveChannelActivity screen = open("hot");
        List<LiveHotItemBean> rooms = rooms(screen);
        RecyclerView list = screen.recycler_view;
        // A RecyclerView has no child views until it is measured and laid out; a 1080×1920 pass
        // gives position 0 a view holder to read the label from.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView label = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_label);
        // The label must end with the 人在看 suffix, and the card must show the info text exactly as
        // the server sent it.
        assertTrue(rooms.get(0).target.info.endsWith("人在看"));
        assertEquals(rooms.get(0).target.info, label.getText().toString());
    }
}
