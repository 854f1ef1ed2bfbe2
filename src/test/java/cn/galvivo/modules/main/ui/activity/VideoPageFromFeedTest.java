/*
 * Drives the path from the recommend feed into VideoPlayWithCommentActivity2. The device is fixed
 * at 360×800 dp and the looper is PAUSED. Each test resets the database, clears the login and
 * starts its own BackendStandIn server. openFirstRecommendedWork signs a user in and opens the
 * home tab of a new MainActivity. It taps the recommend tab through its clickable ancestor and
 * waits for the first feed page and its first row. It then taps that row, checks the started
 * intent carries work 5003, and builds the page until it holds the work. One test writes an emoji
 * comment and waits for it first on the server's comment tree, then in the page's views. The other
 * taps like in the page header and checks the server's liked flag, the count and the button.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.modules.main.ui.views.VideoWithCommentDetailHeadView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A work tapped in the recommend feed opens the video page; a comment written there (with an emoji)
 * reaches the stand-in and shows in the page's comment list; a like tapped in the page's header reaches the
 * stand-in and its count shows there.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h800dp")
public class VideoPageFromFeedTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        // Clears any login left from an earlier test, so each test signs in only the user it
        // chooses.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Up to 400 rounds of a 25 ms sleep plus a drain of the main looper's due tasks, for about 10
     * s before the final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals compares against any CharSequence, including styled text.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The comments the stand-in holds for the work, as its comment tree answers them. */
    private String tree(int id) {
        // A null answer becomes an empty string, so a contains check inside await reads false
        // instead of throwing.
        JSONObject answer = ServerHandler.getJsonWithParams(server.baseUrl() + "/v5/video/" + id + "/comment/tree", new HashMap<>());
        return answer == null ? "" : answer.toString();
    }

    private static void write(VideoPlayWithCommentActivity2 page, String text) {
        ((EditText) page.findViewById(R.id.edit_text)).setText(text);
        page.findViewById(R.id.send_button).performClick();
        // Idling after the tap runs the send work the page posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the phone's user in, taps the first work of the recommend feed and starts the page it opens. */
    private VideoPlayWithCommentActivity2 openFirstRecommendedWork(String phone) throws Exception {
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        // Of all fragments the manager holds, the last NewHomeFragment found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        // The label matched by text may have no click listener of its own, so the loop climbs its
        // parents to the first view that has one.
        View strip = find(home.tabLayout, "推荐");
        while (!strip.hasOnClickListeners()) strip = (View) strip.getParent();
        strip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click made the recommend tab the pager's current item, so its index picks the
        // fragment.
        MainHot4Fragment recommend = home.pagerAdapter.getMainHot4Fragment(home.viewPager.getCurrentItem());
        // The feed's pager adapter and its first cached page are created asynchronously, so both
        // are waited for before the list is read.
        await(() -> recommend.pagerAdapter != null && recommend.pagerAdapter.getCachedFragment(0) != null
                && recommend.pagerAdapter.getCachedFragment(0).getView() != null);
        RecyclerView feed = recommend.pagerAdapter.getCachedFragment(0).getView().findViewById(R.id.recycler_view);
        // A view holder for position 0 exists only after the adapter has data and the list has
        // laid out a row.
        await(() -> feed.getAdapter() != null && feed.findViewHolderForAdapterPosition(0) != null);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_layout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Both tests rely on the feed's first work being id 5003.
        assertEquals(5003, opened.getIntExtra("id", 0));

        VideoPlayWithCommentActivity2 page = Robolectric.buildActivity(VideoPlayWithCommentActivity2.class, opened).setup().get();
        // slide becomes non-null once the page has loaded the work.
        await(() -> page.slide != null);
        return page;
    }

    @Test
    public void aCommentWrittenOnAFeedWorksPageReachesTheStandInAndShows() throws Exception {
        VideoPlayWithCommentActivity2 page = openFirstRecommendedWork("13800000002");  // Mei
        // The comment button opens the input before anything is written.
        page.findViewById(R.id.video_play_with_comment_comment_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        write(page, "晨练真好😀");
        // Waiting on the server first confirms the text, emoji included, was stored. Searching the
        // decor view next covers every view in the page's window.
        await(() -> tree(5003).contains("晨练真好😀"));
        View root = page.getWindow().getDecorView();
        await(() -> find(root, "晨练真好😀") != null);
    }

    @Test
    public void aLikeTappedInTheHeaderReachesTheStandInAndCounts() throws Exception {
        VideoPlayWithCommentActivity2 page = openFirstRecommendedWork("13900000131");  // a new user, who likes nothing yet
        // The header view belongs to the page's mAdFragment and loads the work separately, hence
        // its own wait.
        VideoWithCommentDetailHeadView head = page.mAdFragment.headView;
        await(() -> head.slide != null);
        // The like count and liked flag are read through ApiHandler.getVideo before the tap. After
        // the tap the count must be higher by exactly one.
        int before = ApiHandler.getVideo(5003, false, false, false, 0, 0).getLikeCount();
        assertFalse(ApiHandler.getVideo(5003, false, false, false, 0, 0).getLiked());

        head.findViewById(R.id.like_button).performClick();
        await(() -> ApiHandler.getVideo(5003, false, false, false, 0, 0).getLiked());
        assertEquals(before + 1, (int) ApiHandler.getVideo(5003, false, false, false, 0, 0).getLikeCount());
        // The button's selected state and text follow the like, and both are checked only after
        // the server reports it.
        await(() -> head.likeButton.isSelected());
        assertEquals(String.valueOf(before + 1), head.likeButton.getText().toString());
    }
}
