/*
 * Each test starts a BackendStandIn server, points all server addresses and the Retrofit client at
 * it, and signs in through the phone-code flow. openShare serializes a RequestShareBody into the
 * intent CommonShareActivity reads. Its share list is filled from the backend, and its action list
 * holds the delete action only for the signed-in owner's work. The VIP test opens
 * NewVipCenterActivity through showActivity and waits for its data, then checks two plans, no
 * membership and the buy button. Tapping the buy button must open VipOrderActivity for the
 * center's buy_vip good.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.util2.JsonUtils;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The share sheet lists the platforms the backend gives, and the owner of a work gets its delete
 * action; the VIP center shows the plans, and with no paid order the user is no member.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonShareTest {

    /**
     * Started in startBackend and stopped in stopBackend around every test.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Rebuilt after updateServers so the client calls the new base URL.
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 passes at 50 ms, about 20 seconds, idling the main looper each time so loaded
        // data reaches the views.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // A null login result would leave later screens signed out, so it fails the test here.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Sets the work's id and kind, then passes them as JSON made by JsonUtils.toJson2 under the
     * "mRequestShareBody" extra, which the activity reads to know what to share.
     */
    private static CommonShareActivity openShare(String id, String kind) {
        RequestShareBody body = new RequestShareBody();
        body.id = id;
        body.kind = kind;
        Intent intent = new Intent().putExtra("mRequestShareBody", JsonUtils.toJson2(body));
        return Robolectric.buildActivity(CommonShareActivity.class, intent).setup().get();
    }

    @Test
    public void ownerSeesPlatformsAndDelete() throws Exception {
        signIn("13800000001");
        CommonShareActivity activity = openShare("5001", "video");
        RecyclerView shares = activity.findViewById(R.id.share_rv);
        RecyclerView actions = activity.findViewById(R.id.action_rv);
        // A non-empty share list marks the backend data as loaded. Only then are the exact counts
        // checked.
        waitFor(() -> shares.getAdapter().getItemCount() > 0);
        // Five platforms come from the backend. The single action is delete, since work 5001
        // belongs to the signed-in user.
        assertEquals(5, shares.getAdapter().getItemCount());
        assertEquals(1, actions.getAdapter().getItemCount());
    }

    @Test
    public void otherUsersWorkHasNoDelete() throws Exception {
        signIn("13800000001");
        // Album 5002 belongs to another user, so no delete is offered.
        CommonShareActivity activity = openShare("5002", "album");
        RecyclerView shares = activity.findViewById(R.id.share_rv);
        // Waiting for the shares first keeps the zero below from being read before the data has
        // loaded.
        waitFor(() -> shares.getAdapter().getItemCount() > 0);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.action_rv)).getAdapter().getItemCount());
    }

    @Test
    public void vipCenterShowsPlansUnpaid() throws Exception {
        signIn("13800000001");
        // A bare host activity, used only to catch the intent showActivity starts.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NewVipCenterActivity.showActivity(from, "test");
        Intent intent = shadowOf(from).getNextStartedActivity();
        NewVipCenterActivity activity = Robolectric.buildActivity(NewVipCenterActivity.class, intent).setup().get();
        // vipCenterData stays null until the center's data has arrived.
        waitFor(() -> activity.vipCenterData != null);
        assertEquals(2, activity.vipCenterData.tabs.size());
        // vip is 0 because this user has no paid order.
        assertEquals(0, activity.vipCenterData.user.vip);
        assertEquals("立即开通", ((TextView) activity.findViewById(R.id.bottomBuyButton)).getText().toString());
        // buying opens the order page for the center's goods (VipOrderTest: left unpaid there)
        activity.findViewById(R.id.bottomBuyButton).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order page receives the center's buy_vip value as its good_id extra.
        assertEquals(activity.vipCenterData.buy_vip, order.getIntExtra("good_id", 0));
    }
}
