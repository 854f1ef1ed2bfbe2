/*
 * Exercises VipOrderCompleteActivity against a BackendStandIn started fresh for each test, with
 * the local database reset before and after. Setup signs in over the phone-code endpoints and
 * keeps the returned user id. The test places an order, runs PayTask.payV2 on it, and opens the
 * receipt from the order's trade number. For an order left unpaid, it waits for the ticket request
 * and checks that the order fields stay empty. After PayTask.payNextOrder, a second order's
 * receipt must show the order id, VIP name, price and user id.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.consts.Settings;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The VIP order's receipt (VipOrderCompleteActivity.showActivity with the order's trade no and way):
 * an order the payment stand-in left unpaid gets no receipt (the server refuses) and the page shows
 * no order, only the signed-in user's name; the same
 * goods paid by the test's own call shows the order, its VIP and its time.
 */
@RunWith(RobolectricTestRunner.class)
public class VipOrderCompleteActivityTest {

    /**
     * A new server per test, stopped in stopBackend, so orders do not carry over between tests.
     */
    private BackendStandIn backend;
    /**
     * Id returned by the login, compared later with the receipt's user field.
     */
    private int userId;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        // Reset before the backend starts and again in stopBackend, so each test begins and ends
        // with an empty local database.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        Settings.getInstance().applyDomains(base, "", "", "");
        String phone = "13800000001";  // Lan
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        userId = ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")).getIdInServer();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Up to 800 rounds of a 25 ms sleep plus a looper drain, about 20 s in all, and then the
     * condition is asserted.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private VipOrderCompleteActivity receipt(String tradeNo) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity gets the launching activity, while the test reads the started intent from
        // the application's shadow.
        VipOrderCompleteActivity.showActivity(from, tradeNo, "zfb");
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VipOrderCompleteActivity.class, intent).setup().get();
    }

    @Test
    public void anUnpaidOrderHasNoReceiptAndAPaidOneShowsIt() throws Exception {
        // First order, placed with 1 as the second argument; the paid order below uses 2, and only
        // that one's name and price are checked.
        JSONObject unpaid = CommodityHandler.placeOrder("zfb", 1, "test", null);
        // Without payNextOrder beforehand, payV2 is expected to return "6001", and this order is
        // treated as unpaid.
        assertEquals("6001", new PayTask(null).payV2(unpaid.getString("pay_info"), true).get("resultStatus"));
        VipOrderCompleteActivity refused = receipt(unpaid.getString("out_trade_no"));
        // Waits until the ticket request reaches the backend; its refused reply may still be on
        // its way to the main thread.
        waitFor(() -> backend.requests().contains("GET /v1/pay/ticket"));
        // A further 20 rounds of 25 ms let any reply be handled. The expected state is that
        // nothing changes, so no condition can be waited on.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", refused.orderIdText.getText().toString());
        assertEquals("", refused.vipValidTimeText.getText().toString());

        // Must come before placing and paying the second order so that the next payV2 call ends
        // paid.
        PayTask.payNextOrder();
        JSONObject order = CommodityHandler.placeOrder("zfb", 2, "test", null);
        assertEquals("9000", new PayTask(null).payV2(order.getString("pay_info"), true).get("resultStatus"));
        VipOrderCompleteActivity paid = receipt(order.getString("out_trade_no"));
        // Waits on the order id, which is filled from the receipt reply; the other fields are
        // checked once it appears.
        waitFor(() -> order.optString("out_trade_no").equals(paid.orderIdText.getText().toString()));
        assertEquals("VIP会员 12个月", paid.vipNameTimeText.getText().toString());
        assertEquals("128.0元", paid.orderPriceText.getText().toString());
        assertEquals(String.valueOf(userId), paid.userIdText.getText().toString());
        // Only checks that the valid time is non-empty; its exact value is not asserted.
        assertTrue(paid.vipValidTimeText.getText().length() > 0);
    }
}
