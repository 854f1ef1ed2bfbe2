/*
 * Drives the album picker end to end under Robolectric with the main looper paused. setUp writes a
 * seeded-noise 600 x 400 JPEG, registers a fake media store that reports it as the only image,
 * grants the media permissions and subscribes the test to the default EventBus. Each test opens
 * PhotoSelectActivity, uses await until the day list and its inner grid show the one photo, clicks
 * it and inspects the crop intent that follows.
 */
package cn.galvivo.modules.album_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.modules.album_new.ui.activity.PhotoCropActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity;
import cn.galvivo.ui.view.v4.XBaseView;

/**
 * The album photo picker lists the device's photos by day; a photo picked is cropped and handed to
 * the screen that asked as a SelectPhotoEvent (the group info page's logo and cover).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoSelectTest {
    /**
     * Static so that OnePhotoMediaStore, which Robolectric instantiates on its own, can read the
     * file path; setUp replaces it before each test.
     */
    private static File photo;
    /**
     * Stays null until onEvent receives the SelectPhotoEvent that the crop confirmation posts.
     */
    private SelectPhotoEvent received;

    /** The device's media store: one photo of 600 x 400. */
    public static class OnePhotoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            // Only image URIs get a row, so video queries come back empty.
            boolean images = uri.toString().contains("images");
            // The row appears only on the first page (no args, or offset 0), so a loader asking
            // for the next offset gets an empty cursor.
            if (images && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                // DATE_MODIFIED is in seconds, so the current time is divided by 1000 to date the
                // photo now.
                c.addRow(new Object[]{1L, photo.getAbsolutePath(), photo.getName(), "Camera", photo.length(), 600, 400,
                        System.currentTimeMillis() / 1000});
            }
            return c;
        }
        /**
         * The legacy query passes null args, which the Bundle query treats as the first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Subscribe
    public void onEvent(SelectPhotoEvent event) {
        received = event;
    }

    @Before
    public void setUp() throws Exception {
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        // The fixed seed 1 gives the same pixels on every run.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        // Registering under MediaStore.AUTHORITY routes the activity's MediaStore queries to
        // OnePhotoMediaStore.
        Robolectric.setupContentProvider(OnePhotoMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Registered per test and unregistered in tearDown, so a finished test instance does not
        // keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls up to 400 times, sleeping 50 ms each time, for a budget of about 20 s. Every pass runs
     * pending main-looper tasks, since in paused mode nothing posted to the main thread runs
     * otherwise. It then asserts, so a condition that never holds fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPickedPhotoComesBackCropped() throws Exception {
        // Asks for a 640 x 640 output, which is why the crop is expected to come back square.
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class)
                        .putExtra("width", 640).putExtra("height", 640)).setup().visible().get();
        XBaseView<?, ?> list = select.findViewById(R.id.list_view);
        await(() -> list.getRecyclerView().getChildCount() > 0);
        // Child 0 of the outer list is the single day group, and its recycler_view holds the photo
        // grid.
        RecyclerView grid = list.getRecyclerView().getChildAt(0).findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();

        // Clicking the photo is expected to start PhotoCropActivity, which is read back from the
        // application's started-activity queue.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        PhotoCropActivity cropper = Robolectric.buildActivity(PhotoCropActivity.class, crop).setup().visible().get();
        // The source bitmap loads off the main thread; once it is set, idle flushes the UI work it
        // posted before confirm is clicked.
        await(() -> cropper.sourceBitmap != null);
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.btn_confirm).performClick();
        await(() -> received != null);

        // The picker closes itself once the crop result is delivered.
        assertTrue(select.isFinishing());
        assertNotNull(received.imageCropPath);
        // inJustDecodeBounds reads only the dimensions, which is enough to check the saved crop is
        // square.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(received.imageCropPath, bounds);
        assertEquals(bounds.outWidth, bounds.outHeight);
    }

    @Test
    public void theLauncherWithoutASizeCropsAtThreeByFour() throws Exception {
        // A plain activity serves as the caller, so the intent that showActivity starts can be
        // captured from it.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PhotoSelectActivity.showActivity(from, false);
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().visible().get();
        XBaseView<?, ?> list = select.findViewById(R.id.list_view);
        await(() -> list.getRecyclerView().getChildCount() > 0);
        RecyclerView grid = list.getRecyclerView().getChildAt(0).findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();

        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no size given, the ratio extra is width over height: 640 / 480 = 1.333, compared
        // within 0.001.
        assertEquals(640 / 480.0, crop.getDoubleExtra("ratio", 0), 0.001);
    }
}
