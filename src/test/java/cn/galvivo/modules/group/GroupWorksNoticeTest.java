/*
 * Opens the works page of group 301's space, NewGroupZoneActivity, once as its owner and once as
 * another member, against BackendStandIn. Its pull_list exists only once the page's content is
 * shown, so each test keeps polling for it and for more than one row. Row 0 is the notice row with
 * the newest announcement, which opens GroupAnnounceListActivity for the group; row 1 is the
 * newest work, whose action icon shows for the owner and not for the member. The static role and
 * group_notice of GroupWorkList are set by the page and reset after every test.
 */
package cn.galvivo.modules.group;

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
import cn.galvivo.modules.group.activity.GroupAnnounceListActivity;
import cn.galvivo.modules.group.activity.NewGroupZoneActivity;
import cn.galvivo.modules.im.model.bean.GroupWorkList;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The group space's 热门视频 page (GroupWorkFragment) shows the group's works under the notice row, which
 * names the newest announcement and opens the announcements; the owner sees the works' action menu, a member not.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupWorksNoticeTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
    }

    @After
    public void stop() {
        // role and group_notice are static, so they are reset after each test, keeping one user's
        // role or notice out of the next test.
        GroupWorkList.role = "";
        GroupWorkList.group_notice = null;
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
        // Up to 300 rounds of 25 ms, about 7.5 s, idling the main looper each round; the final
        // assert fails the test on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static NewGroupZoneActivity openWorks(String groupId) {
        // goMaterial false and isWatcher false are the extras this page is opened with here.
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("goMaterial", false).putExtra("isWatcher", false);
        return Robolectric.buildActivity(NewGroupZoneActivity.class, intent).setup().get();
    }

    @Test
    public void theNoticeRowOpensTheAnnouncements() throws Exception {
        signIn("13800000001");
        NewGroupZoneActivity zone = openWorks("301");
        // A one-slot array lets the lambda store the list it finds, since a lambda can only read
        // local variables, not assign them.
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            View list = zone.findViewById(R.id.pull_list);
            rows[0] = list == null ? null : ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) list).getRecyclerView();
            // More than one child means both the notice row and at least one work row are bound.
            return rows[0] != null && rows[0].getChildCount() > 1;
        });
        // Child 0 is the notice row, child 1 the first work.
        View first = rows[0].getChildAt(0);
        assertEquals("周六晚上湖边联欢", ((TextView) first.findViewById(R.id.group_notice_text)).getText().toString());
        // The owner sees the action icon on the first work.
        assertEquals(View.VISIBLE, rows[0].getChildAt(1).findViewById(R.id.group_work_action_icon).getVisibility());

        first.findViewById(R.id.group_notice).performClick();
        Intent next = shadowOf(zone).getNextStartedActivity();
        assertEquals(GroupAnnounceListActivity.class.getName(), next.getComponent().getClassName());
        // The announcements page gets the same group id under the key group_id.
        assertEquals("301", next.getStringExtra("group_id"));
    }

    @Test
    public void aMemberSeesNoActionOnOthersWorks() throws Exception {
        signIn("13800000002");
        NewGroupZoneActivity zone = openWorks("301");
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            View list = zone.findViewById(R.id.pull_list);
            rows[0] = list == null ? null : ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) list).getRecyclerView();
            return rows[0] != null && rows[0].getChildCount() > 1;
        });
        // The role stored for this member is 100.
        assertEquals("100", GroupWorkList.role);
        // the newest work is Lan's (Morning exercise), not Mei's own
        assertEquals("Lan", ((TextView) rows[0].getChildAt(1).findViewById(R.id.input_title)).getText().toString());
        // On a work by another member, the action icon stays gone.
        assertEquals(View.GONE, rows[0].getChildAt(1).findViewById(R.id.group_work_action_icon).getVisibility());
    }
}
