/*
 * Signs in, then launches AuthenticationActivity from a plain activity with a notice text, and
 * checks that the text is shown. From the notice, the test opens the ID-card page through the
 * intent the notice started. It fills in a name and an ID number and submits them, then waits
 * until a CommonDialog confirms the submitted name. At that point the notice must be finishing.
 * The helpers share the server and the main looper: await idles the looper so that work posted by
 * the network callbacks runs.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.activity.AuthenticationIDCardActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The real-name check a host meets before going live (LiveOptionHandler's status 6): the notice
 * opens the real-name page, whose name and ID number go to the server; once taken, the notice closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so each test runs signed out against its own server,
        // which is stopped afterwards.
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
     * The code must be requested before lastCodeSentTo can return it, and the verify_phone token
     * is what signs the user in.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 800 rounds of 25 ms, about 20 seconds, idling the main looper each round; the final
     * assert fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The page is built from the intent the notice started, so it gets whatever extras the notice
     * put there; the class check fails first if the click opened something else.
     */
    private static AuthenticationIDCardActivity openIdCardPage(Activity notice) {
        notice.findViewById(R.id.auth_go).performClick();
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(AuthenticationIDCardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AuthenticationIDCardActivity.class, next).setup().get();
    }

    /**
     * Returns the content text of the first CommonDialog still showing, or null when none is
     * showing, so await keeps polling.
     */
    private static String dialogMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommonDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void anIdNumberTakenByTheServerClosesTheNotice() throws Exception {
        signIn("13800000001");
        // A plain activity to launch from, because showActivity records the started intent on it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AuthenticationActivity.showActivity(from, "0", "开播前请先完成实名认证", "live");
        // Built from the intent that showActivity started, so it receives the same extras.
        Activity notice = Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("开播前请先完成实名认证", ((TextView) notice.findViewById(R.id.auth_text)).getText().toString());

        AuthenticationIDCardActivity page = openIdCardPage(notice);
        ((EditText) page.findViewById(R.id.real_name)).setText("兰 小");
        ((EditText) page.findViewById(R.id.id_card)).setText("11010519491231002X");
        // The submit sends the name and ID number to the server, so the result arrives
        // asynchronously.
        page.findViewById(R.id.btn_submit).performClick();

        // The dialog text holds the name typed above, which shows the server took that submission.
        await(() -> "实名信息已提交：兰 小".equals(dialogMessage()));
        // The notice closes only once the submission has been taken.
        assertTrue(notice.isFinishing());
    }
}
