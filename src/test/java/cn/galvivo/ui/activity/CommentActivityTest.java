/*
 * Each test starts a BackendStandIn server, points every ServerConfig address at it, rebuilds the
 * Retrofit client and clears any login. signIn then runs the phone-code flow against that server
 * and logs the app in with the token it returns. Tests drive CommentActivity for work 5001 with
 * the looper paused, so await must idle the main looper for network callbacks to reach the
 * activity. A sent comment must finish the box with RESULT_OK and be the server's newest comment.
 * Whitespace-only text must show the failure toast and never be posted.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The older comment box (CommentActivity) sends a work's comment to the server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommentActivityTest {

    /**
     * Started in startServer and stopped in stopServer around every test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Each test signs in on its own, so a login left over from an earlier test is removed
        // first.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four addresses get the same base URL, so whichever one a call uses reaches this
        // server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Must come after updateServers so the rebuilt client uses the new addresses.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCommentOnAWorkIsKeptAndTheBoxClosesWithOk() throws Exception {
        // Each test signs in with its own phone number.
        signIn("13900000242");
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("videoId", 5001)).setup();
        CommentActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.comment)).setText("湖边真美");
        activity.findViewById(R.id.send).performClick();
        // The box finishing is the sign that the server's answer to the send was handled.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // sort=latest with length=1 asks the server for only its newest comment on work 5001,
        // which must be the one just sent.
        JSONObject list = new JSONObject(read(server.baseUrl() + "/video/5001/comments?sort=latest&length=1"));
        JSONArray comments = list.getJSONArray("data");
        assertEquals("湖边真美", comments.getJSONObject(0).getString("content"));
    }

    @Test
    public void aBlankCommentIsNotSent() throws Exception {
        signIn("13900000243");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("videoId", 5001)).setup().get();
        ((EditText) activity.findViewById(R.id.comment)).setText("   ");
        // The text is three spaces, so it is blank once trimmed.
        activity.findViewById(R.id.send).performClick();
        await(() -> "提交失败".equals(toastText()));

        assertTrue(!activity.isFinishing());
        // server.requests() records calls as "METHOD path", so this checks the comment POST never
        // reached the server.
        assertTrue(!server.requests().contains("POST /v4/video/5001/comment"));
    }

    /**
     * Asks for a code, reads back the code the server recorded for that phone, verifies it to get
     * a token, then logs in with it. Each step needs the one before it.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static String read(String url) throws Exception {
        // A plain URL read outside the app's network layer, so the check sees only what the server
        // returns.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the toast's own tv_toast view. Returns null while no toast has been
        // shown, so await can poll before the first one appears.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 passes at 25 ms, about 20 seconds. In PAUSED mode nothing posted to the main
        // thread runs until the looper is idled here.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true in time.
        assertTrue(done.getAsBoolean());
    }
}
