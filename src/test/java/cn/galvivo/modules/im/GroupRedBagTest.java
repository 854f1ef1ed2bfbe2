/*
 * Drives the red-packet send page against a local backend after a phone-code sign-in, with the
 * main looper paused. Both tests open the page for group 301 with a member count of 2, enter 100
 * diamonds in 1 packet and tap send. One confirms the dialog that follows and expects the diamond
 * goods page to be started while the send page stays open. The other presses back right after
 * sending and expects no dialog once the page's sending flag clears.
 */
package cn.galvivo.modules.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.activity.SendRedBagActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A group's red packet page (SendRedBagActivity, as the group chat's 红包 opens it): a packet the
 * user's diamonds do not cover is not sent, and the page offers the diamond recharge page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupRedBagTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // The Retrofit client is rebuilt after updateServers so its base URL is the local
        // backend's.
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls up to 800 × 25 ms, about 20 seconds, idling the main looper each round so reply
     * callbacks run. It fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPacketTheDiamondsDoNotCoverOffersTheRecharge() throws Exception {
        String base = backend.baseUrl(), phone = "13800000001";  // Lan, a member of 湖边广场舞 (group 301)
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // Signs in by reading back the code the backend recorded for this phone and exchanging the
        // verified token for a login; a null result fails here.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        // Extras give the page group 301 and a member count of 2; one packet is entered below.
        SendRedBagActivity send = Robolectric.buildActivity(SendRedBagActivity.class, new Intent(MyApplication.sInstance, SendRedBagActivity.class)
                .putExtra(SendRedBagActivity.GROUPID, "301").putExtra(SendRedBagActivity.MEMBERCOUNT, 2)).setup().get();
        ((EditText) send.findViewById(R.id.diamond_input)).setText("100");  // more diamonds than Lan holds
        ((EditText) send.findViewById(R.id.count_input)).setText("1");
        send.findViewById(R.id.send_diamond).performClick();
        // The dialog appears only after the send request is handled, so the test waits until one
        // is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The recharge page must be started from the send page itself, and the send page must
        // still be open behind it.
        assertEquals(DiamondGoodsActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!send.isFinishing());
    }

    @Test
    public void aPacketRefusedAfterTheUserLeftOpensNoDialog() throws Exception {
        String base = backend.baseUrl(), phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        SendRedBagActivity send = Robolectric.buildActivity(SendRedBagActivity.class, new Intent(MyApplication.sInstance, SendRedBagActivity.class)
                .putExtra(SendRedBagActivity.GROUPID, "301").putExtra(SendRedBagActivity.MEMBERCOUNT, 2)).setup().get();
        ((EditText) send.findViewById(R.id.diamond_input)).setText("100");
        ((EditText) send.findViewById(R.id.count_input)).setText("1");
        send.findViewById(R.id.send_diamond).performClick();
        // Under the paused looper nothing has run yet, so the reply is handled only after back has
        // been pressed.
        send.onBackPressed();  // the user leaves before the server answers
        // The test waits for normalSending to clear, so the reply has been dealt with before the
        // dialog check.
        await(() -> !send.normalSending);
        // Passes when no dialog was ever made or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
