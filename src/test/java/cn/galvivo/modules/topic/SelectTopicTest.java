/*
 * Tests the topic picker against a local backend started for each test. The first test waits for
 * three topics, lays out the list and checks the second row's title, vote layout and participant
 * text. It then taps the row, which must finish the activity with RESULT_OK and a "topic" extra
 * holding the picked topic as JSON. The second test sets the page size to 3 before setup so the
 * first page comes back full, forces a load-more and waits for the status End with the item count
 * still three.
 */
package cn.galvivo.modules.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.topic.activity.SelectTopicActivity;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import server.BackendStandIn;

/** Picking a topic from the server's list hands the picked topic back to the opener. */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, idling the main looper each round; fails by
     * assertion on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPickedTopicGoesBackToTheOpener() throws Exception {
        SelectTopicActivity activity = Robolectric.buildActivity(SelectTopicActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // The backend's list holds three topics; waiting for exactly 3 shows the first load has
        // been applied.
        waitFor(() -> activity.adapter.getData().size() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the second topic, the one with a vote, whose vote layout must be visible.
        View vote = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("早起还是晚睡", ((TextView) vote.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, vote.findViewById(R.id.vote_layout).getVisibility());
        assertEquals("30人参与", ((TextView) vote.findViewById(R.id.txt_participant_count)).getText().toString());

        vote.performClick();
        // No wait is needed: the tap sets the result and finishes the activity within the click.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked topic is passed back as a JSON string, parsed here to read its id.
        JSONObject topic = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("topic"));
        assertEquals(402, topic.getInt("id"));
    }

    @Test
    public void anEmptyNextPageEndsTheLoadMore() throws Exception {
        ActivityController<SelectTopicActivity> controller = Robolectric.buildActivity(SelectTopicActivity.class);
        // controller.get() creates the activity without running its lifecycle, so pageSize can be
        // changed before setup starts the first load.
        SelectTopicActivity activity = controller.get();
        activity.pageSize = 3;
        controller.setup();
        waitFor(() -> activity.adapter.getData().size() == 3);
        // With 3 of 3 items the first page is full, so a next page is requested; the empty answer
        // must end load-more and add nothing.
        activity.adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> activity.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(3, activity.adapter.getData().size());
    }
}
