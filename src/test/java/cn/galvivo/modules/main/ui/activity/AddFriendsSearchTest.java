/*
 * Runs the user search end to end under Robolectric with a paused main looper. Each test starts a
 * local BackendStandIn on a fresh database, points every server URL at it, and opens the search
 * screen through the message tab's add popup. Results come back from HTTP calls off the main
 * thread, so waitFor sleeps and drains the main looper until the list reaches the expected size.
 * The second test runs the same search after the search activity has been recreated.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.view.v4.XBaseView;
import server.BackendStandIn;

/**
 * The message tab's 添加好友 opens the user search (AddFriendsSearchActivity with its
 * SearchResultUserFragment), which lists the users the server holds by the word typed, and says so
 * when none has it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddFriendsSearchTest {

    /**
     * Started anew in startBackend and stopped in stopBackend, so no test sees another test's
     * server state.
     */
    private BackendStandIn backend;
    /**
     * Kept as a field so stopBackend can pause and stop the main activity; it stays null if a test
     * fails before building it, hence the null check there.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void startBackend() throws Exception {
        // Resetting the database before the server starts keeps rows from an earlier test out of
        // this one.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server slots get the same base URL, so any request the app makes reaches the
        // local backend; initClient is called only after the URLs are set.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        if (mainScreen != null) {
            mainScreen.pause().stop();
        }
        FreshDatabase.reset();
        backend.stop();
    }

    @Test
    public void theMessageTabsAddButtonFindsAUserByNameAndNoneForAnUnknownWord() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.tab_message).performClick();
        // In paused mode, work posted by the tab switch runs only when the looper is idled, so
        // this must happen before the add button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_add).performClick();
        // The popup's skip item starts the search activity, but Robolectric only records the
        // start, so the test reads the recorded intent and builds the activity itself.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_item_skip).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendsSearchActivity.class.getName(), opened.getComponent().getClassName());

        AddFriendsSearchActivity search = Robolectric.buildActivity(AddFriendsSearchActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        search(search, "mei");
        XBaseView<User, ?> users = (XBaseView<User, ?>) search.findViewById(R.id.list_view);
        // The search result arrives asynchronously, so the list is polled rather than read at
        // once; the lowercase word finds the capitalised name.
        waitFor(() -> users.getData().size() == 1);
        assertEquals("Mei", users.getData().get(0).getName());
        assertEquals(View.GONE, search.findViewById(R.id.blank_view).getVisibility());

        // A word that no seeded user has empties the same list, and the blank view then shows the
        // none-found string.
        search(search, "volcano");
        waitFor(() -> users.getData().isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.blank_view).getVisibility());
        assertEquals(search.getString(R.string.promote_search_user_none),
                ((TextView) search.findViewById(R.id.blank_info)).getText().toString());
    }

    @Test
    public void afterTheScreenIsRecreatedTheOneListShowsTheUsersFound() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_add).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_item_skip).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();

        ActivityController<AddFriendsSearchActivity> screen = Robolectric.buildActivity(AddFriendsSearchActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new instance; the search then runs on that
        // new instance, and its list is found again by id.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AddFriendsSearchActivity search = screen.get();
        search(search, "mei");
        XBaseView<User, ?> users = (XBaseView<User, ?>) search.findViewById(R.id.list_view);
        waitFor(() -> users.getData().size() == 1);
        assertEquals("Mei", users.getData().get(0).getName());
    }

    /**
     * Fills the search field and presses the search button, the same path a user's typing and tap
     * would take.
     */
    private static void search(AddFriendsSearchActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.search_button).performClick();
    }

    /**
     * Polls up to 400 times 50 ms apart, about 20 seconds, idling the looper each time so posted
     * callbacks run; the final check lets a success on the last pass count.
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
