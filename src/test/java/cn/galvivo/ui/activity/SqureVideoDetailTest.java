package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
 * The mine tab's 我赞过的 lists the works the user liked; a work opens the older work detail
 * screen SqureVideoDetailActivity, which shows the work as the server has it, and its like button
 * takes the like back on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SqureVideoDetailTest {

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
        // At most 800 rounds of 25 ms, about 20 seconds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aLikedWorkOpensItsDetailAndItsLikeIsTakenBack() throws Exception {
        signIn("13800000002");  // Mei, who liked Lan's work 5003 in the seed; her info kept as the mine tab keeps it
        // Reloads the signed-in user's record from the server and stores it before the main screen
        // reads it.
        User me = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
        UserDao.getInstance().update(DanmuApi.fetchUser(me.getIdInServer(), 1, me, new String[]{"user"}));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Runs the tab switch's posted work before the liked box is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_liked_box).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLikeActivity.class.getName(), opened.getComponent().getClassName());
        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, opened).setup().get();
        GridView grid = likes.findViewById(R.id.grid_view);
        // The adapter is null until the list loads, so it is checked before the count. The seed
        // gives this user one liked work.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(likes).getNextStartedActivity();
        assertEquals(SqureVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the captured intent, since Robolectric only recorded the start.
        SqureVideoDetailActivity screen = Robolectric.buildActivity(SqureVideoDetailActivity.class, detail).setup().get();
        TextView counts = screen.findViewById(R.id.video_counts);
        // The counts text shows 赞 1 once the work's data has come from the server, so the name and
        // author checks below come after it.
        await(() -> counts.getText().toString().contains("赞 1"));
        assertEquals("Morning exercise", ((TextView) screen.findViewById(R.id.video_name)).getText().toString());
        assertEquals("Lan", ((TextView) screen.findViewById(R.id.author_name)).getText().toString());

        // The work is already liked, so the tap takes the like back and the counts drop to 赞 0.
        screen.findViewById(R.id.video_like_button).performClick();
        await(() -> counts.getText().toString().contains("赞 0"));
        // Checked on the server side: user 1002, the account signed in above, has no liked works
        // left.
        JSONObject liked = ServerHandler.getJsonWithParams(server.baseUrl() + "/user/1002/liked_videos", null);
        assertEquals(0, liked.getJSONArray("data").length());
        // Closes the main activity built at the start.
        main.finish();
    }
}
