/*
 * Builds SelectPhotoFragment in a bare FragmentActivity, with a one-photo media list written to a
 * temp file. The tests check picking, confirming with the upload, duplicate taps, re-given media,
 * and the minimum count. Each test calls show, which starts its own backend from the seed file,
 * points the network at it, and lays out the photo grid so rows exist to tap. stopServer stops
 * that backend afterwards.
 */
package cn.galvivo.modules.year_summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * The year summary's photo picker (SelectPhotoFragment): a picked photo goes up to the storage
 * and the picker closes; fewer photos than its minimum are refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoFragmentTest {

    /**
     * Set only inside show, so it stays null if a test fails before show runs.
     */
    private BackendStandIn server;

    @After
    public void stopServer() {
        // The null check covers tests that fail before show started a server.
        if (server != null) server.stop();
    }

    /**
     * Polls at most 800 times at 25 ms and idles the main looper after each sleep. It fails if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts the backend, adds the fragment into the host's content view, and lays out the grid.
     * It returns the host so that callers can wait for it to finish.
     */
    private FragmentActivity show(SelectPhotoFragment page) throws Exception {
        server = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.photo_grid);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return host;
    }

    /**
     * Writes a few bytes to a temp .jpg and wraps it as one photo MediaInfo dated now. The single
     * photo gives the grid one day header and one photo row.
     */
    private static List<MediaInfo> onePhoto() throws Exception {
        File photo = File.createTempFile("lake", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        MediaInfo info = new MediaInfo();
        info.type = "type_photo";
        info.imagePath = photo.getPath();
        info.imageTempPath = photo.getPath();
        info.date_modified = new Date();
        List<MediaInfo> list = new ArrayList<>();
        list.add(info);
        return list;
    }

    @Test
    public void uploadsThePickedPhotoAndCloses() throws Exception {
        // The minimum of 1 passed here is the one quoted in the refusal toast of the last test.
        SelectPhotoFragment page = SelectPhotoFragment.newInstance(onePhoto(), true, 1, 9, false, "year_summary", "qcloud");
        FragmentActivity host = show(page);
        RecyclerView grid = page.getView().findViewById(R.id.photo_grid);
        // The grid's first child is the date header, so the photo is at child index 1.
        grid.getChildAt(1).findViewById(R.id.root_view).performClick();  // row 0 is the day's header
        assertEquals(1, page.selectedMedia.size());

        page.getView().findViewById(R.id.tv_confirm).performClick();
        await(host::isFinishing);
        // The backend's request log shows the upload's source-check call was made before the
        // picker closed.
        assertTrue(server.requests().contains("POST /v1/newalbum/cloud/source/check"));
    }

    @Test
    public void aSecondTapOnAPickedPhotoKeepsOnePick() throws Exception {
        SelectPhotoFragment page = SelectPhotoFragment.newInstance(onePhoto(), true, 1, 9, false, "year_summary", "qcloud");
        show(page);
        View cell = ((RecyclerView) page.getView().findViewById(R.id.photo_grid)).getChildAt(1).findViewById(R.id.root_view);
        cell.performClick();
        // The second tap on the same photo leaves the selection at one entry.
        cell.performClick();
        assertEquals(1, page.selectedMedia.size());
    }

    @Test
    public void mediaGivenAgainListsEachPhotoOnce() throws Exception {
        List<MediaInfo> photos = onePhoto();
        SelectPhotoFragment page = SelectPhotoFragment.newInstance(photos, true, 1, 9, false, "year_summary", "qcloud");
        show(page);
        // Handing the same list to the fragment again must not duplicate rows.
        page.setMediaList(photos);
        RecyclerView grid = page.getView().findViewById(R.id.photo_grid);
        assertEquals(2, grid.getAdapter().getItemCount());  // the day's header and its photo
    }

    @Test
    public void refusesFewerPhotosThanItsMinimum() throws Exception {
        SelectPhotoFragment page = SelectPhotoFragment.newInstance(onePhoto(), true, 1, 9, false, "year_summary", "qcloud");
        show(page);
        // Confirming with nothing picked is below the minimum of 1, so a refusal toast is shown
        // and nothing is uploaded.
        page.getView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最小不能少于1张", ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
