/*
 * Follows the owner of group 301 through the announcement screens. The list page's action button
 * opens the publish form, whose post button enables only once both title and content hold text.
 * Posting sends a create request to the backend, the refreshed list shows the new entry on top,
 * and the detail page opens from that entry's id. Sign-in runs in @Before, so the test starts as
 * the owner with ServerConfig, Retrofit and ApiUrls all pointed at a new backend.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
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
import cn.galvivo.modules.group.activity.GroupAnnounceDetailActivity;
import cn.galvivo.modules.group.activity.GroupAnnounceListActivity;
import cn.galvivo.modules.group.activity.GroupAnnouncePublishActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The owner of 湖边广场舞 (Lan) opens its announcements as the group's works page does, taps 发公告, is
 * held back while the form is empty, publishes one, sees it at the top of the list and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAnnounceTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        // Set before the backend starts and before any activity is built.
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
     * Up to 200 polls of 25 ms each, about 5 s in all, idling the main looper on each pass.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theOwnerPublishesAnAnnouncementAndReadsIt() throws Exception {
        // The list page reads the group from the "group_id" extra.
        GroupAnnounceListActivity list = Robolectric.buildActivity(GroupAnnounceListActivity.class,
                new Intent().putExtra("group_id", "301")).setup().get();
        Button publish = list.findViewById(R.id.action_btn);
        // Waits for the button to read 发公告 before clicking it, since its label is set only after
        // the page has loaded.
        waitFor(() -> "发公告".contentEquals(publish.getText()));
        publish.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupAnnouncePublishActivity.class.getName(), next.getComponent().getClassName());

        GroupAnnouncePublishActivity form = Robolectric.buildActivity(GroupAnnouncePublishActivity.class, next).setup().get();
        Button post = form.findViewById(R.id.btn_post);
        // Post stays disabled with both fields empty and also with only a title; it enables only
        // after the content is filled in as well.
        assertFalse(post.isEnabled());
        ((EditText) form.findViewById(R.id.et_title)).setText("周日活动");
        assertFalse(post.isEnabled());
        ((EditText) form.findViewById(R.id.et_content)).setText("周日早上八点湖边集合，穿红色上衣");
        assertTrue(post.isEnabled());
        post.performClick();
        // Waits first for the backend to log the create request and then for the form to finish,
        // so the list is checked only after the post has completed.
        waitFor(() -> backend.requests().contains("POST /v1/group/301/announce_create"));
        waitFor(form::isFinishing);

        // The list view is an XBaseView, and its rows are read from the RecyclerView it holds.
        RecyclerView rows = ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) list.findViewById(R.id.list_view)).getRecyclerView();
        waitFor(() -> rows.getChildCount() == 2);  // the seed announcement of 301 (group_announces) below the new one
        TextView title = rows.getChildAt(0).findViewById(R.id.tv_title);
        // Row 0 is the newest announcement, so it must carry the title just entered.
        assertEquals("周日活动", title.getText().toString());

        // The detail page has no opener in the app (the rows carry no route): it is opened directly.
        GroupAnnounceDetailActivity.showActivity(list, list.announceBean.list.get(0).id, false);
        Intent detail = shadowOf(list).getNextStartedActivity();
        GroupAnnounceDetailActivity page = Robolectric.buildActivity(GroupAnnounceDetailActivity.class, detail).setup().get();
        waitFor(() -> "周日早上八点湖边集合，穿红色上衣".contentEquals(((TextView) page.findViewById(R.id.help_desc)).getText()));
        // For the group's owner, the detail page shows its action button.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.action_btn).getVisibility());
    }
}
