/*
 * Runs song-room flows under Robolectric with a paused main looper, in name order, against a
 * BackendStandIn started before each test. The general server bases and KtvApi's domains are both
 * pointed at that backend. Tests sign in through the verify-code endpoints and build each activity
 * from the intent the previous screen recorded. They move forward by polling: idle sleeps briefly
 * and advances the looper by 100 ms, and await repeats that up to 400 times before failing with
 * the latest toast text. Views are found by walking the view tree for visible text, and dialogs
 * through the latest shown dialog. The member-list test serves its pages from its own local
 * HttpServer instead.
 */
package cn.galvivo.modules.song_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity;
import cn.galvivo.modules.song_room.adapter.KtvRelationshipListAdapter;
import cn.galvivo.modules.song_room.ui.activity.DownloadSongActivity;
import cn.galvivo.modules.song_room.ui.activity.EditRoomNameActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvCreateRoomActivity;
import app.ktv.KtvApi;
import cn.galvivo.modules.song_room.ui.activity.OrderSongActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvHomeActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvRelationshipActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvRoomSettingActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A signed-in user opens Mei's song room from a push's route, orders a song from the list and
 * sings it (the lyrics move), and leaves the room (another user's leaving keeps it open). A room
 * made on the create screen opens under its name and closes when its creator leaves. The settings'
 * 时长 keeps a count picked again after 无限制, and a song search with no match lists no earlier songs.
 * A member list (禁言名单) scrolled to the end of its first page shows the next page below it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KtvRoomTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // The activity list and the login are cleared first, so screens and a session from an
        // earlier test do not carry over.
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());  // KtvApi's paths
        // The Retrofit client and the ApiClient (createClient(60L)) are rebuilt after the bases
        // change, so requests go to this test's server.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Requests a code, reads back the code the server recorded for this phone, exchanges it for a
     * token, then logs in; a null login fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Returns the custom toast's tv_toast text when the latest toast has a view; otherwise falls
     * back to ShadowToast's text of the latest toast.
     */
    private static String lastToast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * The 25 ms real sleep gives background threads time to post their results. The looper then
     * runs 100 ms of main-thread work, which in PAUSED mode runs only when advanced like this.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Up to 400 idle rounds, about 10 s of sleep and 40 s of looper time; the failure message
     * carries the latest toast text.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle();
        assertTrue(what + " (last toast: " + lastToast() + ")", done.getAsBoolean());
    }

    /**
     * Drains started intents until one has a component, skipping implicit ones. It idles between
     * checks and returns null after 400 rounds, so callers assert on the result.
     */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started;  // not the gallery's pick
            idle();
        }
        return null;
    }

    /**
     * Collects the text of every TextView in depth-first order, including hidden ones; used only
     * in a failure message.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Unlike texts, this skips any view that is not VISIBLE together with its whole subtree, so a
     * hidden parent hides matching children as well.
     */
    private static void allWithText(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) allWithText(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    /**
     * Uses the same walk as allWithText but returns only the first visible match in depth-first
     * order, or null.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view where a finger on it lands: its nearest clickable ancestor (or itself). */
    private static void tap(View view) throws InterruptedException {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        idle();
    }

    private static void tapInDialog(String text) throws InterruptedException {
        // Waits until the latest dialog is showing and holds a visible view with the text.
        await("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // The common dialog lays out its buttons twice (one pair bound): a finger lands on the one that takes taps.
        List<View> found = new ArrayList<>();
        allWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, found);
        // Prefers a match that has its own click listener; if none has one, the first match is
        // tapped through its clickable ancestor.
        for (View v : found) if (v.hasOnClickListeners()) {
            tap(v);
            return;
        }
        tap(found.get(0));
    }

    @Test
    public void pushOpensRoomToOrderSingAndLeave() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), HandleGeTuiPushActivity.class)
                .putExtra("custom_content", "{from:colorv,id:p1,channel:getui,push_id:p1,route:{page:ktv,data:{id:9201}}}");
        Intent roomIntent = awaitStarted(Robolectric.buildActivity(HandleGeTuiPushActivity.class, pushed).setup().get());
        // A null intent means the route was not followed, so the latest toast is used as the
        // failure message.
        assertNotNull(String.valueOf(lastToast()), roomIntent);
        assertEquals(KtvHomeActivity.class.getName(), roomIntent.getComponent().getClassName());

        KtvHomeActivity room = Robolectric.buildActivity(KtvHomeActivity.class, roomIntent).setup().get();
        await("the room joined", () -> "Mei's song room".equals(room.roomName));

        // 点歌: the song list, a song's 点歌 downloads its files; 独唱 hands it to the room.
        room.findViewById(2131369907).performClick();
        Intent songs = awaitStarted(room);
        assertEquals(OrderSongActivity.class.getName(), songs.getComponent().getClassName());
        OrderSongActivity list = Robolectric.buildActivity(OrderSongActivity.class, songs).setup().get();
        await("the songs listed " + texts(list.getWindow().getDecorView()), () -> withText(list.getWindow().getDecorView(), "月亮代表我的心") != null);
        View row = withText(list.getWindow().getDecorView(), "月亮代表我的心");
        while (row.findViewById(R.id.tv_download) == null) row = (View) row.getParent();
        row.findViewById(R.id.tv_download).performClick();
        Intent download = awaitStarted(list);
        assertEquals(DownloadSongActivity.class.getName(), download.getComponent().getClassName());
        DownloadSongActivity files = Robolectric.buildActivity(DownloadSongActivity.class, download).setup().get();
        // A click listener on iv_solo is taken as the sign that the download has finished.
        await("the song's files downloaded", () -> files.findViewById(R.id.iv_solo).hasOnClickListeners());
        files.findViewById(R.id.iv_solo).performClick();
        await("the song ordered", () -> "点歌成功".equals(lastToast()));
        tapInDialog("取消");  // the room's question after a song is chosen off the mic

        // 上麦: the stage is free, the room calls the user up; 开始演唱 plays the song with its lyrics.
        room.findViewById(2131365755).performClick();
        tapInDialog("开始演唱");
        // The lyric time must first be positive and then grow over 20 idle rounds (2 s of looper
        // time), which shows that playback advances, not only that the view is shown.
        await("the lyrics shown", () -> room.lyricView.getVisibility() == View.VISIBLE && room.lyricView.getLyricCurrentTime() > 0);
        long at = room.lyricView.getLyricCurrentTime();
        for (int i = 0; i < 20; i++) idle();
        assertTrue(room.lyricView.getLyricCurrentTime() > at);

        // Leaving: the room's 退出 asks first, then the user is out of the room, which stays open.
        room.findViewById(2131363628).performClick();
        tapInDialog("确定");
        await("the room left", room::isFinishing);
        // After leaving, member_count must be 0 while living stays 1: the user is out, and the
        // room is still open.
        await("the user out of the room", () -> KtvApi.getViewerList(room.roomId, 0).member_count == 0);
        assertEquals(1, KtvApi.getViewerList(room.roomId, 0).living);
    }

    @Test
    public void viewerListShowsTheRoomAndQueueRowQueuesTheUser() throws Exception {
        V2TIMManager.getInstance().logout(null);  // the room signs in to IM on this test's server
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), HandleGeTuiPushActivity.class)
                .putExtra("custom_content", "{from:colorv,id:p1,channel:getui,push_id:p1,route:{page:ktv,data:{id:9201}}}");
        Intent roomIntent = awaitStarted(Robolectric.buildActivity(HandleGeTuiPushActivity.class, pushed).setup().get());
        KtvHomeActivity room = Robolectric.buildActivity(KtvHomeActivity.class, roomIntent).setup().get();
        await("the room joined", () -> "Mei's song room".equals(room.roomName));

        // A viewer's avatar opens the viewer list, which lists the room's viewers.
        await("a viewer's avatar shown", () -> room.seatRecycler.getChildCount() > 0);
        tap(room.seatRecycler.getChildAt(0).findViewById(R.id.root));
        await("the viewer list filled", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lan") != null);
        // The viewer dialog is dismissed so that the next tapInDialog reads the queue dialog, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        // 排麦 in the mic queue dialog queues the user as the room's 上麦 does: the free stage takes them.
        room.findViewById(2131365908).performClick();
        tapInDialog("排麦");
        // The user counts as on stage when the viewer list's first upper has id 1001.
        await("the user on the stage", () -> {
            List<cn.galvivo.modules.song_room.model.bean.User> uppers = KtvApi.getViewerList(room.roomId, 0).uppers;
            return uppers != null && !uppers.isEmpty() && uppers.get(0).id == 1001;
        });

        room.findViewById(2131363628).performClick();
        tapInDialog("确定");
        await("the room left", room::isFinishing);
    }

    /** Picks a cover from the gallery through the crop screen. */
    private static void pickCover(KtvCreateRoomActivity create) throws Exception {
        // Opens the cover options, picks the option with the given string id, and follows the
        // started crop screen.
        create.findViewById(R.id.ktv_room_edit_photo_layout).performClick();
        idle();
        tapInDialog(MyApplication.getToString(2131886379));
        Intent cropIntent = awaitStarted(create);
        ActivityController<StudioCoverCropActivity> crop = Robolectric.buildActivity(StudioCoverCropActivity.class, cropIntent).setup();
        // The crop screen asks for a picture with startActivityForResult. The test answers with
        // receiveResult, carrying a Uri whose 600 by 700 PNG stream is registered just before.
        Intent pick = shadowOf(crop.get()).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(crop.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // btn_confirm is tapped on every poll round until the crop screen finishes.
        await("the cover taken", () -> {
            crop.get().findViewById(R.id.btn_confirm).performClick();
            return crop.get().isFinishing();
        });
    }

    @Test
    public void roomCreatedOpensAndClosesWithItsCreator() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        KtvCreateRoomActivity.requestCreateRoom(from, "route");  // no control of the app opens the create screen
        Intent createIntent = awaitStarted(from);
        assertNotNull(String.valueOf(lastToast()), createIntent);
        KtvCreateRoomActivity create = Robolectric.buildActivity(KtvCreateRoomActivity.class, createIntent).setup().get();

        // 歌房名称 opens the name screen: an empty name gets its message and the screen stays open.
        create.findViewById(R.id.ktv_room_edit_name_layout).performClick();
        // The name comes back as an activity result; the name screen's result code and intent are
        // handed to the create screen by hand below.
        Intent edit = shadowOf(create).getNextStartedActivityForResult().intent;
        EditRoomNameActivity nameScreen = Robolectric.buildActivity(EditRoomNameActivity.class, edit).setup().get();
        nameScreen.findViewById(R.id.tv_done).performClick();
        idle();
        // An empty name must show the message string and leave the name screen open.
        assertEquals(MyApplication.getToString(2131887145), lastToast());
        assertTrue(!nameScreen.isFinishing());
        ((EditText) nameScreen.findViewById(R.id.note_input)).setText("周末歌会");
        nameScreen.findViewById(R.id.tv_done).performClick();
        shadowOf(create).receiveResult(edit, shadowOf(nameScreen).getResultCode(), shadowOf(nameScreen).getResultIntent());
        while (shadowOf(create).getNextStartedActivity() != null) ;  // the name screen, seen above
        pickCover(create);
        while (shadowOf(create).getNextStartedActivity() != null) ;  // the crop screen, seen above

        create.findViewById(R.id.ktv_room_create_button).performClick();
        Intent roomIntent = awaitStarted(create);
        assertNotNull(String.valueOf(lastToast()), roomIntent);
        KtvHomeActivity room = Robolectric.buildActivity(KtvHomeActivity.class, roomIntent).setup().get();
        // The joined room must carry the name typed on the name screen.
        await("the room joined", () -> "周末歌会".equals(room.roomName));

        room.findViewById(2131363628).performClick();
        tapInDialog("确定");
        await("the room left", room::isFinishing);
        // joinRoom with an empty second argument reads the room's state; living 0 means the room
        // closed once its creator left.
        await("the creator's room closed", () -> KtvApi.joinRoom(room.roomId, "").data.living == 0);
    }

    @Test
    public void settingMinutesBackFromUnlimitedKeepsTheCount() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        // The extras open the settings for a public room set to 30 minutes, the count the label
        // must show again at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KtvRoomSettingActivity.class)
                .putExtra("room_id", 9201).putExtra("roomKind", "public").putExtra("roomMinutes", 30);
        KtvRoomSettingActivity setting = Robolectric.buildActivity(KtvRoomSettingActivity.class, intent).setup().get();

        // 时长: 无限制 (tv_option2), then the minutes again (rl_option1), then done.
        setting.findViewById(R.id.rl_room_minutes).performClick();
        idle();
        // All three taps act on the same dialog view, found once.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.tv_option2).performClick();
        dialog.findViewById(R.id.rl_option1).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("30分钟", setting.tvRoomMinutes.getText().toString());
    }

    @Test
    public void songSearchWithNoMatchListsNoEarlierSongs() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        Intent songs = new Intent(RuntimeEnvironment.getApplication(), OrderSongActivity.class).putExtra("room_id", 9201);
        OrderSongActivity list = Robolectric.buildActivity(OrderSongActivity.class, songs).setup().get();
        // The search entry gets its listener only after the tabs load, so the test waits for the
        // listener before tapping.
        await("the tabs loaded", () -> list.findViewById(R.id.ll_search).hasOnClickListeners());
        list.findViewById(R.id.ll_search).performClick();
        // et_key_word appears inside fl_tab_loading once the search page is shown there.
        View search = list.findViewById(R.id.fl_tab_loading);
        await("the search shown", () -> search.findViewById(R.id.et_key_word) != null);
        EditText input = search.findViewById(R.id.et_key_word);
        input.setText("月亮");
        search.findViewById(R.id.tv_search_btn).performClick();
        await("the song found", () -> withText(search, "月亮代表我的心") != null);

        // The second search reuses the same input. After the empty view shows, one more idle runs
        // before the old title must be gone from the list.
        input.setText("没有这首歌");
        search.findViewById(R.id.tv_search_btn).performClick();
        await("nothing found", () -> search.findViewById(R.id.rl_empty_data).getVisibility() == View.VISIBLE);
        idle();
        assertNull(withText(search, "月亮代表我的心"));
    }

    @Test
    public void memberListScrolledToItsEndShowsTheNextPageBelow() throws Exception {
        // the server's 禁言名单 of 25: pages from "start", 20 at most
        HttpServer members = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Reads start from the query and returns ids start+1 through min(start+20, 25). start=0
        // gives ids 1 to 20, and start=20 gives 21 to 25, so two pages cover all 25.
        members.createContext("/ktv/relationship/list", ex -> {
            int start = Integer.parseInt(ex.getRequestURI().getQuery().replaceAll(".*\\bstart=(\\d+).*", "$1"));
            StringBuilder rows = new StringBuilder();
            for (int id = start + 1; id <= Math.min(start + 20, 25); id++) {
                rows.append(rows.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"用户").append(id).append("\"}");
            }
            // sendResponseHeaders gets the UTF-8 byte length, not the character count; the two
            // differ because the names contain Chinese characters.
            byte[] out = ("{\"state\":200,\"data\":{\"list\":[" + rows + "]}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        members.start();
        try {
            String url = "http://127.0.0.1:" + members.getAddress().getPort();
            // Only KtvApi's domains point to this server; the other server bases stay on
            // BackendStandIn.
            app.config.ApiUrls.updateDomains(url, url);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KtvRelationshipActivity.class)
                    .putExtra("room_id", 9201).putExtra("kind", "mute");
            // visible() attaches the screen's window so the RecyclerView lays out and can scroll.
            KtvRelationshipActivity screen = Robolectric.buildActivity(KtvRelationshipActivity.class, intent).setup().visible().get();
            RecyclerView list = screen.findViewById(R.id.list_view);
            await("the first page", () -> list.getAdapter().getItemCount() == 20);
            // Scrolling to index 19 reaches the last row of the first page, after which the next
            // page of 5 must be added.
            list.smoothScrollToPosition(19);
            await("the next page below the first", () -> list.getAdapter().getItemCount() == 25);
            // The first row is still 用户1, so the second page was added below the first rather than
            // replacing it.
            assertEquals("用户1", ((KtvRelationshipListAdapter) list.getAdapter()).userInfos.get(0).name);
        } finally {
            // Placed in finally so that a failed wait still stops the server, with stop(0) closing
            // it at once.
            members.stop(0);
        }
    }
}
