/*
 * Tests the invite-friends page of group 303, opened directly with the group_id extra. The first
 * test waits for the recommended tab's rows, invites one user, and checks both the row's label and
 * the backend's request log. The second test restarts the backend with extra seeded users. It then
 * stops the backend so one page load fails, and calls signIn again to bring a fresh backend up,
 * checking that the list asks for that page again on a later scroll. signIn is also the restart
 * path: each call starts a new backend, repoints the clients and signs in again.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.group.activity.GroupClassInviteFriendsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * Lan, a member of 老年摄影俱乐部 (303), opens its invite-friends page (nothing in the app opens it), finds Mei
 * under 为你推荐 and invites her: Mei joins the group and her row reads 已加入.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteFriendsTest {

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
        // Unlike the other classes, this set-up does not assert the login result.
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * At most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round before the
     * final assertTrue.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Scans only the child views the RecyclerView currently has attached, not the adapter's data,
     * so a row scrolled out of view is not found. Returns null when no child's tv_user_name equals
     * name.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView user = rows.getChildAt(i).findViewById(R.id.tv_user_name);
            if (user != null && name.contentEquals(user.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aRecommendedUserIsInvitedAndJoins() throws Exception {
        GroupClassInviteFriendsActivity page = Robolectric.buildActivity(GroupClassInviteFriendsActivity.class,
                new Intent().putExtra("group_id", "303")).setup().get();
        // Tab index 1 is the recommended list, and the fragment list is read at the same index.
        page.getViewPager().setCurrentItem(1);
        RecyclerView rows = page.getFragments().get(1).getView().findViewById(R.id.recycler_view);
        waitFor(() -> row(rows, "Mei") != null);
        View mei = row(rows, "Mei");
        TextView invite = mei.findViewById(R.id.tv_right);
        assertEquals("邀请", invite.getText().toString());

        invite.performClick();
        waitFor(() -> "已加入".contentEquals(invite.getText()));
        // The request log must contain this exact invite GET path for group 303.
        assertTrue(backend.requests().contains("GET /v1/group/invite/303/1002"));
    }

    /** Scrolls the list to the row at position, as a finger does, until it rests. */
    private static void scrollTo(RecyclerView rows, int position) {
        // Starts a smooth scroll, then advances the main looper 16 ms at a time while the layout
        // manager is still scrolling or the scroll state is not idle. The loop stops after 300
        // steps, about 4.8 seconds of looper time.
        rows.smoothScrollToPosition(position);
        for (int i = 0; i < 300 && (rows.getLayoutManager().isSmoothScrolling()
                || rows.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        // 25 users Lan does not follow: a first page of 20 under 为你推荐, then 5 more
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The 23 users added here join those already in seed.json to make the 25 the comment
        // counts, so after a first page of 20 the next page holds 25 − 20 = 5.
        for (int i = 1; i <= 23; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", 2000 + i);
            user.addProperty("name", "舞友" + i);
            seed.getAsJsonArray("users").add(user);
        }
        // The extended seed goes to a temp file named in the galvivo.seed property. The running
        // backend is stopped first, so the signIn call below starts a new one with the property
        // set.
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("galvivo.seed", file.getPath());
        try {
            signIn();
            GroupClassInviteFriendsActivity page = Robolectric.buildActivity(GroupClassInviteFriendsActivity.class,
                    new Intent().putExtra("group_id", "303")).setup().get();
            page.getViewPager().setCurrentItem(1);
            RecyclerView rows = page.getFragments().get(1).getView().findViewById(R.id.recycler_view);
            // The first page has to load fully, all 20 rows, before the network is cut.
            waitFor(() -> rows.getAdapter().getItemCount() == 20);

            backend.stop();  // the network drops: the next page fails
            // Scrolling to row 19, the last one loaded, makes the list ask for the next page, and
            // that request fails with the backend down.
            scrollTo(rows, 19);
            // The app's toast uses its own view, so the text is read from its tv_toast child and
            // must be 请求失败.
            waitFor(() -> ShadowToast.getLatestToast() != null && "请求失败".contentEquals(
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText()));
            // signIn starts a new backend and repoints the clients at its base URL before signing
            // in again.
            signIn();  // and comes back
            // Scrolling away and back to the end gives the list a new chance to ask for the page
            // that failed.
            scrollTo(rows, 0);
            scrollTo(rows, 19);
            // The retried page brings the count to 20 + 5 = 25.
            waitFor(() -> rows.getAdapter().getItemCount() == 25);
        } finally {
            // Cleared in finally so the property does not outlast this test even when an assertion
            // fails.
            System.clearProperty("galvivo.seed");
        }
    }
}
