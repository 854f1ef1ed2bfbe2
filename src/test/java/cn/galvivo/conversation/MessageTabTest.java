/*
 * Drives MainActivity's message tab and NotificationActivity against BackendStandIn, with the app
 * user signed in before any screen starts and a second user acting through HTTP calls outside the
 * app. Each test sets up actions such as a comment, an IM message or a follow, opens a screen, and
 * polls with waitFor until the badge or row it checks is laid out, since the looper is paused.
 * Setup resets the database, points the server config and Retrofit client at the backend and runs
 * the post-agreement init. Teardown stops the main screen, logs IM out, drains the looper, resets
 * the database and stops the backend, which one test has already stopped.
 */
package cn.galvivo.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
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
import cn.galvivo.application.MyApplication;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.activity.NotificationActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import server.BackendStandIn;

/**
 * The main screen's message tab (MyConversationFragment), signed in as Lan (seed user 1001) before
 * the screen starts: the boxes count what other users did to Lan's works and the list holds Lan's
 * chats; a box opens the notification page on its tab, and what was read there no longer counts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageTabTest {

    private BackendStandIn backend;
    /**
     * Kept so teardown can stop the screen; it stays null in tests that open only
     * NotificationActivity.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void startBackend() throws Exception {
        // Sets the flag StartActivity sets, since the screens here are opened without it.
        cn.galvivo.application.ActManager.setFromStart(true);
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Runs after updateServers, so the client is built for the backend's URL.
        network.RetrofitProvider.INSTANCE.initClient();
        // Runs the init done once the policy is agreed, which the main screen and the IM parts
        // rely on.
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    /** Starts the main screen signed in (as the start does, without the launch-only work). */
    private MainActivity openMain() {
        // setup() takes the activity through create, start and resume. The controller is kept for
        // teardown.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    @After
    public void stopBackend() throws Exception {
        if (mainScreen != null) {
            // Stopping the screen ends its 30 s message refresh timer.
            mainScreen.pause().stop();
        }
        // Logging out and idling let queued IM callbacks run before the database is reset and the
        // backend stops.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        FreshDatabase.reset();  // the next test's database is its own
        // The failed-load test stops the backend itself, and stopping it again throws
        // IllegalStateException, which is ignored here.
        try {
            backend.stop();
        } catch (IllegalStateException stoppedAlready) {
        }
    }

    /**
     * Signs in through ServerHandler and ServerApi so the session is held by the app, using the
     * SMS code the backend recorded for the phone.
     */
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
        // Each call gets a fresh token. The response is closed unread, and any status is accepted.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + pathAndQuery).header("token", meiToken()).build()).execute().close();
    }

    /** Mei's login token, signed in outside the app by the SMS code the stand-in sent her. */
    private String meiToken() throws Exception {
        // Signs Mei in afresh on every call: the one-time token from verify_phone is exchanged for
        // "atk" at phone_login.
        String base = backend.baseUrl(), mei = "13800000002";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", mei));
        String once = ServerHandler.postJsonObject(base + "/v1/user/verify_phone", new JSONObject().put("phone", mei)
                .put("code", backend.lastCodeSentTo(mei))).getJSONObject("data").getString("token");
        return ServerHandler.postJsonObject(base + "/v1/user/phone_login", new JSONObject().put("phone", mei).put("token", once))
                .getJSONObject("data").getString("atk");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 400 times 50 ms, about 20 s. Unlike await in ConversationListTest it does
        // not fail on timeout, so the assertions after it report. The final idle delivers anything
        // posted after the last check.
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
        // Clicking the tab switches fragments, and the idle lets the fragment transaction run.
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment at index 2 is taken as the message tab. A change in the tab fragments'
        // order would break this.
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    /** Mei, outside the app, sends text to Lan through the IM stand-in. */
    private void meiSays(String text) throws Exception {
        String base = backend.baseUrl();
        OkHttpClient http = new OkHttpClient();
        String token = meiToken();
        String sig;
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(base + "/im/user_sig")
                .header("token", token).post(RequestBody.create("", null)).build()).execute()) {
            sig = new JSONObject(r.body().string()).getJSONObject("data").getString("user_sig");
        }
        // The receiver is fixed to "1001" instead of the signed-in user's id.
        JSONObject body = new JSONObject().put("sig", sig).put("receiver", "1001")
                .put("elems", new JSONArray().put(new JSONObject().put("type", 1).put("text", text)));
        http.newCall(new Request.Builder().url(base + "/im/send")
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute().close();
    }

    private static View rowOf(RecyclerView list, String name) {
        // Unlike rowOf in ConversationListTest, this matches any conversation type by name and
        // returns null until a holder is bound.
        java.util.List<cn.galvivo.modules.im.model.bean.Conversation> rows = ((cn.galvivo.conversation.adapter.ConversationAdapter) list.getAdapter()).getConversations();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (name.equals(rows.get(i).name) && holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void messageTabShowsTheUnreadCountsAndTheChats() throws Exception {
        signIn("13800000001");
        // The seeded data already holds one unread comment for this user, so this extra comment
        // makes the comment box show 2.
        asMei("/v4/comment/post/video/5003?content=Nice");
        meiSays("在吗");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rv_content);
        waitFor(() -> rowOf(list, "Mei") != null && tab.findViewById(R.id.notify_banner_unread_num).getVisibility() == View.VISIBLE);

        // The sign-in prompt is hidden because the user signed in before the screen opened.
        assertEquals(View.GONE, tab.findViewById(R.id.login_text).getVisibility());
        assertEquals("2", text(tab, R.id.notify_banner_unread_num));  // comments
        assertEquals("1", text(tab, R.id.tv_tab_comment));  // likes
        assertEquals("1", text(tab, R.id.tv_tab_fans));
        assertEquals("在吗", text(rowOf(list, "Mei"), R.id.tv_conversation_summary));
        assertEquals("1", text(rowOf(list, "Mei"), R.id.tv_conversation_unread));
    }

    @Test
    public void aChatOpenedFromTheTabIsReadAndItsCountsGo() throws Exception {
        signIn("13800000001");
        meiSays("在吗");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rv_content);
        TextView badge = (TextView) main.findViewById(R.id.message_new);
        // badge is the message count on the main tab bar, outside the fragment.
        waitFor(() -> rowOf(list, "Mei") != null && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", text(rowOf(list, "Mei"), R.id.tv_conversation_unread));
        assertEquals("1", badge.getText().toString());

        // The click waits for the IM sign-in check before starting the chat, hence the wait on the
        // next line.
        rowOf(list, "Mei").performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);  // once the IM sign-in check answers
        // Robolectric records the started intent without running it, so the chat is built from
        // that same intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.galvivo.im.activity.ChatDetailActivity", opened.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<cn.galvivo.im.activity.ChatDetailActivity> chat =
                Robolectric.buildActivity(cn.galvivo.im.activity.ChatDetailActivity.class, opened).setup();
        // Opening the chat marks it read, so the row's unread badge disappears.
        waitFor(() -> rowOf(list, "Mei") != null && rowOf(list, "Mei").findViewById(R.id.tv_conversation_unread).getVisibility() == View.GONE);
        chat.pause().stop().destroy();  // back from the chat
        // The tab-bar badge is waited on only after leaving the chat.
        waitFor(() -> badge.getVisibility() == View.GONE);

        assertEquals(View.GONE, rowOf(list, "Mei").findViewById(R.id.tv_conversation_unread).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void commentsReadOnTheNotificationPageNoLongerCount() throws Exception {
        signIn("13800000001");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        // Only the seeded unread comment exists here, so the box shows 1.
        waitFor(() -> tab.findViewById(R.id.notify_banner_unread_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab, R.id.notify_banner_unread_num));

        tab.findViewById(R.id.mss_item_notice).performClick();
        // Clicking the notice box starts NotificationActivity, which is built from the intent
        // recorded here.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        RecyclerView notices = (RecyclerView) page.findViewById(R.id.notif_my_item_recycler_view);
        // Opening the comment tab sends the read-all request for comments; its appearance in the
        // log is what the test waits for.
        waitFor(() -> backend.requests().contains("GET /user/messages/readall/comment"));
        assertEquals("So beautiful!", text(notices.findViewHolderForAdapterPosition(0).itemView, R.id.txt_content));

        ((MyConversationFragment) main.getSupportFragmentManager().getFragments().get(2)).refreshConversations(true);
        // After the forced refresh the comment count goes, while tv_tab_comment keeps 1 because
        // only comments were read.
        waitFor(() -> tab.findViewById(R.id.notify_banner_unread_num).getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.findViewById(R.id.notify_banner_unread_num).getVisibility());
        assertEquals("1", text(tab, R.id.tv_tab_comment));
    }

    @Test
    public void followingAFanBackFromTheFansPageMakesFriends() throws Exception {
        signIn("13800000001");
        // The "tab" extra of 2 opens the fans tab directly, without the main screen.
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        RecyclerView fans = (RecyclerView) page.findViewById(R.id.notif_my_item_recycler_view);
        waitFor(() -> fans.findViewHolderForAdapterPosition(0) != null);
        View row = fans.findViewHolderForAdapterPosition(0).itemView;
        // The first row's label must hold the follow text before the click.
        assertEquals("关注", text(row, R.id.txt_follow_text_view));

        row.findViewById(R.id.txt_follow_text_view).performClick();
        // The label changes to the friends text once the follow request answers.
        waitFor(() -> "好友".equals(text(fans.findViewHolderForAdapterPosition(0).itemView, R.id.txt_follow_text_view)));
        assertEquals("好友", text(fans.findViewHolderForAdapterPosition(0).itemView, R.id.txt_follow_text_view));
        // The request log confirms the follow call for user 1002.
        assertTrue(backend.requests().contains("GET /user/1002/follow"));
    }

    @Test
    public void aUserNobodyActedOnHasNoCountsAndNoMessages() throws Exception {
        // This phone number has no actions or messages set up for it.
        signIn("13800003333");
        MainActivity main = openMain();
        View tab = openMessageTab(main);
        // Nothing on screen becomes visible to wait on, so the test waits for the new-messages
        // request instead.
        waitFor(() -> backend.requests().contains("GET /user/messages/new"));

        assertEquals(View.VISIBLE, tab.findViewById(R.id.rv_content).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.notify_banner_unread_num).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_tab_comment).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_tab_fans).getVisibility());
        // null means no row named Mei exists in the list.
        assertEquals(null, rowOf((RecyclerView) tab.findViewById(R.id.rv_content), "Mei"));
    }

    @Test
    public void aFailedLoadOfTheNotificationPageOffersARetry() throws Exception {
        signIn("13800000001");
        // Stopping the backend first makes the page's load fail. Teardown ignores the second stop.
        backend.stop();
        Intent intent = new Intent().putExtra("tab", 2);
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        View failed = page.findViewById(R.id.empty_view);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, failed.getVisibility());
        // After the failure the progress bar is INVISIBLE and the retry button is shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(page.findViewById(R.id.retry_button).isShown());
    }
}
