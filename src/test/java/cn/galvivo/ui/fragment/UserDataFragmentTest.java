/*
 * Hosts UserDataFragment in a bare FragmentActivity and checks its adapters and section visibility
 * against what BackendStandIn holds for users 1001 and 1002. Before each test the login is
 * cleared, a server is started, every host is pointed at it, and the client is rebuilt. signIn
 * logs in through the phone-code flow when a test needs a signed-in viewer. Tests read the
 * fragment's adapters and mRootView directly and wait with await, since loads arrive
 * asynchronously. The remark test reads the server's page detail afterwards to confirm the remark
 * was kept.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.UserDetailDataEntity;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.MedalInfoActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The user page's 资料 tab shows what the backend stand-in holds of a user: the info rows, the medals
 * the user owns (a medal opens its page), the groups the user is in; another user's 备注名 row sets one's
 * remark name, which the stand-in keeps. A user with no tags, no medals and only hidden groups shows none of those sections.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataFragmentTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Cleared first so a test that never calls signIn views the page signed out.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Same phone-code flow as elsewhere, but the login result is not asserted here.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 × 25 ms, about 20 seconds, before the final assert.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static UserDataFragment open(int userId) {
        // A plain FragmentActivity hosts the tab in android.R.id.content; commitNow attaches it
        // synchronously, so its view exists on return.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserDataFragment tab = UserDataFragment.Factory.create(userId);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static int visibility(UserDataFragment tab, int id) {
        // Reads mRootView directly; an id missing from the layout makes this throw
        // NullPointerException.
        return tab.mRootView.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheUsersDataAndKeepsARemarkName() throws Exception {
        signIn("13800000002");  // Mei looks at Lan's page
        UserDataFragment tab = open(1001);
        // Rows appear only once the detail request has returned, so the other adapters are read
        // after this.
        await(() -> tab.mUserDataInfoAdapter.getData().size() > 0);

        // On another user's page, the remark row comes first in the info list, ahead of the
        // nickname.
        UserDetailDataEntity.UserInfo remark = tab.mUserDataInfoAdapter.getData().get(0);
        assertEquals("备注名", remark.getName());
        assertEquals("昵称", tab.mUserDataInfoAdapter.getData().get(1).getName());
        assertEquals("Lan", tab.mUserDataInfoAdapter.getData().get(1).getTail());
        assertEquals("创作新星", tab.mUserDataMedalAdapter.getData().get(0).getDesc());
        assertEquals("1", ((TextView) tab.mRootView.findViewById(R.id.medalCount)).getText().toString());
        assertEquals("湖边广场舞", tab.mUserDataGroupAdapter.getData().get(0).getTitle());
        assertEquals("1001", ((TextView) tab.mRootView.findViewById(R.id.userId)).getText().toString());

        RecyclerView rows = tab.mRootView.findViewById(R.id.infoRecycler);
        // A RecyclerView lays out no rows until it is measured and laid out: width is fixed at
        // 1080, and height is left unspecified so every row gets measured. Without this,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click opens the remark dialog, which is the most recent dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131363015)).setText("湖边的兰");
        dialog.findViewById(2131369299).performClick();
        // Waits for the dialog to close before reading the server.
        await(() -> !dialog.isShowing());

        // Read while Mei is still signed in, so row 0 is her remark for Lan, with the new name as
        // its tail.
        JSONObject detail = ServerHandler.getJsonWithParams(server.baseUrl() + "/v1/user/1001/user_page/detail", null);
        JSONObject row = detail.getJSONObject("data").getJSONArray("user_info").getJSONObject(0);
        assertEquals("备注名", row.getString("name"));
        assertEquals("湖边的兰", row.getString("tail"));
    }

    @Test
    public void aMedalOpensItsPage() throws Exception {
        // No sign-in, so Lan's page is viewed signed out, as cleared in setup.
        UserDataFragment tab = open(1001);  // Lan
        // Lan owns exactly one medal, so the list holds one item once loaded.
        await(() -> tab.mUserDataMedalAdapter.getData().size() == 1);
        RecyclerView medals = tab.mRootView.findViewById(R.id.medalRecycler);
        medals.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        medals.layout(0, 0, 1080, medals.getMeasuredHeight());
        medals.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The medal click starts the page from the hosting activity, so the started intent is read
        // from it.
        Intent next = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(MedalInfoActivity.class.getName(), next.getComponent().getClassName());
        MedalInfoActivity page = Robolectric.buildActivity(MedalInfoActivity.class, next).setup().get();
        await(() -> "创作新星".equals(((TextView) page.findViewById(R.id.tv_medal_name)).getText().toString()));
        assertEquals("发布第一个作品即可获得", ((TextView) page.findViewById(R.id.tv_medal_info_desc)).getText().toString());
        assertEquals("已获得", ((TextView) page.findViewById(R.id.tv_medal_state)).getText().toString());
    }

    @Test
    public void aUserWithNoTagsMedalsOrShownGroupsShowsNoneOfThoseSections() throws Exception {
        // Mei owns no medal and picked no tags; she hides each of her groups from her page
        signIn("13800000002");
        // Reads Mei's groups while signed in as her; the non-empty check makes sure there is
        // something to hide.
        org.json.JSONArray groups = ServerHandler.getJsonWithParams(server.baseUrl() + "/v1/user/1002/visible_groups", null)
                .getJSONObject("data").getJSONArray("groups");
        assertTrue(groups.length() > 0);
        for (int i = 0; i < groups.length(); i++) {
            // Each group is posted status 1, the value used here to hide it from her page.
            ServerHandler.postJsonObject(server.baseUrl() + "/v1/group/" + groups.getJSONObject(i).getInt("group_id") + "/set_visibility",
                    new JSONObject().put("status", 1));
        }
        // Cleared after hiding, so the page is viewed signed out.
        ApiHandler.clearLogin();

        UserDataFragment tab = open(1002);
        // A filled info list marks the end of the load, so the visibility checks run only after
        // it.
        await(() -> tab.mUserDataInfoAdapter.getData().size() > 0);
        assertEquals(View.GONE, visibility(tab, R.id.tagsLayout));
        assertEquals(View.GONE, visibility(tab, R.id.medalsLayout));
        assertEquals(View.GONE, visibility(tab, R.id.groupsLayout));
        assertEquals(View.GONE, visibility(tab, R.id.moreGroupLayout));
        assertEquals(View.VISIBLE, visibility(tab, R.id.infoLayout));
        assertEquals(View.GONE, visibility(tab, R.id.loadingLayout));
    }
}
