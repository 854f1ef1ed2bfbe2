/*
 * Drives the app's older chat screen end to end against a local BackendStandIn. Each test signs
 * the app in as one user through the app's own calls, then gets a second user's IM signature
 * through raw HTTP. It opens the chat from that second user's profile page. The other side sends
 * messages with that signature through the backend's IM endpoints, and what the app shows is read
 * back through the chat list's adapter. The main looper is paused, so waiting alternates real
 * sleeps, for work off the main thread, with advancing the looper.
 */
package cn.galvivo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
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
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.im.activity.VideoMessageSelectActivity;
import cn.galvivo.im.been.CustomMessage;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older chat's custom messages (CustomMessage): a work card another user
 * sends shows in the chat opened from that user's page with the work's name, and a tap on it opens
 * the work's page; the other user's typing notice shows no row; a work picked with the chat's 作品 reaches
 * the other user as such a card.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatCustomMessageTest {
    /**
     * A new backend is started for each test in start and stopped in stop; base is its URL.
     */
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        // The database is wiped before and after each test, so users and messages from another
        // test do not carry over.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        // All four server addresses point at the backend before initClient runs, so the client is
        // made with these addresses. initAfterAgreePolicy then runs the app's start-up that
        // follows policy consent.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() throws Exception {
        // The IM logout is queued first and the main looper idled, so its callbacks finish while
        // the backend still answers.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Calls the backend directly with a fresh OkHttp client, outside the app's session. The body
     * is parsed as JSON before try-with-resources closes the response.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Three calls in order: ask for a code, trade the code the backend recorded for a one-time
        // token, then trade that token for the atk login token.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once)).getJSONObject("data").getString("atk");
    }

    /**
     * Tries up to 800 rounds, each sleeping 25 ms of real time and moving the paused looper 100
     * ms. That is at most about 20 s of real waiting and 80 s of looper time before the final
     * assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private String signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // This sign-in goes through the app's ServerHandler and ServerApi, so the app itself holds
        // the session.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));  // kept, as the app does after a sign-in
        // Returned as a string so it can be compared with the IM SDK's login user.
        return String.valueOf(ServerHandler.getCurrentUserId());
    }

    /** The other user, acting outside the app: its id and IM signature. */
    private String[] otherUser(String phone) throws Exception {
        // The token goes in a token header with an empty body. The answer's data gives the user
        // id, and the signature that later IM calls pass as sig.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/im/user_sig")
                .header("token", token(phone)).post(RequestBody.create("", null)).build()).execute()) {
            JSONObject sig = new JSONObject(r.body().string()).getJSONObject("data");
            return new String[]{sig.getString("user_id"), sig.getString("user_sig")};
        }
    }

    /** The other user's page (the "user" jump), and its 私信 tapped once the header is in: the chat it opens. */
    private ActivityController<ChatDetailActivity> chatFromUserPage(String userId) throws Exception {
        // A blank activity makes the jump. The user page is built from the intent that jump
        // started, and the chat from the intent its chat button started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "user").put("data", new JSONObject().put("id", Integer.parseInt(userId))), false);
        NewUserDetailActivity page = Robolectric.buildActivity(NewUserDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View chat = page.findViewById(R.id.tv_user_chat);
        // The chat button is tapped only once it turns visible, which waits for the page's header
        // to load.
        await(() -> chat.getVisibility() == View.VISIBLE);
        chat.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ChatDetailActivity.class, opened).setup();
    }

    private static ChatView chatView(ChatDetailActivity chat) {
        return (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
    }

    /** The other user sends a custom element (the older chat's JSON) to the app's user. */
    private void otherSendsCustom(String[] other, String to, JSONObject json) throws Exception {
        // The element's data is the JSON as UTF-8 bytes in Base64, sent as an element of type 2.
        // The call must answer state 200.
        String data = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 2).put("data", data));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", other[1]).put("receiver", to).put("elems", elems)).getInt("state"));
    }

    @Test
    public void aWorkCardShowsWithItsNameAndOpensTheWork() throws Exception {
        String me = signInApp("13700000801");
        String[] other = otherUser("13700000802");
        ChatDetailActivity chat = chatFromUserPage(other[0]).get();
        // The IM login finishes after the chat opens, so the other side sends only once the IM
        // user is the app's user.
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);

        // Sent first: the typing notice (userAction 14). The card that follows uses userAction
        // 100, and only the card should become a row.
        otherSendsCustom(other, me, new JSONObject().put("userAction", 14).put("actionParam", "EIMAMSG_InputStatus_Ing"));
        otherSendsCustom(other, me, new JSONObject().put("userAction", 100).put("content", new JSONObject()
                .put("type", "custom_video_message").put("kind", "作品").put("info", "湖边的春天")
                .put("data", new JSONObject().put("video_id", 5001).put("video_logo", "")
                        .put("video_name", "Spring at the lake").put("video_race", "video"))));
        // Exactly one message after both sends shows the notice was dropped.
        await(() -> view.getMessages().size() == 1);  // the typing notice shows no row
        assertTrue(view.getMessages().get(0) instanceof CustomMessage);

        android.widget.ListView list = view.findViewById(R.id.chat_list);
        // The row is built straight from the list's adapter. The card is the first child of
        // leftMessage because the other user sent it.
        View row = list.getAdapter().getView(0, null, list);
        View card = ((android.view.ViewGroup) row.findViewById(R.id.leftMessage)).getChildAt(0);
        assertEquals("Spring at the lake", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // name shows the data's video_name, and info shows the content's info string.
        assertEquals("湖边的春天", ((TextView) card.findViewById(R.id.info)).getText().toString());

        // A tap on the bubble starts the work's video page, read from the chat's next started
        // intent.
        row.findViewById(R.id.leftMessage).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aWorkPickedWithTheChatsWorkButtonReachesTheOtherUser() throws Exception {
        String me = signInApp("13800000001");  // Lan, whose two videos the picker lists
        String[] other = otherUser("13800000002");  // Mei
        ChatDetailActivity chat = chatFromUserPage(other[0]).get();
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);

        view.findViewById(R.id.btn_video).performClick();  // 更多 → 作品
        // The work button starts the picker for a result; the picker is then built from that same
        // intent.
        Intent picking = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoMessageSelectActivity.class.getName(), picking.getComponent().getClassName());
        VideoMessageSelectActivity picker = Robolectric.buildActivity(VideoMessageSelectActivity.class, picking).setup().get();
        android.widget.GridView works = picker.findViewById(R.id.grid_video);
        // Two works are expected in the picker, and the one to send is found by its name rather
        // than by its place in the grid.
        await(() -> works.getAdapter().getCount() == 2);
        int position = -1;
        for (int i = 0; i < works.getAdapter().getCount(); i++) {
            if ("Spring at the lake".equals(((cn.galvivo.ormlite.model.Slide) works.getAdapter().getItem(i)).getName())) position = i;
        }
        works.performItemClick(null, position, position);
        // The picker and the chat are separate controllers, so the picker's result code and intent
        // are handed to the chat as the answer to the picking intent.
        shadowOf(chat).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until the single message is marked sent by the IM SDK, not merely shown.
        await(() -> view.getMessages().size() == 1 && view.getMessages().get(0).getMessage().status() == com.tencent.TIMMessageStatus.SendSucc);

        android.widget.ListView list = view.findViewById(R.id.chat_list);
        // Own messages sit under rightMessage, so the card is that bubble's first child.
        View card = ((android.view.ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.rightMessage)).getChildAt(0);
        assertEquals("Spring at the lake", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // Reads the other user's history with its signature. The first element's data is decoded
        // from Base64 back into the card's JSON, and its type and video_id are checked.
        JSONArray got = post("/im/history", new JSONObject().put("sig", other[1]).put("peer", me)).getJSONArray("data");
        JSONObject custom = new JSONObject(new String(Base64.getDecoder().decode(got.getJSONObject(0).getJSONArray("elems")
                .getJSONObject(0).getString("data")), StandardCharsets.UTF_8));
        assertEquals("custom_video_message", custom.getJSONObject("content").getString("type"));
        assertEquals(5001, custom.getJSONObject("content").getJSONObject("data").getInt("video_id"));
    }

    @Test
    public void aFilePickedWithTheFileButtonAndAHeldVoiceClipAreSent() throws Exception {
        String me = signInApp("13800000001");
        String[] other = otherUser("13800000002");
        ChatDetailActivity chat = chatFromUserPage(other[0]).get();
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);

        view.findViewById(R.id.btn_file).performClick();  // 更多 → 文件: the device's file picker
        Intent picking = shadowOf(chat).getNextStartedActivity();
        // The file button starts a get-content request rather than one of the app's own screens.
        assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
        java.io.File notes = java.io.File.createTempFile("湖边笔记", ".txt");
        java.nio.file.Files.write(notes.toPath(), "周六七点".getBytes(StandardCharsets.UTF_8));
        // A temporary UTF-8 text file is handed back as the picker's result, with RESULT_OK and a
        // file URI.
        shadowOf(chat).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(notes)));
        await(() -> view.getMessages().size() == 1);
        // The summary is the [文件] prefix followed by the file's own name.
        assertEquals("[文件] " + notes.getName(), view.getMessages().get(0).getSummary().toString());

        // hold-to-talk: held two seconds, released, the clip goes as a voice message
        permissions(android.Manifest.permission.RECORD_AUDIO);
        // Switches to voice input. The hold is a touch on voice_panel: down at 0,0, then two
        // seconds of looper time, then up.
        view.findViewById(R.id.btn_voice).performClick();
        View talk = view.findViewById(R.id.voice_panel);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The clip arrives as the second message, after the file.
        await(() -> view.getMessages().size() == 2);
        assertTrue(view.getMessages().get(1) instanceof cn.galvivo.im.been.VoiceMessage);
    }

    @Test
    public void theFacePanelOpensAndItsEmojiTabPutsAnEmojiInTheInput() throws Exception {
        String me = signInApp("13700000811");
        String[] other = otherUser("13700000812");
        ChatDetailActivity chat = chatFromUserPage(other[0]).get();
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);

        view.findViewById(R.id.btnEmoticon).performClick();  // the face panel opens on its sticker tab
        // Each tap is followed by 500 ms of looper time, so the panel and the tab switch settle
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.findViewById(R.id.emoji).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        androidx.viewpager.widget.ViewPager pager = view.findViewById(R.id.view_pager);
        // The tapped view is the first child of the first child of the pager's first page.
        android.view.ViewGroup page = (android.view.ViewGroup) pager.getChildAt(0);
        ((android.view.ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();  // the first emoji
        // The input holds only what that emoji puts in.
        assertEquals("0", ((TextView) view.findViewById(R.id.input)).getText().toString());
    }

    /**
     * Grants through the application's shadow, so permission checks made by the app see these
     * permissions as granted.
     */
    private static void permissions(String... names) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(names);
    }
}
