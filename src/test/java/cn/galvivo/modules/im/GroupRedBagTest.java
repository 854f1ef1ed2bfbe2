package cn.galvivo.modules.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.modules.im.model.bean.RedBagResponse;
import cn.galvivo.modules.im.ui.activity.RedBagDetailActivity;
import cn.galvivo.modules.im.ui.activity.SendRedBagActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import com.tencent.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A group's chat and red packets over the IM stand-in: Lan (13800000001) and Mei (13800000002) are the
 * members of 湖边广场舞 (group 301, IM group im_301).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupRedBagTest {
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() {
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private JSONObject post(String path, JSONObject body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(base + path).post(RequestBody.create(body.toString(), MediaType.parse("application/json")));
        if (token != null) request.header("token", token);
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)), null)
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once), null).getJSONObject("data").getString("atk");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private void signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /** Another user, outside the app: its IM signature. */
    private String imSig(String phone) throws Exception {
        String token = token(phone);
        return post("/im/user_sig", new JSONObject(), token).getJSONObject("data").getString("user_sig");
    }

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void aMembersMessageReachesTheGroupAndAReplyArrives() throws Exception {
        signInApp("13800000001");
        String mei = imSig("13800000002");
        Intent intent = new Intent(MyApplication.sInstance, ChatDetailActivity.class)
                .putExtra("chat_type", "Group").putExtra("from_id", "im_301").putExtra("group_name", "湖边广场舞");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        await(() -> "1001".equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
        ((EditText) view.findViewById(R.id.input)).setText("大家好");
        view.findViewById(R.id.btn_send).performClick();
        await(() -> view.getMessages().size() == 1 && view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendSucc);

        JSONObject meiConversations = post("/im/conversations", new JSONObject().put("sig", mei), null).getJSONObject("data");
        JSONObject group = meiConversations.getJSONArray("conversations").getJSONObject(0);
        assertEquals("im_301", group.getString("group_id"));
        assertEquals(1, group.getInt("unread_count"));
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", "晚上见"));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", mei).put("group_id", "im_301").put("elems", elems), null).getInt("state"));
        await(() -> view.getMessages().size() == 2 && !view.getMessages().get(1).isSelf());

        // Who is no member is refused.
        String stranger = imSig("13700000301");
        assertEquals(10007, post("/im/send", new JSONObject().put("sig", stranger).put("group_id", "im_301").put("elems", elems), null).getInt("state"));
    }

    /** r3 chat: while the owner has all members muted, a member's message fails (marked, the toast) and goes once lifted. */
    @Test
    public void aMutedGroupRefusesAMembersMessageUntilTheOwnerLiftsIt() throws Exception {
        signInApp("13800000002");  // Mei, a member
        String lan = imSig("13800000001");  // the owner
        assertEquals(200, post("/im/group/set_info", new JSONObject().put("sig", lan).put("group_id", "im_301").put("all_muted", true), null).getInt("state"));
        Intent intent = new Intent(MyApplication.sInstance, ChatDetailActivity.class)
                .putExtra("chat_type", "Group").putExtra("from_id", "im_301").putExtra("group_name", "湖边广场舞");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        await(() -> "1002".equals(V2TIMManager.getInstance().getLoginUser()));
        ChatView view = (ChatView) ((android.view.ViewGroup) chat.findViewById(R.id.root_view)).getChildAt(0);
        ((EditText) view.findViewById(R.id.input)).setText("有人吗");
        view.findViewById(R.id.btn_send).performClick();
        await(() -> view.getMessages().size() == 1 && view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendFail);
        assertEquals(chat.getString(R.string.chat_send_fail), lastToast());

        // The owner still speaks; lifted, the member's failed message goes when tapped again.
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", "先别说话"));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", lan).put("group_id", "im_301").put("elems", elems), null).getInt("state"));
        assertEquals(200, post("/im/group/set_info", new JSONObject().put("sig", lan).put("group_id", "im_301").put("all_muted", false), null).getInt("state"));
        android.widget.ListView list = view.findViewById(R.id.chat_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.sendError).performClick();
        await(() -> view.getMessages().get(0).getMessage().status() == TIMMessageStatus.SendSucc);
    }

    @Test
    public void aRedPacketIsPaidFromTheDiamondsPostedToTheGroupAndOpened() throws Exception {
        signInApp("13800000001");
        backend.videoGiftEndpoints.paidOrder(1001, 20);  // Lan bought 20 diamonds
        String mei = imSig("13800000002");
        SendRedBagActivity send = Robolectric.buildActivity(SendRedBagActivity.class, new Intent(MyApplication.sInstance, SendRedBagActivity.class)
                .putExtra(SendRedBagActivity.GROUPID, "301").putExtra(SendRedBagActivity.MEMBERCOUNT, 2)).setup().get();
        ((EditText) send.findViewById(R.id.diamond_input)).setText("8");
        ((EditText) send.findViewById(R.id.count_input)).setText("2");
        send.findViewById(R.id.send_diamond).performClick();
        await(send::isFinishing);
        assertEquals("发送红包成功", lastToast());

        // The packet came to the group's chat as a custom message.
        JSONArray history = post("/im/history", new JSONObject().put("sig", mei).put("group_id", "im_301"), null).getJSONArray("data");
        JSONObject custom = new JSONObject(new String(Base64.getDecoder().decode(history.getJSONObject(0).getJSONArray("elems")
                .getJSONObject(0).getString("data")), StandardCharsets.UTF_8));
        assertEquals(105, custom.getInt("userAction"));
        RedBagResponse bag = new RedBagResponse();
        bag.code = custom.getJSONObject("content").getJSONObject("data").getString("code");
        bag.red_status = 409005;

        Intent open = new Intent(MyApplication.sInstance, RedBagDetailActivity.class).putExtra("detail", bag).putExtra("groupId", "im_301");
        RedBagDetailActivity detail = Robolectric.buildActivity(RedBagDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.iv_open_bag).performClick();
        await(() -> detail.findViewById(R.id.tv_intro).getVisibility() == View.VISIBLE);
        int got = Integer.parseInt(((TextView) detail.findViewById(R.id.tv_intro)).getText().toString());
        assertTrue(got >= 1 && got <= 7);

        // 20 diamonds less the 8 sent, and what Lan got back: one more is not covered, and the page offers the recharge page.
        SendRedBagActivity again = Robolectric.buildActivity(SendRedBagActivity.class, new Intent(MyApplication.sInstance, SendRedBagActivity.class)
                .putExtra(SendRedBagActivity.GROUPID, "301").putExtra(SendRedBagActivity.MEMBERCOUNT, 2)).setup().get();
        ((EditText) again.findViewById(R.id.diamond_input)).setText(String.valueOf(12 + got + 1));
        ((EditText) again.findViewById(R.id.count_input)).setText("1");
        again.findViewById(R.id.send_diamond).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(DiamondGoodsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
