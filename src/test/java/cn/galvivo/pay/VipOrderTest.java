/*
 * Starts a BackendStandIn for each test, points the app's settings at it and signs in by phone
 * code, then opens VipOrderActivity with Robolectric and buys with Alipay. The main looper is
 * PAUSED, so waitFor mixes real sleeps with idling that looper until background results reach the
 * page. Only the second test calls PayTask.payNextOrder before buying. Outcomes are checked
 * through the backend's request log, the latest dialog and the activity's state and result code.
 */
package cn.galvivo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import server.BackendStandIn;

/**
 * Buying VIP on the VIP order page with Alipay: left unpaid, the page asks the server to create no
 * VIP order and stays; paid (the test's own call to the payment stand-in), it creates the order and
 * shows the VIP dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipOrderTest {

    /**
     * Created fresh in signIn and stopped in stopBackend, so every test sees its own request log.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // The app's setting: the API domain Settings keeps, which also moves ApiUrls' order and goods URLs.
        Settings.getInstance().applyDomains(base, "", "", "");
        String phone = "13800003333";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        // Sign-in follows the server's flow: request a code, verify with the code the backend
        // recorded as sent, then log in with the returned data.token.
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * At most 800 rounds of 25 ms, about 20 s. On timeout it returns without failing, so the
     * assertions that follow report the problem.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // In PAUSED mode, posted main-thread work runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private VipOrderActivity buyWithAlipay() throws Exception {
        ActManager.setFromStart(true);  // as after the app's start screen
        Intent intent = new Intent().putExtra("good_id", 1).putExtra("place", "test");
        VipOrderActivity page = Robolectric.buildActivity(VipOrderActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.pay_info);
        // The goods name arrives from the server asynchronously and must be loaded before the
        // buttons are pressed.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("VIP会员 1个月", name.getText().toString());
        page.findViewById(R.id.zfb).performClick();
        page.findViewById(R.id.done).performClick();
        // Returns once the order request has reached the backend, whether or not it was paid.
        waitFor(() -> backend.requests().contains("POST /pay/place_order"));
        return page;
    }

    @Test
    public void aPurchaseLeftUnpaidCreatesNoOrder() throws Exception {
        VipOrderActivity page = buyWithAlipay();
        // The condition never holds, so this waits the full ~20 s, giving the page time to create
        // an order before the test asserts that it did not.
        waitFor(() -> false);
        assertTrue(backend.requests().contains("POST /pay/place_order"));
        assertFalse(backend.requests().contains("POST /v1/order/create"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPurchasePaidByTheTestCreatesTheOrderAndShowsTheVipDialog() throws Exception {
        // Called before buyWithAlipay so that the order the page places next is the one that gets
        // paid.
        PayTask.payNextOrder();
        VipOrderActivity page = buyWithAlipay();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertTrue(backend.requests().contains("POST /v1/order/create"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("恭喜您成为VIP会员 1个月！", message.getText().toString());
        // RESULT_OK shows the page reported the purchase back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
