/*
 * Runs a join request end to end against BackendStandIn, switching users by signing in again with
 * another phone. The applicant applies to group 301 through the API service; the owner then opens
 * the group notices, where the single row shows the applicant's message and a 同意 button. Agreeing
 * changes the row to 已同意, hides 拒绝, sends an apply_deal request, and the member list fetched from
 * the API grows to three.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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

import cn.galvivo.R;
import cn.galvivo.modules.group.activity.GroupNotifyActivity;
import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A new user applies to join 湖边广场舞; its owner Lan sees the application in the group notices, agrees,
 * and the applicant is a member; agreeing is offered once (the row then says 已同意).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNotifyTest {

    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
    }

    /**
     * Ask for a code, verify it with the code BackendStandIn recorded for the phone, then log in
     * with the token; a later call replaces the session, which is how the test switches users.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Only 200 rounds of 25 ms here, about 5 s, each idling the main looper before the final
        // assert.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theOwnerAgreesToAnApplication() throws Exception {
        signIn("13900000131");
        // The application is sent straight through the API service while the applicant is signed
        // in, so no page is needed for it.
        assertEquals(200, api.ApiClient.getInstance().getApiService().applyJoinGroup("301", "我也想来跳舞").execute().body().state);

        signIn("13800000001");
        GroupNotifyActivity notices = Robolectric.buildActivity(GroupNotifyActivity.class).setup().get();
        RecyclerView rows = ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) notices.findViewById(R.id.listView)).getRecyclerView();
        // The notices list is expected to hold exactly the one application.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("我也想来跳舞", ((TextView) row.findViewById(R.id.info)).getText().toString());
        TextView agree = row.findViewById(R.id.agree);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        waitFor(() -> "已同意".contentEquals(agree.getText()));
        assertEquals(View.GONE, row.findViewById(R.id.refuse).getVisibility());
        // The exact path ends in an id the test does not know, so only its prefix for group 301 is
        // matched.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /v1/group/apply_deal/301/")));

        GroupMemeberList members = api.ApiClient.getInstance().getApiService().getGroupMembers("301", "", 0, 20).execute().body();
        // The two existing members plus the accepted applicant make three.
        assertEquals(3, members.members.size());
    }
}
