/*
 * Exercises the host side of a live against an in-process BackendStandIn server, through two
 * paths. One is the app's own login and screens; the other is raw HttpURLConnection calls
 * (session, call) that act as other users or set server state. tapGoLive runs
 * LiveOptionHandler.publishWithCallback and returns the screen it started: the real-name page for
 * an unchecked host, LivePublishActivity once a check is recorded. hostALiveAndEndIt sets a title
 * and a cropped cover, starts the room, has Lan join and chat, opens the mic manager and ends on
 * the finish page. A third test sends the only box in a backpack served by added endpoints.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewTask;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveFinishActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LivePublishActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.AuthenticationActivity;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A new user hosts a live: the publish page with a title and a cover,
 * start, an audience member (Lan) enters and chats, end, and the host's finish page. A user who has
 * not passed the real-name check is sent to it instead.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveHostTest {

    /**
     * The host's phone; it starts with no real-name check recorded, which the first test relies
     * on.
     */
    private static final String HOST_PHONE = "13900000131";

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clears activities from earlier tests and the cached live parameters, so the room id read
        // later belongs to this test's live.
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
        // Granted up front so permission prompts for camera, mic and storage do not stop the
        // publish and crop screens.
        shadowOf(MyApplication.sInstance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the user in over the wire only; answers the session token. */
    private String session(String phone) throws Exception {
        call("POST", "/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        JSONObject verified = call("POST", "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)), null);
        JSONObject login = call("POST", "/v1/user/phone_login", new JSONObject().put("phone", phone)
                .put("token", verified.getJSONObject("data").getString("token")), null);
        return login.getJSONObject("data").getString("atk");
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Plain HTTP: the token goes in a header when given and the body as UTF-8 JSON; getInputStream
     * throws on an error status, which fails the test rather than returning the body.
     */
    private JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /**
     * The sleep lets server threads answer; idleFor then moves the paused looper's clock 100 ms,
     * so delayed posts run too, not just those due now.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Up to 300 rounds, about 7.5 s of sleep plus looper time; it answers the last check instead
     * of asserting, so each caller decides whether to assert.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.get()) return true;
            idle();
        }
        return done.get();
    }

    /**
     * Polls the shadow's queue of started activities; intents with no component name no screen to
     * build and are passed over; null after 300 rounds.
     */
    private static Intent started(Activity from) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;  // (the gallery pick was answered above)
            idle();
        }
        return null;
    }

    /**
     * Collects the text of TextViews whose own visibility is VISIBLE; a parent's visibility is not
     * checked.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Substring match over the collected texts, so 00:00: matches a duration that begins with it.
     */
    private static boolean shows(View root, String text) {
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        for (String s : shown) if (s.contains(text)) return true;
        return false;
    }

    /**
     * Exact text match with isShown, which also needs every ancestor visible, a stricter test than
     * texts uses.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Climbs from the view to its first clickable ancestor, since a label inside a row may not be
     * clickable itself; asserts if none is found.
     */
    private static void tap(View view) {
        View v = view;
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        v.performClick();
    }

    /**
     * A live opened as the older make screens open it (LiveOptionHandler.publishWithCallback; no control of the
     * app reaches it); answers the screen it opened.
     */
    private Intent tapGoLive() throws Exception {
        // The app's post-policy setup runs before sign-in and the go-live call.
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn(HOST_PHONE);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler(from).publishWithCallback(false, null);
        return started(from);
    }

    @Test
    public void aUserWithoutTheRealNameCheckIsSentToIt() throws Exception {
        Intent next = tapGoLive();
        assertNotNull(next);
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The publish image endpoint was never hit, so the unchecked host never reached the
        // publish flow.
        assertFalse(server.requests().contains("POST /v1/live/update_publish_image"));
    }

    @Test
    public void hostALiveAndEndIt() throws Exception {
        // The host's raw session is only for the check call below; the app signs in on its own
        // later inside tapGoLive.
        String hostToken = session(HOST_PHONE);
        // the real-name check passed earlier (the certification pages send it)
        call("POST", "/v1/live/authenticate_id_card",
                new JSONObject().put("name", "王小明").put("id_card_num", "11010519491231002X"), hostToken);

        Intent publish = tapGoLive();
        assertNotNull(publish);
        assertEquals(LivePublishActivity.class.getName(), publish.getComponent().getClassName());
        LivePublishActivity pre = Robolectric.buildActivity(LivePublishActivity.class, publish).setup().get();
        View preRoot = pre.getWindow().getDecorView();
        ((EditText) preRoot.findViewById(R.id.edt_title)).setText("湖边晚霞");

        // the cover: a photo from the album, cropped
        preRoot.findViewById(R.id.iv_cover).performClick();
        // The cover tap opens a source picker dialog; wait until it is showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog sources = ShadowDialog.getLatestDialog();
        // The album entry is found by its string resource text and tapped through its clickable
        // parent.
        tap(find(sources.getWindow().getDecorView(), MyApplication.getToString(R.string.live_pick_album)));
        Intent crop = started(pre);
        assertEquals(StudioCoverCropActivity.class.getName(), crop.getComponent().getClassName());
        StudioCoverCropActivity cropper = Robolectric.buildActivity(StudioCoverCropActivity.class, crop).setup().get();
        // The cropper asks for a gallery pick for result during setup; the test answers it with a
        // 480×580 PNG written to the cache dir.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        File photo = new File(MyApplication.sInstance.getCacheDir(), "sunset.png");
        Bitmap bitmap = Bitmap.createBitmap(480, 580, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE08040);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits until the latest toast is not the load-failure text and the cropper holds a source
        // bitmap, which cropperReady reads from a private field.
        assertTrue(waitFor(() -> !MyApplication.getToString(R.string.text_load_pic_fail).equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) && cropperReady(cropper)));
        // Confirming the crop returns the cover to the publish page; one idle delivers it.
        cropper.findViewById(R.id.btn_confirm).performClick();
        idle();

        preRoot.findViewById(R.id.tv_beauty).performClick();  // 开始视频直播
        Intent room = started(pre);
        // If no room screen started, the latest toast becomes the failure message, telling why.
        assertNotNull(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), room);
        assertEquals(LiveTrtcActivity.class.getName(), room.getComponent().getClassName());
        // The room id comes from the cache filled when the live was created, and the server's
        // room_info must hold the title typed above.
        int roomId = LiveUserInfoCache.INSTANCE.getRoomId();
        JSONObject kept = call("GET", "/live/" + roomId + "/room_info", null, null).getJSONObject("data");
        assertEquals("湖边晚霞", kept.getString("title"));

        org.robolectric.android.controller.ActivityController<LiveTrtcActivity> hosting = Robolectric.buildActivity(LiveTrtcActivity.class, room).setup();
        LiveTrtcActivity screen = hosting.get();
        View root = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> server.requests().contains("GET /live/" + roomId + "/room_info")));

        // Lan enters the room and says hello; the host sees both
        String lan = session("13800000001");
        // Lan joins before she chats, both as raw calls under her own token.
        call("GET", "/v1/live/join_live_room/" + roomId, null, lan);
        call("POST", "/live/" + roomId + "/send_text", new JSONObject().put("content", "主播好"), lan);
        // The chat text and Lan's name both have to reach the host's screen.
        assertTrue(waitFor(() -> shows(root, "主播好")));
        assertTrue(shows(root, "Lan"));

        // The host's 连麦 opens the mic manager, whose online audience holds Lan, to be invited
        root.findViewById(R.id.btn_mai_entry).performClick();
        // The mic manager loads its audience list, so wait for both the heading and Lan's entry.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "在线观众")
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lan")));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请连麦"));
        Dialog manager = ShadowDialog.getLatestDialog();
        // 邀请连麦 asks which kind: its two buttons invite by voice and by video
        tap(find(manager.getWindow().getDecorView(), "邀请连麦"));
        // A different latest dialog means the chooser for voice or video opened over the manager.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != manager));
        Dialog kind = ShadowDialog.getLatestDialog();
        assertEquals("语音连麦", ((TextView) kind.findViewById(R.id.cancel_button)).getText().toString());
        assertEquals("视频连麦", ((TextView) kind.findViewById(R.id.confirm_button)).getText().toString());
        // Both dialogs are closed without inviting, so no mic link is started.
        kind.dismiss();
        manager.dismiss();

        // ending: back, 确定, the host's finish page
        screen.onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束直播"));
        List<String> asked = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), asked);
        // asked's toString is the failure message, listing every visible text in the dialog.
        assertTrue(asked.toString(), asked.contains(MyApplication.getToString(R.string.live_end_confirm)));
        // Confirming ends the live and starts the finish page from the room screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent finish = started(screen);
        assertNotNull(finish);
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        hosting.pause().stop().destroy();  // the finished room goes away, and its heartbeat with it
        LiveFinishActivity finished = Robolectric.buildActivity(LiveFinishActivity.class, finish).setup().get();
        // The finish page asks the server for end_info, then shows a duration that begins with
        // 00:00:.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/" + roomId + "/end_info")));
        View finishRoot = finished.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(finishRoot, "00:00:")));
    }

    /**
     * Depth-first search for the first GridView in the tree; null if there is none.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sendingTheLastBoxLeavesTheBackpackEmpty() throws Exception {
        // The added endpoints answer two paths, a backpack holding one box and a send that returns
        // an empty box_list, and return null for any other path.
        server.addEndpoints((path, body) -> path.equals("/live/anchor/backpack")
                ? "{\"state\":200,\"data\":{\"backpack\":[{\"box_id\":\"b1\",\"name\":\"宝箱\"}]}}"
                : path.equals("/v2/live/box/send/9102") ? "{\"state\":200,\"data\":{\"box_list\":[]}}" : null);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The task view for user 1001 and room 9102 opens the backpack dialog on this plain
        // activity.
        new LiveModelViewTask("1001", "9102").showDialog(screen);
        Dialog backpack = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> grid(backpack.getWindow().getDecorView()) != null));
        GridView boxes = grid(backpack.getWindow().getDecorView());
        // The only box is selected before 赠送 sends it.
        boxes.performItemClick(boxes.getChildAt(0), 0, 0);
        backpack.findViewById(R.id.tvFlag).performClick();  // 赠送
        // With the send's box_list empty, the empty view shows and the pager is hidden.
        assertTrue(waitFor(() -> backpack.findViewById(R.id.view_box_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, backpack.findViewById(R.id.vp_box_pager).getVisibility());
    }

    /**
     * Reads the private sourceBitmap by reflection; false if it is still null or the field cannot
     * be read.
     */
    private static boolean cropperReady(StudioCoverCropActivity cropper) {
        try {
            java.lang.reflect.Field f = StudioCoverCropActivity.class.getDeclaredField("sourceBitmap");
            f.setAccessible(true);
            return f.get(cropper) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
