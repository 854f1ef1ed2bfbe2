/*
 * Checks the general group page opened the way a group list row opens it: UnifyJumpHandler gets a
 * group_card route from a bare host activity, and the page is built from the intent the handler
 * starts. Each test signs in a seeded account and waits for the server replies to fill the page.
 * The bottom button, member list, exit row and admin row differ for the owner, a member and an
 * outsider. One test scrolls the page and checks that the back button does not cover the group's
 * labels. Another follows the owner into the settings page and checks that the join check is still
 * on when the page is loaded again from the backend.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.group.activity.GeneralGroupDetailActivity;
import cn.galvivo.modules.group.activity.GroupBasicSettingActivity;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * A group's route (group_card, as the group lists' rows carry it) opens the general group page
 * (GeneralGroupDetailActivity): the group's members and the works its members posted, and for one not
 * in it 申请入群, which opens the join screen on the group; a member leaves the group from it, its owner
 * has no 退出群组 but 群管理, whose settings page keeps the join check it turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralGroupDetailTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Set before the backend and any activity are created.
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        // ApiUrls domains are pointed at the same base as ServerConfig, so clients reading either
        // one reach this backend.
        app.config.ApiUrls.updateDomains(base, base);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 800 polls of 25 ms each, about 20 s in all, idling the main looper on each pass so
     * replies posted to it are applied.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the group's page as a group list's row does (its group_card route). */
    private GeneralGroupDetailActivity open(String groupId) throws Exception {
        // A bare Activity is used as the host, so the only intent it starts is the one the jump
        // makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The route carries the group id under both group_id and id.
        JSONObject route = new JSONObject().put("page", "group_card")
                .put("data", new JSONObject().put("group_id", groupId).put("id", groupId));
        UnifyJumpHandler.INS.jump(host, route, false);
        // Asserting the started component first fails the test clearly if the route no longer maps
        // to this page.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(GeneralGroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(GeneralGroupDetailActivity.class, opened).setup().get();
    }

    @Test
    public void aNonMemberSeesTheMembersAndWorksAndIsOfferedToApply() throws Exception {
        signIn("13800000002");  // Mei, not in 老年摄影俱乐部 (Lan's)
        GeneralGroupDetailActivity page = open("303");
        TextView bottom = page.findViewById(R.id.tv_bottom);
        // Waiting on the bottom label first means the group reply has been applied before the name
        // and counts are read.
        waitFor(() -> "申请入群".contentEquals(bottom.getText()));
        assertEquals("老年摄影俱乐部", ((TextView) page.findViewById(R.id.tv_name_group)).getText().toString());
        assertEquals("(1)", ((TextView) page.findViewById(R.id.tv_member_count)).getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rc_member)).getAdapter().getItemCount());  // no invite cell for a non-member
        assertEquals(View.GONE, page.findViewById(R.id.exit_group).getVisibility());
        RecyclerView works = page.findViewById(R.id.rc_hot_video);
        // Works load separately and are counted as laid-out child rows, so the test waits until
        // both rows exist.
        waitFor(() -> works.getChildCount() == 2);
        assertEquals("Morning exercise", ((TextView) works.getChildAt(0).findViewById(R.id.name)).getText().toString());

        bottom.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(JoinGroupActivity.class.getName(), next.getComponent().getClassName());
        // The join screen receives the group id in the extra named groupid.
        assertEquals("303", next.getStringExtra("groupid"));
    }

    @Test
    public void aMemberLeavesTheGroupAndItsOwnerMayNot() throws Exception {
        signIn("13800000001");  // Lan, the owner of 湖边广场舞
        // The owner's page shows 进入群聊 on the bottom button, no exit row, and the 群管理 row.
        GeneralGroupDetailActivity owned = open("301");
        waitFor(() -> "进入群聊".contentEquals(((TextView) owned.findViewById(R.id.tv_bottom)).getText()));
        assertEquals(View.GONE, owned.findViewById(R.id.exit_group).getVisibility());
        assertEquals(View.VISIBLE, owned.findViewById(R.id.rl_group_admin).getVisibility());

        // Switching accounts and then opening a new page; the owner's page is left as it is and
        // not used again.
        signIn("13800000002");  // Mei, a member of it
        GeneralGroupDetailActivity page = open("301");
        waitFor(() -> page.findViewById(R.id.exit_group).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.rl_group_admin).getVisibility());
        page.findViewById(R.id.exit_group).performClick();
        // Exiting shows a confirm dialog, taken as the latest one shown. Confirming makes the page
        // finish with RESULT_OK once the leave succeeds.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_quit_confirm).performClick();
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Reopening the page as the same account must offer 申请入群 again, so the leave was recorded
        // by the backend and not only on the page.
        GeneralGroupDetailActivity again = open("301");  // no longer in it
        waitFor(() -> "申请入群".contentEquals(((TextView) again.findViewById(R.id.tv_bottom)).getText()));
    }

    @Test
    public void scrolledUpToTheTopTheGroupsLabelsStayUncovered() throws Exception {
        signIn("13800000001");  // Lan, the owner of 湖边广场舞, whose page scrolls down to its 群管理 tip
        GeneralGroupDetailActivity page = open("301");
        waitFor(() -> "进入群聊".contentEquals(((TextView) page.findViewById(R.id.tv_bottom)).getText()));
        View back = page.findViewById(R.id.iv_group_back);
        View label = page.findViewById(R.id.tv_activity_title);
        // Scrolls hzs_view by the vertical gap between the label and the back button, which brings
        // the label's top up to the back button's top; for example, a label at y=900 and a back
        // button at y=60 give a scroll of 840 px.
        page.findViewById(R.id.hzs_view).scrollBy(0, inWindow(label).top - inWindow(back).top);  // 群活动 up to the back button
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if, after the scroll, the two window rectangles do not intersect.
        assertTrue(!inWindow(back).intersect(inWindow(label)));
    }

    /**
     * Window coordinates from getLocationInWindow plus the view's laid-out size, so views under
     * different parents are compared in the same window origin.
     */
    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void theOwnerTurnsOnTheJoinCheckFromTheGroupSettings() throws Exception {
        signIn("13800000001");  // Lan, the owner of 湖边广场舞
        GeneralGroupDetailActivity page = open("301");
        waitFor(() -> page.findViewById(R.id.rl_group_admin).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.rl_group_admin).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupBasicSettingActivity.class.getName(), next.getComponent().getClassName());
        GroupBasicSettingActivity settings = Robolectric.buildActivity(GroupBasicSettingActivity.class, next).setup().get();
        // backend.requests() holds each request as "METHOD path"; waiting for the config GET makes
        // sure the page has asked for the stored setting before it is checked.
        waitFor(() -> backend.requests().contains("GET /v1/group/301/config"));
        cn.galvivo.ui.view.CheckBoxGroupView check = settings.findViewById(R.id.cbv_uncheck);
        waitFor(() -> "进群审核".contentEquals(((TextView) settings.findViewById(R.id.tv_group_join_uncheck)).getText()));
        assertTrue(!check.isChecked());
        // One click turns the join check on; the test then waits for the POST that saves it.
        check.performClick();
        waitFor(() -> backend.requests().contains("POST /v1/group/user_joined_censor/301/config"));

        // A second settings page built from the same intent must come up with the check on, which
        // it can only read from the config the backend returns.
        GroupBasicSettingActivity again = Robolectric.buildActivity(GroupBasicSettingActivity.class, next).setup().get();
        cn.galvivo.ui.view.CheckBoxGroupView kept = again.findViewById(R.id.cbv_uncheck);
        waitFor(kept::isChecked);
    }
}
