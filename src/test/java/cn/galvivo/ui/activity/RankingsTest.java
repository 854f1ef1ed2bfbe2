package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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
 * The two rankings as their jump routes open them (UnifyJumpHandler's "slide_ranking" and
 * "post_ranking"): the works the stand-in holds, the most liked first, a row playing the work; the
 * post bars, the most members first, a row opening the bar's page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RankingsTest {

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
    public void theWorksRankingListsTheMostLikedFirstAndPlaysOne() throws Exception {
        signIn("13800000001");
        SlidePopularActivity page = open("{page:slide_ranking}", SlidePopularActivity.class);
        ListView list = page.findViewById(R.id.ranking_list);
        await(() -> list.getAdapter().getCount() == 3);
        // Each row is one string of rank, title, likes (赞) and plays (播放); the most-liked work
        // comes first.
        assertEquals("1. Morning exercise 赞 1 · 播放 0", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent work = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(Integer.valueOf(5003), ((Slide) work.getSerializableExtra("video")).getIdInServer());
    }

    @Test
    public void thePostBarRankingListsTheBarsByMembersAndOpensOne() throws Exception {
        signIn("13800000002");
        assertTrue(cn.galvivo.net.PostApi.followPost(7002));  // Mei joins the family albums bar, its one member
        PostPopularActivity page = open("{page:post_ranking}", PostPopularActivity.class);
        ListView list = page.findViewById(R.id.ranking_list);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("1. Lake photographers 成员 2", list.getAdapter().getItem(0));
        assertEquals("2. Family albums 成员 1", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        // The bar page may be started from the activity or from the application context, so both
        // start queues are polled and whichever holds an intent is consumed.
        await(() -> shadowOf(page).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null);
        Intent bar = shadowOf(page).peekNextStartedActivity() != null ? shadowOf(page).getNextStartedActivity() : shadowOf(app).getNextStartedActivity();
        assertNotNull(bar);
        assertEquals(PostDetailVideoActivity.class.getName(), bar.getComponent().getClassName());
    }

    /**
     * Jumping with the application context records the started intent on the application's shadow,
     * which is where this helper waits for it before building the activity from it.
     */
    private <T extends android.app.Activity> T open(String route, Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnifyJumpHandler.INS.jump(app, new JSONObject(route), true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 800 rounds of a 25 ms sleep, about 20 seconds in all; in PAUSED looper mode results
     * posted back to the main thread run only when it is idled, so each round idles it. The final
     * assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
