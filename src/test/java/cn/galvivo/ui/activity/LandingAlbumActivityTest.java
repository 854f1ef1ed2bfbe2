/*
 * Starts a BackendStandIn server, points the client at it and opens LandingAlbumActivity. It waits
 * until the pages adapter exists and checks that the topic-template endpoint was called. After a
 * fixed layout it checks the page index and that the first page's sound switch flips another
 * page's mute state too.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landing guide (LandingAlbumActivity): its pages are the landing page's albums. */
@RunWith(RobolectricTestRunner.class)
public class LandingAlbumActivityTest {

    /** The guide's pages are the landing page's albums (the server's templates): the first is page 1; its sound switch flips for all. */
    @Test
    public void theGuidesPagesAreTheLandingPagesAlbums() throws Exception {
        // Started inside the test. The finally block stops it even when an assertion fails.
        server.BackendStandIn backend = server.BackendStandIn.start();
        try {
            String base = backend.baseUrl();
            network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
            network.RetrofitProvider.INSTANCE.initClient();
            LandingAlbumActivity activity = Robolectric.buildActivity(LandingAlbumActivity.class).setup().get();
            // Up to 400 passes at 25 ms, about 10 seconds, until the pages adapter has been
            // created from the server's data.
            for (int i = 0; i < 400 && activity.adapter == null; i++) {
                Thread.sleep(25);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // The recorded request shows the pages came from the topic-template table.
            assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /newalbum/topic_template/table")));
            // More than one page is needed so that page 1 below exists.
            assertTrue(activity.adapter.getCount() > 1);
            // A fixed 1080 by 1920 layout makes the ViewPager create its pages, including their
            // mute labels.
            activity.viewPager.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            activity.viewPager.layout(0, 0, 1080, 1920);
            // The index label counts from 1 while adapter positions count from 0.
            assertEquals("1", activity.indexText.getText().toString());
            android.widget.TextView sound = activity.adapter.muteTexts.get(0);
            assertEquals("已静音", sound.getText().toString());
            ((android.view.View) sound.getParent()).performClick();
            assertEquals("声音开启", sound.getText().toString());
            // Page 1's video now has mute 0 too, so one switch sets the sound for every page.
            assertEquals(0, activity.adapter.beans.get(1).getVideo().getMute());
        } finally {
            backend.stop();
        }
    }
}
