/*
 * Drives the app's chat screen end to end under Robolectric against a BackendStandIn server
 * started fresh for each test. Each test signs the app's user in through the app's own ServerApi
 * calls. It creates the other user only over raw HTTP to get that user's IM id and signature, then
 * opens ChatDetailActivity by jumping to the other user's page and tapping its chat button. Checks
 * poll through await, which mixes real sleeps with idling the paused main looper, because network
 * and IM callbacks finish on other threads and post back to it. Teardown stops the main screen and
 * logs IM out before the server is shut down.
 */
package cn.galvivo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.im.activity.ImagePreviewActivity;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import com.tencent.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A chat opened from another user's page (its 私信, the header's chat route): text and an image
 * sent there reach the other user through the IM stand-in, the other user's reply arrives through
 * the app's IM listener; what comes while the chat is closed counts on the main screen's message
 * badge until the chat is read.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatFromUserPageTest {
    /**
     * Started anew in each test; its base URL fills every server slot, so the app's Retrofit
     * client, ServerHandler and the raw OkHttp helpers all reach this one server.
     */
    private BackendStandIn backend;
    private String base;
    /**
     * Only the badge test builds MainActivity, so stop() checks for null before ending it.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        // Reset both before and after each test, so users and messages from an earlier test do not
        // carry over.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        // All four server addresses point at the one local server; the Retrofit client is rebuilt
        // after the change so it is created with these addresses.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() throws Exception {
        if (mainScreen != null) {
            mainScreen.pause().stop();  // ends its message refresh timer
        }
        // The main looper is drained after logout, so tasks it posted run before the server they
        // may call is stopped.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Raw JSON POST outside the app's network stack, used to act as the other user or to read
     * server state; try-with-resources closes the response once its body is parsed.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Three steps: request an SMS code, exchange the code the server recorded for a one-time
        // token, then trade that token for the access token returned as atk.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once)).getJSONObject("data").getString("atk");
    }

    /**
     * Polls up to 800 times, each sleeping 25 ms of real time and then advancing the paused main
     * looper by 100 ms, which gives at most about 20 s real and 80 s simulated; the final
     * assertTrue fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Signs in through the app's own calls so ServerHandler holds the current user; no IM login is
     * done here, which is why tests wait for V2TIMManager's login user after opening the chat.
     */
    private String signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));  // kept, as the app does after a sign-in
        // Returned as a string because it is compared with V2TIMManager.getLoginUser and used as
        // an IM peer id.
        return String.valueOf(ServerHandler.getCurrentUserId());
    }

    /** The other user, acting outside the app: its id and IM signature. */
    private String[] otherUser(String phone) throws Exception {
        // The token header identifies the other user to the server; the empty POST returns its IM
        // id and signature, which later calls use as other[0] and other[1].
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/im/user_sig")
                .header("token", token(phone)).post(RequestBody.create("", null)).build()).execute()) {
            JSONObject sig = new JSONObject(r.body().string()).getJSONObject("data");
            return new String[]{sig.getString("user_id"), sig.getString("user_sig")};
        }
    }

    private void otherSends(String[] other, String to, String text) throws Exception {
        // The element is built with type 1 and a text field, the same shape the history check
        // later reads text from.
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", text));
        // state 200 is the success marker inside the JSON body, separate from the HTTP status.
        assertEquals(200, post("/im/send", new JSONObject().put("sig", other[1]).put("receiver", to).put("elems", elems)).getInt("state"));
    }

    /** The other user's page (the "user" jump), and its 私信 tapped once the header is in: the chat it opens. */
    private ActivityController<ChatDetailActivity> chatFromUserPage(String userId) throws Exception {
        // A bare Activity serves only as the context for the jump; its next started intent is the
        // page the jump chose.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "user").put("data", new JSONObject().put("id", Integer.parseInt(userId))), false);
        NewUserDetailActivity page = Robolectric.buildActivity(NewUserDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View chat = page.findViewById(R.id.tv_user_chat);
        // The page fills its header asynchronously, so the click waits until the chat button is
        // visible, within await's bound.
        await(() -> chat.getVisibility() == View.VISIBLE);
        chat.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The controller is returned rather than the activity, so callers can pause, stop and
        // destroy the chat.
        return Robolectric.buildActivity(ChatDetailActivity.class, opened).setup();
    }

    private static ChatView chatView(ChatDetailActivity chat) {
        // The ChatView is taken as root_view's first child; a layout with another first child
        // would make this cast throw.
        return (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
    }

    @Test
    public void textAndAnImageReachTheOtherUserAndTheReplyArrives() throws Exception {
        String me = signInApp("13700000301");
        String[] other = otherUser("13700000302");
        ActivityController<ChatDetailActivity> screen = chatFromUserPage(other[0]);
        ChatDetailActivity chat = screen.get();
        // The chat screen's IM login completes on its own, so the test waits for it to match the
        // signed-in user before sending.
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = chatView(chat);

        ((EditText) view.findViewById(R.id.input)).setText("你好");
        view.findViewById(R.id.btn_send).performClick();
        // The status is part of the condition because the message may be listed before its send
        // completes.
        await(() -> view.getMessages().size() == 1 && view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendSucc);

        // 更多 → 图片: a picture picked from the device, previewed, sent
        File picture = new File(chat.getCacheDir(), "lake.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted before the image button is tapped, as the user allowing the prompt would.
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);  // 允许
        view.findViewById(R.id.btn_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the chat the pick result directly; the chat then starts the image preview with
        // that file.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.topBarRightBtn).performClick();
        // Robolectric does not deliver results between activities by itself, so the preview's
        // result code and intent are passed back to the chat with the intent that started it.
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        await(() -> view.getMessages().size() == 2 && view.getMessages().get(1).getMessage().status() == TIMMessageStatus.SendSucc);
        android.widget.ListView list = view.findViewById(R.id.chat_list);
        // getView with a null convertView inflates a fresh row for index 1, the image message; for
        // a message the user sent, the picture is the first child of rightMessage.
        android.widget.ImageView shown = (android.widget.ImageView) ((android.view.ViewGroup) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.rightMessage)).getChildAt(0);
        await(() -> shown.getDrawable() != null);  // the picture from the device shows in its bubble

        // Read as the other user, so this checks delivery on the server side, not only in the
        // app's own list.
        JSONArray got = post("/im/history", new JSONObject().put("sig", other[1]).put("peer", me)).getJSONArray("data");
        assertEquals(2, got.length());  // newest first
        assertEquals("你好", got.getJSONObject(1).getJSONArray("elems").getJSONObject(0).getString("text"));
        // Index 0, the newest, is the image, whose element has type 3.
        assertEquals(3, got.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getInt("type"));

        otherSends(other, me, "收到了");
        // The reply comes in through the app's IM listener as a third message; isSelf being false
        // marks it as received.
        await(() -> view.getMessages().size() == 3);
        assertTrue(!view.getMessages().get(2).isSelf());
        screen.pause().stop().destroy();  // it stops listening, so it reads none of a later test's messages
    }

    @Test
    public void whatComesWhileTheChatIsClosedCountsOnTheMessageBadgeUntilRead() throws Exception {
        String me = signInApp("13700000311");
        String[] other = otherUser("13700000312");
        // Built before the chat opens, so the badge is already on screen when messages arrive;
        // kept in mainScreen so stop() can end it.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = mainScreen.get().findViewById(R.id.message_new);

        ActivityController<ChatDetailActivity> chat = chatFromUserPage(other[0]);
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        // backend.requests() logs each request as method and path, so this sees the chat's read
        // call.
        await(() -> backend.requests().contains("POST /im/read"));  // opened, the chat was read
        chat.pause().stop().destroy();  // back from the chat
        // its reads (on opening and on resuming) go out on their own threads: all land before the other writes
        int[] reads = {-1, 0};
        await(() -> {
            int n = java.util.Collections.frequency(backend.requests(), "POST /im/read");
            // reads[0] starts at -1 so the first poll never matches; the count must stay the same
            // for 20 polls in a row (about 0.5 s of real sleep and 2 s of looper time) before the
            // wait ends, so a late read cannot clear the messages sent next.
            if (n == reads[0]) return ++reads[1] >= 20;
            reads[0] = n;
            reads[1] = 0;
            return false;
        });

        otherSends(other, me, "在吗");
        otherSends(other, me, "看到回我");
        // Both messages arrived with no chat open, so the badge shows 2.
        await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        // The returned controller is not kept; opening the chat is enough to send the read that
        // clears the count.
        chatFromUserPage(other[0]);  // the chat opened again: its messages are read
        // With nothing unread the badge is hidden as GONE, not INVISIBLE.
        await(() -> badge.getVisibility() == View.GONE);
    }
}
