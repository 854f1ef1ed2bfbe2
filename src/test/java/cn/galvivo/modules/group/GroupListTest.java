/*
 * Checks the group list, the group search page and the join flow against the backend's seeded
 * groups. Set-up starts the backend and repoints the servers and client; only the join test signs
 * in. page() pulls a category fragment from the pager adapter and rowText reads a text view from a
 * bound row, so each test waits for the adapter and its rows before using them.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupListActivity;
import cn.galvivo.modules.group.activity.GroupSearchActivity;
import cn.galvivo.modules.group.fragment.GroupList2Fragment;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The group list opened from the find tab: a page a category, each listing its groups from the
 * server; a search that finds nothing offers the biggest groups under a note; applying to join a
 * group shows it as applied.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * At most 400 rounds of 50 ms, about 20 seconds, idling the main looper each round before the
     * final assertTrue.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Needs a view holder bound at position: findViewHolderForAdapterPosition returns null
     * otherwise, and the chained call then throws.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Gets the page's fragment through instantiateItem on the pager's adapter, so the adapter must
     * already be set.
     */
    private static GroupList2Fragment page(GroupListActivity activity, int index) {
        return (GroupList2Fragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, index);
    }

    @Test
    public void eachCategoryPageListsItsGroups() throws Exception {
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        waitFor(() -> activity.viewPager.getAdapter() != null);
        // Three categories make three pages.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        RecyclerView first = page(activity, 0).recyclerView;
        waitFor(() -> first.getAdapter().getItemCount() == 2);
        assertEquals("湖边广场舞", rowText(first, 0, R.id.name));
        // The second group on the first page is full, so its action label reads 已满员.
        assertEquals("已满员", rowText(first, 1, R.id.action));

        activity.viewPager.setCurrentItem(1);
        // The page's recyclerView is checked for null first, because its view may not be built
        // when the pager first moves.
        waitFor(() -> page(activity, 1).recyclerView != null && page(activity, 1).recyclerView.getAdapter().getItemCount() == 1);
        assertEquals("老年摄影俱乐部", rowText(page(activity, 1).recyclerView, 0, R.id.name));
        // Exactly two group-list GETs, one for each page visited, so the third page was never
        // fetched.
        assertEquals(2, backend.requests().stream().filter("GET /v3/group_list"::equals).count());
    }

    @Test
    public void aSearchFindingNothingOffersTheBiggestGroups() throws Exception {
        GroupSearchActivity activity = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        activity.searchEditText.setText("钓鱼");
        // onKey is called directly with an ENTER key-up, which is how the search is started from
        // the keyboard.
        activity.onKey(activity.searchEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = activity.resultRecycler;
        // 钓鱼 matches no group, yet three rows appear, these being the biggest groups on offer, and
        // the empty view stays hidden.
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals("湖边广场舞", rowText(results, 0, R.id.name));
        // Only the first row shows its container, the note that sits above the offered groups.
        assertEquals(View.VISIBLE, results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void applyingToJoinShowsTheGroupApplied() throws Exception {
        String base = backend.baseUrl();
        String phone = "13800003333";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        waitFor(() -> activity.viewPager.getAdapter() != null);
        RecyclerView list = page(activity, 0).recyclerView;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Clicking the first row's action only starts JoinGroupActivity; nothing is joined yet.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinGroupActivity.class.getName(), join.getComponent().getClassName());

        ActivityController<JoinGroupActivity> controller = Robolectric.buildActivity(JoinGroupActivity.class, join).setup();
        JoinGroupActivity joinActivity = controller.get();
        joinActivity.infoEdit.setText("想一起跳舞");
        joinActivity.findViewById(R.id.join_group_submit).performClick();
        // Submitting must finish the join page with RESULT_OK, and the main looper is idled once
        // more so pending UI work runs before the row's label is read.
        waitFor(joinActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(joinActivity).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已申请", rowText(list, 0, R.id.action));
    }
}
