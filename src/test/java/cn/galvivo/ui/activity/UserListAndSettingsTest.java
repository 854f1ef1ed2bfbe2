/*
 * Runs each test against a fresh BackendStandIn server, with all four server addresses pointed at
 * it and the Retrofit client rebuilt, and signs users in through its phone-code flow. The first
 * test has one account follow another. The followed user then opens the followers screen, taps the
 * follow button on the follower's row and polls the followings endpoint until one user shows.
 * Last, it checks that the followings screen shows that row with its button visible. The second
 * test goes from the settings screen to the general settings screen, flips the private-message
 * checkbox, and checks the server's user info, the app cache and a rebuilt screen. With the looper
 * paused, main-thread callbacks run only when await idles it.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.CommonSetActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CheckBoxView;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The user lists and the settings screens against the backend stand-in: following a follower from
 * the followers list puts them in one's following list; the general settings' private-message
 * switch reaches the server and is kept.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserListAndSettingsTest {

    /**
     * Started fresh before each test and stopped after it, so accounts and follows never carry
     * between tests.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clearing the login first keeps a signed-in user from an earlier test from acting in this
        // one.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Rebuilt after the addresses are updated, so the client is built with the new server in
        // place.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks for a code, reads the code the server recorded as sent to that number, trades it for a
     * token and logs the app in with it; each call replaces the current user.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times, 25 ms apart (about 20 seconds), idling the main looper between
        // checks so posted callbacks run; the final assert turns a timeout into a failure.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View rowOf(RecyclerView list, String name) {
        // Only rows that are attached children are searched, so the list must have been laid out
        // first; returns null when no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView open(Class<? extends NewUserListActivity> screen, int userId) {
        // The byUserId extra picks whose followers or followings the screen lists.
        Intent intent = new Intent().putExtra("byUserId", userId);
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.user_list);
    }

    private static void layOut(RecyclerView list) {
        // A fixed 720x1280 measure and layout pass makes the RecyclerView create and bind rows for
        // rowOf to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    @Test
    public void followingAFollowerFromTheListPutsThemInTheFollowingList() throws Exception {
        // This first sign-in only serves to learn the account's id.
        signIn("13700000171");
        int me = ServerHandler.getCurrentUserId();
        signIn("13800000001");  // Lan follows me
        // Signed in as the second account, which follows the first; the test then signs back in as
        // the first account.
        ServerApi.followUser(String.valueOf(me), "", "");
        signIn("13700000171");

        RecyclerView followers = open(FollowerActivity.class, me);
        await(() -> {
            // Layout is redone on every poll because rows arrive only after the network answer
            // fills the adapter.
            layOut(followers);
            return rowOf(followers, "Lan") != null;
        });
        rowOf(followers, "Lan").findViewById(R.id.btn_follow).performClick();
        await(() -> {
            // Polls the server rather than the UI, so the followings screen is opened only after
            // the follow has reached the server.
            JSONObject answer = ServerHandler.getJsonWithParams(server.baseUrl() + "/v3/user/" + me + "/followings", null);
            JSONArray users = answer.optJSONObject("data").optJSONArray("users");
            return users.length() == 1;
        });

        RecyclerView followings = open(FollowingActivity.class, me);
        await(() -> {
            layOut(followings);
            return rowOf(followings, "Lan") != null;
        });
        // The followed user's row must still show its follow button on the followings screen.
        assertEquals(View.VISIBLE, rowOf(followings, "Lan").findViewById(R.id.btn_follow).getVisibility());
    }

    @Test
    public void turningPrivateMessagesOffIsKeptByTheServerAndTheApp() throws Exception {
        signIn("13700000172");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.common_setting).performClick();
        // Robolectric only records the started intent, so the test builds the next screen itself
        // from it.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(CommonSetActivity.class.getName(), next.getComponent().getClassName());

        CommonSetActivity screen = Robolectric.buildActivity(CommonSetActivity.class, next).setup().get();
        // checkbox1 is the private-message switch, which starts checked for a new account.
        CheckBoxView acceptPm = screen.findViewById(R.id.checkbox1);
        assertTrue(acceptPm.isChecked());
        acceptPm.performClick();
        await(() -> {
            // Waits until the info answer carries access_level before the value itself is read and
            // checked.
            JSONObject user = ServerHandler.getJsonWithParams(
                    server.baseUrl() + "/v3/user/" + ServerHandler.getCurrentUserId() + "/info", null).optJSONObject("data");
            return user.has("access_level");
        });
        JSONObject user = ServerHandler.getJsonWithParams(
                server.baseUrl() + "/v3/user/" + ServerHandler.getCurrentUserId() + "/info", null).getJSONObject("data");
        assertEquals(0, user.getInt("access_level"));
        // The cached flag is written asynchronously, so it is polled as well.
        await(() -> !CacheUtils.INS.isAcceptPM());

        // A screen rebuilt from the same intent must read back the kept off state, not a default.
        CommonSetActivity again = Robolectric.buildActivity(CommonSetActivity.class, next).setup().get();
        assertFalse(((CheckBoxView) again.findViewById(R.id.checkbox1)).isChecked());
    }
}
