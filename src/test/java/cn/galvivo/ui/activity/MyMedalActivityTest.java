/*
 * Signs in by phone code against a fresh BackendStandIn and opens the medal page through
 * UnifyJumpHandler's level jump. It checks the header's active count, help text, progress and
 * medal list. It then taps one medal that should start nothing and one that should open
 * MedalInfoActivity. The jump only records an intent on a bare host activity, and that intent is
 * replayed to build MyMedalActivity. Medals load asynchronously, so no header field is read until
 * headerView.medals is set.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.MedalInfoActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The medal page (the "level" jump, the level dialog's detail): its head shows the medals the stand-in
 * holds for the signed-in user (Lan owns 创作新星 of three), the progress bar up to her first milestone,
 * and an owned medal opens its page while one not owned does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMedalActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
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
     * Needs the server from startServer: it requests a code, reads it back with lastCodeSentTo,
     * verifies it for a token and logs in through ServerApi, each step using the one before.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 800 rounds of 25 ms, about 20 s, each draining the main looper; assertTrue fails the
     * test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theMedalPageShowsOnesMedalsAndOpensAnOwnedOne() throws Exception {
        signIn("13800000001");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The level jump takes an empty data object and starts the medal page from the plain host
        // activity.
        UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "level").put("data", new JSONObject()), false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        MyMedalActivity page = Robolectric.buildActivity(MyMedalActivity.class, intent).setup().get();

        // A non-null medals marks the end of loading; every header check comes after it.
        await(() -> page.headerView.medals != null);
        // One active medal out of the three in my_medals, as the server holds them for this user.
        assertEquals("1", page.headerView.activeCountView.getText().toString());
        assertEquals("如何获得勋章？", page.headerView.helpTextView.getText().toString());
        assertEquals(25, page.headerView.progressBar.getProgress());
        assertEquals(3, page.headerView.medals.my_medals.size());

        page.headerView.medalImage2.performClick();  // 人气达人: not Lan's
        // A null next intent shows that tapping a medal the user does not own starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        page.headerView.medalImage1.performClick();  // 创作新星: hers
        Intent medal = shadowOf(page).getNextStartedActivity();
        assertEquals(MedalInfoActivity.class.getName(), medal.getComponent().getClassName());
        // The medal page receives the medal's id as the string extra medal_id.
        assertEquals("1", medal.getStringExtra("medal_id"));
    }
}
