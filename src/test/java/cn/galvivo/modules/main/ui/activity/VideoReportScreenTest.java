/*
 * Checks that TopicReportActivity.showActivity, given a comment kind and id, starts
 * VideoReportActivity. It also checks that the screen fills its reason radio group from the
 * backend, and that submitting with one reason picked posts a report the backend records. Setup
 * points the network clients at the shared BackendStandIn, and the test signs in through its
 * phone-code endpoints. The recorded reports are counted before and after submitting, so the
 * newest entry can be checked field by field.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.topic.activity.TopicReportActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.OpsEndpoints;

/**
 * A comment's 举报 (TopicReportActivity.showActivity, as the video page's comment menu calls it)
 * opens the report screen with the reasons the stand-in gives; the picked one reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoReportScreenTest {

    /**
     * Shared backend whose report list may already hold entries, so the test takes its size just
     * before submitting.
     */
    private BackendStandIn server;

    @Before
    public void start() throws Exception {
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
    }

    @After
    public void stop() {
        // Drops the login so later tests start signed out.
        ApiHandler.clearLogin();
    }

    private void signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 1000 rounds of a 20 ms sleep followed by draining the main looper, so network
     * callbacks posted there run; the final assert fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aCommentReportedWithThePickedReasonReachesTheStandIn() throws Exception {
        signIn("13800000001");
        // Called with the application context, so the started intent is recorded on the
        // application's shadow and read from there.
        TopicReportActivity.showActivity(RuntimeEnvironment.getApplication(), "comment", "8801");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoReportActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the screen receives whatever showActivity put into
        // it.
        VideoReportActivity page = Robolectric.buildActivity(VideoReportActivity.class, intent).setup().get();
        RadioGroup reasons = page.findViewById(R.id.report_reasons);
        // The reasons arrive from the backend after setup; once loaded, the group must hold
        // exactly five buttons.
        await(() -> reasons.getChildCount() == 5);
        for (int i = 0; i < reasons.getChildCount(); i++) {
            RadioButton reason = (RadioButton) reasons.getChildAt(i);
            // contentEquals compares the CharSequence from getText directly; only the button with
            // matching text is clicked.
            if ("抄袭他人作品".contentEquals(reason.getText())) reason.performClick();
        }
        // Snapshot taken before submitting, so the check below is for exactly one new report.
        int before = OpsEndpoints.reports().size();
        page.findViewById(R.id.report_submit).performClick();
        // The screen finishing is taken as the sign that the submit request has returned.
        await(page::isFinishing);
        List<JsonObject> reports = OpsEndpoints.reports();
        assertEquals(before + 1, reports.size());
        JsonObject sent = reports.get(reports.size() - 1);
        assertEquals("comment", sent.get("kind").getAsString());
        assertEquals("8801", sent.get("ob_id").getAsString());
        // The picked reason is sent as a code, not as its label; the test expects "4" for this
        // choice.
        assertEquals("4", sent.get("reason").getAsString());
    }
}
