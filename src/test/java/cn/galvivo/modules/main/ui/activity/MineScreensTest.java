/*
 * Drives two mine-part screens under Robolectric against a local backend that each test starts and
 * stops. Each test signs in through the backend's phone-code flow, opens the activity, waits for
 * the list rows to load, and clicks through the UI. It then reads back over HTTP what the backend
 * stored. The looper runs in paused mode, so await alternates sleeping with idling the main looper
 * until the network callbacks have posted their UI changes. The third test leaves the user signed
 * out, so the tag save is refused.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The mine part's screens: following a recommended user and picking one's tags reach the server,
 * which keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MineScreensTest {

    /**
     * A new backend for each test, created in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clears any sign-in left by an earlier test; the refused-save test relies on starting
        // signed out.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four server addresses point at the one local backend, and initClient is called only
        // after this update.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks the backend for a code, reads that code back through lastCodeSentTo, verifies it for a
     * token, and signs in with the token. Each test uses its own phone number.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Checks up to 800 times, 25 ms apart, so about 20 seconds, and idles the main looper each
     * round so that posted callbacks run. A condition that is already true returns without
     * sleeping. The final assert makes a timeout fail the test rather than hang it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks only at rows the RecyclerView has attached, matching the exact text of either a
     * user-name view or a tag-name view. It returns null when nothing matches, so callers wait for
     * a non-null row before clicking it.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            TextView tag = row.findViewById(R.id.text_tag_name);
            if ((name != null && text.equals(name.getText().toString()))
                    || (tag != null && text.equals(tag.getText().toString()))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void followingARecommendedUserIsKeptByTheServer() throws Exception {
        signIn("13700000161");
        UserRecommendActivity screen = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
        await(() -> screen.firstSection.getVisibility() == View.VISIBLE);
        RecyclerView list = screen.findViewById(R.id.recommend_user_list_first);
        // Rows arrive asynchronously after the section shows, so the lookup is polled as well.
        await(() -> rowWithText(list, "Lan") != null);

        rowWithText(list, "Lan").findViewById(R.id.follow_btn).performClick();
        // A one-element array lets the lambda hand its last answer out, because a lambda cannot
        // assign a local variable.
        JSONArray[] followings = new JSONArray[1];
        // Polls the backend rather than the screen, because the follow is sent asynchronously. The
        // wait ends only when exactly one following is listed.
        await(() -> {
            JSONObject answer = ServerHandler.getJsonWithParams(
                    server.baseUrl() + "/user/" + ServerHandler.getCurrentUserId() + "/followings", null);
            followings[0] = answer.optJSONArray("data");
            return followings[0] != null && followings[0].length() == 1;
        });
        assertEquals("Lan", followings[0].getJSONObject(0).getString("name"));
    }

    @Test
    public void pickedTagsReachTheServerAndGoBackToTheCaller() throws Exception {
        signIn("13700000162");
        // The caller passes tag id "2" as already picked under select_list.
        Intent intent = new Intent().putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList("2")));
        UserTagsActivity screen = Robolectric.buildActivity(UserTagsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.user_tag_list);
        await(() -> rowWithText(list, "旅行") != null);
        assertTrue(rowWithText(list, "美食").isSelected());  // the caller's pick shows picked
        assertFalse(rowWithText(list, "旅行").isSelected());

        // Picks 旅行 and idles so its selection is applied before the save button is pressed.
        rowWithText(list, "旅行").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.topBarRightBtn)).performClick();
        // The screen finishes itself once the save succeeds, so waiting on isFinishing waits for
        // the save.
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result holds both ids, 旅行's "1" ahead of the caller's "2". The backend's stored tags
        // below come back in that same order.
        assertEquals(Arrays.asList("1", "2"), shadowOf(screen).getResultIntent().getStringArrayListExtra("tags"));
        JSONObject me = ServerHandler.getJsonWithParams(
                server.baseUrl() + "/v3/user/" + ServerHandler.getCurrentUserId() + "/info", null).getJSONObject("data");
        JSONArray tags = me.getJSONArray("tags");
        assertEquals(2, tags.length());
        assertEquals("旅行", tags.getJSONObject(0).getString("name"));
        assertEquals("美食", tags.getJSONObject(1).getString("name"));
    }

    @Test
    public void aRefusedTagSaveClosesItsProgressDialog() throws Exception {
        // not signed in: the server refuses the save
        UserTagsActivity screen = Robolectric.buildActivity(UserTagsActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.user_tag_list);
        await(() -> rowWithText(list, "旅行") != null);
        rowWithText(list, "旅行").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.topBarRightBtn)).performClick();
        // Waits until the backend has received the edit_tags request, so the dialog check below
        // follows the refusal.
        await(() -> server.requests().stream().anyMatch(r -> r.contains("edit_tags")));

        // After the refusal the progress dialog is dismissed, and unlike a successful save the
        // screen stays open.
        await(() -> !screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
