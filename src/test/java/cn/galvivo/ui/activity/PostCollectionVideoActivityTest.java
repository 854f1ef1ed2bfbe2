/*
 * Checks the "collection_add_videos" jump against a local server from BackendStandIn. The test
 * signs in, opens PostCollectionVideoActivity through UnifyJumpHandler with empty data, and saves
 * with no name, which must keep the screen open. It then saves a name and reads user 1002's posts
 * to find it last. The looper is paused, so idle and await drain main-thread work explicitly.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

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

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The "collection_add_videos" jump opens PostCollectionVideoActivity;
 * a name saved there is kept by the stand-in as a new collection of the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostCollectionVideoActivityTest {

    /**
     * Created in startServer for each test and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // ApiUrls is pointed at the same base URL as ServerConfig, so post requests also reach
        // this server.
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePromptCreatesACollection() throws Exception {
        signIn("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        // The data object is empty; the screen opens with no collection to load.
        UnifyJumpHandler.INS.jump(app, new JSONObject("{page:collection_add_videos,data:{}}"), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PostCollectionVideoActivity.class.getName(), opened.getComponent().getClassName());

        PostCollectionVideoActivity screen = Robolectric.buildActivity(PostCollectionVideoActivity.class, opened).setup().get();
        // Saving with the name field untouched must not finish the screen; one idle runs whatever
        // the click posted.
        screen.findViewById(R.id.collection_save).performClick();
        idle();
        assertTrue(!screen.isFinishing());
        ((android.widget.EditText) screen.findViewById(R.id.collection_name)).setText("Our trips");
        screen.findViewById(R.id.collection_save).performClick();
        await(screen::isFinishing);
        // Only a save that completes finishes the screen, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONArray posts = ServerHandler.getJsonWithParams(server.baseUrl() + "/v2/user/1002/posts", new java.util.HashMap<>())
                .getJSONObject("data").getJSONArray("posts");
        // The new collection is expected as the last of user 1002's posts.
        assertEquals("Our trips", posts.getJSONObject(posts.length() - 1).getString("name"));
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * One drain of the main looper with no sleep, for checks that need no server reply.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 800 polls of 25 ms, about 20 s, idling the main looper each time, then the final
     * assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
