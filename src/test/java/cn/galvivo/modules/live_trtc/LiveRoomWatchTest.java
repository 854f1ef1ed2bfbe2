/*
 * Drives the live room screen under Robolectric's paused main looper against a server started
 * fresh for each test, with every network client pointed at it. Each room test goes through
 * enterMeisRoom: it signs Lan in by phone code, records a 20-diamond purchase, follows the live
 * route to room 9101 and builds the LiveTrtcActivity from the intent that route starts. The
 * lottery and noble dialogs are hosted instead on a bare FragmentActivity, and the heart view is
 * built on the application alone. idle lets background work post results and then runs the main
 * looper, and waitFor repeats it until a condition holds; the view helpers find text, dialogs and
 * clickable rows in the live view tree.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.bean.PrivilegeItem;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryDialog;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiscountLotteryResultDialog;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNoblePrivilegeInfoDialog;
import cn.galvivo.modules.live_trtc.ui.views.HeartView;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * Lan watches Mei's room 9101: she chats through the room's input (the line comes back through the
 * room's chat room and shows in the barrage list), sends a gift from the gift wall (the wall shows her
 * diamonds less its price), and a gift her diamonds do not cover brings up the app's recharge path.
 * A tinted floating heart is drawn on its heart art; a noble privilege card outlives its screen's recreation.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveRoomWatchTest {

    /**
     * Started in startServer and stopped in stopServer, so each test gets its own server and its
     * own request log.
     */
    private BackendStandIn server;
    /**
     * The controller is kept, not just the activity, so followTheHostAndLeave can drive the
     * finished room through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<LiveTrtcActivity> roomScreen;

    @Before
    public void startServer() throws Exception {
        // Resets app-wide static state a previous test could leave behind: the started flag, the
        // activity stack, the login and the cached room parameter.
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        LiveUserInfoCache.liveParam = null;
        server = BackendStandIn.start();
        // All four server slots get the same base URL, so every API family the app calls reaches
        // this server; the Retrofit and API clients are rebuilt afterwards so they use the new
        // addresses.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in in three steps: request a code, verify it with the code the server records as last
     * sent to that number, then log in with the token from the verify response's data object; the
     * test fails if that login returns null.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * The sleep gives background threads time to post their results; idleFor then runs main-looper
     * tasks due within the next 100 ms of looper time, which the paused looper would otherwise
     * never run.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls up to 300 times, about 7.5 s of real sleep plus 30 s of looper time, and checks once
     * more after the last pass so a condition met on the final idle still counts.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.get()) return true;
            idle();
        }
        return done.get();
    }

    /**
     * Depth-first collection of TextView text; only each view's own visibility flag is checked, so
     * a visible label inside a hidden parent is still collected.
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
     * Substring match, so "Mei" also matches a longer line that contains it.
     */
    private static boolean shows(View root, String text) {
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        for (String s : shown) if (s.contains(text)) return true;
        return false;
    }

    /**
     * Unlike texts, needs an exact match and isShown, which also requires every ancestor to be
     * visible; returns the first match in depth-first order, or null.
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

    /** The latest dialog shown that holds the view id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so a fresh dialog wins over an older one with the
        // same layout; dismissed dialogs stay in Robolectric's list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** Clicks the view itself or the nearest clickable parent (a list row). */
    private static void tap(View view) {
        View v = view;
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Fails the test if no ancestor up to the root is clickable.
        assertNotNull(v);
        v.performClick();
    }

    /**
     * Enters room 9101 the way the app does: the live route goes through UnifyJumpHandler, the
     * started intent is captured from the launching screen and built into a real LiveTrtcActivity;
     * returns only after the host's name shows and the IM group join has reached the server.
     */
    private LiveTrtcActivity enterMeisRoom() throws Exception {
        // Runs the app's start-up that follows policy consent before any login or routing.
        MyApplication.sInstance.initAfterAgreePolicy();
        signIn("13800000001");
        // These 20 diamonds are what the gift tests count from: 20 - 1 = 19 after 小红花, and too few
        // for 跑车.
        server.videoGiftEndpoints.paidOrder(1001, 20);  // Lan bought 20 diamonds
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:live,data:{id:9101}}"), false);
        Intent room = null;
        // The jump can start the room after background work, so the launching screen is polled up
        // to 400 times while the looper runs.
        for (int i = 0; i < 400 && room == null; i++) {
            room = shadowOf(from).getNextStartedActivity();
            idle();
        }
        assertNotNull(room);
        roomScreen = Robolectric.buildActivity(LiveTrtcActivity.class, room).setup();
        LiveTrtcActivity screen = roomScreen.get();
        View root = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(root, "Mei")));
        // the room's IM joins its chat room on the first entry
        assertTrue(waitFor(() -> server.requests().contains("POST /im/group/join")));
        return screen;
    }

    @Test
    public void chatAndGiftInTheRoom() throws Exception {
        LiveTrtcActivity screen = enterMeisRoom();
        View root = screen.getWindow().getDecorView();

        // Tapping the barrage area opens the text input, found by its send_msg button rather than
        // by dialog class.
        root.findViewById(R.id.liveBarrageVoice_view_clickArea).performClick();
        assertTrue(waitFor(() -> dialogWith(R.id.send_msg) != null));
        Dialog input = dialogWith(R.id.send_msg);
        ((EditText) input.findViewById(R.id.edit_text)).setText("湖边真美");
        input.findViewById(R.id.send_msg).performClick();
        // The send request must reach the server before the echoed line is looked for in the room.
        assertTrue(waitFor(() -> server.requests().contains("POST /live/9101/send_text")));
        // the line comes back through the room's chat room, under Lan's name
        assertTrue(waitFor(() -> shows(root, "湖边真美") && shows(root, "Lan")));

        // The gift wall is told apart from the input dialog by its send_text button, and is used
        // only once the 小红花 cell is shown.
        root.findViewById(R.id.live_opt_gift_icon_container).performClick();
        assertTrue(waitFor(() -> dialogWith(R.id.send_text) != null
                && find(dialogWith(R.id.send_text).getWindow().getDecorView(), "小红花") != null));
        Dialog wall = dialogWith(R.id.send_text);
        // tap climbs from the name label to the clickable grid cell that selects the gift; idle
        // lets the selection settle before sending.
        tap(find(wall.getWindow().getDecorView(), "小红花"));
        idle();
        wall.findViewById(R.id.send_text).performClick();
        // The send is a GET with room and gift id lg1 in the path; the wall's diamond count then
        // falls from 20 to 19.
        assertTrue(waitFor(() -> server.requests().contains("GET /v2/live/gift/send/9101/lg1")));
        assertTrue(waitFor(() -> "19".equals(((TextView) wall.findViewById(R.id.diamond_count)).getText().toString())));
    }

    @Test
    public void aGiftTheDiamondsDoNotCoverOpensTheRecharge() throws Exception {
        LiveTrtcActivity screen = enterMeisRoom();
        View root = screen.getWindow().getDecorView();
        root.findViewById(R.id.live_opt_gift_icon_container).performClick();
        // Waits until the wall is up with the 跑车 cell shown, as in the gift test.
        assertTrue(waitFor(() -> dialogWith(R.id.send_text) != null
                && find(dialogWith(R.id.send_text).getWindow().getDecorView(), "跑车") != null));
        Dialog wall = dialogWith(R.id.send_text);
        tap(find(wall.getWindow().getDecorView(), "跑车"));  // 100 diamonds, Lan has 20
        idle();
        wall.findViewById(R.id.send_text).performClick();
        // The recharge prompt is whichever dialog becomes newest after the wall; requiring it to
        // differ from wall keeps the wall itself from matching.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != wall && ShadowDialog.getLatestDialog().isShowing()));
        Dialog recharge = ShadowDialog.getLatestDialog();
        // The confirm button is found by the text of its string resource, so the lookup follows
        // the app's resources rather than a fixed string.
        View confirm = find(recharge.getWindow().getDecorView(), MyApplication.getToString(R.string.open_now));
        assertNotNull(confirm);
        confirm.performClick();
        Intent next = null;
        // The recharge screen may be started from the room or from the application context, so
        // both are polled; each poll takes at most one intent from each source.
        for (int i = 0; i < 100 && next == null; i++) {
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            idle();
        }
        assertNotNull(next);
        assertEquals(DiamondGoodsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void followTheHostAndLeave() throws Exception {
        LiveTrtcActivity screen = enterMeisRoom();
        View root = screen.getWindow().getDecorView();
        // Waits for room_info and for the cached room info to report follow state 0, so the click
        // below starts from not followed.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/9101/room_info")
                && LiveUserInfoCache.roomInfo != null && Integer.valueOf(0).equals(LiveUserInfoCache.roomInfo.getFollow_state())));
        idle();
        root.findViewById(R.id.fans_image).performClick();  // the follow button beside Mei
        // followed (2: Mei follows Lan too)
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(LiveUserInfoCache.roomInfo.getFollow_state())));
        // The follow is a GET on the host's id 1002; checked after the state change, by which time
        // the request is logged.
        assertTrue(server.requests().contains("GET /user/1002/follow"));

        screen.onBackPressed();  // leaving
        assertTrue(waitFor(screen::isFinishing));
        roomScreen.pause().stop().destroy();  // as Android does with a finished screen
        // The audience quit request is expected once the finished room has been destroyed.
        assertTrue(waitFor(() -> server.requests().contains("GET /live/audience/quit_room")));
    }

    @Test
    public void aLotteryWithoutGiftsClosesWithAMessage() throws Exception {
        // Adds an endpoint handler that answers the draw-config path with an empty gift list and
        // returns null for any other path.
        server.addEndpoints((path, body) -> path.equals("/live/discount_gift/get_draw_config")
                ? "{\"state\":200,\"data\":{\"draw_gifs\":[]}}" : null);
        // A bare FragmentActivity hosts the dialog fragment, without entering a room or signing
        // in.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveDiscountLotteryDialog lottery = LiveDiscountLotteryDialog.Companion.newInstance(9101);
        lottery.show(screen.getSupportFragmentManager(), "lottery");
        // The message is checked as a custom toast whose text view has id tv_toast; after that the
        // dialog must no longer be added to the fragment manager.
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast("数据错误", R.id.tv_toast)));
        idle();
        assertFalse(lottery.isAdded());
    }

    @Test
    public void aLotteryResultRowTakesItsSizeBackWhenAnotherGiftIsPicked() throws Exception {
        // Two gifts in the draw result give rows at adapter positions 0 and 1.
        server.addEndpoints((path, body) -> path.equals("/live/discount_gift/get_draw_result")
                ? "{\"state\":200,\"data\":{\"kind\":\"discount_gift\",\"gifts\":[{\"id\":1,\"name\":\"小红花\"},{\"id\":2,\"name\":\"跑车\"}]}}" : null);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveDiscountLotteryResultDialog result = LiveDiscountLotteryResultDialog.Companion.newInstance(9101, false);
        result.show(screen.getSupportFragmentManager(), "result");
        // Waits until the fragment's view exists and row 1 is bound, so it can be clicked.
        assertTrue(waitFor(() -> result.getView() != null
                && ((RecyclerView) result.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1) != null));
        RecyclerView gifts = result.getView().findViewById(R.id.recycler_view);
        gifts.findViewHolderForAdapterPosition(1).itemView.performClick();  // 跑车 in place of 小红花
        // Waits for the layout pass the pick triggers to finish before reading row 0 again.
        assertTrue(waitFor(() -> !gifts.isLayoutRequested() && gifts.findViewHolderForAdapterPosition(0) != null));
        // Row 0, 小红花, must be back to MATCH_PARENT width once another gift is picked.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gifts.findViewHolderForAdapterPosition(0).itemView.getLayoutParams().width);
    }

    @Test
    public void aTintedHeartIsDrawnOnItsHeartBase() {
        // Built on the application context, with no activity.
        HeartView heart = new HeartView(MyApplication.sInstance);
        heart.setColor(Color.RED);
        // The cast fails the test if setColor leaves anything but a bitmap drawable.
        assertEquals(24, ((BitmapDrawable) heart.getDrawable()).getBitmap().getWidth());  // heart2's size
    }

    @Test
    public void aNoblePrivilegeCardShowsItsPrivilegeAgainWhenTheScreenIsRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<androidx.fragment.app.FragmentActivity> page =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        PrivilegeItem privilege = new PrivilegeItem();
        privilege.setName("进场特效");
        privilege.setPrivilege_desc("进场时全场可见");
        // Shown with a one-item list and index 0 under a tag, so the fragment manager can hand
        // back the restored instance by that tag.
        new LiveNoblePrivilegeInfoDialog(page.get(), Collections.singletonList(privilege), 0)
                .show(page.get().getSupportFragmentManager(), "dialog_tag");
        idle();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog as a new instance, which is why the checks read the instance looked up
        // afterwards, not the one shown above.
        page.recreate();
        idle();
        LiveNoblePrivilegeInfoDialog again = (LiveNoblePrivilegeInfoDialog)
                page.get().getSupportFragmentManager().findFragmentByTag("dialog_tag");
        assertTrue(shows(again.getDialog().getWindow().getDecorView(), "进场特效"));  // its tab
        assertTrue(shows(again.getDialog().getWindow().getDecorView(), "进场时全场可见"));  // its page
    }
}
