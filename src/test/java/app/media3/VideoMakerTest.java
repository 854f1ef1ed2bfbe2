/*
 * Runs VideoMaker against the shared BackendStandIn backend, whose URL is stored under the
 * "colorv_domain" preference before each test. maker(n) builds a request with n photo segments and
 * a listener that turns each callback into a string in events, keeping the success response in
 * video. Tests start the job with requestVideoCloud and then idle the main looper until the last
 * event starts with the expected word.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galvivo.bean.OldPhotoVideoCheckResponse;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateData;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoSegmentBean;
import cn.galvivo.util.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.BackendStandIn;

/**
 * A photo video made in the cloud: the maker asks for a place, sends the photos, polls the check
 * until the server has the video, and hands it over with its job id; a job with no photos is
 * reported failed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Set only by videoCouldSuccess, so it stays null when a job fails.
     */
    private OldPhotoVideoCheckResponse video;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        MyPreference.INSTANCE.setAttributeString("colorv_domain", BackendStandIn.shared().baseUrl());
    }

    private VideoMaker maker(int photos) {
        CloudPhotoCreateRequest request = new CloudPhotoCreateRequest();
        request.user_data = new CloudPhotoCreateData();
        request.user_data.title = "春游";
        request.user_data.segments = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            CloudPhotoSegmentBean photo = new CloudPhotoSegmentBean();
            // Paths run photo/p0.jpg, photo/p1.jpg and so on; the first becomes the video's
            // logo_path.
            photo.path = "photo/p" + i + ".jpg";
            photo.etag = "e" + i;
            request.user_data.segments.add(photo);
        }
        VideoMaker maker = new VideoMaker(request);
        maker.setListener(new VideoMaker.VideoMakeCallback() {
            @Override
            public void videoCouldProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void videoCouldFail() {
                events.add("fail");
            }

            @Override
            public void videoCouldSuccess(OldPhotoVideoCheckResponse response, String tempId) {
                video = response;
                events.add("done " + tempId);
            }
        });
        return maker;
    }

    private void waitFor(String last) throws InterruptedException {
        // Waits up to 400 × 50 ms = 20 s on the latest event rather than any event, because
        // progress events arrive before the end. On timeout the assertion message lists every
        // event received.
        for (int i = 0; i < 400 && (events.isEmpty() || !events.get(events.size() - 1).startsWith(last)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith(last));
    }

    @Test
    public void twoPhotosComeBackAsTheVideo() throws Exception {
        VideoMaker maker = maker(2);
        // The job is started with the request the maker was built with.
        maker.requestVideoCloud(maker.request);
        waitFor("done");

        // The place the server assigned when the maker asked for one.
        assertEquals("qcloud", maker.position);
        assertTrue(events.contains("progress 75"));
        assertEquals("done " + maker.tempId, events.get(events.size() - 1));
        assertEquals("春游", video.name);
        // The length the backend reports for this two-photo job.
        assertEquals(6, video.duration);
        assertEquals("photo/p0.jpg", video.logo_path);
        // Stops the check polling so it does not run on after the test.
        maker.stopVideoCheck();
    }

    @Test
    public void noPhotosFails() throws Exception {
        VideoMaker maker = maker(0);
        maker.requestVideoCloud(maker.request);
        waitFor("fail");
        // The failure path never delivers a response.
        assertEquals(null, video);
    }
}
