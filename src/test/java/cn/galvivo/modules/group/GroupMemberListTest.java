/*
 * Walks the owner and members of group 301 (and a plain member of 303) through the group page and
 * its member list against a local BackendStandIn, driving activities by hand under Robolectric.
 * Each test starts from signIn, which repoints every server address at the backend and logs in by
 * phone code, and stopBackend ends it. Network replies and posted UI work land on the paused main
 * looper, so waitFor keeps idling it until a condition holds. After each tap, RecyclerViews are
 * measured and laid out by hand so their rows exist before the tests read child views.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.group.activity.GroupDetailActivity;
import cn.galvivo.modules.group.activity.GroupMemberListActivity;
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

import com.tencent.imsdk.v2.V2TIMManager;

/**
 * The owner of 湖边广场舞 (Lan) opens its member list from the group page, picks 删除群成员 and removes Mei:
 * the owner's own row offers no select box, Mei's does, and after 确定 the list holds only Lan.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListTest {

    /**
     * Set by signIn before each test; the mention-picker test stops it and signIn replaces it with
     * a new instance, and stopBackend stops whichever instance the field holds last.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // Every server address the app uses is pointed at the one local base URL, and the Retrofit
        // client is rebuilt afterwards so its calls go there too.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        // Logging in takes three requests: ask for a code, verify it with the code BackendStandIn
        // records for this phone, then log in with the returned token; a null result from
        // loginByPhoneCode fails the setup.
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 times at 25 ms, about 20 s, idling the main looper each round so
        // posted callbacks run; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the view showing this text in the dialog (or the clickable row holding it). */
    private static void tapText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the matching text to the nearest ancestor with a click listener, stopping at
        // the root if none has one, so the tap reaches the row's listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first in child order, so the first matching view wins; contentEquals compares the
        // shown CharSequence directly, styled text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theOwnerRemovesAMemberFromTheMemberList() throws Exception {
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", "301")).setup().get();
        // The title shows the group's name only once the server's reply has been bound, so this
        // waits for the detail load.
        waitFor(() -> "湖边广场舞".contentEquals(((TextView) page.findViewById(R.id.gd_title)).getText()));
        page.findViewById(R.id.gd_member_layout).performClick();
        // The member cell only starts an intent; Robolectric records it, and the list activity is
        // then built from that intent by hand.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupMemberListActivity.class.getName(), next.getComponent().getClassName());

        GroupMemberListActivity list = Robolectric.buildActivity(GroupMemberListActivity.class, next).setup().get();
        RecyclerView rows = ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) list.findViewById(R.id.recycler_view)).getRecyclerView();
        // Waits for at least two adapter items and two attached child views, so that getChildAt
        // below finds rows.
        waitFor(() -> rows.getAdapter().getItemCount() >= 2 && rows.getChildCount() >= 2);

        list.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(ShadowDialog.getLatestDialog(), "删除群成员");
        // Robolectric does not lay views out by itself; measuring and laying out at 1080 by 1920
        // makes the RecyclerView rebind its rows in remove mode.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        // Child 0 is the owner's row and child 1 the other member's, in the order the list shows
        // them.
        View ownerBox = rows.getChildAt(0).findViewById(R.id.iv_select);
        View meiBox = rows.getChildAt(1).findViewById(R.id.iv_select);
        // Passes if the owner's box is hidden either by its own visibility or by a hidden parent.
        assertFalse(ownerBox.isShown() && ownerBox.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, meiBox.getVisibility());
        meiBox.performClick();
        assertEquals("已选择1个用户", ((TextView) list.findViewById(R.id.tv_selected_count)).getText().toString());

        // tv_action brings up the confirm dialog, and its tv_submit sends the kick request for
        // group 301.
        list.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        waitFor(() -> backend.requests().contains("POST /v1/group/kick/301"));
        // Two items remain: the one member row left plus the footer row.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 + 1);  // Lan's row and the footer

    }

    @Test
    public void aSearchAfterPickingAMemberLeavesNoneToRemove() throws Exception {
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", "301")).setup().get();
        waitFor(() -> "湖边广场舞".contentEquals(((TextView) page.findViewById(R.id.gd_title)).getText()));
        page.findViewById(R.id.gd_member_layout).performClick();
        GroupMemberListActivity list = Robolectric.buildActivity(GroupMemberListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView rows = ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) list.findViewById(R.id.recycler_view)).getRecyclerView();
        waitFor(() -> rows.getAdapter().getItemCount() >= 2 && rows.getChildCount() >= 2);
        list.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(ShadowDialog.getLatestDialog(), "删除群成员");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(1).findViewById(R.id.iv_select).performClick();

        ((TextView) list.findViewById(R.id.et_search)).setText("Mei");
        waitFor(() -> rows.getAdapter().getItemCount() == 1 + 1);  // the found row, unpicked, and the footer
        list.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest.isShowing() && latest.findViewById(R.id.tv_submit) != null);
    }

    @Test
    public void theMuteSwitchTurnedOnIsOnWhenTheGroupPageOpensAgain() throws Exception {
        // The mute switch goes through the IM SDK, so the app's delayed init runs and the IM login
        // is started first.
        MyApplication.sInstance.initAfterAgreePolicy();
        new ImLoginHelper(RuntimeEnvironment.getApplication(), null).checkLogin();
        try {
            waitFor(() -> V2TIMManager.getInstance().getLoginUser() != null);
            GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                    new Intent().putExtra("group_id", "301")).setup().get();
            waitFor(() -> "湖边广场舞".contentEquals(((TextView) page.findViewById(R.id.gd_title)).getText()));
            assertFalse(page.receiveOptGroup.isChecked());
            page.receiveOptGroup.performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null && "已开启消息免打扰".contentEquals(
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText()));

            // A second, separate page for the same group reads the setting back, so the check
            // covers what was stored rather than the first page's switch.
            GroupDetailActivity again = Robolectric.buildActivity(GroupDetailActivity.class,
                    new Intent().putExtra("group_id", "301")).setup().get();
            waitFor(() -> again.receiveOptGroup.isChecked());
        } finally {
            // Logging out in finally, then idling, keeps the IM login from carrying over to later
            // tests even when an assertion above fails.
            V2TIMManager.getInstance().logout(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPlainMemberSeesTheInviteCellAndEveryMember() throws Exception {
        // Lan is a plain member (role 2) of 老年摄影俱乐部, its only member.
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", "303")).setup().get();
        waitFor(() -> "老年摄影俱乐部".contentEquals(((TextView) page.findViewById(R.id.gd_title)).getText()));
        RecyclerView members = page.findViewById(R.id.gd_member_list);
        members.measure(0, 0);
        // Laid out at 400 high, tall enough here for both cells to be bound.
        members.layout(0, 0, 1080, 400);
        shadowOf(Looper.getMainLooper()).idle();

        // Two children: the invite cell at position 0 and the group's only member at position 1.
        assertEquals(2, members.getChildCount());
        assertEquals(View.VISIBLE, members.getChildAt(0).findViewById(R.id.invite_layout).getVisibility());
        assertEquals(View.GONE, members.getChildAt(1).findViewById(R.id.invite_layout).getVisibility());
        assertEquals(View.VISIBLE, members.getChildAt(1).findViewById(R.id.iv_group_member_icon).getVisibility());
    }

    @Test
    public void theMentionPickerPagesThroughEveryMember() throws Exception {
        // 湖边广场舞 holds 25 members: a first page of 20, then the next 5 from the 21st
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only group 301 gets 23 extra users, ids 2001 to 2023; each is added to the shared users
        // array and to the group's member_ids, bringing the group to 25 members.
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            if (!"301".equals(g.getAsJsonObject().get("group_id").getAsString())) continue;
            for (int i = 1; i <= 23; i++) {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", 2000 + i);
                user.addProperty("name", "舞友" + i);
                seed.getAsJsonArray("users").add(user);
                g.getAsJsonObject().getAsJsonArray("member_ids").add(2000 + i);
            }
        }
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running backend is stopped first; the galvivo.seed property points at the written
        // file only while signIn starts a new BackendStandIn and logs in again, and finally clears
        // it so it does not outlast this test.
        backend.stop();
        System.setProperty("galvivo.seed", file.getPath());
        try {
            signIn();
        } finally {
            System.clearProperty("galvivo.seed");
        }

        GroupMemberListActivity picker = Robolectric.buildActivity(GroupMemberListActivity.class,
                new Intent().putExtra("groupid", "301").putExtra("groupinput", true)).setup().get();
        cn.galvivo.ui.view.v4.XBaseView<?, ?> list = picker.findViewById(R.id.recycler_view);
        // The first load holds exactly 20 members.
        waitFor(() -> list.getData().size() == 20);
        // Asks for the next page; 20 already shown plus 5 more makes the 25 checked below.
        picker.onLoadMore(false);
        waitFor(() -> list.getData().size() == 25);
    }
}
