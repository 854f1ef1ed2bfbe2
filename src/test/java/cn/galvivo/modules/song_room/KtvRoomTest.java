package cn.galvivo.modules.song_room;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.song_room.ui.activity.DownloadSongActivity;
import app.ktv.KtvApi;
import cn.galvivo.modules.song_room.ui.activity.EditRoomNameActivity;
import cn.galvivo.modules.song_room.ui.activity.EditRoomNoticeActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvRoomSettingActivity;
import cn.galvivo.modules.song_room.ui.activity.OrderSongActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvCreateRoomActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvHomeActivity;
import cn.galvivo.modules.song_room.ui.activity.KtvDisbandActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A signed-in user creates a KTV room on the create screen (an empty name gets the name
 * screen's own message), enters it, orders a song from the list and sings it (the lyrics move),
 * changes the room's notice and leaves (the creator's leaving closes the room).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KtvRoomTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());  // KtvApi's paths
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private static String lastToast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle();
        assertTrue(what + " (last toast: " + lastToast() + ")", done.getAsBoolean());
    }

    private static Intent awaitStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started;  // not the gallery's pick
            idle();
        }
        return null;
    }

    private static String tree(View v, String ind) {
        StringBuilder sb = new StringBuilder(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility()
                + (v instanceof androidx.recyclerview.widget.RecyclerView ? " items=" + (((androidx.recyclerview.widget.RecyclerView) v).getAdapter() == null ? -1 : ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount()) : "") + "\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(tree(((ViewGroup) v).getChildAt(i), ind + "  "));
        return sb.toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static void allWithText(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) allWithText(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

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
        await("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // The common dialog lays out its buttons twice (one pair bound): a finger lands on the one that takes taps.
        List<View> found = new ArrayList<>();
        allWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, found);
        for (View v : found) if (v.hasOnClickListeners()) {
            tap(v);
            return;
        }
        tap(found.get(0));
    }

    /** The create screen after its check (requestCreateRoom); no control of the app opens it. */
    private KtvCreateRoomActivity openCreateScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        KtvCreateRoomActivity.requestCreateRoom(from, "route");
        Intent create = awaitStarted(from);
        assertNotNull(String.valueOf(lastToast()), create);
        assertEquals(KtvCreateRoomActivity.class.getName(), create.getComponent().getClassName());
        return Robolectric.buildActivity(KtvCreateRoomActivity.class, create).setup().get();
    }

    /** Names the room through the name screen, as 歌房名称 opens it. */
    private static void nameRoom(KtvCreateRoomActivity create, String name) throws Exception {
        create.findViewById(R.id.ktv_room_edit_name_layout).performClick();
        Intent edit = shadowOf(create).getNextStartedActivityForResult().intent;
        EditRoomNameActivity nameScreen = Robolectric.buildActivity(EditRoomNameActivity.class, edit).setup().get();
        ((EditText) nameScreen.findViewById(R.id.note_input)).setText(name);
        nameScreen.findViewById(R.id.tv_done).performClick();
        shadowOf(create).receiveResult(edit, shadowOf(nameScreen).getResultCode(), shadowOf(nameScreen).getResultIntent());
    }

    /** Picks a cover from the gallery through the crop screen. */
    private static void pickCover(KtvCreateRoomActivity create) throws Exception {
        while (shadowOf(create).getNextStartedActivity() != null) ;  // the name screens, seen before
        create.findViewById(R.id.ktv_room_edit_photo_layout).performClick();
        idle();
        tapInDialog(MyApplication.getToString(2131886379));
        Intent cropIntent = awaitStarted(create);
        ActivityController<StudioCoverCropActivity> crop = Robolectric.buildActivity(StudioCoverCropActivity.class, cropIntent).setup();
        Intent pick = shadowOf(crop.get()).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(crop.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        await("the cover taken", () -> {
            crop.get().findViewById(R.id.btn_confirm).performClick();
            return crop.get().isFinishing();
        });
    }

    @Test
    public void createEnterOrderAndSing() throws Exception {
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");  // Lan
        KtvCreateRoomActivity create = openCreateScreen();

        // An empty name: the name screen's own message, and it stays open.
        create.findViewById(R.id.ktv_room_edit_name_layout).performClick();
        Intent edit = shadowOf(create).getNextStartedActivityForResult().intent;
        EditRoomNameActivity nameScreen = Robolectric.buildActivity(EditRoomNameActivity.class, edit).setup().get();
        nameScreen.findViewById(R.id.tv_done).performClick();
        idle();
        assertEquals(MyApplication.getToString(2131887145), lastToast());
        assertTrue(!nameScreen.isFinishing());

        nameRoom(create, "周末歌会");
        pickCover(create);
        while (shadowOf(create).getNextStartedActivity() != null) ;  // the crop screen, seen above
        create.findViewById(R.id.ktv_room_create_button).performClick();
        Intent roomIntent = awaitStarted(create);
        assertNotNull(String.valueOf(lastToast()), roomIntent);
        assertEquals(roomIntent.toString(), KtvHomeActivity.class.getName(), String.valueOf(roomIntent.getComponent() == null ? null : roomIntent.getComponent().getClassName()));

        ActivityController<KtvHomeActivity> roomScreen = Robolectric.buildActivity(KtvHomeActivity.class, roomIntent).setup();
        KtvHomeActivity room = roomScreen.get();
        await("the room joined", () -> "周末歌会".equals(room.roomName));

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
        await("the song's files downloaded", () -> files.findViewById(R.id.iv_solo).hasOnClickListeners());
        files.findViewById(R.id.iv_solo).performClick();
        await("the song ordered", () -> "点歌成功".equals(lastToast()));
        tapInDialog("取消");  // the room's question after a song is chosen off the mic

        // 上麦: the stage is free, the room calls the user up; 开始演唱 plays the song with its lyrics.
        room.findViewById(2131365755).performClick();
        tapInDialog("开始演唱");
        await("the lyrics shown", () -> room.lyricView.getVisibility() == View.VISIBLE && room.lyricView.getLyricCurrentTime() > 0);
        long at = room.lyricView.getLyricCurrentTime();
        for (int i = 0; i < 20; i++) idle();
        assertTrue(room.lyricView.getLyricCurrentTime() > at);

        // 更多 → 歌房设置: a new notice, kept by the server when the settings page is left.
        room.findViewById(2131363726).performClick();
        idle();
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(withText(menu.getContentView(), "歌房设置"));
        Intent settingsIntent = awaitStarted(room);
        KtvRoomSettingActivity settings = Robolectric.buildActivity(KtvRoomSettingActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.rl_room_notice).performClick();
        Intent noticeIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        EditRoomNoticeActivity notice = Robolectric.buildActivity(EditRoomNoticeActivity.class, noticeIntent).setup().get();
        ((EditText) notice.findViewById(R.id.note_input)).setText("今晚八点开唱");
        notice.findViewById(R.id.tv_done).performClick();
        shadowOf(settings).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        settings.findViewById(R.id.iv_back).performClick();
        await("the settings saved", settings::isFinishing);
        assertEquals("今晚八点开唱", KtvApi.joinRoom(room.roomId, "").data.room_announcement);

        // Leaving: the room's 退出 asks first, then the user is out of the room.
        room.findViewById(2131363628).performClick();
        tapInDialog("确定");
        await("the room left", room::isFinishing);
        await("the creator's room closed", () -> KtvApi.joinRoom(room.roomId, "").data.living == 0);

        // The room's end page opens once: the closed room's viewer poll ends with the room.
        Intent end = awaitStarted(room);
        while (end != null && !KtvDisbandActivity.class.getName().equals(end.getComponent().getClassName())) {
            end = awaitStarted(room);  // the settings' screens, seen above
        }
        assertNotNull(end);
        while (shadowOf(room).getNextStartedActivity() != null) ;  // the screens started before it
        roomScreen.pause().stop().destroy();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            for (int j = 0; j < 20; j++) idle();
        }
        assertEquals(null, shadowOf(room).getNextStartedActivity());
    }
}
