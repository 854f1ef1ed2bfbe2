/*
 * Opens the work detail screen with a Video that carries only ids, then polls until the header
 * title and the comment adapter have been filled from the server's seed data. A single
 * BackendStandIn server serves the whole class, but the Retrofit client is rebuilt before each
 * test. The test checks the title, the single comment's text and author, and that the blank view
 * is hidden.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.adapter.CommentAdapter;
import cn.galvivo.ormlite.model.Video;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** A work's detail screen loads the work and its comments from the server (the stand-in here). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayWithCommentActivityTest {

    /**
     * Static so that one server is started in BeforeClass and stopped in AfterClass for all tests.
     */
    private static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    /** Retrofit hands answers to the main looper, which each test's Robolectric environment gives. */
    @Before
    public void buildClient() {
        RetrofitProvider.instance.initClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void opensAWorkWithItsComments() throws Exception {
        Video work = new Video();
        work.setIdInServer(5001);
        work.setUserId(1001);
        work.setRace("");
        // Only the server id, user id and an empty race are set, so the title and comments shown
        // can only come from the server.
        Intent intent = new Intent().putExtra("video", work);
        VideoPlayWithCommentActivity activity = Robolectric.buildActivity(VideoPlayWithCommentActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.video_play_list_view);
        // The list has a header, so getAdapter returns a HeaderViewListAdapter; the CommentAdapter
        // is unwrapped from it.
        CommentAdapter comments = (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TextView title = (TextView) activity.findViewById(R.id.header_title);
        // Polls up to 400 times, 50 ms apart (about 20 seconds), until both parts have loaded; a
        // timeout shows up as a failed assertion below.
        for (int i = 0; i < 400 && (comments.getCount() == 0 || title.getText().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Spring at the lake", title.getText().toString());
        assertEquals(1, comments.getCount());
        assertEquals("So beautiful!", comments.getItem(0).getContent());
        assertEquals("Mei", comments.getItem(0).getUserName());
        // With one comment loaded, the blank view must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.blank_view).getVisibility());
    }
}
