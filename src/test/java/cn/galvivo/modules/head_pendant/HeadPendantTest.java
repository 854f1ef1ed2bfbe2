/*
 * Checks pendant wearing on the user info screen against a local backend. Setup clears the local
 * database, points the network configuration at the backend and signs in by phone code, keeping
 * the server id for later profile reads. The test opens the screen through its own showActivity
 * entry and waits for the pendant list. It then lays out the list so a row can be tapped, and
 * polls both the server profile and the on-screen note until they show the chosen pendant.
 */
package cn.galvivo.modules.head_pendant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.activity.UserInfoEditActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * Head pendants: the signed-in user's info screen (UserInfoEditActivity, opened from the mine
 * tab's head sheet) lists the pendants the user may wear; a tap wears one, and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadPendantTest {

    private BackendStandIn backend;
    private int userId;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        // The local database is cleared before and after each test, so no state from another test
        // is seen here.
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
        // The server id is kept because profile() builds its detail URL from it.
        userId = ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")).getIdInServer();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Polls up to 800 × 25 ms, about 20 seconds, running main-looper work each round, and fails if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private JSONObject profile() throws Exception {
        return ServerHandler.getJsonWithParams(backend.baseUrl() + "/v1/user/" + userId + "/detail", null)
                .getJSONObject("data");
    }

    @Test
    public void aTappedPendantIsWornAndKept() throws Exception {
        // A plain host activity gives showActivity something to start from. The intent it fires is
        // captured and used to build the screen, so the screen runs with the extras showActivity
        // sets.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoEditActivity.showActivity(from, userId);
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        UserInfoEditActivity info = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        waitFor(() -> info.userInfo != null && info.pendantAdapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, info.pendantContainer.getVisibility());
        assertEquals("春花", info.pendantAdapter.getItem(0).name);
        assertEquals("祥云", info.pendantAdapter.getItem(1).name);

        // Without a measure and layout the list has no bound rows, and
        // findViewHolderForAdapterPosition would return null. A 1080×400 area gives room for both
        // rows.
        info.pendantListView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        info.pendantListView.layout(0, 0, 1080, 400);
        // Position 1 is the second pendant, 祥云, as checked above.
        info.pendantListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> {
            try {
                // A missing selected_pendant counts as not yet saved. profile() is fetched twice
                // here, and checked exceptions are wrapped because BooleanSupplier cannot throw
                // them.
                return "p2".equals(profile().optJSONObject("selected_pendant") == null ? null
                        : profile().getJSONObject("selected_pendant").getString("id"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The note text changes after the server reply, so it is polled as well.
        waitFor(() -> "一朵祥云".equals(((TextView) info.findViewById(R.id.tv_pendant_note)).getText().toString()));
    }
}
