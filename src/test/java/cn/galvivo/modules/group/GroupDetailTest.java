package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.group.activity.GroupDetailActivity;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The group page (GroupDetailActivity) opened for a group the signed-in user is not in offers 申请入群;
 * it opens the join screen, whose application reaches the server, and the group stays one the user
 * has applied to.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailTest {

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
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNonMemberAppliesToJoinFromTheGroupPage() throws Exception {
        Intent open = new Intent().putExtra("group_id", "304");
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, open).setup().get();
        TextView join = page.findViewById(R.id.gd_join);
        waitFor(() -> "申请入群".contentEquals(join.getText()));
        assertEquals("自驾游结伴", ((TextView) page.findViewById(R.id.gd_title)).getText().toString());

        join.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(JoinGroupActivity.class.getName(), next.getComponent().getClassName());
        Activity apply = Robolectric.buildActivity(JoinGroupActivity.class, next).setup().get();
        ((EditText) apply.findViewById(R.id.join_group_info)).setText("我也爱跳舞");
        apply.findViewById(R.id.join_group_submit).performClick();
        waitFor(() -> backend.requests().contains("GET /v1/group/apply/304"));
        waitFor(() -> apply.isFinishing() || lastToast() != null);
        assertEquals("您的申请已提交，请耐心等待", lastToast());
        assertTrue(apply.isFinishing());
    }

    /** The words of the last toast (the app's toasts show them in their own view). */
    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.tv_toast);
            if (text != null) return text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
