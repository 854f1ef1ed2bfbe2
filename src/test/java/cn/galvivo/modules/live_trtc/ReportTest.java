/*
 * Reports a work from its player page: the test signs in by phone code, opens
 * VideoPlayWithCommentActivity on video 5002 owned by user 1002, picks 举报 from the top-bar popup
 * menu and builds the LiveReportActivity that tap started. Once the reasons have loaded it sends
 * the report, checks the record the server kept through OpsEndpoints, then waits for the report
 * screen to finish. It uses the server from BackendStandIn.shared(), so it neither starts nor
 * stops one.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.OpsEndpoints;

/**
 * 举报 in a work's menu opens the report screen on that work; its reasons come from the server, and
 * the picked reason is sent there and kept.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReportTest {

    private BackendStandIn server;

    @Before
    public void pointAtServer() throws Exception {
        ActManager.setFromStart(true);  // the app is running
        // Reports are looked up by ob_id below rather than by position in the kept list.
        server = BackendStandIn.shared();
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, running every main-looper task due now; it asserts
     * at the end, so it fails the test rather than returning false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches exact text through contentEquals on the CharSequence, without a visibility check,
     * and returns the first depth-first hit.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds the report screen from the started intent and returns once its reason list has at
     * least one row.
     */
    private static LiveReportActivity openReportScreen(Intent intent) throws InterruptedException {
        LiveReportActivity report = Robolectric.buildActivity(LiveReportActivity.class, intent).setup().get();
        await(() -> {
            RecyclerView list = report.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return report;
    }

    @Test
    public void reportingAWorkFromItsMenuReachesTheServer() throws Exception {
        String phone = "13800002323";
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        // A Video built in memory with server id 5002 and owner 1002 is handed to the page as its
        // video extra.
        Video work = new Video();
        work.setIdInServer(5002);
        work.setUserId(1002);
        work.setRace("");
        VideoPlayWithCommentActivity page = Robolectric.buildActivity(VideoPlayWithCommentActivity.class,
                new Intent().putExtra("video", work)).setup().get();
        // The page counts as ready once its header title has text; the top-bar button then opens a
        // popup menu, read from the application's shadow.
        await(() -> ((TextView) page.findViewById(R.id.header_title)).getText().length() > 0);
        page.findViewById(R.id.topBarRightBtn).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = find(menu, "举报");
        // Climbs from the label to the clickable row that holds it.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();

        // Read once right after the click, with no polling, so the report screen must be started
        // before the click returns.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveReportActivity.class.getName(), opened.getComponent().getClassName());
        LiveReportActivity report = openReportScreen(opened);
        // 质量太差 among the rows shows the reasons arrived; no row is tapped before sending.
        assertNotNull(find(report.getWindow().getDecorView(), "质量太差"));
        report.findViewById(R.id.topBarRightBtn).performClick();

        await(() -> OpsEndpoints.reports().stream().anyMatch(r -> "5002".equals(r.get("ob_id").getAsString())));
        JsonObject kept = OpsEndpoints.reports().stream().filter(r -> "5002".equals(r.get("ob_id").getAsString())).findFirst().get();
        assertEquals("video", kept.get("kind").getAsString());
        // The kept reason is 2 although no row was tapped, and reporter is the signed-in user's
        // id.
        assertEquals("2", kept.get("reason").getAsString());
        assertEquals(ApiHandler.getUserId().intValue(), kept.get("reporter").getAsInt());
        // The report screen must finish after the send.
        await(report::isFinishing);
    }
}
