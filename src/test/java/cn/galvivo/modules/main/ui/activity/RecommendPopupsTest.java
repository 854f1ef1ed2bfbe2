/*
 * Opens the main screen against a local backend and shows each recommendation popup straight from
 * a RecommendBean built from JSON. Each test checks what the popup displays and which activity its
 * button starts. It also checks that the backend recorded exactly one recommend action carrying
 * the bean's kind and info, read through RecommendActionEndpoints.of(server). The local database
 * and login are reset both before and after each test, so the signed-in album test and the
 * signed-out host test do not leak into each other. With the looper paused, await and explicit
 * idle calls drive timers and network callbacks.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.TopicAllDetailActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.RecommendActionEndpoints;

/**
 * The recommendation popups, opened by their route from the main screen: the album popup
 * (AlbumRecommendActivity) plays the work, lets it be skipped after its seconds, and its 我也做相册 tells
 * the server and opens the photo chooser; the host popup (LiveAlbumRecommendDialog) tells the server
 * and follows its card's route.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecommendPopupsTest {

    /**
     * A new backend for each test, created in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        // Clears login and the database again on the way out so that the next test class starts
        // blank too.
        ApiHandler.clearLogin();
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Signs in with a backend-issued code and token, then syncs the current user. The assert makes
     * a failed sync fail here rather than later.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    /**
     * Polls up to 400 times, 25 ms apart, so about 10 seconds, idling the main looper each round;
     * the final assert fails on a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens MainActivity with from_start set, then idles so that work posted during startup runs
     * before the test goes on.
     */
    private MainActivity openMain() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theAlbumPopupPlaysTheWorkAndItsButtonOpensTheChooser() throws Exception {
        signIn("13800000001");  // Lan
        // Grants the storage and media read permissions of both older and newer Android levels
        // before the popup's button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        MainActivity main = openMain();
        // mp4Url points at the local backend. time 1 is the countdown that later reveals the skip
        // control.
        JSONObject work = new JSONObject().put("idInServer", 5001).put("name", "Spring at the lake")
                .put("mp4Url", server.baseUrl() + "/video/5001.mp4").put("time", 1);
        // kind and info are the values the backend is expected to report back in the action.
        JSONObject recommendation = new JSONObject().put("kind", "album").put("info", "new_user").put("list", new JSONArray().put(work));
        // no control of the app opens the popup: it is opened directly on a recommendation
        AlbumRecommendActivity.showActivity(main, cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(recommendation.toString(), cn.galvivo.ormlite.model.Video.class));
        // Robolectric records a requested start instead of launching it, so the test reads the
        // intent and builds the popup itself.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumRecommendActivity.class.getName(), opened.getComponent().getClassName());

        AlbumRecommendActivity popup = Robolectric.buildActivity(AlbumRecommendActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spring at the lake", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // Before the countdown ends, the time is shown and skip is hidden; afterwards the two
        // swap.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.iv_skip).getVisibility());
        // after its one second the popup may be skipped
        await(() -> popup.findViewById(R.id.iv_skip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, popup.findViewById(R.id.tv_time).getVisibility());

        // The button both starts the photo chooser and finishes the popup.
        popup.findViewById(R.id.b_new_album).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(popup.isFinishing());
        // The action reaches the backend asynchronously, so the test waits until exactly one is
        // recorded.
        await(() -> RecommendActionEndpoints.of(server).actions().size() == 1);
        RecommendActionEndpoints.Action action = RecommendActionEndpoints.of(server).actions().get(0);
        assertEquals("album", action.kind);
        assertEquals("new_user", action.info);
        // A user id is present only because this test signed in.
        assertNotNull(action.userId);  // Lan, signed in
    }

    @Test
    public void theHostPopupsButtonFollowsItsCard() throws Exception {
        // No sign-in here; the action is still expected to be recorded.
        MainActivity main = openMain();
        // The card's route names page topic_all_detail with topic_id 401, which is expected to
        // start TopicAllDetailActivity.
        JSONObject card = new JSONObject().put("title", "湖边广场舞开播啦").put("button_text", "去看看")
                .put("route", new JSONObject().put("page", "topic_all_detail").put("data", new JSONObject().put("topic_id", 401)));
        JSONObject recommendation = new JSONObject().put("kind", "live_album").put("info", "host_1").put("list", new JSONArray().put(card));
        new cn.galvivo.modules.main.ui.dialog.LiveAlbumRecommendDialog(main, cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(recommendation.toString(),
                cn.galvivo.ui.activity.RecommendUserActivity.RecommendObj.class)).show();  // no control of the app opens it
        shadowOf(Looper.getMainLooper()).idle();
        // The most recently shown dialog, which here is the popup just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("湖边广场舞开播啦", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView button = dialog.findViewById(R.id.live_album_recommend_button);
        assertEquals("去看看", button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The route's start is recorded on the main activity, and the dialog closes.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicAllDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(!dialog.isShowing());
        // Waits for the single reported action, then checks it carries the bean's kind and info.
        await(() -> RecommendActionEndpoints.of(server).actions().size() == 1);
        List<RecommendActionEndpoints.Action> actions = RecommendActionEndpoints.of(server).actions();
        assertEquals("live_album", actions.get(0).kind);
        assertEquals("host_1", actions.get(0).info);
    }
}
