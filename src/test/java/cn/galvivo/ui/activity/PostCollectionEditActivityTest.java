/*
 * Checks the "collection_edit" jump against a local server from BackendStandIn. The test creates a
 * collection by a direct form POST, opens the editor through UnifyJumpHandler with the new id, and
 * checks that the loaded name is shown. It tries a blank name, which must leave the screen open,
 * and then saves a valid name and introduction. Finally it reads user 1002's posts back from the
 * server. The looper is paused, so idle and await drain main-thread work explicitly.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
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
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The "collection_edit" jump loads a collection and opens PostCollectionEditActivity on it; the
 * name and introduction saved there are kept by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostCollectionEditActivityTest {

    /**
     * One server per test, started in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theJumpEditsACollection() throws Exception {
        signIn("13800000002");
        Map<String, String> form = new HashMap<>();
        form.put("kind", "collection");
        form.put("name", "Our trips");
        // The id comes from the response's data.id and links the created collection, the jump and
        // the final check.
        int id = ServerHandler.requestPostForm(server.baseUrl() + "/post/create", form).getJSONObject("data").getInt("id");

        Application app = RuntimeEnvironment.getApplication();
        UnifyJumpHandler.INS.jump(app, new JSONObject().put("page", "collection_edit").put("data", new JSONObject().put("id", id)), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PostCollectionEditActivity.class.getName(), opened.getComponent().getClassName());

        PostCollectionEditActivity screen = Robolectric.buildActivity(PostCollectionEditActivity.class, opened).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.collection_name);
        // The editor shows the name loaded from the server for this id.
        assertEquals("Our trips", name.getText().toString());
        // A single space is rejected like an empty name: after one save and one idle, the screen
        // must still be open.
        name.setText(" ");
        screen.findViewById(R.id.collection_save).performClick();
        idle();
        assertTrue(!screen.isFinishing());
        name.setText("Trips by the sea");
        ((EditText) screen.findViewById(R.id.collection_info)).setText("Summer 2026");
        screen.findViewById(R.id.collection_save).performClick();
        await(screen::isFinishing);
        // A successful save finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONArray posts = ServerHandler.getJsonWithParams(server.baseUrl() + "/v2/user/1002/posts", new HashMap<>())
                .getJSONObject("data").getJSONArray("posts");
        // The new collection is taken to be the last entry in the user's posts, so its id must
        // match the one created above.
        JSONObject kept = posts.getJSONObject(posts.length() - 1);
        assertEquals(id, kept.getInt("id"));
        assertEquals("Trips by the sea", kept.getString("name"));
        assertEquals("Summer 2026", kept.getString("info"));
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Drains the main looper once without sleeping, for checks that need no server reply.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * About 20 s at most: 800 rounds of 25 ms sleep plus a looper drain, then the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
