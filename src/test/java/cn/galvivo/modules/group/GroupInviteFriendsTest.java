package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import cn.galvivo.modules.group.activity.GroupClassInviteFriendsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * Lan, a member of 老年摄影俱乐部 (303), opens its invite-friends page (nothing in the app opens it), finds Mei
 * under 为你推荐 and invites her: Mei joins the group and her row reads 已加入.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteFriendsTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRecommendedUserIsInvitedAndJoins() throws Exception {
        GroupClassInviteFriendsActivity page = Robolectric.buildActivity(GroupClassInviteFriendsActivity.class,
                new Intent().putExtra("group_id", "303")).setup().get();
        page.getViewPager().setCurrentItem(1);
        RecyclerView rows = page.getFragments().get(1).getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 2);  // Mei and Hua, whom Lan does not follow
        View mei = rows.getChildAt(0);
        assertEquals("Mei", ((TextView) mei.findViewById(R.id.tv_user_name)).getText().toString());
        TextView invite = mei.findViewById(R.id.tv_right);
        assertEquals("邀请", invite.getText().toString());

        invite.performClick();
        waitFor(() -> "已加入".contentEquals(invite.getText()));
        assertTrue(backend.requests().contains("GET /v1/group/invite/303/1002"));
    }
}
