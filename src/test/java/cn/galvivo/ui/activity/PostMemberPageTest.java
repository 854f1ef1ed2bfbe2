/*
 * Checks member management on post bar 7001 against a local server from BackendStandIn. Signed in
 * as the bar's creator, the test opens the bar page by jump, clicks the member count in the grid's
 * header row, and builds the member list screen from the recorded intent. It checks the two rows'
 * order and picks the manager entry from the second row's menu. It then polls the server's member
 * listing until that user shows up as a manager. The view helpers search built view trees
 * recursively, because rows are created with getView, not found by id.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The post bar page's member count opens PostUserListActivity with its
 * PostMemberFragment: the creator first, then the members; the creator makes a member a manager
 * from the row's menu, and the stand-in keeps the new rank.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostMemberPageTest {

    /**
     * A new server for each test, stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCreatorMakesAMemberAManager() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        UnifyJumpHandler.INS.jump(app, new JSONObject("{page:post,data:{id:7001}}"), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        PostDetailVideoActivity page = Robolectric.buildActivity(PostDetailVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = page.findViewById(R.id.grid_view);
        // Five grid rows: header, tab strip and three items.
        await(() -> grid.getAdapter().getCount() == 5);
        // The header's second page holds the counts (the first page's count box stays hidden).
        memberCount(grid.getAdapter().getView(0, null, grid)).performClick();
        // The member count click must start PostUserListActivity directly from the page.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(PostUserListActivity.class.getName(), opened.getComponent().getClassName());

        PostUserListActivity members = Robolectric.buildActivity(PostUserListActivity.class, opened).setup().get();
        ListView list = members.findViewById(R.id.lv_post_follow);
        // Exactly two rows: the creator and one member.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lan", nameIn(list.getAdapter().getView(0, null, list)));
        View mei = list.getAdapter().getView(1, null, list);
        assertEquals("Mei", nameIn(mei));
        // The row's operation icon opens a menu dialog, taken as the latest dialog.
        mei.findViewById(R.id.iv_member_operation).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "设为管理员");
        // Each poll calls rankOf, which makes an HTTP request, until user 1002 reads as "20".
        await(() -> "20".equals(rankOf(1002)));
        assertEquals("20", rankOf(1002));
    }

    /**
     * Asks the server for the bar's members with kind=about and returns "20" if the user's id is
     * in the "admin" array, otherwise "10". Any exception returns null, so a failed request lets
     * await keep polling instead of ending the test.
     */
    private String rankOf(int user) {
        Map<String, String> query = new HashMap<>();
        query.put("kind", "about");
        try {
            JSONArray admins = ServerHandler.getJsonWithParams(server.baseUrl() + "/v2/post/7001/members", query)
                    .getJSONObject("data").getJSONArray("admin");
            for (int i = 0; i < admins.length(); i++) {
                if (admins.getJSONObject(i).getInt("id") == user) return "20";
            }
        } catch (Exception e) {
            return null;
        }
        return "10";
    }

    /**
     * Depth-first search for a view with id members_count that also has a click listener; the
     * listener check skips the hidden copy. Returns null if none matches, and the caller's
     * performClick then throws.
     */
    private static View memberCount(View view) {
        if (view.getId() == R.id.members_count && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = memberCount(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins every text in the row and returns the first of the two names found, checking "Lan"
     * before "Mei". If neither appears, it returns the joined text so the failing assertion shows
     * what was there.
     */
    private static String nameIn(View row) {
        StringBuilder all = new StringBuilder();
        collectText(row, all);
        return all.indexOf("Lan") >= 0 ? "Lan" : all.indexOf("Mei") >= 0 ? "Mei" : all.toString();
    }

    /**
     * Appends texts in preorder, each followed by '|' so neighbouring texts stay apart.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Clicks the first TextView whose whole text equals the string and returns true to stop the
     * search; a partial match does not count.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * About 20 s at most: 800 rounds of 25 ms sleep and a looper drain, then the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
