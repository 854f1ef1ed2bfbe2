/*
 * Runs the bind-phone path through real HTTP calls to a local BackendStandIn. The test signs a
 * user in by phone code and records a real-name check, then removes that user's phone on the
 * server so the bonus page must ask for one. The withdraw button starts BindPhoneActivity, where a
 * wrong code and then the right one are submitted. After the bind, onNewIntent reloads the bonus
 * page, and its withdraw button moves on to the bank-card prompt. await polls for async results,
 * and dialogMessage reads the text of the dialog on screen.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A real-named user with no phone taps 提现: the bonus page sends them to bind one; the code sent to
 * the number binds it, the stand-in keeps it on the user, and the withdrawal goes on to the bank card.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindPhoneTest {

    /**
     * Created per test and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Static app state is reset first: the activity list is cleared and any stored login
        // dropped, so nothing from an earlier test carries over.
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // The shared ApiClient is replaced with a freshly created one after the server URLs
        // change.
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 800 times 25 ms apart, about 20 seconds, idling the main looper between checks
     * so posted callbacks run; assertTrue fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Walks every dialog shown so far and keeps the last CommonDialog that is still showing, so
     * dismissed ones are skipped; returns null when none is showing.
     */
    private static String dialogMessage() {
        CommonDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommonDialog && dialog.isShowing()) shown = (CommonDialog) dialog;
        }
        return shown == null ? null : ((TextView) shown.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void aUserWithNoPhoneBindsOneAndTheWithdrawalGoesOn() throws Exception {
        String base = server.baseUrl();
        // Sign-in goes through the HTTP helpers: request a code, read back the code the server
        // recorded for the number, exchange it for a token, then log in with the token.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", server.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        // Records the ID-card check for the signed-in user before the phone is removed.
        ServerHandler.postJsonObject(base + "/v1/live/authenticate_id_card",
                new JSONObject().put("name", "李兰").put("id_card_num", "11010519491231002X"));
        // With user 1001's phone removed on the server, the bonus info should report bind_phone as
        // 0.
        server.bindPhoneEndpoints.forgetPhone(1001);  // as if signed in by WeChat

        WithdrawBonusActivity page = Robolectric.buildActivity(WithdrawBonusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawBonusActivity.class)).setup().get();
        // bonusInfo is filled by an async load, so the test waits for it before reading
        // bind_phone.
        await(() -> page.bonusInfo != null);
        assertEquals(0, page.bonusInfo.bind_phone);
        page.findViewById(R.id.withdraw_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // The FROM extra tells the bind screen which page opened it.
        assertEquals("my_wallet_bonus", intent.getStringExtra(BindPhoneActivity.FROM));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();

        ((EditText) bind.findViewById(R.id.bind_phone_number_input)).setText("13900000009");
        bind.findViewById(R.id.bind_phone_get_code).performClick();
        // The code request is async; waiting until the server has recorded a code for the new
        // number shows the request went out.
        await(() -> server.lastCodeSentTo("13900000009") != null);
        // A wrong code keeps the screen open and binds nothing.
        String code = server.lastCodeSentTo("13900000009");
        ((EditText) bind.findViewById(R.id.bind_phone_code_input)).setText(code.equals("0000") ? "1111" : "0000");
        // The typed code always differs from the real one: a real code of 0000 gets 1111, and any
        // other real code gets 0000.
        bind.findViewById(R.id.bind_phone_submit).performClick();
        // A rejected code changes no state the test can wait on, so a fixed 300 ms sleep and an
        // idle give the answer time to return before checking that the screen stays open and no
        // phone is stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!bind.isFinishing());
        assertNull(server.bindPhoneEndpoints.phoneOf(1001));

        ((EditText) bind.findViewById(R.id.bind_phone_code_input)).setText(code);
        bind.findViewById(R.id.bind_phone_submit).performClick();
        // The bind screen finishing shows the submit succeeded; the server must then hold the new
        // number for user 1001.
        await(bind::isFinishing);
        assertEquals("13900000009", server.bindPhoneEndpoints.phoneOf(1001));

        // Back on the bonus page: the phone counts as bound and 提现 goes on to the bank card.
        page.onNewIntent(new Intent());
        // Waiting for bind_phone to be 1, rather than for any non-null value, avoids reading the
        // copy loaded before the bind.
        await(() -> page.bonusInfo != null && page.bonusInfo.bind_phone == 1);
        page.findViewById(R.id.withdraw_button).performClick();
        // With the phone bound, the next check is the bank card, shown as a CommonDialog whose
        // text is compared exactly.
        assertEquals("提现需要绑定银行卡，前去绑定银行卡？", dialogMessage());
    }
}
