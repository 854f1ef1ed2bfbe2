package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The mine tab's 我的分享, on its album tab, lists the user's albums from the server (pulled down);
 * an album opens the older album detail screen ShareAlbumDetailActivity, whose 编辑 is off for a
 * shared album, and its 更多 -> 删除 deletes the album on the server and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumDetailTest {

    /**
     * Started new in each test, so the seeded albums are untouched when the test begins.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds, since both the album list and the delete
        // go through the network.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the first view in the dialog's window that findViewsWithText matches for the given
     * text. It throws IndexOutOfBoundsException when nothing matches.
     */
    private static void tapText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aSharedAlbumOpensItsDetailAndIsDeletedOnTheServer() throws Exception {
        signIn("13800000002");  // Mei, whose album 5002 the seed holds
        // Reloads the signed-in user's record from the server and stores it, so the mine tab reads
        // current data when it is built.
        User me = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
        UserDao.getInstance().update(DanmuApi.fetchUser(me.getIdInServer(), 1, me, new String[]{"user"}));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Runs what the tab switch posted to the main looper before the share box is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_share_box).performClick();
        // The click only records the intent; the shares screen is built from it in the next line.
        Intent opened = shadowOf(main).getNextStartedActivity();
        MyShareActivity shares = Robolectric.buildActivity(MyShareActivity.class, opened).setup().get();
        shares.findViewById(R.id.grid_tab_album).performClick();
        // Called directly in place of the pull-down gesture, after switching to the album tab so
        // that albums are loaded.
        shares.refreshData();  // the pull-down
        GridView grid = shares.findViewById(R.id.grid_view);
        // The seed holds one album for this user, so a count of 1 means the list has loaded.
        await(() -> grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(shares).getNextStartedActivity();
        assertEquals(ShareAlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        ShareAlbumDetailActivity screen = Robolectric.buildActivity(ShareAlbumDetailActivity.class, detail).setup().get();
        assertEquals("Grandma's birthday album", ((TextView) screen.findViewById(R.id.video_name)).getText().toString());
        // For a shared album the edit button (tool_red_btn) is disabled.
        assertFalse(screen.findViewById(R.id.tool_red_btn).isEnabled());

        screen.findViewById(R.id.btn_more).performClick();
        // Clicks the row whose text is the app's delete string in the dialog the more button just
        // showed.
        tapText(ShadowDialog.getLatestDialog(), screen.getString(R.string.delete));
        // The screen finishes only after the delete, so waiting on isFinishing waits for the
        // server's reply.
        await(screen::isFinishing);
        // Checked on the server side: user 1002, the account signed in above, has no albums left.
        JSONObject albums = ServerHandler.getJsonWithParams(server.baseUrl() + "/user/1002/albums", null);
        assertEquals(0, albums.getJSONArray("data").length());
        // Closes the main activity built at the start, which the test still holds.
        main.finish();
    }
}
