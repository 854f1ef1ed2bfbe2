/*
 * Checks the chat screen opened by the app's "chat" jump against a local BackendStandIn. The app's
 * user signs in through the app's own calls. The other user acts through raw HTTP with its IM
 * signature: blocking, unblocking, sending and reading history. Results are read from ChatView's
 * messages, its list adapter and the latest toast. The looper runs paused, so await mixes real
 * sleeps with advancing the main looper. start only points the servers at the backend; each test
 * runs initAfterAgreePolicy itself before signing in.
 */
package cn.galvivo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import com.tencent.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The chat screen as a "chat" jump opens it (UnifyJumpHandler, ActivityHelper.openChat): a message the IM
 * server refuses shows failed and goes when tapped again once allowed; opening the chat reads its
 * messages, the newest page of 20 first and the older ones above when scrolled to the top.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatDetailTest {
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        // The backend is started first, every server address points at it, and only then is the
        // Retrofit client made.
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stop() {
        // The IM logout is queued and the looper idled before the backend stops, so the logout
        // still reaches it.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Calls the backend directly with a fresh OkHttp client, outside the app's session; the
     * response is closed once its body is parsed.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Asks for a code, trades the code the backend recorded for a one-time token, then trades
        // that for the atk token.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once)).getJSONObject("data").getString("atk");
    }

    /**
     * Up to 800 rounds of a 25 ms real sleep plus 100 ms of looper time, so about 20 s at most
     * before the final assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs the app in as phone's user; its server id. */
    private int signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // The sign-in goes through the app's own ServerApi, so the app holds the session; tests
        // turn the id into a string to match the IM login user.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    /** The other user, acting outside the app: its id and IM signature. */
    private String[] otherUser(String phone) throws Exception {
        String token = token(phone);
        // An empty post with the token header; the data holds the user id and the signature later
        // passed as sig.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/im/user_sig").header("token", token)
                .post(RequestBody.create("", null)).build()).execute()) {
            JSONObject sig = new JSONObject(r.body().string()).getJSONObject("data");
            return new String[]{sig.getString("user_id"), sig.getString("user_sig")};
        }
    }

    /** The "chat" jump (a push or a link naming the user) opens the chat with that user. */
    private ChatDetailActivity openChat(String peerId) throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A blank activity makes the jump with the peer's id as a number and a display name. The
        // chat is built from the intent that jump started.
        UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "chat")
                .put("data", new JSONObject().put("id", Integer.parseInt(peerId)).put("name", "对方")), false);
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ChatDetailActivity.class, opened).setup().get();
    }

    private static ChatView chatView(ChatDetailActivity chat) {
        return (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
    }

    private static String shownText(ChatView view, int position) {
        ListView list = view.findViewById(R.id.chat_list);
        android.view.View row = list.getAdapter().getView(position, null, list);
        // Own messages use rightMessage and received ones leftMessage, so the bubble is chosen by
        // isSelf; its first child holds the text.
        android.view.ViewGroup bubble = row.findViewById(view.getMessages().get(position).isSelf() ? R.id.rightMessage : R.id.leftMessage);
        return ((TextView) bubble.getChildAt(0)).getText().toString();
    }

    private static String lastToast() {
        // Toasts use the app's own layout, so the text is read from its tv_toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private void send(ChatView view, String text) {
        ((EditText) view.findViewById(R.id.input)).setText(text);
        view.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aRefusedSendShowsFailedAndSendsAgainOnceAllowed() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        String me = String.valueOf(signInApp("13700000211"));
        String[] other = otherUser("13700000212");
        // The other user blocks the app's user: the IM server refuses what the user sends.
        post("/im/blacklist/add", new JSONObject().put("sig", other[1]).put("user_ids", new JSONArray().put(me)));

        ChatDetailActivity chat = openChat(other[0]);
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);
        send(view, "在吗");
        // Waits until the one message reaches SendFail; the refusal also raises the
        // chat_send_refused toast.
        await(() -> view.getMessages().size() == 1
                && view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendFail);
        assertEquals(chat.getString(R.string.chat_send_refused), lastToast());

        // An empty message is not sent.
        send(view, "  ");
        // Whitespace-only input counts as empty: only the toast changes, and the list still holds
        // one message.
        assertEquals(chat.getString(R.string.chat_content_empty), lastToast());
        assertEquals(1, view.getMessages().size());

        // The block is removed first, so the retry is allowed. A row rebuilt from the adapter
        // shows its sendError mark while the message stands failed.
        post("/im/blacklist/delete", new JSONObject().put("sig", other[1]).put("user_ids", new JSONArray().put(me)));
        ListView list = view.findViewById(R.id.chat_list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.sendError).getVisibility());
        row.findViewById(R.id.sendError).performClick();
        // A tap on the mark resends the same message: its status becomes SendSucc and the list
        // still has one row, not a copy.
        await(() -> view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendSucc);
        assertEquals(1, view.getMessages().size());
        JSONArray got = post("/im/history", new JSONObject().put("sig", other[1]).put("peer", me)).getJSONArray("data");
        // The other side's history has exactly one message, so the refused attempt never reached
        // it.
        assertEquals(1, got.length());
    }

    private static int unreadWith(String peer) throws InterruptedException {
        // A one-element array lets the callback write the count. -1 means no answer yet; it stays
        // -1 if onError runs or the peer is not listed, and then await fails.
        int[] unread = {-1};
        // Asks for up to 100 conversations, starting from the first.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                for (V2TIMConversation c : result.getConversationList()) {
                    if (c.getUserID().equals(peer)) unread[0] = c.getUnreadCount();
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        await(() -> unread[0] >= 0);
        return unread[0];
    }

    @Test
    public void openingTheChatReadsItAndOlderPagesLoadAtTheTop() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        String me = String.valueOf(signInApp("13700000221"));
        String[] other = otherUser("13700000222");
        // The other user sends 25 numbered text messages before the chat opens.
        for (int i = 1; i <= 25; i++) {
            JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", "第" + i + "条"));
            post("/im/send", new JSONObject().put("sig", other[1]).put("receiver", me).put("elems", elems));
        }

        ChatDetailActivity chat = openChat(other[0]);
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);
        // The newest page: 20 messages, oldest at the top; opening the chat reads them.
        await(() -> view.getMessages().size() == 20);
        // A page of the newest 20 starts at message 25 - 20 + 1 = 6 at the top and ends at 25 at
        // the bottom.
        assertEquals("第6条", shownText(view, 0));
        assertEquals("第25条", shownText(view, 19));
        // 500 ms of looper time lets the read report go out before the unread count is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, unreadWith(other[0]));

        // Scrolled to the top: the 5 older ones come above.
        view.onScroll(view.findViewById(R.id.chat_list), 0, 5, 20);
        // onScroll with first visible 0, five visible and 20 in total is the top of the list. The
        // older five load above it, giving 25 messages with the first one at position 0.
        await(() -> view.getMessages().size() == 25);
        assertEquals("第1条", shownText(view, 0));

    }
}
