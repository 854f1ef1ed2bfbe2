/*
 * Drives MainActivity under Robolectric with a paused main looper, against a local BackendStandIn
 * server. Before each test, login, the database and the saved home tabs are reset, and every
 * server base URL points at that server. openTopicTab waits until the home pager's adapter knows a
 * "topic" tab, then taps its label and checks that the pager moved there. The test then waits for
 * the shown MainTopicFragmentNew to hold three topics and lays out its list so the rows exist. It
 * taps one topic and checks which activity starts and which topic id it carries.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.TopicAllDetailActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The home strip's 话题 tab, as the start loads the server's tab list: MainTopicFragmentNew
 * lists the stand-in's topics, a topic opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainTopicTabTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        FreshDatabase.reset();
        ApiHandler.clearLogin();
        // Empties the saved home tab list before and after each test so no run starts with tabs
        // saved by another.
        Settings.getInstance().saveHomeTabs("");
        server = BackendStandIn.start();
        // All four addresses go to the one local server; the Retrofit client is rebuilt after the
        // change.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() throws Exception {
        Settings.getInstance().saveHomeTabs("");
        ApiHandler.clearLogin();
        FreshDatabase.reset();
        server.stop();
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), draining the paused main looper each round
     * so callbacks posted by network replies run. The final assert fails the test if the condition
     * never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string, or null when none
     * matches. contentEquals compares the CharSequence itself, so styled text matches too.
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

    /**
     * Climbs from the label to the nearest ancestor that has a click listener, then clicks it.
     * Idling afterwards runs whatever the click posted.
     */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the home fragment's topic child whose view has been created, or null while none is
     * built; the view check skips instances that exist but were never shown.
     */
    private static MainTopicFragmentNew shown(NewHomeFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MainTopicFragmentNew && f.getView() != null) return (MainTopicFragmentNew) f;
        }
        return null;
    }

    /**
     * Kept as a field so the test can ask it which activity was started.
     */
    private MainActivity main;

    private NewHomeFragment openTopicTab() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_start", true);
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragment) home = (NewHomeFragment) f;
        }
        assertNotNull(home);
        NewHomeFragment page = home;
        // The tab list comes from the server, so the label is searched for only once the adapter
        // has a tab named topic.
        await(() -> page.pagerAdapter.indexOfTabName("topic") >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = find(page.tabLayout, "话题");
        assertNotNull(tab);
        tap(tab);
        assertEquals("topic", page.pagerAdapter.getTabName(page.viewPager.getCurrentItem()));
        return page;
    }

    @Test
    public void theTopicTabListsTheTopicsAndATopicOpensItsPage() throws Exception {
        NewHomeFragment page = openTopicTab();
        // The first shown call guards against null so the second can read the count; three is the
        // number of topics the server returns.
        await(() -> shown(page) != null && shown(page).topicAdapter.getTopicCount() == 3);
        MainTopicFragmentNew topics = shown(page);
        // Measures and lays the list out at 1080x1920 so its rows are bound and can be searched by
        // their text.
        topics.topicList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        topics.topicList.layout(0, 0, 1080, 1920);
        assertNotNull(find(topics.topicList, "全部话题"));
        View dance = find(topics.topicList, "#晒晒我的广场舞");
        assertNotNull(dance);
        assertNotNull(find(topics.topicList, "#家乡的味道"));
        assertEquals(View.GONE, topics.blankView.getVisibility());

        tap(dance);
        // getNextStartedActivity returns the intent the tap started; its data extra is a JSON
        // string whose topic_id is 401 for this topic.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicAllDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(401, new JSONObject(opened.getStringExtra("data")).getInt("topic_id"));
    }
}
