/*
 * Runs ConversationActivity against BackendStandIn. The app user signs in through the app's own
 * network code, two other users send IM text through plain OkHttp calls, and the test then checks
 * the list order, the unread badges and the clear-all confirmation. Setup points every server URL
 * at the backend before the Retrofit client and the post-agreement init run. Teardown destroys the
 * screen, logs IM out and drains the looper before stopping the backend, so pending callbacks do
 * not run against a stopped server. Because the looper is paused, await advances it while polling.
 */
package cn.galvivo.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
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
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import org.robolectric.shadows.ShadowDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The message tab's conversation list (MyConversationFragment, here in ConversationActivity): the
 * signed-in user's IM conversations, latest first with their unread counts; its clear button reads them all.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConversationListTest {
    private BackendStandIn backend;
    private String base;
    private ActivityController<ConversationActivity> screen;

    @Before
    public void start() throws Exception {
        // Sets the same flag StartActivity sets, since this test opens the screen without going
        // through the start screen.
        ActManager.setFromStart(true);
        // Empties the local database so no user or conversation from an earlier test shows up.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        // All four server slots get the same base URL, so every kind of request reaches the one
        // backend.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Runs after updateServers, so the client is built once the backend URLs are in place.
        RetrofitProvider.instance.initClient();
        // Runs the init that the app performs once the policy is agreed, which the conversation
        // screen relies on.
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() throws Exception {
        if (screen != null) {
            // Guarded because a test that fails before building the screen leaves it null.
            screen.pause().stop().destroy();
        }
        // Logging out and idling let queued IM callbacks finish while the backend is still up.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Uses a plain OkHttpClient instead of ServerHandler, so these calls carry no app session and
     * act for another user; the reply body is parsed as JSON.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 400 times: sleeps 25 ms, then advances the paused looper by 100 ms so
        // delayed posts and timers fire. It fails through assertTrue if the condition never holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Three-step phone login: request a code, verify it with the code the backend recorded, then
     * log in with the one-time token. syncUserData stores the user as after a real sign-in, and
     * the returned id is used as the IM receiver.
     */
    private String signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
        return String.valueOf(ServerHandler.getCurrentUserId());
    }

    /** Another user, outside the app, sends text to the user `to` through the IM stand-in. */
    private void sends(String phone, String to, String text) throws Exception {
        // The sender logs in the same three steps outside the app; the "atk" from phone_login is
        // the token the user_sig call needs.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        String token = post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once)).getJSONObject("data").getString("atk");
        String sig;
        // Posts an empty body with no media type, because the endpoint is given only the token
        // header.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/im/user_sig")
                .header("token", token).post(RequestBody.create("", null)).build()).execute()) {
            sig = new JSONObject(r.body().string()).getJSONObject("data").getString("user_sig");
        }
        // One element of type 1 that carries the text. The send must answer state 200 or the test
        // stops here.
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", text));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", sig).put("receiver", to).put("elems", elems)).getInt("state"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the chat with the user of this name (the notification entry, titled by its latest notice, is not one). */
    private static View rowOf(RecyclerView list, String name) {
        // Walks the adapter's data instead of child views to match by conversation name. It
        // returns null while the row has no bound holder yet, which keeps await polling.
        java.util.List<cn.galvivo.modules.im.model.bean.Conversation> rows = ((cn.galvivo.conversation.adapter.ConversationAdapter) list.getAdapter()).getConversations();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only NomalConversation entries are accepted, so the notification entry is skipped
            // even if its title equals the name.
            if (rows.get(i) instanceof cn.galvivo.modules.im.model.msessage.NomalConversation && name.equals(rows.get(i).name) && holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void theLatestConversationComesFirstAndClearingUnreadReadsThemAll() throws Exception {
        String lan = signInApp("13800000001");
        sends("13800000002", lan, "早上好");
        // This sender writes last, so this conversation is the latest one.
        sends("13800000009", lan, "周末去公园吗");

        screen = Robolectric.buildActivity(ConversationActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_content);
        // Both rows must be bound before their positions can be compared.
        await(() -> rowOf(list, "Mei") != null && rowOf(list, "用户0009") != null);
        // A lower adapter position is higher in the list, so the later sender must come first.
        assertTrue(list.getChildAdapterPosition(rowOf(list, "用户0009")) < list.getChildAdapterPosition(rowOf(list, "Mei")));
        assertEquals("1", text(rowOf(list, "用户0009"), R.id.tv_conversation_unread));
        assertEquals("1", text(rowOf(list, "Mei"), R.id.tv_conversation_unread));

        screen.get().findViewById(R.id.tv_status_clear).performClick();
        // The clear button opens a CommonDialog, and confirming it runs the clear.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.confirmButton.performClick();
        // Each badge turns GONE once its unread count is cleared. The next line then checks in the
        // backend's request log that the read-all call was made.
        await(() -> rowOf(list, "Mei").findViewById(R.id.tv_conversation_unread).getVisibility() == View.GONE
                && rowOf(list, "用户0009").findViewById(R.id.tv_conversation_unread).getVisibility() == View.GONE);
        assertTrue(backend.requests().contains("GET /user/messages/readall/all"));
    }
}
