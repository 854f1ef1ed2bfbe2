/*
 * Tests the group chat screen that ChatLauncher opens, with two accounts on a local backend. The
 * owner account is signed into the app itself, while the second member acts only through raw HTTP
 * calls carrying her IM signature. Each chat test launches the chat from a bare activity, catches
 * the intent it starts, builds ChatDetailActivity from it and waits for the list adapter. It then
 * checks messages both in the screen's list and in the group's history as the backend returns it.
 * The photo test passes the album picker's result back into the chat; the gift test needs no
 * backend and checks NormalGiftAdapter's selection on its own.
 */
package cn.galvivo.modules.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

import app.media3.ChatLauncher;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.GiftAndBagBean;
import cn.galvivo.modules.main.ui.adapter.NormalGiftAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.slide.ChatAlbumListActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A group's 去聊天 (ChatLauncher) opens the newer chat screen (ChatDetailActivity holding
 * ChatDetailView): Lan (13800000001) sends to 湖边广场舞 (IM group im_301), Mei (13800000002) gets it and
 * her reply shows in Lan's chat; a photo Lan picks shows in her chat while it is sent and reaches the group.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatDetailViewGroupTest {
    private BackendStandIn backend;
    /**
     * Kept so the raw calls in post can build their URLs on it.
     */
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
        // Logging out of IM keeps the next test from starting with this test's IM session; idling
        // runs what the logout posted before the backend stops.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private JSONObject post(String path, JSONObject body, String token) throws Exception {
        // Uses its own OkHttpClient rather than the app's network stack, so calls made for the
        // second member never touch the app's signed-in state; the token header is sent only when
        // a token is given.
        Request.Builder request = new Request.Builder().url(base + path).post(RequestBody.create(body.toString(), MediaType.parse("application/json")));
        if (token != null) request.header("token", token);
        // try-with-resources closes the response once its body has been read as JSON.
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The login token of the user with this phone, signed in by the SMS code the stand-in sent. */
    private String token(String phone) throws Exception {
        // Three steps: ask for a code, trade the code the backend recorded for a one-time token,
        // then trade that for the login token, read from data.atk.
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)), null)
                .getJSONObject("data").getString("token");
        return post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once), null).getJSONObject("data").getString("atk");
    }

    /**
     * Same budget as the other tests: up to 800 rounds of 25 ms sleep plus 100 ms of main-looper
     * time, then a failing assertion if the condition still doesn't hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Signs in through the app's own ServerHandler and ServerApi, unlike token, so the app itself
     * holds this login.
     */
    private void signInApp(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private String imSig(String phone) throws Exception {
        String token = token(phone);
        // The returned IM signature is what /im/history and /im/send take as sig, which lets the
        // test read and post as this member without signing her into the app.
        return post("/im/user_sig", new JSONObject(), token).getJSONObject("data").getString("user_sig");
    }

    @Test
    public void aGroupChatOpenedByChatLauncherSendsAndShowsTheReply() throws Exception {
        signInApp("13800000001");
        String mei = imSig("13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatLauncher(from).startGroupChat("im_301", "湖边广场舞", false);
        // An array so the lambda can write to it; getNextStartedActivity removes the intent it
        // returns, so the first one found has to be kept across polls.
        final Intent[] opened = new Intent[1];
        await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // The launcher may start the chat from the given activity or through the application,
            // so both are checked.
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            if (next != null) opened[0] = next;
            return opened[0] != null;
        });
        assertEquals(ChatDetailActivity.class.getName(), opened[0].getComponent().getClassName());

        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, opened[0]).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Typing waits until the chat list has its adapter.
        await(() -> list.getAdapter() != null);
        ((EditText) chat.findViewById(R.id.input)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();

        await(() -> {  // Mei finds it in the group's history
            try {
                JSONArray history = post("/im/history", new JSONObject().put("sig", mei).put("group_id", "im_301"), null).getJSONArray("data");
                return history.length() > 0 && history.toString().contains("大家好");
            } catch (Exception e) {
                return false;
            }
        });
        // Taken only once the sent text is in the history; the reply must then add exactly one
        // row, so a count of 1 here means the wait below ends at 2.
        int before = list.getAdapter().getItemCount();

        // A single element of type 1 carrying the reply text, posted as the second member; state
        // 200 is the backend accepting the send.
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", 1).put("text", "晚上见"));
        assertEquals(200, post("/im/send", new JSONObject().put("sig", mei).put("group_id", "im_301").put("elems", elems), null).getInt("state"));
        await(() -> list.getAdapter().getItemCount() == before + 1);
    }

    @Test
    public void theGroupGiftGridRefilledToSelectItsFirstGiftLeavesOneGiftSelected() {
        GiftAndBagBean.NormalGift flower = new GiftAndBagBean.NormalGift();
        GiftAndBagBean.NormalGift heart = new GiftAndBagBean.NormalGift();
        NormalGiftAdapter gifts = new NormalGiftAdapter();
        // After a fill with heart alone and a refill with flower first, the asserts need flower
        // selected and heart's flag cleared, so one gift is left marked.
        gifts.setGifts(java.util.Arrays.asList(heart), true);
        gifts.setGifts(java.util.Arrays.asList(flower, heart), true);
        assertEquals(flower, gifts.getSelectedGift());
        assertTrue(flower.isSelected && !heart.isSelected);
    }

    @Test
    public void aPhotoPickedInTheGroupChatShowsWhileItIsSentAndReachesTheGroup() throws Exception {
        signInApp("13800000001");
        String mei = imSig("13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatLauncher(from).startGroupChat("im_301", "湖边广场舞", false);
        final Intent[] opened = new Intent[1];
        await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            if (next != null) opened[0] = next;
            return opened[0] != null;
        });
        ActivityController<ChatDetailActivity> screen = Robolectric.buildActivity(ChatDetailActivity.class, opened[0]).setup();
        try {
            ChatDetailActivity chat = screen.get();
            RecyclerView list = chat.findViewById(R.id.chat_list);
            await(() -> list.getAdapter() != null);

            // A real 40×30 PNG in a temp file, so the picked URI points at readable image data.
            File picture = File.createTempFile("湖边的春天", ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);  // 允许
            chat.findViewById(R.id.btn_image).performClick();  // 图片: the chat's album picker, on the device's photos
            // The album picker is started directly on the chat, so its intent is read here without
            // polling.
            Intent albumIntent = shadowOf(chat).getNextStartedActivity();
            assertEquals(ChatAlbumListActivity.class.getName(), albumIntent.getComponent().getClassName());
            ActivityController<ChatAlbumListActivity> picker = Robolectric.buildActivity(ChatAlbumListActivity.class, albumIntent).setup();
            ChatAlbumListActivity album = picker.get();
            // The album screen starts a further activity. Answering that with RESULT_OK and the
            // file's URI makes the album set its own result, which the next line hands to the chat
            // as the answer to albumIntent.
            shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            shadowOf(chat).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
            // The picker is torn down once its result has been passed on.
            picker.pause().stop().destroy();

            RecyclerView.Adapter adapter = list.getAdapter();  // the photo's row, drawn while it is still being sent
            int last = adapter.getItemCount() - 1;
            // Binding the last row by hand runs its bind code for the photo's message while the
            // upload is still going.
            adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(last)), last);

            await(() -> {  // Mei finds it in the group's history
                try {
                    JSONArray history = post("/im/history", new JSONObject().put("sig", mei).put("group_id", "im_301"), null).getJSONArray("data");
                    // Only the first element of the first history entry is checked; its type must
                    // be 3 once the photo has reached the group.
                    return history.length() > 0 && history.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getInt("type") == 3;
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            screen.pause().stop().destroy();  // the next chat opens from its test's own screen again
        }
    }
}
