package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.live.ui.LiveChannelView;
import cn.galvivo.modules.live_trtc.bean.LiveHotItemBean;
import cn.galvivo.modules.live_trtc.contract.HomeLiveChannelContract;
import cn.galvivo.modules.live_trtc.presenter.HomeLiveChannelPresenter;
import server.BackendStandIn;

/**
 * The live channel's presenter lists the rooms that are live from the backend stand-in, most watched
 * first; the "pk" channel holds only the rooms in a PK. (HomeLiveChannelActivity, its screen, waits for
 * LoadMoreFooterAltView.)
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelTest {

    /** A screen the presenter reports to, as HomeLiveChannelActivity is. */
    public static class ChannelScreen extends FragmentActivity implements LiveChannelView {
        final List<List<LiveHotItemBean>> answers = new ArrayList<>();
        final List<Boolean> hasMore = new ArrayList<>();

        @Override
        public void responseChannelData(boolean success, boolean more, List<LiveHotItemBean> hotList, boolean isRefresh) {
            answers.add(success ? hotList : null);
            hasMore.add(more);
        }

        @Override
        public HomeLiveChannelContract.Presenter getPresenter() {
            return null;
        }

        @Override
        public Context getContext() {
            return this;
        }
    }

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
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheLivingRoomsMostWatchedFirst() throws Exception {
        ChannelScreen screen = Robolectric.buildActivity(ChannelScreen.class).setup().get();
        HomeLiveChannelPresenter presenter = new HomeLiveChannelPresenter(screen);

        presenter.joinChannel(true, "8890", "hot");
        waitFor(() -> screen.answers.size() == 1);
        List<LiveHotItemBean> rooms = screen.answers.get(0);
        assertEquals(2, rooms.size());  // the ended room is not listed
        assertEquals("Mei sings by the lake", rooms.get(0).target.title);
        assertEquals("Mei", rooms.get(0).target.user.getName());
        assertEquals("Lan's morning dance", rooms.get(1).target.title);
        assertFalse(screen.hasMore.get(0));  // a short page ends the paging

        presenter.joinChannel(true, "8890", "pk");
        waitFor(() -> screen.answers.size() == 2);
        assertEquals(1, screen.answers.get(1).size());
        assertEquals("Lan's morning dance", screen.answers.get(1).get(0).target.title);
    }
}
