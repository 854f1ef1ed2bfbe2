/*
 * Runs the sign-in and sign-out round trip from the main screen against a fresh backend per test.
 * Screens started from the main screen are built from its queued Intents, and their return is
 * handed back with receiveResult. After each return the mine tab's header text is checked for the
 * signed-in or signed-out state. shownTab finds the tab currently on screen among the main
 * screen's fragments.
 */
package cn.galvivo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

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
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.SettingActivity;
import server.BackendStandIn;

/**
 * From the main screen: the mine tab's sign-in entry opens the login screen, signing in comes back
 * to the tab showing the user; signing out in the settings shows it signed out again and ends its token.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInFromMineTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the view of the last fragment that is not hidden and has a view, or null if none
     * qualifies.
     */
    private static View shownTab(MainActivity main) {
        View shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) shown = f.getView();
        }
        return shown;
    }

    @Test
    public void mineTabSignInComesBackSignedInAndSettingsSignOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // The looper is idled so work queued by the tab switch runs before the tab's views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // This TextView is kept and read again after each result, so the tab must update this same
        // view.
        TextView name = shownTab(main).findViewById(R.id.user_header_name);
        assertEquals("点击登录", name.getText().toString());

        // Tapping the signed-out header name is what opens the login screen.
        name.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        ((TextView) login.findViewById(R.id.first_edit)).setText("13800000004");  // Hua, a seed user
        ((TextView) login.findViewById(R.id.second_edit)).setText("hua888");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);

        // Delivers RESULT_OK for the login Intent to the main screen, as the finished login
        // screen's return would.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginChecker.isLoggedIn());
        assertEquals("Hua", name.getText().toString());
        assertEquals("phone", ApiHandler.getLastLoginUser().getPlatform());  // the login screen fills in its number next time

        // Signing out from the settings screen; the tab redraws signed out on its return.
        shownTab(main).findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // Sign-out both clears the local state and calls the backend's logout endpoint; both are
        // checked below.
        setting.findViewById(R.id.logout).performClick();
        await(setting::isFinishing);
        assertFalse(LoginChecker.isLoggedIn());
        assertTrue(backend.requests().contains("POST /auth/logout"));  // the token ended on the server
        // The settings screen's return is reported the same way, after which the header shows the
        // sign-in prompt again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", name.getText().toString());
    }
}
