package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A user's page from the "user" jump: its header loaded from the server; a signed-out follow goes to
 * sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    /**
     * Started new in each test and stopped after it.
     */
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A plain Activity serves as the jump's origin, so the started intent can be read from its
     * shadow. The page is built as NewUserDetailActivity from that intent and returned under its
     * type UserDetailActivity.
     */
    private static UserDetailActivity openUserPage(int userId) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        cn.galvivo.ui.handler.UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "user").put("data", new JSONObject().put("id", userId)), false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(NewUserDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedOutFollowGoesToSignIn() throws Exception {
        UserDetailActivity page = openUserPage(1002);
        // User 1002's name in the seed is Mei, so the name showing means the header has loaded.
        await(() -> "Mei".equals(text(page, R.id.tv_user_name)));
        // Nobody is signed in, so follow starts the sign-in screen instead of following.
        page.findViewById(R.id.tv_user_follow).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
