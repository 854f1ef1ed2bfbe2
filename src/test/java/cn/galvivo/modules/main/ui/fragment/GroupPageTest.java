/*
 * Runs GroupFragmentV3 against BackendStandIn in four cases: a signed-in user's groups and works,
 * the page turned away and back, an empty server, and an unreachable server followed by a retry.
 * startServer seeds and starts the server, then hands its address to use. use can be called again
 * during a test to redirect every later request; the failure test relies on this to point away and
 * back. show mounts the page and marks it user-visible, and the tests only wait for data after
 * that. Results arrive off the main thread, so they are checked through await.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home tab's group page (GroupFragmentV3): the groups of the signed-in user and the biggest
 * groups over the works, as the server lists them; an empty page and a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

    private BackendStandIn server;

    @After
    public void stopServer() {
        // The null check keeps teardown quiet when a test failed before the server started.
        if (server != null) server.stop();
    }

    private void startServer(String seedFile) throws Exception {
        server = BackendStandIn.start(0, seedFile);
        use(server.baseUrl());
    }

    /**
     * Sets all four server bases to one URL and rebuilds the Retrofit client, so requests made
     * after the call go to the new base.
     */
    private static void use(String base) {
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);
    }

    /**
     * Polls up to 800 times, sleeping 25 ms and draining the main looper each round (about 20 s at
     * most), then asserts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Shows the page as the home tab's strip does when it turns to it. */
    private static GroupFragmentV3 show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupFragmentV3 page = new GroupFragmentV3();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Visibility is set after commitNow, so the page's view already exists when it is told it
        // is visible.
        page.setUserVisibleHint(true);
        return page;
    }

    private static String text(View root, int id) {
        // The cast requires that the id names a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersGroupsTheBiggestGroupsAndTheWorks() throws Exception {
        startServer("stubs/server/seed.json");
        String phone = "13800000002";  // Mei, a member of 湖边广场舞 and 夕阳红舞蹈队
        // Same phone-code login as the other tests: request a code, verify it for a token, log in
        // with the token.
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));

        GroupFragmentV3 page = show();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Three works in the feed adapter is the signal that the page has loaded.
        await(() -> page.feedAdapter.getData().size() == 3);
        View header = page.headerView;
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_my_group).getVisibility());
        // The count after the label is the number of the user's groups: two here, filling the
        // first two slots.
        assertEquals("我的群组 2", text(header, R.id.tv_my_group));
        assertEquals("湖边广场舞", text(header.findViewById(R.id.giv_my_group), R.id.group_item_name));
        assertEquals("夕阳红舞蹈队", text(header.findViewById(R.id.giv_my_group1), R.id.group_item_name));
        // With only two groups, the third slot stays hidden.
        assertEquals(View.GONE, header.findViewById(R.id.giv_my_group2).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_hot_group).getVisibility());
        assertEquals("2位成员", text(header.findViewById(R.id.giv_hot_group), R.id.group_item_members));
        assertEquals(4, list.getAdapter().getItemCount());  // the header and the three works
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.view_network_empty).getVisibility());
        // requests() records each request as its method and path; this checks that the page asked
        // for the group list.
        assertTrue(server.requests().contains("GET /v11/station/group"));
    }

    @Test
    public void turningAwayAndBackShowsTheWorksOnce() throws Exception {
        startServer("stubs/server/seed.json");

        GroupFragmentV3 page = show();
        await(() -> page.feedAdapter.getData().size() == 3);
        // Turning the page away and back again must not add the works a second time.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        for (int i = 0; i < 40; i++) {  // time for a second answer, were one asked for
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still three: any second answer did not append a copy of the works.
        assertEquals(3, page.feedAdapter.getData().size());
    }

    @Test
    public void aPageWithNothingShowsTheEmptyView() throws Exception {
        // The seed file holds only "{}", so the server has no groups and no works.
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        startServer(seed.getPath());

        GroupFragmentV3 page = show();
        View empty = page.getView().findViewById(R.id.view_network_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        // On empty data the hot-group section is hidden and the error view stays gone, so
        // emptiness and failure show differently.
        assertEquals(View.GONE, page.headerView.findViewById(R.id.ll_hot_group).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.view_error).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndItsRetryLoadsAgain() throws Exception {
        startServer("stubs/server/seed.json");
        // The server is started first so the retry below can point back at it.
        use("http://127.0.0.1:1");  // nothing answers there

        GroupFragmentV3 page = show();
        View error = page.getView().findViewById(R.id.view_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_view).getVisibility());

        // The page is redirected back to the live server before the retry; text_get_origin is the
        // retry control inside the error view.
        use(server.baseUrl());
        error.findViewById(R.id.text_get_origin).performClick();
        await(() -> page.feedAdapter.getData().size() == 3);
        // A successful retry hides the error view again.
        assertEquals(View.GONE, error.getVisibility());
    }
}
