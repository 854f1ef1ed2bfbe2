/*
 * Covers the way into group creation. The group list's submit button first asks the backend, then
 * either starts GroupPreCreateActivity or, when the user already has an application waiting, shows
 * a toast and starts nothing. Each test signs in during set-up. The first test chains the
 * pre-create, area and hobby pages, building each activity from the Intent the one before it
 * started.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.galvivo.modules.group.activity.GroupAreaActivity;
import cn.galvivo.modules.group.activity.GroupHobbyActivity;
import cn.galvivo.modules.group.activity.GroupListActivity;
import cn.galvivo.modules.group.activity.GroupPreCreateActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The group list's 创建 asks the server whether the user may create a group and opens the first of the
 * create steps (GroupPreCreateActivity); 创建群组 there opens the area list, and a city goes on to the
 * hobby step with the province and city. With an application waiting, the list says so instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateStartTest {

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

    /**
     * At most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round; the closing
     * assertTrue fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first TextView in depth-first order whose text equals text exactly, or null if
     * none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createStartsWithThePreCreatePageThenTheArea() throws Exception {
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The click waits on a network reply, so the test waits for an activity to start rather
        // than reading it at once.
        groups.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null);
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupPreCreateActivity.class.getName(), next.getComponent().getClassName());

        GroupPreCreateActivity pre = Robolectric.buildActivity(GroupPreCreateActivity.class, next).setup().get();
        // The started intent is read right after the click, so this step is expected to start the
        // area page without any network wait.
        pre.findViewById(R.id.btn_created_group).performClick();
        Intent area = shadowOf(pre).getNextStartedActivity();
        assertEquals(GroupAreaActivity.class.getName(), area.getComponent().getClassName());

        GroupAreaActivity areas = Robolectric.buildActivity(GroupAreaActivity.class, area).setup().get();
        RecyclerView list = areas.findViewById(R.id.recycleView_area);
        // Measuring and laying out the list by hand is what creates its row views, which findText
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The area rows load asynchronously; the test waits until the 东城区 row is bound.
        waitFor(() -> findText(list, "东城区") != null);
        findText(list, "东城区").performClick();
        Intent hobby = shadowOf(areas).getNextStartedActivity();
        assertEquals(GroupHobbyActivity.class.getName(), hobby.getComponent().getClassName());
        // Only the city is clicked; the province extra must still arrive as 北京.
        assertEquals("北京", hobby.getStringExtra("province"));
        assertEquals("东城区", hobby.getStringExtra("city"));
    }

    @Test
    public void aWaitingApplicationIsToldInsteadOfStartingAgain() throws Exception {
        // This application is posted straight to the submit API, skipping the pages, so the
        // backend already holds a waiting application before the list page opens.
        String reason = "我们每天晚上都在公园一起锻炼身体，希望有一个群方便大家交流分享照片和视频。";
        JSONObject body = new JSONObject().put("group_name", "公园晨练队").put("apply_reason", reason);
        // A state of 200 in the reply body means the submit was accepted.
        assertEquals(200, ServerHandler.postJsonObject(backend.baseUrl() + "/v1/group_create/submit", body).getInt("state"));

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        groups.findViewById(R.id.submit).performClick();
        // Only that some toast appears is checked, not its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(groups).getNextStartedActivity());
    }
}
