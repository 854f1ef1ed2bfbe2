/*
 * Drives PayHelper against a backend from BackendStandIn on a paused main looper. Before each test
 * a phone user is signed in through the verify-code and login endpoints, and every
 * PayHelper.PayCallback call is recorded as a string in events so that tests can assert on the
 * order and text of the callbacks. The Alipay order finishes asynchronously and is awaited by
 * idling the looper in a polling loop. The WeChat refusal is checked through the toast it shows
 * and the backend's request log.
 */
package app.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.bean.CreateOrderResponse;
import cn.galvivo.consts.Settings;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * PayHelper's orders: a goods the server does not have fails as an order not created; WeChat, not
 * installed here, places no order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayHelperTest {

    /**
     * Started in signIn and stopped in stopBackend, once per test.
     */
    private BackendStandIn backend;
    /**
     * Callback strings in arrival order; the Alipay test reads its failure at index 1, after one
     * earlier event.
     */
    private final List<String> events = new ArrayList<>();

    private final PayHelper.PayCallback callback = new PayHelper.PayCallback() {
        @Override
        public void onPrePay() {
            events.add("pre");
        }

        @Override
        public void onGetOrderFinish(CreateOrderResponse resp, String tradeNo) {
            events.add("paid " + tradeNo);
        }

        @Override
        public void onPayFail(String payWay, String msg, String tradeNo) {
            // With payWay "fail" and the order-failed message this yields "fail 订单创建失败", the exact
            // string the Alipay test expects.
            events.add(payWay + " " + msg);
        }
    };

    @Before
    public void signIn() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // Routes the first domain to this test's backend and leaves the other three empty.
        Settings.getInstance().applyDomains(base, "", "", "");
        String phone = "13800003344";
        // The backend records the code it sends, and lastCodeSentTo reads it back so the verify
        // step can pass it on; the token from the verify step is then used to log in.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // Orders below run as this signed-in user, so a failed login stops the test here instead
        // of surfacing later as an unrelated payment failure.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls for up to 800 × 25 ms = 20 s. A timeout does not fail here; the caller's following get
     * or assert fails instead.
     */
    private void waitForEvents(int count) throws InterruptedException {
        BooleanSupplier done = () -> events.size() >= count;
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Under the PAUSED looper mode, work posted to the main thread runs only when the
            // looper is idled, so callbacks would never arrive without this call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PayHelper helper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new PayHelper(activity, callback);
    }

    @Test
    public void goodsTheServerDoesNotHaveFailAsAnOrderNotCreated() throws Exception {
        helper().payByAlipay("999", "test", null, false, "", null);
        waitForEvents(2);
        // Index 1 is the failure that follows the first event, so waiting for two events is
        // enough.
        assertEquals("fail 订单创建失败", events.get(1));
    }

    @Test
    public void weChatNotInstalledPlacesNoOrder() throws Exception {
        helper().payByWx("1", "test", null, false, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The app's toast uses its own layout, so the text is read from its tv_toast view rather
        // than from the toast itself.
        assertEquals("您未安装微信客户端，不能支付", ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(cn.galvivo.R.id.tv_toast)).getText().toString());
        assertTrue(events.isEmpty());
        // Checks that no order request reached the server, not just that no callback fired.
        assertFalse(backend.requests().contains("POST /pay/place_order"));
    }
}
