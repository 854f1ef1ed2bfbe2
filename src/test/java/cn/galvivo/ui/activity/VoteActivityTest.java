/*
 * Opens VoteActivity for a post bar given only by its server id, with a fresh BackendStandIn
 * server for each test. In the first test a signed-in user votes for the second of bar 7001's two
 * entries and waits until that item is marked voted. The screen is then opened again to check that
 * the work now leads with one vote and shows as voted. The second test opens bar 7002, which has
 * no entries, and checks the empty view and its prompt.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.VoteItem;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A post bar's vote (VoteActivity): lists the works entered, most votes first; a user's vote is
 * kept and moves the work up; a bar with no vote shows the empty prompt.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VoteActivityTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clearing the login first keeps a user signed in by an earlier test from voting here.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aVoteIsKeptAndMovesTheWorkUp() throws Exception {
        signIn("13900000245");
        VoteActivity activity = start(7001);
        ListView list = activity.findViewById(R.id.listView);
        // Waits until both of the bar's entries have loaded.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Spring at the lake", ((VoteItem) list.getAdapter().getItem(0)).getOwner().getName());

        // A vote for the second work, Morning exercise.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Morning exercise", ((TextView) row.findViewById(R.id.name_view)).getText().toString());
        row.findViewById(R.id.vote_view).performClick();
        // Waits on the item's voted flag, which is set once the vote has been handled.
        await(() -> ((VoteItem) list.getAdapter().getItem(1)).isVoted());

        // Loaded again, it leads with one vote, shown as voted.
        VoteActivity again = start(7001);
        ListView list2 = again.findViewById(R.id.listView);
        await(() -> list2.getAdapter().getCount() == 2);
        VoteItem first = (VoteItem) list2.getAdapter().getItem(0);
        // After the vote the second work sorts first, so the order comes from the server's counts
        // rather than the earlier order.
        assertEquals("Morning exercise", first.getOwner().getName());
        assertEquals(Integer.valueOf(1), first.getVoteCount());
        View firstRow = list2.getAdapter().getView(0, null, list2);
        // A selected vote button is how the row shows the user's own vote.
        assertTrue(firstRow.findViewById(R.id.vote_view).isSelected());
    }

    @Test
    public void aBarWithNoVoteShowsThePrompt() throws Exception {
        // No sign-in is needed just to read a bar's entries.
        VoteActivity activity = start(7002);
        TextView info = activity.findViewById(R.id.blank_info);
        await(() -> activity.findViewById(R.id.blank_view).getVisibility() == View.VISIBLE);
        assertEquals("还没有作品参加投票", info.getText().toString());
    }

    private VoteActivity start(int barId) {
        // Only the server id is set, and it alone picks which bar's vote is loaded.
        PostBar bar = new PostBar();
        bar.setIdInServer(barId);
        return Robolectric.buildActivity(VoteActivity.class, new Intent().putExtra("post", bar)).setup().get();
    }

    /**
     * Requests a code, trades the recorded code for a token, and logs the app in with it.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 polls 25 ms apart with the main looper idled between them; the assert fails on
        // timeout.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
