/*
 * Checks InterestGroupFragment against a BackendStandIn server. It covers the list shown from the
 * seed, the owner badge and a tag on the first group row, and the row click that starts
 * GeneralGroupDetailActivity. It also checks the blank view when the seed has no groups, and that
 * a load from an address where nothing answers ends the refresh while the list stays shown. Each
 * test starts its own server through start, which stores it for stopServer and repoints the server
 * config and Retrofit client. open attaches the fragment to a bare FragmentActivity and triggers
 * its load directly. await polls while draining the paused main looper, and find searches views
 * for exact text.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.group.activity.GeneralGroupDetailActivity;
import cn.galvivo.modules.main.ui.adapter.GroupAdapter;
import cn.galvivo.modules.main.ui.fragment.InterestGroupFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import state.FragmentState;

/**
 * The interest groups page (InterestGroupFragment, 找群组): the groups from the backend stand-in, most
 * members first, each with its tags and the signed-in user's owner badge, a row opening the group's
 * card; an empty answer shows the blank view, a failed one ends the refresh and keeps the page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InterestGroupTest {

    /**
     * Set by start inside each test rather than in the before hook, because one test builds its
     * server from an altered seed; stopServer therefore checks for null.
     */
    private BackendStandIn server;

    /**
     * Only local state is reset here; no server exists yet.
     */
    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
    }

    @After
    public void stopServer() throws Exception {
        FreshDatabase.reset();
        if (server != null) server.stop();
    }

    /**
     * Stores the server for stopServer and sends all requests to it.
     */
    private void start(BackendStandIn s) {
        server = s;
        useServer(s.baseUrl());
    }

    private static void useServer(String base) {
        // The addresses change first and the Retrofit client is rebuilt after.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    /**
     * Requests a code, verifies the code the backend recorded for this number to obtain a token,
     * then logs in with that token. The assertNotNull fails the test if login returns null.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 400 rounds of a 25 ms sleep and a looper drain, about 10 s in all, then one last
     * check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first TextView under root, depth-first, whose text equals text exactly, or null.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page in a screen, loaded as its holder loads a page it shows. */
    private static InterestGroupFragment open(FragmentActivity host) {
        InterestGroupFragment page = new InterestGroupFragment();
        // commitNow attaches the fragment at once, so its views exist before loadData is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The load is started by hand with the user-visible state, because no pager is present to
        // do it here.
        page.loadData(FragmentState.USER_VISIBLE, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void listsTheGroupsMostMembersFirstAndARowOpensTheGroup() throws Exception {
        start(BackendStandIn.start());
        signIn("13800000001");  // Lan, the owner of 湖边广场舞
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InterestGroupFragment page = open(host);
        // Four groups are expected from the default seed.
        await(() -> page.listView.getData() != null && page.listView.getData().size() == 4);
        // Position 1 is awaited and cast to GroupViewHolder as the first group row; position 0 is
        // left to the header whose desc_content is read below.
        await(() -> page.listView.getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, page.blankView.getVisibility());
        assertEquals("兴趣群组", ((TextView) page.headerView.findViewById(R.id.desc_content)).getText().toString());

        GroupAdapter.GroupViewHolder first = (GroupAdapter.GroupViewHolder) page.listView.getRecyclerView().findViewHolderForAdapterPosition(1);
        assertEquals("湖边广场舞", first.titleText.getText().toString());
        assertEquals(View.VISIBLE, first.roleBadge.getVisibility());  // her own group
        // The tag must appear among the views in the row's tag container.
        assertNotNull(find(first.tagContainer, "同城"));

        // routeContainer carries the row's click; the intent is only recorded, and its target
        // class is checked.
        first.routeContainer.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(GeneralGroupDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void anEmptyAnswerShowsTheBlankView() throws Exception {
        // The seed JSON is read and its groups key removed, and the rest is written to a temp
        // file. The server then has no groups while all other seeded data stays the same.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.remove("groups");
        File noGroups = File.createTempFile("seed", ".json");
        // The temp file is deleted when the JVM exits.
        noGroups.deleteOnExit();
        Files.write(noGroups.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        start(BackendStandIn.start(0, noGroups.getPath()));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InterestGroupFragment page = open(host);
        await(() -> page.blankView.getVisibility() == View.VISIBLE);
        // The list itself is hidden while the blank view shows.
        assertEquals(View.GONE, page.listView.getVisibility());
        // The refresh must also have ended, not just the blank view appeared.
        assertTrue(!page.listView.isRefreshing());
    }

    @Test
    public void aFailedLoadEndsTheRefreshAndKeepsThePage() throws Exception {
        // A server is still started so that stopServer has one to stop; requests are then sent
        // elsewhere.
        start(BackendStandIn.start());
        useServer("http://127.0.0.1:9/");  // nothing answers
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InterestGroupFragment page = open(host);
        // Waits only for the refresh to end, then checks that the failure was not treated as an
        // empty answer: the list stays visible and the blank view hidden.
        await(() -> !page.listView.isRefreshing());
        assertEquals(View.VISIBLE, page.listView.getVisibility());
        assertEquals(View.GONE, page.blankView.getVisibility());
    }
}
