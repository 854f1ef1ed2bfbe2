/*
 * Checks the share flow end to end under Robolectric against a local HTTP server started from
 * BackendStandIn. The test signs in by phone code, opens the mine tab's share list, waits for its
 * grid to fill, and opens the first work's detail screen. It then deletes that work through the
 * more menu and a confirm dialog, and asks the server which works remain. Because server replies
 * arrive off the main thread, every check that depends on them goes through await, which sleeps
 * and drains the main looper in turn.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The mine tab's 我的分享 lists the user's works from the server (pulled down); a work opens the
 * older work detail screen MyShareVideoDetailActivity under its player, and its 更多 -> 删除,
 * confirmed, deletes the work on the server and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShareVideoDetailTest {

    /**
     * A new server is created for each test in startServer and stopped in stopServer; signIn and
     * the final query build their URLs from its baseUrl.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four server slots get the same base URL, and initClient runs afterwards so the
        // Retrofit client is built against those addresses rather than earlier ones.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in in three requests: ask for a code, read the code the server recorded for that
     * phone, then trade it for a token that ServerApi logs in with. A missing "data" or "token"
     * field throws a JSONException and fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Polls up to 800 times with a 25 ms sleep each, about 20 s in all, idling the main looper
     * between checks so queued callbacks run. If the condition still fails after that, the test
     * fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the first view in the dialog whose text matches; if nothing matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static void tapText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aSharedWorkOpensItsDetailAndIsDeletedOnTheServer() throws Exception {
        signIn("13800000001");  // Lan, whose works 5001 and 5003 the seed holds
        User me = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
        // The stored user record is refreshed from the server before MainActivity is built, so the
        // mine tab reads the server's profile.
        UserDao.getInstance().update(DanmuApi.fetchUser(me.getIdInServer(), 1, me, new String[]{"user"}));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_share_box).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), opened.getComponent().getClassName());
        MyShareActivity shares = Robolectric.buildActivity(MyShareActivity.class, opened).setup().get();
        shares.refreshData();  // the pull-down
        GridView grid = shares.findViewById(R.id.grid_view);
        // The seed gives this user two works, so the grid must hold exactly 2 entries once the
        // load has landed.
        await(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 0, 0);  // the newest: Morning exercise
        assertEquals(VideoPlayWithCommentActivity.class.getName(), shadowOf(shares).getNextStartedActivity().getComponent().getClassName());
        Intent detail = shadowOf(shares).getNextStartedActivity();  // started first, under the player
        assertEquals(MyShareVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the recorded intent, because Robolectric records started
        // activities but does not launch them.
        MyShareVideoDetailActivity screen = Robolectric.buildActivity(MyShareVideoDetailActivity.class, detail).setup().get();
        TextView counts = screen.findViewById(R.id.video_counts);
        await(() -> counts.getText().toString().contains("赞 1"));  // Mei's like, from the server
        assertEquals("Morning exercise", ((TextView) screen.findViewById(R.id.video_name)).getText().toString());

        screen.findViewById(R.id.btn_more).performClick();
        // The second getLatestDialog call returns the confirm dialog that appears after the delete
        // entry is tapped, not the menu.
        tapText(ShadowDialog.getLatestDialog(), screen.getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        await(screen::isFinishing);
        JSONObject shared = ServerHandler.getJsonWithParams(server.baseUrl() + "/user/1001/videos", null);
        assertEquals(1, shared.getJSONArray("data").length());
        // With works 5001 and 5003 seeded and the first grid entry deleted, exactly one is left,
        // and it must be 5001.
        assertEquals(5001, shared.getJSONArray("data").getJSONObject(0).getInt("id"));
        main.finish();
    }
}
