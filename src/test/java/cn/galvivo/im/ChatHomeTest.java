/*
 * Exercises the conversation list, the material picker reached from a chat, and the live room's
 * chat dialog against a BackendStandIn server started fresh for each test. Each test signs the
 * app's user in and into IM through signIn, creates other users over raw HTTP, and has them send
 * through the server's /im/send, so messages come in through the app's IM listeners. Controllers
 * kept in screens are destroyed in stop() before IM logout and server shutdown. Results between
 * activities are handed back by hand with receiveResult. Waits go through await, which advances
 * the paused main looper while other threads finish.
 */
package cn.galvivo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.im.activity.ChatHomeActivity;
import cn.galvivo.im.activity.MaterialMessageSelectActivity;
import cn.galvivo.im.been.ChatConversation;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.modules.live_direct_messages.model_view.LiveChatDialog;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.User;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older chat's conversation list (ChatHomeActivity) over the IM stand-in: the
 * user's chats latest first with their last message and unread count, a new message moving its chat up;
 * and its material picker (MaterialMessageSelectActivity, the chat's 更多 → 素材): a library material reaches
 * the other user as a card, a device-made one whose files are missing is refused; the live room's chat dialog
 * (LiveChatDialog, which no file opens) sends to the other user and shows the reply.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatHomeTest {
    private BackendStandIn backend;
    private String base;
    /**
     * Controllers for stop() to destroy; the test that destroys the live dialog's room itself
     * leaves that room out.
     */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() throws Exception {
        // Screens are destroyed first, so none is left open while IM logs out and the server
        // stops.
        for (ActivityController<?> controller : screens) {
            controller.destroy();
        }
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        FreshDatabase.reset();
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Requests a code, exchanges the recorded code for a one-time token, then trades it for
        // the access token named atk.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)))
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once)).getJSONObject("data").getString("atk");
    }

    /**
     * Gives up after 800 polls (about 20 s of real sleep, 80 s of looper time) and then fails on
     * the assertTrue.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's user signed in, and in IM. */
    private String signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        String me = String.valueOf(ServerHandler.getCurrentUserId());
        // Unlike a plain sign-in, this also starts the IM login and waits until IM reports this
        // user, so a test can receive messages straight away.
        new ImLoginHelper(RuntimeEnvironment.getApplication(), null).checkLogin();
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        return me;
    }

    /** Another user, acting outside the app: its id and IM signature. */
    private String[] otherUser(String phone) throws Exception {
        // The other user's token header gets back its IM id and signature, used as index 0 and 1
        // by the other helpers.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/im/user_sig")
                .header("token", token(phone)).post(RequestBody.create("", null)).build()).execute()) {
            JSONObject sig = new JSONObject(r.body().string()).getJSONObject("data");
            return new String[]{sig.getString("user_id"), sig.getString("user_sig")};
        }
    }

    /**
     * from[1] is the sender's IM signature; to is the receiver's IM id.
     */
    private void sends(String[] from, String to, String text) throws Exception {
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", text));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", from[1]).put("receiver", to).put("elems", elems)).getInt("state"));
    }

    private static ChatConversation row(ListView list, int i) {
        return (ChatConversation) list.getAdapter().getItem(i);
    }

    @Test
    public void theListShowsChatsLatestFirstAndANewMessageMovesItsChatUp() throws Exception {
        String me = signIn("13700000901");
        String[] mei = otherUser("13700000902");
        String[] ann = otherUser("13700000903");
        // The two messages go out more than a second apart so their second-resolution times
        // differ, and ann's, the later one, should head the list.
        sends(mei, me, "在吗");
        Thread.sleep(1100);  // times are in seconds
        sends(ann, me, "你好");

        ActivityController<ChatHomeActivity> controller = Robolectric.buildActivity(ChatHomeActivity.class).setup();
        screens.add(controller);
        ChatHomeActivity home = controller.get();
        ListView list = home.findViewById(R.id.conversation_list);
        // Also waits until both rows carry their User, which the list fills in after the
        // conversations themselves appear.
        await(() -> list.getAdapter().getCount() == 2 && row(list, 0).getUser() != null && row(list, 1).getUser() != null);
        assertEquals(ann[0], row(list, 0).getPeer());
        assertEquals("你好", row(list, 0).getLastMessageSummary().toString());
        assertEquals(1, row(list, 0).getUnreadNum());
        assertEquals(mei[0], row(list, 1).getPeer());

        Thread.sleep(1100);
        sends(mei, me, "晚上见");
        // mei's new message moves its row to the top with 2 unread; the count staying at 2 shows
        // the row moved rather than being added again.
        await(() -> mei[0].equals(row(list, 0).getPeer()) && row(list, 0).getUnreadNum() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("晚上见", row(list, 0).getLastMessageSummary().toString());

        // A click at position 0 with a null view and id 0 is enough to fire the list's item
        // listener.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The chat is opened for the row's peer, passed as a serialized User whose server id
        // equals mei's IM id.
        assertEquals(Integer.valueOf(mei[0]), ((User) opened.getSerializableExtra("user")).getIdInServer());
    }

    /**
     * The intent that started the picker, kept so the picker's result can go back to the chat
     * through receiveResult.
     */
    private Intent picking;

    private MaterialMessageSelectActivity pickMaterial(ChatDetailActivity chat) {
        ChatView view = (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
        view.findViewById(R.id.btn_material).performClick();  // 更多 → 素材
        picking = shadowOf(chat).getNextStartedActivity();
        assertEquals(MaterialMessageSelectActivity.class.getName(), picking.getComponent().getClassName());
        // Added to screens so stop() destroys the picker too.
        ActivityController<MaterialMessageSelectActivity> picker = Robolectric.buildActivity(MaterialMessageSelectActivity.class, picking).setup();
        screens.add(picker);
        return picker.get();
    }

    private ActivityController<ChatDetailActivity> chatWith(String me, String peer) throws Exception {
        // Opens the chat straight from a peer id in from_id, without the user page; the wait
        // confirms IM is logged in as this user.
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("from_id", peer)).setup();
        screens.add(chat);
        await(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
        return chat;
    }

    @Test
    public void aLibraryMaterialPickedInTheChatReachesTheOtherUser() throws Exception {
        String me = signIn("13700000904");
        String[] mei = otherUser("13700000905");
        Material kept = new Material();
        kept.setIdInServer(9101);
        kept.setMaterialCode("9101");
        kept.setName("山间花开");
        kept.setLogoPath("material/9101.png");
        kept.setMaterialType(7);
        // Stored only in the local material table, from which the picker's grid then shows exactly
        // one cell.
        MaterialDao.getInstance().createOrUpdate(kept);  // added from the material library
        ActivityController<ChatDetailActivity> controller = chatWith(me, mei[0]);
        ChatDetailActivity chat = controller.get();

        MaterialMessageSelectActivity picker = pickMaterial(chat);
        GridView grid = picker.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // Choosing a library material finishes the picker at once; its result is then handed to
        // the chat, which sends it.
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Polls the server history as mei until one message exists; any exception while polling
        // counts as not yet.
        await(() -> {
            try {
                return post("/im/history", new JSONObject().put("sig", mei[1]).put("peer", me)).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONArray got = post("/im/history", new JSONObject().put("sig", mei[1]).put("peer", me)).getJSONArray("data");
        // The custom element's data field is Base64 of UTF-8 JSON; decoding it exposes the card's
        // content type and the material's id and name.
        JSONObject custom = new JSONObject(new String(Base64.getDecoder().decode(got.getJSONObject(0).getJSONArray("elems")
                .getJSONObject(0).getString("data")), StandardCharsets.UTF_8));
        assertEquals("custom_material_message", custom.getJSONObject("content").getString("type"));
        assertEquals(9101, custom.getJSONObject("content").getJSONObject("data").getInt("material_id"));
        assertEquals("山间花开", custom.getJSONObject("content").getJSONObject("data").getString("material_name"));
    }

    @Test
    public void aDeviceMadeMaterialWithoutItsFilesIsRefused() throws Exception {
        String me = signIn("13700000906");
        String[] mei = otherUser("13700000907");
        Material made = new Material();
        made.setName("我剪的");
        made.setMaterialCode("mine");
        made.setLogoPath("material/mine.png");
        made.setConfigPath("material/mine.json");
        made.setMaterialType(5);
        // No idInServer is set, and the logo and config paths name files that were never written.
        MaterialDao.getInstance().createOrUpdate(made);
        ActivityController<ChatDetailActivity> controller = chatWith(me, mei[0]);

        MaterialMessageSelectActivity picker = pickMaterial(controller.get());
        GridView grid = picker.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // Idling runs the posted toast so ShadowToast can see it.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so its text is read from tv_toast.
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(picker.getString(R.string.submit_m_fail), toast.getText().toString());
        // No result intent means the picker returned nothing for the chat to send.
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void aRecycledMaterialCellShowsItsOwnNameWhenTheLogoIsShared() throws Exception {
        for (int id = 9111; id <= 9112; id++) {
            Material m = new Material();
            m.setIdInServer(id);
            m.setMaterialCode("" + id);
            m.setName("素材" + id);
            // Both materials share one logo path, so only their names tell the cells apart.
            m.setLogoPath("material/shared.png");
            m.setMaterialType(7);
            MaterialDao.getInstance().createOrUpdate(m);
        }
        // Opened without an intent, with no chat behind it, since only the grid is checked.
        ActivityController<MaterialMessageSelectActivity> picker = Robolectric.buildActivity(MaterialMessageSelectActivity.class).setup();
        screens.add(picker);
        GridView grid = picker.get().findViewById(R.id.grid_view);
        await(() -> grid.getAdapter().getCount() == 2);
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        // Passing position 0's cell as convertView for position 1 imitates the grid recycling it.
        cell = grid.getAdapter().getView(1, cell, grid);
        assertEquals(((Material) grid.getAdapter().getItem(1)).getName(),
                ((android.widget.TextView) cell.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theLiveChatDialogSendsToTheOtherUserAndShowsTheReply() throws Exception {
        String me = signIn("13700000908");
        String[] host = otherUser("13700000909");
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        screens.add(controller);
        android.app.Activity room = controller.get();
        // A bare activity stands as the live room; the dialog is shown for the host's IM id.
        LiveChatDialog dialog = new LiveChatDialog(room, false);
        dialog.show(host[0], "Mei", "", null, null);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = shown.findViewById(R.id.listview_chat_operate);
        ((android.widget.EditText) shown.findViewById(R.id.input)).setText("主播好");
        shown.findViewById(R.id.btn_send).performClick();

        // One row means the sent line is listed; the history read as the host then confirms it
        // reached the server.
        await(() -> list.getAdapter().getCount() == 1);
        JSONArray got = post("/im/history", new JSONObject().put("sig", host[1]).put("peer", me)).getJSONArray("data");
        assertEquals("主播好", got.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));
        sends(host, me, "谢谢");
        // The host's reply comes through IM and adds a second row.
        await(() -> list.getAdapter().getCount() == 2);
        dialog.dismissDialog();
    }

    @Test
    public void theLiveChatDialogTakesNoMessageOnceItsRoomIsDestroyed() throws Exception {
        String me = signIn("13700000910");
        String[] host = otherUser("13700000911");
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        LiveChatDialog dialog = new LiveChatDialog(controller.get(), false);
        dialog.create();
        dialog.show(host[0], "Mei", "", null, null);
        ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listview_chat_operate);
        // The dialog is released and its activity destroyed before any message is sent.
        dialog.release();
        controller.destroy();

        // heard[0] marks a new message reaching a fresh listener, heard[1] the end of a history
        // query.
        boolean[] heard = {false, false};
        V2TIMAdvancedMsgListener after = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                heard[0] = true;
            }
        };
        // A separate listener proves the message did reach the app after release, so an empty list
        // means the dialog ignored it rather than the message never arriving.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(after);
        sends(host, me, "还在吗");
        await(() -> heard[0]);
        // The IM calls are answered in order, so this one's answer comes after any the dialog made.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(host[0], 1, null, new V2TIMValueCallback<java.util.List<V2TIMMessage>>() {
            @Override
            public void onSuccess(java.util.List<V2TIMMessage> messages) {
                heard[1] = true;
            }

            @Override
            public void onError(int code, String desc) {
                heard[1] = true;
            }
        });
        await(() -> heard[1]);
        // Removed so this listener does not outlive the test.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(after);
        assertEquals(0, list.getAdapter().getCount());
    }
}
