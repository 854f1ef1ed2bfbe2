/*
 * Runs CooperateInfoActivity under Robolectric against a local backend that is started and stopped
 * around each test. One test signs in, opens project 61, and lays out the RecyclerView so its rows
 * exist as child views; it then checks the title row, the initiator row and a member row by
 * position. The other test opens an id the server lacks and waits for the empty view and its
 * message. The sign-in and launch helpers match those of the detail page's tests.
 */
package cn.galvivo.modules.cooperate;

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

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A cooperation's info page from the backend stand-in: the project, its initiator first and its
 * members; a project the server does not have shows the page's empty message.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperateInfoTest {

    /**
     * Started fresh in startBackend and stopped in stopBackend, so each test talks to its own
     * backend instance.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All server slots point at the local backend before the Retrofit client is built, so the
        // client uses that address.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times at 50 ms intervals (about 20 seconds in all), idling the main looper
     * each round, and fails the test if the condition is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the verify-code sign-in against the backend and fails the test if the login returns
     * null.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Unlike the detail page's helper, this one does not wait for anything; each test polls for
     * whatever it needs to be loaded.
     */
    private static CooperateInfoActivity open(int projectId) {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CooperateInfoActivity.showActivity(from, projectId, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CooperateInfoActivity.class, intent).setup().get();
    }

    /**
     * Takes a row view instead of the activity, so the same ids can be read inside different list
     * rows.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProjectItsInitiatorAndItsMembers() throws Exception {
        signIn("13800000001");  // Lan, a member of project 61 that Mei started
        CooperateInfoActivity page = open(61);
        // The adapter is only set once the project has loaded, so its presence marks the data as
        // ready.
        waitFor(() -> page.getMAdapter() != null);
        RecyclerView list = page.findViewById(R.id.rv_cooperate_info);
        // RecyclerView only binds rows as child views during layout, so an exact 720x1280 measure
        // and layout pass is run before counting children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // There are 3 rows: the project title, then the initiator, then the single other member,
        // which matches the 2人 count below.
        assertEquals(3, list.getChildCount());
        View title = list.getChildAt(0);
        assertEquals("湖边四季影像计划", text(title, R.id.tv_project_name));
        assertEquals("2人", text(title, R.id.tv_user_count));
        assertEquals("2作品", text(title, R.id.tv_video_count));
        View initiator = list.getChildAt(1);
        assertEquals("Mei", text(initiator, R.id.tv_name));
        assertEquals("已参与2个项目", text(initiator, R.id.tv_desc));
        // The initiator's row offers a follow action to the signed-in member.
        assertEquals("关注", text(initiator, R.id.tv_action));
        View member = list.getChildAt(2);
        assertEquals("Lan", text(member, R.id.tv_name));
        // The signed-in member's own row hides its action with INVISIBLE, which still keeps the
        // space in the layout.
        assertEquals(View.INVISIBLE, member.findViewById(R.id.tv_action).getVisibility());
        // The loading page is hidden once the data is shown.
        assertEquals(View.GONE, page.findViewById(R.id.loading_page).getVisibility());
    }

    @Test
    public void aProjectTheServerDoesNotHaveShowsTheEmptyMessage() throws Exception {
        // Project 99 is opened signed out, and the backend has no such project, so the page ends
        // on its empty view.
        CooperateInfoActivity page = open(99);
        waitFor(() -> page.findViewById(R.id.cl_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无项目信息", ((TextView) page.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
