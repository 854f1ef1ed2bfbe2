/*
 * Drives VideoPlayWithCommentActivity_C under Robolectric against the shared BackendStandIn. Setup
 * points every server setting at the backend's base URL. Each test opens the page by capturing the
 * Intent its Launcher records, then polls the paused main looper until the page's slide has
 * loaded. One test signs in over the backend's phone-code endpoints, sends a comment through the
 * input view, and waits until both the count and the all-comments adapter show it. The other stays
 * signed out and checks that sending starts the login screen and leaves the count unchanged.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older form of the work page, VideoPlayWithCommentActivity_C, started through its own Launcher
 * (the builder its opener MainHot2Fragment names): the work comes up with the comment pages on it,
 * and a comment written there reaches the server and shows in the full comment list; signed out,
 * a comment goes to sign-in first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayWithCommentCTest {

    /**
     * Comes from BackendStandIn.shared(), so comments posted by earlier tests may still be there;
     * the tests compare against the count read after opening, not a fixed number.
     */
    private BackendStandIn server;
    /**
     * Every controller built by open(), kept so stop() can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<VideoPlayWithCommentActivity_C>> opened = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.shared();
        // All four server slots get the same base URL, and initClient runs after updateServers so
        // the client is built with those URLs.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // Only the first domain is set to the backend; the other three are passed empty.
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        // Closed pages leave the event bus, so no later test's events reach them.
        for (ActivityController<VideoPlayWithCommentActivity_C> page : opened) {
            page.pause().stop().destroy();
        }
        // Clears the session so the signed-out test, which never calls signIn, does not inherit a
        // login from an earlier test.
        ApiHandler.clearLogin();
    }

    /**
     * Signs in the way the app does: it asks for a code for the phone, reads back the code the
     * backend recorded, exchanges phone and code for a token, and passes that token to
     * ServerApi.loginByPhoneCode.
     */
    private void signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Polls up to 1000 times, sleeping 20 ms and then draining the paused main looper so that
     * callbacks posted from network threads run. That gives about 20 s before the final assert
     * fails; a condition that already holds returns at once.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens work id through the page's Launcher, as its opener does, and waits until the page has it. */
    private VideoPlayWithCommentActivity_C open(int id) throws InterruptedException {
        // A plain host activity whose started intents Robolectric records, so the Launcher's
        // intent can be captured rather than launched.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Launching only records the intent; the page does not exist until it is built from that
        // intent below.
        new VideoPlayWithCommentActivity_C.Launcher(from, "", id).launch();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayWithCommentActivity_C.class.getName(), intent.getComponent().getClassName());
        // setup() takes the page through create, start, resume and visible, so loading of the work
        // begins here.
        ActivityController<VideoPlayWithCommentActivity_C> controller = Robolectric.buildActivity(VideoPlayWithCommentActivity_C.class, intent).setup();
        opened.add(controller);
        VideoPlayWithCommentActivity_C page = controller.get();
        // slide is filled after the server replies; waiting avoids reading it while it is null.
        await(() -> page.slide != null);
        // Checks that the loaded record is the one asked for; for example, open(5001) must give a
        // slide whose getIdInServer() is 5001.
        assertEquals(id, (int) page.slide.getIdInServer());
        return page;
    }

    @Test
    public void aCommentWrittenOnThePageReachesTheStandInAndShows() throws Exception {
        signIn("13800000061");
        VideoPlayWithCommentActivity_C page = open(5001);
        // Baseline read after loading, so the expected value is comments + 1 however many comments
        // the shared backend already holds.
        int comments = page.slide.getCommentsCount();

        // Tapped first, as a user would, before the input view is filled and sent.
        page.findViewById(R.id.input_start_button).performClick();
        TextAndEmojiInputView input = page.findViewById(R.id.input_view);
        input.editText.setText("湖边晨雾真美");
        input.sendComment();
        // After sending, the page must switch to its all-comments fragment and raise the slide's
        // count by exactly one.
        await(() -> page.currentFragment() == page.allFragment && page.slide.getCommentsCount() == comments + 1);
        // A second wait, because the fragment's adapter is only created and filled later: its
        // reply response must contain a reply whose content equals the sent text.
        await(() -> page.allFragment.adapter != null && page.allFragment.adapter.getReplyResponse() != null
                && page.allFragment.adapter.getReplyResponse().all_replies.replies.stream()
                .anyMatch(c -> "湖边晨雾真美".equals(c.content)));
    }

    @Test
    public void aSignedOutCommentGoesToSignIn_andIsNotCounted() throws Exception {
        // No signIn here, and the previous test's stop() cleared any login, so the page runs
        // signed out.
        VideoPlayWithCommentActivity_C page = open(5001);
        int comments = page.slide.getCommentsCount();

        page.findViewById(R.id.input_start_button).performClick();
        TextAndEmojiInputView input = page.findViewById(R.id.input_view);
        input.editText.setText("我也想去");
        input.sendComment();

        // getNextStartedActivity takes the recorded intent off the queue; the first screen the
        // page started after sending must be the login screen.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        // Drains queued callbacks so that any count change posted to the main thread would be
        // visible before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments, (int) page.slide.getCommentsCount());
    }
}
