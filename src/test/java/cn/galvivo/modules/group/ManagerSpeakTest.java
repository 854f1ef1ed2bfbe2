/*
 * Drives the group speech-management page against a local backend that each test starts on its
 * own. Setup points every server URL and the Retrofit client at that backend. A test signs in
 * through the phone-code flow, opens the page for a group and waits until the page has fetched
 * that group's message management info. It then taps the all-members switch, confirms the dialog,
 * and reads the same info endpoint to see what the server kept.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.ManagerSpeakActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CheckBoxGroupView;
import server.BackendStandIn;

/**
 * The group's 发言管理 page (ManagerSpeakActivity): its owner turns 全员禁言 on after the confirm
 * dialog, and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerSpeakTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server slots and both API domains get the same base URL, so whichever one a
        // call uses reaches the local backend. The Retrofit client is rebuilt after updateServers
        // so it picks up the new base.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Requests a code, reads back the code the backend recorded for this phone, and exchanges it
     * for a token. It then logs in with that token, and a null login result fails the test here
     * rather than later.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 seconds, idling the main looper each round so
     * callbacks posted by network replies run. The final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Follows the first child of each group down to a leaf view. If that leaf is not a TextView,
     * it falls back to the toast's plain text.
     */
    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private ManagerSpeakActivity open(String groupId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerSpeakActivity.class).putExtra("groupId", groupId);
        ManagerSpeakActivity page = Robolectric.buildActivity(ManagerSpeakActivity.class, intent).setup().get();
        // Seeing the request logged only shows the page has asked. The idle after it lets the
        // posted reply handling update the page before the caller acts.
        waitFor(() -> backend.requests().contains("GET /v1/group/class/" + groupId + "/message_management_info"));
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Reads a setting straight from the server; for example, kind "shutup_all" gives 1 once
     * silencing is kept.
     */
    private int kept(String groupId, String kind) throws Exception {
        return ServerHandler.getJsonWithParams(backend.baseUrl() + "/v1/group/class/" + groupId + "/message_management_info", new HashMap<>())
                .getJSONObject("data").getInt(kind);
    }

    @Test
    public void theOwnerSilencesAllAfterConfirming() throws Exception {
        signIn("13800000001");  // Lan, the owner of 湖边广场舞
        ManagerSpeakActivity page = open("301");
        CheckBoxGroupView all = page.findViewById(R.id.cb_forbidden_all);
        all.performClick();
        assertFalse(all.isChecked());  // not before the dialog is confirmed
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        // The switch turns on only after the confirm's request completes, so the test polls for it
        // instead of asserting at once.
        waitFor(all::isChecked);
        assertEquals("操作成功", toastText());
        assertEquals(1, kept("301", "shutup_all"));
        // Only the silence-all setting changed; the share setting is still 0.
        assertEquals(0, kept("301", "share_forbidding"));
    }
}
