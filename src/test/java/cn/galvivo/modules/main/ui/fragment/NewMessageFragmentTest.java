package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.activity.NotificationActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import server.BackendStandIn;

/**
 * The main screen's message tab, signed in as Lan (seed user 1001): the boxes count what other users
 * did to Lan's works, the list shows the messages sent to Lan; a box opens the notification page on
 * its tab, and what was read there no longer counts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewMessageFragmentTest {

    private BackendStandIn backend;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void startBackend() throws Exception {
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    /** Starts the main screen signed in (as the start does, without the launch-only work). */
    private MainActivity openMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    @After
    public void stopBackend() throws Exception {
        if (mainScreen != null) {
            // Stopping the screen ends its 30 s message refresh timer.
            mainScreen.pause().stop();
        }
        FreshDatabase.reset();  // the next test's database is its own
        try {
            backend.stop();
        } catch (IllegalStateException stoppedAlready) {
        }
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        // As the app does after a sign-in: the user's info from the server is kept.
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    /** What another user (Mei, 1002) does through the server: GET path?query with her token. */
    private void asMei(String pathAndQuery) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String login = http.newCall(new Request.Builder().url(backend.baseUrl() + "/auth/login?phone=13800000002").build())
                .execute().body().string();
        String token = new JSONObject(login).getJSONObject("data").getString("token");
        http.newCall(new Request.Builder().url(backend.baseUrl() + pathAndQuery).header("token", token).build()).execute().close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View openMessageTab(MainActivity main) {
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    @Test
    public void messageTabShowsTheUnreadCountsAndTheMessages() throws Exception {
        signIn("13800000001");
        asMei("/v4/comment/post/video/5003?content=Nice");
        asMei("/user/messages/send?to=1001&content=Hello%20Lan");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        ListView list = (ListView) tab.findViewById(R.id.lv_new_message);
        waitFor(() -> list.getAdapter().getCount() > 0 && tab.findViewById(R.id.tv_unread_comment).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, tab.findViewById(R.id.login_view_new_message).getVisibility());
        assertEquals("2", text(tab, R.id.tv_unread_comment));
        assertEquals("1", text(tab, R.id.tv_unread_like));
        assertEquals("1", text(tab, R.id.tv_unread_fans));
        assertEquals(2, list.getAdapter().getCount());  // the newest first, over the one the seed holds
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mei", text(row, R.id.txt_nick));
        assertEquals("Hello Lan", text(row, R.id.txt_content));
    }

    @Test
    public void commentsReadOnTheNotificationPageNoLongerCount() throws Exception {
        signIn("13800000001");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        waitFor(() -> tab.findViewById(R.id.tv_unread_comment).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab, R.id.tv_unread_comment));

        tab.findViewById(R.id.rl_comment).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        RecyclerView notices = (RecyclerView) page.findViewById(R.id.notif_my_item_recycler_view);
        waitFor(() -> backend.requests().contains("GET /user/messages/readall/comment"));
        assertEquals("So beautiful!", text(notices.findViewHolderForAdapterPosition(0).itemView, R.id.txt_content));

        main.getSupportFragmentManager().getFragments().get(2).onResume();
        waitFor(() -> tab.findViewById(R.id.tv_unread_comment).getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_unread_comment).getVisibility());
        assertEquals("1", text(tab, R.id.tv_unread_like));
    }

    @Test
    public void followingAFanBackFromTheFansPageMakesFriends() throws Exception {
        signIn("13800000001");
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        RecyclerView fans = (RecyclerView) page.findViewById(R.id.notif_my_item_recycler_view);
        waitFor(() -> fans.findViewHolderForAdapterPosition(0) != null);
        View row = fans.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("关注", text(row, R.id.txt_follow_text_view));

        row.findViewById(R.id.txt_follow_text_view).performClick();
        waitFor(() -> "好友".equals(text(fans.findViewHolderForAdapterPosition(0).itemView, R.id.txt_follow_text_view)));
        assertEquals("好友", text(fans.findViewHolderForAdapterPosition(0).itemView, R.id.txt_follow_text_view));
        assertTrue(backend.requests().contains("GET /user/1002/follow"));
    }

    @Test
    public void aUserNobodyActedOnHasNoCountsAndNoMessages() throws Exception {
        signIn("13800003333");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        waitFor(() -> backend.requests().contains("GET /user/messages/list/notification"));

        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_messagebox).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_unread_comment).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_unread_like).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_unread_fans).getVisibility());
        assertEquals(0, ((ListView) tab.findViewById(R.id.lv_new_message)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadOfTheNotificationPageOffersARetry() throws Exception {
        signIn("13800000001");
        backend.stop();
        Intent intent = new Intent().putExtra("tab", 2);
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        View failed = page.findViewById(R.id.empty_view);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(page.findViewById(R.id.retry_button).isShown());
    }
}
