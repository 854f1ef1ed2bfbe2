/*
 * Feeds push payloads to HandleGeTuiPushActivity through its custom_content extra and checks which
 * activity it starts next. A payload whose route names a video page must start the video activity
 * with the route's id. That same case must also add two GET /push/getui/stat entries to the
 * server's request log. A route to an unknown page must start nothing. When the app is marked as
 * not started, the push must go to StartActivity with the payload passed through unchanged. The
 * first two tests also expect the push activity to be finishing.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.application.ActManager;
import cn.galvivo.ormlite.model.Slide;
import server.BackendStandIn;

/**
 * A push opened from its notification (HandleGeTuiPushActivity with the push's custom_content)
 * lands on the page its route names, and its opening is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HandleGeTuiPushActivityTest {

    /**
     * The shared server, so its request log also holds entries from earlier tests.
     */
    private BackendStandIn backend;

    @Before
    public void backend() throws Exception {
        // shared() reuses one server across tests, so the first test counts only the log entries
        // added after its recorded starting size.
        backend = BackendStandIn.shared();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);  // the app is running
    }

    /**
     * Builds the push activity through setup() with the given payload as custom_content, so the
     * payload is handled during creation.
     */
    private static HandleGeTuiPushActivity open(String customContent) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HandleGeTuiPushActivity.class)
                .putExtra("custom_content", customContent);
        return Robolectric.buildActivity(HandleGeTuiPushActivity.class, in).setup().get();
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so a second call returns the following
     * one or null.
     */
    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpened_landsOnItsVideo() throws Exception {
        // The log size before the push; the stat counts below look only at entries after this
        // index.
        int before = backend.requests().size();
        // The payload uses relaxed JSON with unquoted keys. route.page picks the target page, and
        // route.data.id should arrive as the int extra 42.
        HandleGeTuiPushActivity push = open("{from:colorv,id:'p7',channel:getui,push_id:'p7',"
                + "route:{page:video,data:{id:42,place:notification}}}");
        Intent opened = nextStarted();
        assertEquals(VideoPlayWithCommentActivity_B.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getIntExtra("id", 0));
        assertTrue(push.isFinishing());
        // Waits up to 400 passes of 20 ms (8 s) for two stat requests among the entries logged
        // since 'before'. The main looper is idled on each pass so the reporting callbacks can
        // run.
        for (int i = 0; i < 400 && backend.requests().subList(before, backend.requests().size())
                .stream().filter(r -> r.equals("GET /push/getui/stat")).count() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requires exactly two, not at least two, so a third stat request would also fail here.
        assertEquals(2, backend.requests().subList(before, backend.requests().size())
                .stream().filter(r -> r.equals("GET /push/getui/stat")).count());
    }

    @Test
    public void unknownTarget_opensNothingAndCloses() {
        HandleGeTuiPushActivity push = open("{from:colorv,id:'p8',channel:getui,push_id:'p8',route:{page:no_such_page,data:{}}}");
        // null means the push activity started no activity at all.
        assertNull(nextStarted());
        assertTrue(push.isFinishing());
    }

    @Test
    public void appNotRunning_startsTheAppWithThePush() {
        // Overrides the @Before value for this test only; the next test's @Before sets it back to
        // true.
        ActManager.setFromStart(false);
        String content = "{from:colorv,id:'p9',channel:getui,push_id:'p9',video_id:5}";
        open(content);
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The payload string must reach StartActivity unchanged, and isPushStart must be set with
        // it.
        assertEquals(content, start.getStringExtra("custom_content"));
        assertTrue(start.getBooleanExtra("isPushStart", false));
    }
}
