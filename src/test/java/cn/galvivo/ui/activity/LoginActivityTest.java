/*
 * Checks that tapping the QQ sign-in button on the login screen ends in the app's login-failure
 * toast, with the user still signed out and the screen still open. Every server address points at
 * one BackendStandIn that starts once before all tests and stops after them. The Retrofit client
 * is rebuilt before each test so it uses that test's main looper.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The login screen: QQ sign-in can't be had here. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {

    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so every test talks to the same server and any state
        // it keeps carries over between tests.
        server = BackendStandIn.start();
        // All four addresses get the same base URL, so whichever one the login code reads reaches
        // this server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        ActManager.setFromStart(true);  // as after the app's start screen
    }

    /** Retrofit hands answers to the main looper, which each test's Robolectric environment gives. */
    @Before
    public void buildClient() {
        RetrofitProvider.instance.initClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void unavailableQqSignInLeavesTheUserSignedOutWithTheAppsMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.qq_login).performClick();
        // The looper is paused, so the click's posted work and any delivered answers run only when
        // idle drains the queue here; before that there is no toast to read.
        shadowOf(Looper.getMainLooper()).idle();

        // The toast has its own view, so its text is read from that view's tv_toast TextView.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(activity.getString(R.string.login_fail_), toast.getText().toString());
        assertFalse(ApiHandler.isLogin());
        assertFalse(activity.isFinishing());
    }
}
