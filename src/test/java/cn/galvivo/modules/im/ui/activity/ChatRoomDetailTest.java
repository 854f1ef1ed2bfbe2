/*
 * Exercises the group chat's extras against a local backend. It covers red packets sent by one
 * member and opened by another, the password flag of the packet detail screen, and sending one of
 * the user's works into the chat. Every screen is built through open, which records its
 * ActivityController in screens so stop can destroy whatever is still alive. openGroupChat and
 * nextStarted poll for started intents instead of reading them once. Setup clears static state,
 * the activity stack and the tap guard's last time, before the app is initialised, so a test
 * doesn't inherit them from an earlier one.
 */
package cn.galvivo.modules.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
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

import app.media3.ChatLauncher;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.im.activity.VideoMessageSelectActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A group's chat (ChatDetailActivity holding ChatDetailView, opened by the group's 去聊天, ChatLauncher)
 * with its chat room's detail: Lan (13800000001) and Mei (13800000002) are the members of 湖边广场舞 (group 301,
 * IM group im_301).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatRoomDetailTest {
    private BackendStandIn backend;
    private String base;
    /**
     * Controllers of every screen built through open, in build order; stop walks them at teardown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        cn.galvivo.application.ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        // The repeated-tap guard keeps the last tap's time of an earlier test, whose clock ran further than this one's.
        java.lang.reflect.Field lastClick = cn.galvivo.util.ClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // The field is private and static, so reflection sets it with null as the receiver.
        lastClick.setLong(null, -500);
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();  // the chats leave the event bus as they end
        }
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private JSONObject post(String path, JSONObject body, String token) throws Exception {
        // Its own OkHttpClient keeps these calls apart from the app's login; the token header goes
        // out only when one is given, and the response is closed after its body is read.
        Request.Builder request = new Request.Builder().url(base + path).post(RequestBody.create(body.toString(), MediaType.parse("application/json")));
        if (token != null) request.header("token", token);
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Asks for a code, trades the code the backend recorded for a one-time token, then trades
        // that for the login token found in data.atk.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)), null)
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once), null).getJSONObject("data").getString("atk");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 rounds of 25 ms real sleep and 100 ms of paused main-looper time; if the
        // condition still fails, the assertion ends the test.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private void signInApp(String phone) throws Exception {
        // Goes through the app's ServerHandler and ServerApi, so the login is held by the app
        // itself rather than only returned.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private String imSig(String phone) throws Exception {
        String token = token(phone);
        return post("/im/user_sig", new JSONObject(), token).getJSONObject("data").getString("user_sig");
    }

    /** The group's chat as its 去聊天 opens it, once the chat room's detail is asked for. */
    private ChatDetailActivity openGroupChat() throws Exception {
        // A bare activity serves as the launcher's context.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatLauncher(from).startGroupChat("im_301", "湖边广场舞", false);
        final Intent[] opened = new Intent[1];
        await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            Activity top = cn.galvivo.utilcode.util.ActivityUtils.getTopActivity();  // the launcher starts it from the app's top screen
            if (next == null && top != null) next = shadowOf(top).getNextStartedActivity();
            if (next != null) opened[0] = next;
            return opened[0] != null;
        });
        ChatDetailActivity chat = open(ChatDetailActivity.class, opened[0]);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // The chat counts as open only when its list has an adapter and the backend has logged the
        // room-detail request; matching by prefix lets any query string after the path still
        // count.
        await(() -> list.getAdapter() != null && backend.requests().stream().anyMatch(r -> r.startsWith("GET /chatroom/all_info")));
        return chat;
    }

    /** The screen the intent starts, started as Android starts it; it ends with the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible before it is recorded
        // for teardown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The next screen the activity starts (the chat's buttons go through the event bus's main-thread queue first). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            // Once an intent is found it is kept, because getNextStartedActivity removes what it
            // returns.
            if (next[0] == null) next[0] = shadowOf(activity).getNextStartedActivity();
            if (next[0] == null) next[0] = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** The view of the list's item at position, bound as the list binds it. */
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder for the position's view type is created and bound without any layout
        // pass, so the returned view carries that row's bound listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aRedPacketSentFromTheGroupChatIsOpenedByAnotherMember() throws Exception {
        signInApp("13800000001");
        backend.videoGiftEndpoints.paidOrder(1001, 20);  // Lan bought 20 diamonds
        ChatDetailActivity chat = openGroupChat();
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_red_pack).performClick();
        Intent sending = nextStarted(chat);
        assertEquals(SendRedBagActivity.class.getName(), sending.getComponent().getClassName());
        SendRedBagActivity send = open(SendRedBagActivity.class, sending);
        ((EditText) send.findViewById(R.id.diamond_input)).setText("8");
        ((EditText) send.findViewById(R.id.count_input)).setText("2");
        // Sends 8 diamonds in 2 packets; the next line waits for the send screen to finish before
        // the chat is checked.
        send.findViewById(R.id.send_diamond).performClick();
        await(send::isFinishing);
        RecyclerView lanList = chat.findViewById(R.id.chat_list);
        await(() -> lanList.getAdapter().getItemCount() == 1);  // the packet shows in the sender's chat
        // The sender's chat ends and IM logs out before the second member signs in, so the second
        // openGroupChat runs under her login alone.
        chat.finish();
        V2TIMManager.getInstance().logout(null);

        signInApp("13800000002");
        ChatDetailActivity meiChat = openGroupChat();
        RecyclerView list = meiChat.findViewById(R.id.chat_list);
        // Her chat loads the group's messages, so the packet is its single row.
        await(() -> list.getAdapter().getItemCount() == 1);
        item(list, 0).findViewById(R.id.left_bubble).performClick();
        Intent opening = nextStarted(meiChat);
        assertEquals(RedBagDetailActivity.class.getName(), opening.getComponent().getClassName());
        RedBagDetailActivity detail = open(RedBagDetailActivity.class, opening);
        // The open button is tapped only once it is shown.
        await(() -> detail.findViewById(R.id.iv_open_bag).isShown());
        detail.findViewById(R.id.iv_open_bag).performClick();
        await(() -> detail.findViewById(R.id.tv_intro).getVisibility() == View.VISIBLE);
        // tv_intro holds the amount taken as a plain integer. With 8 diamonds in 2 packets and
        // each packet at least 1, one share lies between 1 and 8 − 1 = 7, which is the range
        // asserted.
        int got = Integer.parseInt(((TextView) detail.findViewById(R.id.tv_intro)).getText().toString());
        assertTrue(got >= 1 && got <= 7);
    }

    @Test
    public void aPasswordPacketOpenedWithoutItsCodeOpensAsAPasswordPacket() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing here contacts the backend: the screen is opened from an empty RedBagResponse
        // with true as the last argument, and isPassword is read straight off the built activity.
        RedBagDetailActivity.showActivity(from, new cn.galvivo.modules.im.model.bean.RedBagResponse(), "im_301", true);
        assertTrue(open(RedBagDetailActivity.class, shadowOf(from).getNextStartedActivity()).isPassword);
    }

    @Test
    public void aWorkPickedInTheChatIsSentToTheGroup() throws Exception {
        signInApp("13800000001");
        String mei = imSig("13800000002");
        ChatDetailActivity chat = openGroupChat();
        // No control of the app asks the open chat for its work picker (ChatMyVideoEvent): the test posts it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.galvivo.bean.eventbus.ChatMyVideoEvent(0, 301, 1));
        Intent picking = nextStarted(chat);
        assertEquals(VideoMessageSelectActivity.class.getName(), picking.getComponent().getClassName());
        VideoMessageSelectActivity picker = open(VideoMessageSelectActivity.class, picking);
        GridView works = picker.findViewById(R.id.grid_video);
        await(() -> works.getAdapter().getCount() == 2);  // Lan's two videos
        int position = -1;
        // The position is found by the work's name, so the grid's order isn't relied on.
        for (int i = 0; i < works.getAdapter().getCount(); i++) {
            if ("Spring at the lake".equals(((cn.galvivo.ormlite.model.Slide) works.getAdapter().getItem(i)).getName())) position = i;
        }
        works.performItemClick(null, position, position);
        // Clicking the item is expected to finish the picker at once, with its result set.
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the chat as the answer to the picking intent, as on
        // a return from that screen.
        shadowOf(chat).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        RecyclerView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        // A one-element array so the last history the lambda fetched is kept for decoding below.
        JSONArray[] history = new JSONArray[1];
        await(() -> {  // the row shows while the message is still on its way
            try {
                history[0] = post("/im/history", new JSONObject().put("sig", mei).put("group_id", "im_301"), null).getJSONArray("data");
                return history[0].length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The first element's data is Base64 text; decoded as UTF-8 it is JSON whose userAction,
        // content.type and content.data.video_id are checked.
        JSONObject custom = new JSONObject(new String(Base64.getDecoder().decode(history[0].getJSONObject(0).getJSONArray("elems")
                .getJSONObject(0).getString("data")), StandardCharsets.UTF_8));
        assertEquals(100, custom.getInt("userAction"));
        assertEquals("custom_video_message", custom.getJSONObject("content").getString("type"));
        assertEquals(5001, custom.getJSONObject("content").getJSONObject("data").getInt("video_id"));
    }
}
