package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BackendStandIn;

/** The login screen: QQ sign-in can't be had here; a phone number with its password signs in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {

    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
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
        shadowOf(Looper.getMainLooper()).idle();

        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(activity.getString(R.string.login_fail_), toast.getText().toString());
        assertFalse(ApiHandler.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void phoneAndPasswordSignIn() throws Exception {
        String phone = "13900000077";
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        post("/v1/user/uc_password_set", new JSONObject().put("phone", phone)
                .put("code", server.lastCodeSentTo(phone)).put("password", "secret1"));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.first_edit)).setText(phone);
        ((TextView) activity.findViewById(R.id.second_edit)).setText("secret1");
        activity.findViewById(R.id.login).performClick();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertTrue(ApiHandler.isLogin());
        assertEquals("phone", ApiHandler.getLastLoginUser().getPlatform());
    }

    private static void post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        new OkHttpClient().newCall(request).execute().close();
    }
}
