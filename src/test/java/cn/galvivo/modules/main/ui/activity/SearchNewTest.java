/*
 * Exercises SearchNewActivity against a local backend. The first test goes from the home search
 * button through the user, work and group tabs and opens results. The second restarts the backend
 * on a copy of stubs/server/seed.json with 25 matching groups to check paging. The third checks
 * that a blank word sends no request. The search helper types into the edit field and clicks the
 * button, and waitFor polls the paused main looper. layout forces a measure so rows exist to
 * click.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.main.model.bean.Group;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.view.v4.XBaseView;
import server.BackendStandIn;

/**
 * The home tab's search opens SearchNewActivity: a word lists the users, then (视频) the works and
 * (群组) the groups that hold it, a row opens its page, and a word nothing holds shows the blank page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchNewTest {

    /**
     * Replaced mid-test by the paging test, which restarts it on its own seed file.
     */
    private BackendStandIn backend;
    /**
     * Set only by the test that opens the main screen, so teardown can pause and stop that screen;
     * null otherwise.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void startBackend() throws Exception {
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        // Only the first test builds the main screen.
        if (mainScreen != null) {
            mainScreen.pause().stop();
        }
        FreshDatabase.reset();
        backend.stop();
    }

    @Test
    public void theHomeSearchFindsUsersWorksAndGroupsAndOpensThem() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home search button is expected to request SearchNewActivity, which the test then
        // builds itself from that intent.
        main.findViewById(R.id.iv_home_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchNewActivity.class.getName(), opened.getComponent().getClassName());

        SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        search(search, "mei");
        XBaseView<User, ?> users = (XBaseView<User, ?>) search.findViewById(R.id.search_user_page).findViewById(R.id.list_view);
        // The user page lists exactly one match for mei.
        waitFor(() -> users.getData().size() == 1);
        assertEquals("Mei", users.getData().get(0).getName());

        ViewGroup tabs = search.findViewById(R.id.tab_box);
        tabs.getChildAt(1).performClick();   // 视频
        // After the tab switch, the same search field fills the video page.
        search(search, "Morning");
        XBaseView<Video, ?> works = (XBaseView<Video, ?>) search.findViewById(R.id.search_video_page).findViewById(R.id.list_view);
        waitFor(() -> works.getItemAdapter().getItems().size() == 1);
        assertEquals("Morning exercise", works.getItemAdapter().getItems().get(0).getName());
        // The blank view stays hidden while results are shown.
        assertEquals(View.GONE, search.findViewById(R.id.search_video_page).findViewById(R.id.blank_view).getVisibility());
        // Without a layout pass the RecyclerView has no attached rows to click.
        layout(works);
        works.getRecyclerView().getChildAt(0).performClick();
        Intent work = shadowOf(search).getNextStartedActivity();
        // The started page carries the work's server id under "id"; the -1 default makes a missing
        // id fail.
        assertEquals(works.getItemAdapter().getItems().get(0).getIdInServer().intValue(), work.getIntExtra("id", -1));

        tabs.getChildAt(2).performClick();   // 群组
        search(search, "舞");
        XBaseView<Group, ?> groups = (XBaseView<Group, ?>) search.findViewById(R.id.search_group_page).findViewById(R.id.list_view);
        // Two groups hold 舞, and 湖边广场舞 comes first.
        waitFor(() -> groups.getItemAdapter().getItems().size() == 2);
        assertEquals("湖边广场舞", groups.getItemAdapter().getItems().get(0).title);
        layout(groups);
        // The click goes to the row's route container, which starts the group's page.
        groups.getRecyclerView().getChildAt(0).findViewById(R.id.ll_route_container).performClick();
        assertNotNull(shadowOf(search).getNextStartedActivity());

        // A word that nothing holds empties the group list and shows the blank view with 暂无内容.
        search(search, "volcano");
        waitFor(() -> groups.getItemAdapter().getItems().isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_group_page).findViewById(R.id.blank_view).getVisibility());
        assertEquals("暂无内容", ((TextView) search.findViewById(R.id.search_group_page).findViewById(R.id.blank_info)).getText().toString());
    }

    @Test
    public void theGroupPageAsksForTheGroupsAfterTheOnesItShows() throws Exception {
        // 25 groups hold the word: a first page of 20, then the next 5 from the 21st, then none
        backend.stop();
        // Loads the seed file as JSON so its groups can be replaced before a new backend starts on
        // it.
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        com.google.gson.JsonArray groups = new com.google.gson.JsonArray();
        // Makes groups 9000 to 9024, named 晨练队0 to 晨练队24 with no members, so every one matches 晨练.
        for (int i = 0; i < 25; i++) {
            com.google.gson.JsonObject g = new com.google.gson.JsonObject();
            g.addProperty("group_id", String.valueOf(9000 + i));
            g.addProperty("name", "晨练队" + i);
            g.add("member_ids", new com.google.gson.JsonArray());
            groups.add(g);
        }
        seed.add("groups", groups);
        // The modified seed is written to a temp file, and the new backend is started on that
        // path.
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        backend = BackendStandIn.start(0, file.getPath());
        // The client is pointed at the new backend's address and rebuilt, because the restart
        // gives a new backend.
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();

        // Index 2 opens the screen directly on the group page.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchNewActivity.class).putExtra("index", 2);
        SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class, intent).setup().get();
        search(search, "晨练");
        XBaseView<Group, ?> list = (XBaseView<Group, ?>) search.findViewById(R.id.search_group_page).findViewById(R.id.list_view);
        waitFor(() -> list.getItemAdapter().getItems().size() == 20);
        // Asks for the next page by hand instead of scrolling.
        list.getItemAdapter().onLoadMore(false);
        waitFor(() -> list.getItemAdapter().getItems().size() == 25);
        // Collecting group_id values into a set shows the 25 are distinct, so the second page did
        // not repeat the first.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Group g : list.getItemAdapter().getItems()) ids.add(g.group_id);
        assertEquals(25, ids.size());
        // A third load finds nothing more. After a pause and an idle, the count is still 25.
        list.getItemAdapter().onLoadMore(false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, list.getItemAdapter().getItems().size());
    }

    @Test
    public void aBlankWordAsksNothingAndKeepsTheResultsShown() throws Exception {
        // SearchResultBaseActivity.search drops a word that is empty once trimmed
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchNewActivity.class).putExtra("index", 1);
        SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class, intent).setup().get();
        search(search, "Morning");
        XBaseView<Video, ?> works = (XBaseView<Video, ?>) search.findViewById(R.id.search_video_page).findViewById(R.id.list_view);
        waitFor(() -> works.getItemAdapter().getItems().size() == 1);
        // Counts the video searches the backend has logged so far, to compare after the blank
        // search.
        int asked = java.util.Collections.frequency(backend.requests(), "POST /search/video");

        // A word of only spaces is trimmed to empty, so no new request is logged and the one shown
        // work stays.
        search(search, "   ");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, java.util.Collections.frequency(backend.requests(), "POST /search/video"));
        assertEquals(1, works.getItemAdapter().getItems().size());
    }

    /**
     * Measures and lays out at 1080 by 1920 so the RecyclerView attaches its rows.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Sets the word in the edit field and clicks search, so the screen's own click path runs.
     */
    private static void search(SearchNewActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.search_button).performClick();
    }

    /**
     * Polls up to 400 times, 50 ms apart, so about 20 seconds, idling the main looper each round.
     * If the condition still fails, it throws an AssertionError saying timed out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
