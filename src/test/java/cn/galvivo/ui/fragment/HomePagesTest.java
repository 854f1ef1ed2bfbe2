/*
 * Every test starts a fresh BackendStandIn server, resets FreshDatabase and clears the login, and
 * the database is reset again at the end. LooperMode.PAUSED means main-thread work runs only when
 * a test idles the looper, which is why await, tap and openHome idle it. openHome builds
 * MainActivity and taps its home tab, and home finds the NewHomeFragment. Tests switch pages by
 * tapping titles in its tabLayout, then take the page shown from pagerAdapter at viewPager's
 * current item. Some tests sign in and sync the current user first; the others run signed out.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.album_new.ui.activity.Create2PreTemplateActivity;
import cn.galvivo.modules.main.ui.activity.CreateThemeTemplateActivity;
import cn.galvivo.modules.main.ui.adapter.QuanAdapterV5;
import cn.galvivo.modules.main.ui.fragment.MainHot4Fragment;
import cn.galvivo.modules.main.ui.fragment.MainHot4SubFragment;
import cn.galvivo.modules.main.ui.fragment.NewHomeFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home tab's pages, switched by tapping its strip, each showing what it loaded from the server; a
 * tapped demo or theme opens the page the feed's code opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomePagesTest {

    /**
     * One server per test. stopServer stops it, and the failed-pull test stops it early.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Resetting before and after each test keeps saved data from one test out of the next.
        FreshDatabase.reset();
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
     * The flow is: request a code, read it back from the server, verify it for a token, then log
     * in with that token.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
        // As the app does after a sign-in: the user's info from the server is kept.
        assertTrue(LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 polls of 25 ms, about ten seconds, idling the paused main looper after each sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen as the start opens it, on its home tab. */
    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home).performClick();
        // Under the paused looper the fragment work set off by the tab tap runs only when the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static NewHomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) return (NewHomeFragment) f;
        }
        // Fails the test if no NewHomeFragment is attached to the activity.
        throw new AssertionError("no home page");
    }

    /** The view showing exactly this text under root, or null. */
    private static View find(View root, String text) {
        // Uses contentEquals, so only an exact text match counts. The search is depth-first and
        // the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a person would: the nearest view from it up that takes taps. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        while (v != root && !v.hasOnClickListeners()) v = (View) v.getParent();
        // The climb stops at root even when root takes no taps, and then root itself is clicked. A
        // text that is not found leaves v null, and hasOnClickListeners then throws.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView feed, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so this
        // works only for positions on screen.
        return ((TextView) feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.quan_title)).getText().toString();
    }

    @Test
    public void aRecommendedWorksLikeIsKeptAndItsShareOpensTheShareSheet() throws Exception {
        signIn("13800000001");  // Lan
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "推荐");
        // After the tap, the current item is the 推荐 page, so that index picks its fragment.
        MainHot4Fragment recommend = home.pagerAdapter.getMainHot4Fragment(home.viewPager.getCurrentItem());
        // The inner pager adapter, its first page and that page's view appear one after another,
        // so all three are polled.
        await(() -> recommend.pagerAdapter != null && recommend.pagerAdapter.getCachedFragment(0) != null
                && recommend.pagerAdapter.getCachedFragment(0).getView() != null);
        RecyclerView feed = recommend.pagerAdapter.getCachedFragment(0).getView().findViewById(R.id.recycler_view);
        // The list must hold three items and the first row must be bound before it is tapped.
        await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3
                && feed.findViewHolderForAdapterPosition(0) != null);
        View first = feed.findViewHolderForAdapterPosition(0).itemView;  // Morning exercise (5003)

        tap(first, "1");  // its like count: Mei's like
        // The stand-in keeps Lan's like: the feed it gives now has the work liked by her, by two.
        await(() -> {
            // The feed is fetched straight from the server with empty parameters. feedNow is null
            // when the request gives nothing, and the poll then just tries again.
            JSONObject feedNow = ServerHandler.getJsonWithParams(server.baseUrl() + "/v11/station/recommend/feeds", new java.util.HashMap<>());
            JSONObject work = feedNow == null ? null : feedNow.optJSONObject("data").optJSONArray("items").optJSONObject(0);
            return work != null && work.optInt("quan_id") == 5003 && work.optInt("liked") == 1 && work.optInt("like_count") == 2;
        });

        tap(feed.findViewHolderForAdapterPosition(0).itemView, "分享");
        // getNextStartedActivity returns the intent the share tap started.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aRecommendPageShownAgainAutoScrollsItsBanners() throws Exception {
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "推荐");
        MainHot4Fragment recommend = home.pagerAdapter.getMainHot4Fragment(home.viewPager.getCurrentItem());
        await(() -> recommend.pagerAdapter != null && recommend.pagerAdapter.getCachedFragment(0) != null
                && recommend.pagerAdapter.getCachedFragment(0).getView() != null);
        // The first inner page is kept so its banner flag can be read after leaving the tab and
        // coming back.
        MainHot4SubFragment hot = (MainHot4SubFragment) recommend.pagerAdapter.getCachedFragment(0);
        tap(home.tabLayout, "群组");
        // Switching to 群组 stops the banners on the hidden recommend page.
        assertFalse(hot.adapter.bannerAutoScrolling);
        tap(home.tabLayout, "推荐");
        assertTrue(hot.adapter.bannerAutoScrolling);
    }

    @Test
    public void aFailedPullOnTheRecommendPageStopsTheRefreshSpinner() throws Exception {
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "推荐");
        MainHot4Fragment recommend = home.pagerAdapter.getMainHot4Fragment(home.viewPager.getCurrentItem());
        await(() -> recommend.pagerAdapter != null && recommend.pagerAdapter.getCachedFragment(0) != null
                && recommend.pagerAdapter.getCachedFragment(0).getView() != null);
        SwipeRefreshLayout swipe = recommend.pagerAdapter.getCachedFragment(0).getView().findViewById(R.id.swipe_refresh);
        // With the server gone, the refresh below cannot get an answer, so only the page's failure
        // path can stop the spinner.
        server.stop();  // nothing answers the pull
        // mListener is SwipeRefreshLayout's private field holding the page's refresh listener.
        // Reading it by reflection lets the test call onRefresh directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the await can see the failure path turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void createPageShowsTheClassesThemesAndADemoOpensItsPage() throws Exception {
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "创作");
        // The current item after the 创作 tap picks the create page from the pager adapter.
        View create = home.pagerAdapter.getCreate2Fragment(home.viewPager.getCurrentItem()).getView();
        await(() -> find(create, "春日") != null && find(create, "节日") != null);

        tap(create, "春日");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Create2PreTemplateActivity.class.getName(), opened.getComponent().getClassName());
        // demo_id travels as a String extra, so it is compared as text.
        assertEquals("1101", opened.getStringExtra("demo_id"));

        Create2PreTemplateActivity demos = Robolectric.buildActivity(Create2PreTemplateActivity.class, opened).setup().get();
        await(() -> find(demos.getWindow().getDecorView(), "春日相册") != null);
        // requests() records each call as method and path, so this shows the demo page asked the
        // server for its list.
        assertTrue(server.requests().contains("GET /creation/demo_list"));
    }

    @Test
    public void aThemesMoreOpensItsPageWithTheThemesTemplates() throws Exception {
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "创作");
        View create = home.pagerAdapter.getCreate2Fragment(home.viewPager.getCurrentItem()).getView();
        await(() -> find(create, "春日") != null);

        // find returns the first exact match in depth-first order, so the layout order decides
        // which 更多 is tapped.
        tap(create, "更多");  // the 热门 theme's
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateThemeTemplateActivity.class.getName(), opened.getComponent().getClassName());
        CreateThemeTemplateActivity theme = Robolectric.buildActivity(CreateThemeTemplateActivity.class, opened).setup().get();
        View page = theme.getWindow().getDecorView();
        // The page title and a template name are both polled, because the theme's data loads after
        // the page is built.
        await(() -> find(page, "大家最常做的相册") != null && find(page, "时光") != null);
        assertTrue(find(page, "春日") != null);
        assertTrue(find(page, "团圆") == null);  // the 节日 theme's
    }

    @Test
    public void followPageSignedInShowsTheFollowedUsersWorks() throws Exception {
        signIn("13800000002");  // Mei, who follows Lan
        MainActivity main = openHome();
        NewHomeFragment home = home(main);
        tap(home.tabLayout, "关注");
        View follow = home.pagerAdapter.getQuan5Fragment(home.viewPager.getCurrentItem()).getView();
        RecyclerView feed = follow.findViewById(R.id.recycler_view);
        // Exactly two items must be listed, and the first row must be bound before its views are
        // read.
        await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2
                && feed.findViewHolderForAdapterPosition(0) != null);
        // Lan's two works, newest first; Mei's own album is not in it.
        assertEquals("Morning exercise", title(feed, 0));
        // Row 1 may not be laid out, so its name is read from the adapter's item data instead of
        // from a view.
        assertEquals("Spring at the lake", ((QuanAdapterV5) feed.getAdapter()).getItems().get(1).getTarget().optString("name"));
        assertEquals("Lan", ((TextView) feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quan_user_name)).getText().toString());
    }
}
