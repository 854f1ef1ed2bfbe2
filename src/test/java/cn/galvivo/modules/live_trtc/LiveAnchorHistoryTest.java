/*
 * Checks the certified host's history screen against a local backend, once for an account the
 * backend gives two task records and once for one with none. Each test signs in through the app's
 * own HTTP helpers, asks the screen to show itself from the application context, catches the
 * started intent and builds the activity from it. The first test lays the list out by hand so its
 * row holders exist to read. The second waits for the toast the empty result brings and checks
 * that the list stayed empty.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorLiveHistoryActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/** A certified host's history lists the host's own task records; a host with none is told so. */
@RunWith(RobolectricTestRunner.class)
public class LiveAnchorHistoryTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        // The app's login is cleared before the backend starts, so each test signs in from
        // nothing.
        ApiHandler.clearLogin();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms real sleep, each followed by running the main looper's due
        // tasks, about 20 s in all before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String lastToast() {
        // The app's toast uses its own view, so the text is read from its tv_toast child;
        // getLatestToast is null before any toast, which is why callers check it first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** The intent the app started: from its top activity, else from the application. */
    static Intent startedIntent() {
        android.app.Activity top = cn.galvivo.utilcode.util.ActivityUtils.getTopActivity();
        // With a top activity the start is looked for on it, otherwise on the application.
        return top != null ? shadowOf(top).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private LiveCertificationAnchorLiveHistoryActivity open() {
        LiveCertificationAnchorLiveHistoryActivity.Companion.show(RuntimeEnvironment.getApplication());
        Intent intent = startedIntent();
        return Robolectric.buildActivity(LiveCertificationAnchorLiveHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void theHostsRecordsAreListed() throws Exception {
        signIn("13800000001");  // Lan, with two task records
        LiveCertificationAnchorLiveHistoryActivity history = open();
        RecyclerView list = history.findViewById(R.id.rv_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring at 1080×1920 and laying out makes the list create and bind holders for its
        // rows, so findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已完成", ((TextView) first.findViewById(R.id.tv_finish_title)).getText().toString());
        // Row 0 must show its title and 1200 as the standard time, and row 1 the other title,
        // which also checks the order of the two records.
        assertEquals("1200", ((TextView) first.findViewById(R.id.tv_standard_time)).getText().toString());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("未完成", ((TextView) second.findViewById(R.id.tv_finish_title)).getText().toString());
    }

    @Test
    public void aHostWithNoRecordsIsToldSo() throws Exception {
        signIn("13800000002");  // Mei, with none
        LiveCertificationAnchorLiveHistoryActivity history = open();
        // The null check comes first because lastToast reads the latest toast's view.
        waitFor(() -> ShadowToast.getLatestToast() != null && "您还没有认证主播历史成绩记录".equals(lastToast()));
        // No records came back for this account, so the list's adapter holds no rows.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.rv_recycler)).getAdapter().getItemCount());
    }
}
