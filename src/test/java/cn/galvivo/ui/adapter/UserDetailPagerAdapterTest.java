/*
 * Each test starts a BackendStandIn server, points all four server addresses at it and builds the
 * Retrofit client. It then signs in by phone code before the test body runs. openUserPage goes
 * through UnifyJumpHandler's "user" jump from a bare activity, takes the intent that jump started,
 * and builds NewUserDetailActivity from it. The page therefore gets only what the jump put in the
 * intent. Tabs are read and tapped through the TabLayout, fragments are fetched from the pager
 * adapter at the same index, and text is found by walking the view tree with shows.
 */
package cn.galvivo.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.fragment.NewUserTopicFragment;
import cn.galvivo.modules.main.ui.fragment.UserCourseFragment;
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A user's page from the "user" jump shows its tabs as the head's counts say (UserDetailPagerAdapter);
 * (Lan hosts a live room, so 直播 shows too); tapping 视频 lists the works the user posted, 帖子 the user's topic posts; a course maker's page shows
 * 教程 with the courses the user teaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-hdpi")
public class UserDetailPagerAdapterTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // Every address points at the same local server, so any request the app makes reaches it
        // whichever address it uses.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        String phone = "13800000002";
        // Sign-in runs in three steps. A code is requested for the phone and read back with
        // lastCodeSentTo. verify_phone exchanges that code for a token, and loginByPhoneCode logs
        // in with the token.
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 800 polls of 25 ms, about twenty seconds, which is twice the wait used in the other test
        // classes.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static UserDetailActivity openUserPage(int userId) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // jump starts an activity rather than returning one, so the next line picks up the intent
        // it started.
        cn.galvivo.ui.handler.UnifyJumpHandler.INS.jump(from, new JSONObject().put("page", "user").put("data", new JSONObject().put("id", userId)), false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // NewUserDetailActivity is used through the UserDetailActivity type, whose getPagerAdapter
        // the tests read.
        return Robolectric.buildActivity(NewUserDetailActivity.class, intent).setup().visible().get();
    }

    private static List<String> tabTitles(UserDetailActivity page) {
        TabLayout tabs = page.findViewById(R.id.user_detail_tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab without text into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private static void tapTab(UserDetailActivity page, String title) {
        TabLayout tabs = page.findViewById(R.id.user_detail_tabs);
        // The TabLayout's first child holds the tab views in tab order, so the title's index picks
        // its view. A title that is not present gives index -1, getChildAt returns null, and the
        // click throws.
        View tabView = ((ViewGroup) tabs.getChildAt(0)).getChildAt(tabTitles(page).indexOf(title));
        tabView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view under root shows the text. */
    private static boolean shows(View root, String text) {
        // The match uses contains, so a view counts when its text only includes the wanted string.
        // The search is depth-first and stops at the first hit.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theVideoTabListsTheWorksTheUserPosted() throws Exception {
        UserDetailActivity page = openUserPage(1001);
        // The adapter is null until the page builds its tabs, so titles are read only after it
        // appears.
        await(() -> page.getPagerAdapter() != null);
        assertEquals("[荣誉, 资料, 动态, 视频, 直播, 帖子]", tabTitles(page).toString());

        tapTab(page, "视频");
        ViewPager pager = page.findViewById(R.id.user_detail_pager);
        // 视频 is the fourth title, so index 3 shows the tap moved the pager.
        assertEquals(3, pager.getCurrentItem());
        UserVideoFragment videos = (UserVideoFragment) page.getPagerAdapter().getItem(3);
        // The fragment's adapter and its video list arrive separately after the tap, so both are
        // polled before the size is read.
        await(() -> videos.videoAdapter != null && videos.videoAdapter.getVideos() != null);
        assertEquals(2, videos.videoAdapter.getVideos().size());
        await(() -> shows(videos.recyclerView, "Spring at the lake"));

        tapTab(page, "帖子");
        // 帖子 is the sixth title in the list asserted above, so it is fetched at index 5.
        NewUserTopicFragment posts = (NewUserTopicFragment) page.getPagerAdapter().getItem(5);
        await(() -> posts.getView() != null && shows(posts.getView(), "周末一起去湖边跳舞吧"));
    }

    @Test
    public void aLikeOnTheVideoTabIsKeptByTheServer() throws Exception {
        UserDetailActivity page = openUserPage(1001);
        await(() -> page.getPagerAdapter() != null);
        tapTab(page, "视频");
        UserVideoFragment videos = (UserVideoFragment) page.getPagerAdapter().getItem(tabTitles(page).indexOf("视频"));
        await(() -> videos.recyclerView != null && shows(videos.recyclerView, "Spring at the lake"));
        View card = null;
        // Keeps the last visible row that shows the title; the await above ensures at least one
        // does, so card is not null.
        for (int i = 0; i < videos.recyclerView.getChildCount(); i++) {
            if (shows(videos.recyclerView.getChildAt(i), "Spring at the lake")) card = videos.recyclerView.getChildAt(i);
        }
        card.findViewById(R.id.tv_like).performClick();
        await(() -> {
            // Reads the server's own copy of the user's videos, so the like is checked where it is
            // stored rather than on screen.
            JSONObject answer = ServerHandler.getJsonWithParams(server.baseUrl() + "/v1/user/1001/user_page/videos", null);
            // The match depends on this exact key order and on compact JSON with no spaces.
            return answer.toString().contains("\"quan_id\":5001,\"item_id\":\"5001\",\"seq\":\"5001\",\"like_count\":1");
        });
    }

    @Test
    public void aCourseMakersPageShowsTheCoursesTheyTeach() throws Exception {
        UserDetailActivity page = openUserPage(1002);
        await(() -> page.getPagerAdapter() != null);
        // User 1002 gets only two tabs, with the course tab at index 0.
        assertEquals("[教程, 学堂课程]", tabTitles(page).toString());
        UserCourseFragment courses = (UserCourseFragment) page.getPagerAdapter().getItem(0);
        await(() -> courses.adapter != null && courses.adapter.getItems() != null);
        assertEquals(2, courses.adapter.getItems().size());  // Mei's second course (seed 503)
        await(() -> shows(courses.recyclerView, "手机修图小课堂"));
        // The total shown in the header agrees with the two items in the list.
        assertEquals("2", ((TextView) courses.getView().findViewById(R.id.tv_total_course_count)).getText().toString());
    }

    @Test
    public void aPostsTabShownBeforeItsViewIsMadeListsThePosts() throws Exception {
        NewUserTopicFragment posts = NewUserTopicFragment.newInstance(1001);
        posts.setUserVisibleHint(true);  // as a pager does before the page's view exists
        // Forty fixed idles of 25 ms, with no condition, give anything started by the visibility
        // hint time to run while the fragment still has no view.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once to a host that is already set up, so its view is
        // created before the await.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, posts).commitNow();
        await(() -> shows(posts.getView(), "周末一起去湖边跳舞吧"));
    }
}
