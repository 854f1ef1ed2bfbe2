/*
 * Checks the post bar page reached through UnifyJumpHandler's "post" route against a local server
 * from BackendStandIn. The test signs in, sends the jump from the Application context, builds the
 * recorded activity, and waits for its grid to fill. It then checks the title and item order, and
 * clicks the first item's cover to check the work it opens. The looper is paused, so main-thread
 * work runs only when await or idle drains it.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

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
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The post bar page (PostDetailVideoActivity) as a server route opens it (UnifyJumpHandler's
 * "post"): it lists the bar's items from the stand-in, the most liked first, and a work's cover
 * opens the work's page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostBarPageTest {

    /**
     * Created per test in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // ApiUrls gets the same base URL as ServerConfig, so both sets of endpoints reach this
        // server.
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRouteOpensTheBarItsItemsAndAWork() throws Exception {
        signIn("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        // org.json accepts the unquoted keys here; the jump starts from the Application, so the
        // intent is recorded on the Application's shadow.
        UnifyJumpHandler.INS.jump(app, new JSONObject("{page:post,data:{id:7001}}"), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailVideoActivity.class.getName(), opened.getComponent().getClassName());

        PostDetailVideoActivity page = Robolectric.buildActivity(PostDetailVideoActivity.class, opened).setup().get();
        android.widget.GridView grid = page.findViewById(R.id.grid_view);
        // The bar's header, the tab strip, then its three items.
        await(() -> grid.getAdapter().getCount() == 5);
        assertEquals("Lake photographers", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListAdapter rows = grid.getAdapter();
        // Header and tab strip take positions 0 and 1, so the items sit at 2 to 4: position 2 is
        // the most liked and 4 the last.
        View first = rows.getView(2, null, grid);
        assertEquals("Spring at the lake", ((TextView) first.findViewById(R.id.post_item_text)).getText().toString());
        assertEquals("Lan", ((TextView) first.findViewById(R.id.post_item_user)).getText().toString());
        assertEquals("Ice on the lake this morning",
                ((TextView) rows.getView(4, null, grid).findViewById(R.id.post_item_text)).getText().toString());

        first.findViewById(R.id.post_item_cover).performClick();
        Intent work = shadowOf(page).getNextStartedActivity();
        assertNotNull(work);
        assertEquals(VideoPlayWithCommentActivity.class.getName(), work.getComponent().getClassName());
        // The Slide passed in the "video" extra must carry work 5001, compared as an Integer
        // object.
        assertEquals(Integer.valueOf(5001), ((Slide) work.getSerializableExtra("video")).getIdInServer());
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 s, idling the paused main looper each
     * round, then asserts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
