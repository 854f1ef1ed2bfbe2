/*
 * Signs a user in through BackendStandIn's phone-code flow, opens the mine tab, and checks that
 * tapping the header name starts UserDetailActivity for that same user. Each test gets a fresh
 * database and its own server. The client is rebuilt only after the server addresses change. Loads
 * arrive asynchronously, so waitFor sleeps and idles the main looper until a condition holds.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import server.BackendStandIn;

/** The mine tab's header (MineHeaderView in MineFragment): the signed-in user's name opens their own user page. */
@RunWith(RobolectricTestRunner.class)
public class MineHeaderOwnPageTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        // The database is reset before sign-in, so the only stored user is the one this test logs
        // in.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Must follow updateServers so the client is built on the new base URL.
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // Reset again so no later test inherits this test's signed-in user.
        FreshDatabase.reset();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 × 25 ms, about 20 seconds; the assert afterwards turns a timeout into
        // a test failure.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theHeadersNameOpensOnesOwnUserPage() throws Exception {
        String base = backend.baseUrl();
        // Sign-in takes three steps: request a code, read back the code the server recorded for
        // the phone, then exchange the verified token for a login.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", backend.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        // Stores the logged-in user locally so the mine tab has a user to show when it loads.
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Assumes the MineFragment already has a view after the idle above; getView()
            // returning null would throw here.
            if (f instanceof MineFragment) name = f.getView().findViewById(R.id.tv_name);
        }
        // name is reassigned in the loop, so it cannot be captured by the lambda; this effectively
        // final copy can.
        TextView shown = name;
        waitFor(() -> "Lan".equals(shown.getText().toString()));

        // This taps tv_user_name on the activity, a different id from the tv_name waited on above.
        main.findViewById(R.id.tv_user_name).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, opened).setup().get();
        waitFor(() -> "Lan".equals(((TextView) page.findViewById(R.id.tv_user_name)).getText().toString()));
        // The page reports it as the signed-in user's own page, since both refer to the same
        // account.
        assertTrue(page.getMIsMine());
        main.finish();
    }
}
