/*
 * Drives the wealth-list hiding settings page with a paused main looper against a local test
 * backend, as two users in turn. The login is cleared and the activity list emptied before each
 * test. The first user has no wealth level: the switch click is posted, the box unticks again and
 * a toast names the level required. The second user's level is raised on the backend before
 * sign-in, so a click on the live-room switch is stored as live_room "1" with wealth_rank left at
 * "0".
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ListView;

import cn.galvivo.ui.view.CheckBoxView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.WealthListHiddenSettingActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The wealth list hiding settings: a rich enough user's switch is kept (the level its spending reached,
 * the test's own call); below the wealth level the
 * server refuses, the switch turns off again and the user is told the level asked for.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WealthListHiddenSettingTest {

    /**
     * Started fresh in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Cleared so that a leftover activity from another test's application is not taken as the
        // top activity here.
        ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Both the Retrofit client and the API client are rebuilt after the server update; the API
        // client gets a 60 second value passed to createClient.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Requests a code, reads it back from the backend, verifies it for a token and logs in;
     * assertNotNull fails the test if the login returns null.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Because the looper is paused, nothing posted runs unless idled here: up to 800 rounds of 25
     * ms, about 20 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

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
     * The explicit Intent names the activity class, as a real launch would.
     */
    private WealthListHiddenSettingActivity open() {
        WealthListHiddenSettingActivity page = Robolectric.buildActivity(WealthListHiddenSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WealthListHiddenSettingActivity.class)).setup().get();
        return page;
    }

    /**
     * Finds the row whose title_text matches and returns its checkbox, or null when no laid-out
     * row has that title. Every child is assumed to contain a title_text view.
     */
    private static CheckBoxView box(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title_text)).getText().toString())) return row.findViewById(R.id.push_checkbox);
        }
        return null;
    }

    /**
     * A ListView makes child rows only during layout, so the list is measured at 1080 wide and at
     * most 1920 high and then laid out; without this getChildCount stays 0.
     */
    private void settle(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    @Test
    public void belowTheWealthLevelTheSwitchIsRefusedAboveItKept() throws Exception {
        signIn("13800000002");  // Mei, no wealth level (a new user's)
        WealthListHiddenSettingActivity page = open();
        ListView list = page.findViewById(R.id.listView);
        // settle runs on every round because the two rows appear only after the data arrives and a
        // layout pass follows.
        await(() -> { settle(list); return list.getChildCount() == 2; });
        CheckBoxView rank = box(list, "财富榜隐身");
        assertTrue(!rank.isChecked());
        rank.performClick();
        // The box is looked up again on each check because the rows can be rebuilt after the
        // server's answer.
        await(() -> server.requests().contains("POST /v2/user/push_wealth_setting") && !box(list, "财富榜隐身").isChecked());
        // The toast's text is read from its custom view's tv_toast, not from the toast's own text.
        await(() -> ShadowToast.getLatestToast() != null && "财富等级达到富61可以开启隐身功能".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
        page.finish();

        // The first user's session is dropped before the second signs in.
        ApiHandler.clearLogin();
        // Level 63 is above the 61 that the first user's toast asks for.
        server.liveAnchorCertEndpoints.wealthLevel(1001, 63);  // the level Lan's spent diamonds reached
        signIn("13800000001");
        WealthListHiddenSettingActivity lan = open();
        ListView lanList = lan.findViewById(R.id.listView);
        await(() -> { settle(lanList); return lanList.getChildCount() == 2; });
        box(lanList, "直播间隐身").performClick();
        await(() -> server.liveAnchorCertEndpoints.hiding(1001) != null);
        // The backend records the hiding settings for user 1001: only the clicked live-room switch
        // is on.
        assertEquals("1", server.liveAnchorCertEndpoints.hiding(1001).get("live_room").getAsString());
        assertEquals("0", server.liveAnchorCertEndpoints.hiding(1001).get("wealth_rank").getAsString());
        assertTrue(box(lanList, "直播间隐身").isChecked());
    }
}
