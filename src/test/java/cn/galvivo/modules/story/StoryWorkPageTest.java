/*
 * Drives the story work page against the shared BackendStandIn. It signs in by phone code and
 * opens VideoDetailActivityNew through its own showActivity. It likes the work, confirms through
 * ServerApi that the server holds the like, and checks that a second page instance shows it. It
 * then follows the title to CategoryActivity and its join button to StoryEditActivity. Every
 * ActivityController built is recorded in opened so @After can take each one down, and the login
 * is cleared afterwards. Settings.applyDomains and the four ServerConfig slots point all requests
 * at the one server.
 */
package cn.galvivo.modules.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.galvivo.modules.story.ui.activity.CategoryActivity;
import cn.galvivo.modules.story.ui.activity.StoryEditActivity;
import cn.galvivo.modules.story.ui.activity.VideoDetailActivityNew;
import cn.galvivo.modules.story.ui.fragment.VideoListFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The story work page VideoDetailActivityNew, opened through its showActivity (the form the story
 * work lists' VideoDetailActivity.showActivity starts): the work comes up, a like is kept by the
 * stand-in and shows when the page is opened again, and its title opens the work's story
 * (CategoryActivity) with the story's works, whose 参与 opens the story editor.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoryWorkPageTest {

    private BackendStandIn server;
    /**
     * Controllers for every page this test builds, in opening order; stop() tears each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        Settings.getInstance().applyDomains(server.baseUrl(), "", "", "");
    }

    @After
    public void stop() {
        for (ActivityController<?> page : opened) {
            // Pause, stop and destroy follow the lifecycle order the controllers were brought up
            // through.
            page.pause().stop().destroy();
        }
        ApiHandler.clearLogin();
    }

    /**
     * Asks the server for a code, reads back the code it recorded for that phone, trades phone and
     * code for a token at verify_phone, and hands the token to loginByPhoneCode so the app's own
     * calls run as this user.
     */
    private void signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A throwaway plain Activity serves only as the starting context. showActivity fires its
     * intent from it, and the intent is caught from the shadow and used to launch the page, so the
     * page gets the extras exactly as showActivity sets them. The method returns once the page's
     * video field is filled.
     */
    private VideoDetailActivityNew open(int id) throws InterruptedException {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoDetailActivityNew.showActivity(from, id, "user_detail", false, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoDetailActivityNew.class.getName(), intent.getComponent().getClassName());
        // setup() brings the activity through create, start, post-create, resume and visible in
        // one call.
        ActivityController<VideoDetailActivityNew> controller = Robolectric.buildActivity(VideoDetailActivityNew.class, intent).setup();
        opened.add(controller);
        VideoDetailActivityNew page = controller.get();
        await(() -> page.video != null);
        return page;
    }

    @Test
    public void aLikeIsKept_andTheTitleOpensTheWorksStory() throws Exception {
        // Liking requires a signed-in user, so sign-in comes before the page is opened.
        signIn("13800000071");
        VideoDetailActivityNew page = open(5003);
        assertEquals("Morning exercise", ((TextView) page.findViewById(R.id.tv_desc)).getText().toString());
        // getLiked gives a Boolean that may be null; Boolean.TRUE.equals counts null as not liked.
        assertFalse(Boolean.TRUE.equals(page.video.getLiked()));
        int likes = page.video.getLikeCount();

        page.findViewById(R.id.fl_like).performClick();
        // This check runs right after the click with no looper idle, so the label must change
        // within the click itself, before any server reply.
        assertEquals(String.valueOf(likes + 1), ((TextView) page.findViewById(R.id.tv_count_like)).getText().toString());
        // Asks the server directly until it reports the like, so the reopened page cannot read the
        // work before the like is stored.
        await(() -> Boolean.TRUE.equals(ServerApi.getVideoInfo(5003, true, null, null, null).getLiked()));
        // A second page instance loads the work again, so its liked flag and count come from the
        // server, not from the first page's state.
        VideoDetailActivityNew reopened = open(5003);
        assertTrue(reopened.video.getLiked());
        assertEquals(String.valueOf(likes + 1), ((TextView) reopened.findViewById(R.id.tv_count_like)).getText().toString());

        page.findViewById(R.id.tv_title).performClick();
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent story = shadowOf(page).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), story.getComponent().getClassName());
        ActivityController<CategoryActivity> storyController = Robolectric.buildActivity(CategoryActivity.class, story).setup().visible();
        opened.add(storyController);
        CategoryActivity storyPage = storyController.get();
        assertEquals("我的家乡", ((TextView) storyPage.findViewById(R.id.tv_title)).getText().toString());
        // Fragment 0 of the story's pager is the list checked here; it must reach two works.
        VideoListFragment hot = storyPage.pagerAdapter.getFragment(0);
        await(() -> hot.adapter != null && hot.adapter.getData().size() == 2);
        // Either 5001 or 5003 may come first, so the check accepts both rather than fixing an
        // order.
        assertTrue(hot.getFirstVideo().getId() == 5001 || hot.getFirstVideo().getId() == 5003);

        storyPage.findViewById(R.id.tv_join).performClick();
        // No wait before this read: the join click must start StoryEditActivity within the click
        // itself.
        Intent edit = shadowOf(storyPage).getNextStartedActivity();
        assertEquals(StoryEditActivity.class.getName(), edit.getComponent().getClassName());
    }
}
