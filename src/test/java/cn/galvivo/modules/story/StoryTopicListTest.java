/*
 * Registers the test itself on the default EventBus, points the app at the shared BackendStandIn
 * and opens StoryTopicListActivity. It waits for three topic rows and checks the second row's
 * title and participant count. It then clicks that row and expects exactly one StoryTopicEvent
 * carrying that topic's id and title, with the activity finishing. The picked list is filled only
 * through onTopic, so registering in @Before must come before the click. Unregistering in @After
 * stops this instance from receiving later tests' events. PAUSED looper mode means nothing posted
 * to the main thread runs until the test idles the looper.
 */
package cn.galvivo.modules.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.event.StoryTopicEvent;
import cn.galvivo.modules.story.ui.activity.StoryTopicListActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The story topic list shows the stand-in's topics; a picked one is posted to the story screens and the list closes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoryTopicListTest {
    /**
     * Collects every StoryTopicEvent posted while this instance is registered; the test expects
     * exactly one.
     */
    private final List<StoryTopicEvent> picked = new ArrayList<>();

    /**
     * With no threadMode given, EventBus calls this on the thread that posts the event.
     */
    @Subscribe
    public void onTopic(StoryTopicEvent event) {
        picked.add(event);
    }

    @Before
    public void start() throws Exception {
        // Uses the shared server rather than a fresh one; this test only reads topics from it.
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Up to 1000 rounds of 20 ms, idling the paused main looper each time so queued work runs.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPickedTopicGoesToTheStoryScreens() throws Exception {
        StoryTopicListActivity page = Robolectric.buildActivity(StoryTopicListActivity.class).setup().get();
        // The topic list view is an XBaseView wrapper; the adapter lives on its inner
        // RecyclerView.
        RecyclerView list = ((cn.galvivo.ui.view.v4.XBaseView<?, ?>) page.findViewById(R.id.topicListView)).getRecyclerView();
        // The null check comes first so getItemCount is never called before an adapter is set.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // EXACTLY specs give the list a fixed 1080x1920 size, so layout creates view holders for
        // the visible rows, position 1 among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("老照片的故事", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("86人参与", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        // In PAUSED mode, idling the looper after the click runs whatever the click queued on the
        // main thread before the assertions.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertEquals("302", picked.get(0).id);
        assertEquals("老照片的故事", picked.get(0).title);
        assertTrue(page.isFinishing());
    }
}
