/*
 * Signs in against a fresh backend and opens the VIP center, then taps the pendant privilege cell.
 * The test checks that the tap opens the user-info page for the signed-in user. The cell is found
 * by its label text and then climbed up to its root, so the tap lands on the cell and not on the
 * label.
 */
package cn.galvivo.modules.vip_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.EditUserInfoActivity;
import server.BackendStandIn;

/**
 * The VIP center's 专属挂件 privilege opens the signed-in user's info page, where pendants are worn:
 * the whole privilege cell takes the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCenterPendantPrivilegeTest {

    /**
     * The backend is started and signed into before each test and stopped after it.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        // The phone-code sign-in asks for a code, reads the code the backend recorded, exchanges
        // it for a token, and logs in. A null login fails the setup.
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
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

    /**
     * Polls at most 400 times at 50 ms and idles the main looper after each sleep. It fails if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, or null
     * if none matches.
     */
    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void thePendantPrivilegeOpensTheUserInfoPage() throws Exception {
        NewVipCenterActivity center = Robolectric.buildActivity(NewVipCenterActivity.class,
                new Intent().putExtra("place", "test")).setup().get();
        // Both the loaded VIP data and the rendered label are waited for, since the test later
        // reads the user id from that data.
        waitFor(() -> center.vipCenterData != null && withText(center.getWindow().getDecorView(), "专属挂件") != null);
        View cell = withText(center.getWindow().getDecorView(), "专属挂件");
        while (cell.getId() != R.id.vip_center_privilege_item_root) cell = (View) cell.getParent();
        cell.performClick();

        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The started page receives the signed-in user's id from the VIP center data as its
        // user_id extra.
        assertEquals(center.vipCenterData.user.id, next.getIntExtra("user_id", 0));
    }
}
