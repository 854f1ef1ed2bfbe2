/*
 * Tests BottomLiveFragment hosted in a bare FragmentActivity while the main looper is paused, so
 * nothing posted runs until the test idles it. startServer clears leftover activities, login and
 * the cached live parameter, then starts a new backend and points the server config, Retrofit and
 * ApiClient at it. Tests open the page with openLivePage and wait on the hall's list with await.
 * They also count hall requests on the backend and simulate row taps and pull-downs. One test
 * signs in before opening the page and opens a room; the other starts signed out and later signs
 * in and posts LoginEvent.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.main.ui.fragment.BottomLiveFragment;
import cn.galvivo.modules.main.ui.fragment.LiveHallFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.utils.event.LoginEvent;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The live page (BottomLiveFragment, the main screen's live page that GlobalDialogModelView names):
 * its strip's one page is the live hall, which lists the living rooms from the backend stand-in; a
 * room's row opens the room as its audience; pulling the list down asks the stand-in again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BottomLiveTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clears what an earlier test in the same process may have left: the activity list, the
        // login and the cached live parameter.
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // ApiClient gets a new client created with 60, so its calls also go to the new backend.
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks for a code, reads it back from the backend, verifies it for a token and logs in with
     * that token. The assert fails the test if login gives null.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 400 rounds, each a 25 ms sleep plus 100 ms of looper time. In PAUSED mode, posted
     * results run only when the looper is advanced.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first Intent started by the given activity, or null after 400 rounds, each of
     * which advances the looper by 300 ms.
     */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return null;
    }

    /** The view showing exactly this text under root, or null. */
    private static View find(View root, String text) {
        // contentEquals compares characters, so styled text matches as well as a String. The
        // search is depth-first and returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What a pull-down on the list does once it is let go: the refresh listener is told. */
    private static void pullDown(SwipeRefreshLayout list) throws Exception {
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // and called directly. setRefreshing(true) first puts the list into the refreshing state
        // that the test later waits to see cleared.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    private long hallRequests() {
        // Counts every recorded backend request that contains the hall's hot-list path. The
        // refresh test compares this count before and after the pull.
        return server.requests().stream().filter(r -> r.contains("/v8/station/hots")).count();
    }

    private static BottomLiveFragment openLivePage(FragmentActivity host) {
        BottomLiveFragment live = new BottomLiveFragment();
        // commitNow adds the fragment at once. The visible hint is then set, and idle runs
        // whatever was posted meanwhile.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        live.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    @Test
    public void theHallListsTheLivingRoomsAndARowOpensTheRoom() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomLiveFragment live = openLivePage(host);

        assertNotNull(find(live.tabLayout, "直播"));
        LiveHallFragment hall = live.pagerAdapter.getLiveFragment();
        // Waits for both the two rooms in the data and the bound row text, because the data can
        // arrive before the rows are drawn.
        await(() -> hall.hotListView != null && hall.hotListView.getData() != null && hall.hotListView.getData().size() == 2
                && find(hall.hotListView, "Mei sings by the lake") != null);
        assertNotNull(find(hall.hotListView, "Lan's morning dance"));
        assertEquals(View.VISIBLE, live.taskButton.getVisibility());

        // A tap on Mei's room, as a person taps its row.
        View row = find(hall.hotListView, "Mei sings by the lake");
        while (row.getParent() != hall.hotListView.getRecyclerView()) row = (View) row.getParent();
        // row has been climbed to the RecyclerView's direct child, so the click lands on the row's
        // own listener.
        row.performClick();
        Intent room = awaitStarted(host);
        assertNotNull(room);
        assertEquals(LiveTrtcActivity.class.getName(), room.getComponent().getClassName());
    }

    @Test
    public void pullingTheHallDownAsksTheStandInAgainAndASignInShowsTheTaskEntry() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomLiveFragment live = openLivePage(host);
        LiveHallFragment hall = live.pagerAdapter.getLiveFragment();
        await(() -> hall.hotListView != null && hall.hotListView.getData() != null && hall.hotListView.getData().size() == 2);
        // Signed out: no task entry.
        assertEquals(View.GONE, live.taskButton.getVisibility());
        // The first load may still show as refreshing. Waiting for it to end keeps that load out
        // of the baseline count.
        await(() -> !hall.hotListView.isRefreshing());
        long before = hallRequests();

        pullDown(hall.hotListView);
        // Both must hold: a new hall request reached the backend, and the refresh finished.
        await(() -> hallRequests() > before && !hall.hotListView.isRefreshing());
        assertEquals(2, hall.hotListView.getData().size());

        // Signing in (the login screens post LoginEvent) brings the task entry.
        signIn("13800000001");
        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent("login"));
        // Idles so that any main-looper work the event causes runs before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, live.taskButton.getVisibility());
    }
}
