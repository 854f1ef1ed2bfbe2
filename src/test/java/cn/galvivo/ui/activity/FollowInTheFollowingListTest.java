/*
 * Signs in through the phone-code flow against a BackendStandIn server and syncs the user's
 * counts. It follows another user on UserDetailActivity and waits for the button to read as
 * followed. It then opens MainActivity, switches to the mine tab and clicks the follow entry of
 * the visible fragment. The started FollowingActivity must list the followed user, found by a
 * recursive text search over its views.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * Following a user on the user page puts them in the following list the mine tab's 关注 opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowInTheFollowingListTest {

    /**
     * Started in startServer and stopped in stopServer around every test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Rebuilt after updateServers so the client calls the new base URL.
        RetrofitProvider.instance.initClient();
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
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        // The user's counts, as the mine tab fetches them after a sign-in.
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 passes at 25 ms, about 20 seconds, idling the main looper each time.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. contentEquals compares
     * the CharSequence, so styled text still matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aUserFollowedOnTheirPageIsInTheMineTabsFollowingList() throws Exception {
        signIn("13800000001");  // Lan
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("userId", 1002)).setup().get();
        // The page has loaded once the user's name is shown.
        await(() -> "Mei".equals(((TextView) page.findViewById(R.id.tv_user_name)).getText().toString()));
        page.findViewById(R.id.tv_user_follow).performClick();
        // The button switches to the friend_followed text once the follow is done.
        await(() -> page.getString(R.string.friend_followed).equals(((TextView) page.findViewById(R.id.tv_user_follow)).getText().toString()));

        // Built only after the follow is done, so its mine tab loads with the new following.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Idling runs the fragment change the tab click queued.
        shadowOf(Looper.getMainLooper()).idle();
        View followings = null;
        // Takes the fragment that is not hidden and has a view with the follow entry, which is the
        // mine tab just shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.ll_follow) != null) {
                followings = f.getView().findViewById(R.id.ll_follow);
            }
        }
        followings.performClick();
        // The following list is started for a result, so it is read with
        // getNextStartedActivityForResult.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FollowingActivity.class.getName(), opened.getComponent().getClassName());
        FollowingActivity list = Robolectric.buildActivity(FollowingActivity.class, opened).setup().get();
        // The list fills only after it loads, so this polls until the followed user's name appears
        // somewhere under user_list.
        await(() -> shows(list.findViewById(R.id.user_list), "Mei"));
        main.finish();
    }
}
