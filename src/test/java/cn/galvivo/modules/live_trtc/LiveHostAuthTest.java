/*
 * Walks LiveHostAuthActivity through its three photo steps against an in-process BackendStandIn
 * server. open starts the page through showPage, reads back the started intent and builds the
 * activity from it. pickAndSubmit waits for a step's title, taps the gallery entry, builds the
 * UserPhotoCropActivity it started, hands back a 64×64 bitmap and submits. Signed in, the test
 * checks that the server got bind_ID_Card, the success page shows and each stored photo key names
 * an object in UploadEndpoints. Signed out, the same steps end on the failure page.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LiveHostAuthActivity;
import cn.galvivo.modules.main.ui.activity.UserPhotoCropActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * A host's identity application: the ID card front, back and a half-body photo, each picked and
 * cropped, go up to the storage and the application to the server, which keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveHostAuthTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private LiveHostAuthActivity open(String place) {
        // showPage is given the application, so the started intent is read back through
        // LiveAnchorHistoryTest.startedIntent and the activity is built from it by hand; the idle
        // runs work posted during setup.
        LiveHostAuthActivity.Companion.showPage(RuntimeEnvironment.getApplication(), place);
        Intent intent = LiveAnchorHistoryTest.startedIntent();
        assertEquals(LiveHostAuthActivity.class.getName(), intent.getComponent().getClassName());
        LiveHostAuthActivity auth = Robolectric.buildActivity(LiveHostAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return auth;
    }

    /** Picks a photo through the crop screen as the step's 相册 opens it, and submits it. */
    private void pickAndSubmit(LiveHostAuthActivity auth, String title) throws Exception {
        // Each step shows its own title, so waiting for it keeps the gallery tap on the step the
        // caller names.
        await(() -> {
            TextView shown = auth.findViewById(R.id.tv_title);
            return shown != null && title.equals(shown.getText().toString());
        });
        auth.findViewById(R.id.tv_gallery).performClick();
        Intent cropIntent = shadowOf(auth).getNextStartedActivity();
        assertEquals(UserPhotoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // Only created, not resumed: finishWithBitmap is called directly instead of cropping
        // through the screen.
        UserPhotoCropActivity crop = Robolectric.buildActivity(UserPhotoCropActivity.class, cropIntent).create().get();
        crop.finishWithBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The preview shows before submit, which checks that the cropped bitmap reached the auth
        // page.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.rl_preview_show).getVisibility());
        auth.findViewById(R.id.tv_auth_submit).performClick();
    }

    @Test
    public void threePhotosGoUpAndTheApplicationIsKept() throws Exception {
        signIn("13800000001");  // Lan, user 1001
        LiveHostAuthActivity auth = open("live");
        // The start button leads into the first photo step.
        auth.findViewById(R.id.tv_btn_start).performClick();
        pickAndSubmit(auth, "请上传身份证正面照片");
        pickAndSubmit(auth, "请上传身份证反面照片");
        pickAndSubmit(auth, "请上传正面上半身照片");

        // Both conditions are needed: the request log proves the bind call went out, and
        // rl_success is checked for null until the result page is there.
        await(() -> server.requests().contains("POST /v2/user/bind_ID_Card")
                && auth.findViewById(R.id.rl_success) != null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.rl_success).getVisibility());
        assertEquals("去开播", ((TextView) auth.findViewById(R.id.tv_withdraw)).getText().toString());
        // The server keeps the application under user id 1001, Lan's id.
        JsonObject kept = server.liveHostAuthEndpoints.application(1001);
        assertEquals("live", kept.get("place").getAsString());
        // Each of the three URLs the app sent must be a key UploadEndpoints.object resolves, so
        // every photo was uploaded before the application.
        for (String f : new String[]{"id_front_url", "id_behind_url", "half_body_url"}) {
            String key = kept.get(f).getAsString();  // the stored object's key
            assertNotNull(f + " " + key, UploadEndpoints.object(key));
        }
    }

    @Test
    public void signedOutTheApplicationIsRefusedAndTheFailurePageShows() throws Exception {
        // No signIn here, so the application goes up without a session and the page must end on
        // rl_fail.
        LiveHostAuthActivity auth = open("withdraw");
        auth.findViewById(R.id.tv_btn_start).performClick();
        pickAndSubmit(auth, "请上传身份证正面照片");
        pickAndSubmit(auth, "请上传身份证反面照片");
        pickAndSubmit(auth, "请上传正面上半身照片");

        await(() -> auth.findViewById(R.id.rl_fail) != null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.rl_fail).getVisibility());
        // The success page stays hidden alongside the failure page.
        assertEquals(View.GONE, auth.findViewById(R.id.rl_success).getVisibility());
    }
}
