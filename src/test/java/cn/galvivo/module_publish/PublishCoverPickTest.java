/*
 * Tests the publish flow's photo picker and crop screen under Robolectric, with MediaStore
 * replaced by a content provider serving one generated photo, or none. setUp writes that photo,
 * registers the provider and clears the topic-publish media cache. tearDown destroys the publish
 * screen and clears the cache again. The main test seeds the cache with a video, posts the
 * selection event, then follows the re-pick button through the picker and crop screens, each built
 * from the Intent the previous one queued. The other tests cover the empty picker, a crop screen
 * closed mid-decode, and an undecodable photo.
 */
package cn.galvivo.module_publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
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

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.publish.media.MediaCache;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.module_publish.activity.PhotoCropActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.module_publish.fragment.PhotoSelectFragment;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.modules.topic.activity.TopicPublishActivity;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

/**
 * A topic post's video gets a new cover as the publish screen offers it: its 重新选择 opens the
 * publish photo picker (PhotoSelectActivity over PhotoSelectFragment) on the device's photos; the
 * photo tapped is cropped to the video's shape (PhotoCropActivity, 完成), and the post's video
 * shows the cropped picture as its cover.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishCoverPickTest {
    /**
     * Static because the provider instance is created by Robolectric, not by the test; setUp
     * rewrites it before each test.
     */
    private static File photo;

    /** The device's media store: one photo of 600 x 400. */
    public static class OnePhotoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            // Only image URIs get a row, and only for the first page (offset 0 or no query
            // arguments), so a paged load does not see the photo twice; other queries return the
            // same columns with no rows.
            boolean images = uri.toString().contains("images");
            if (images && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                // The row's size of 600 x 400 matches the file written in setUp, and DATE_MODIFIED
                // is in seconds.
                c.addRow(new Object[]{1L, photo.getAbsolutePath(), photo.getName(), "Camera", photo.length(), 600, 400,
                        System.currentTimeMillis() / 1000});
            }
            return c;
        }
        /**
         * The older query form goes through the Bundle form with no arguments, so it returns the
         * first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's media store with nothing in it. */
    public static class EmptyMediaStore extends OnePhotoMediaStore {
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Keeps the parent's column names but no rows, so the picker finds an empty album.
            return new MatrixCursor(super.query(uri, projection, args, signal).getColumnNames());
        }
    }

    @Before
    public void setUp() throws Exception {
        // The file lives in the app's external files directory, whose parent folders may not exist
        // yet.
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        // Seeded random pixels give the same non-uniform picture on every run.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        // Registered under MediaStore.AUTHORITY, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(OnePhotoMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActManager.setFromStart(true);
        // Clears any cached topic-publish selection left by an earlier test.
        MediaCache.removeInstance(MediaCache.topicPublishKey);
    }

    /**
     * Holds the publish screen's controller so tearDown can destroy it; it stays null in tests
     * that do not open that screen.
     */
    private org.robolectric.android.controller.ActivityController<TopicPublishActivity> publish;

    @After
    public void tearDown() {
        // the publish screen listens on the event bus: closed, so later tests' events do not reach it
        if (publish != null) publish.pause().stop().destroy();
        MediaCache.removeInstance(MediaCache.topicPublishKey);
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper each round, and
     * asserts the condition at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aVideosCoverIsRepickedFromThePhotosAndCropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicPublishActivity.class).putExtra("topic_id", 401);
        org.robolectric.android.controller.ActivityController<TopicPublishActivity> opened =
                Robolectric.buildActivity(TopicPublishActivity.class, intent).setup().visible();
        // The field takes the controller for tearDown, and the local variable below shadows it
        // with the activity.
        publish = opened;
        TopicPublishActivity publish = opened.get();
        // the album picker handed back a 720 x 1280 video with its first frame as cover
        MediaInfo video = new MediaInfo();
        video.type = MediaInfo.TYPE_VIDEO;
        video.videoPath = "/sdcard/DCIM/Camera/VID_0001.mp4";
        video.imageTempPath = "/sdcard/DCIM/Camera/VID_0001.jpg";
        video.width = 720;
        video.height = 1280;
        video.duration = 12;
        // Seeds the cache's cropped list and posts the completion event under the same topic key,
        // so the publish screen adds the video to its list.
        MediaCache.getTopicPublishInstance().cropped.add(video);
        EventBus.getDefault().post(new SelectPhotosCompleteEvent(MediaCache.topicPublishKey, null));
        RecyclerView list = publish.findViewById(R.id.rv_photo);
        // Laid out at 1080 x 1920 so the list creates its item views and the re-pick button can be
        // found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        await(() -> list.findViewById(R.id.tv_reselect) != null);
        list.findViewById(R.id.tv_reselect).performClick();

        Intent pickIntent = shadowOf(publish).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pickIntent.getComponent().getClassName());
        PhotoSelectActivity pick = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup().visible().get();
        PhotoSelectFragment page = (PhotoSelectFragment) pick.getSupportFragmentManager().findFragmentById(R.id.fl_photo_select);
        // The picker loads the provider's single row asynchronously, and one child means it is on
        // screen.
        await(() -> page.recyclerView.getChildCount() == 1);
        page.recyclerView.getChildAt(0).performClick();

        Intent cropIntent = shadowOf(pick).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().visible().get();
        // Waits for the photo to be decoded and the crop target size to be computed before
        // pressing the done button in the top bar.
        await(() -> crop.bitmap != null && crop.targetWidth > 0);
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.topBarRightBtn).performClick();
        await(crop::isFinishing);

        // the post's video keeps its clip and takes the cropped photo as its cover, in the video's shape
        MediaInfo shown = MediaCache.getTopicPublishInstance().selected.get(0);
        assertEquals("/sdcard/DCIM/Camera/VID_0001.mp4", shown.videoPath);
        File cover = new File(shown.imageTempPath);
        assertTrue(cover.getName().endsWith(".jpg") && cover.exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), size);
        // Only the bounds are decoded, and height over width must be 1280 / 720, about 1.778,
        // within 0.02: the video's shape, not the 400 / 600 photo's.
        assertEquals(1280f / 720f, size.outHeight * 1f / size.outWidth, 0.02f);
    }

    @Test
    public void aDeviceWithNoPhotosShowsThePickersEmptyPage() throws Exception {
        // Replaces the one-photo provider for this test; setUp registers it again before the next
        // one.
        Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class).putExtra("key", MediaCache.topicPublishKey);
        PhotoSelectActivity pick = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().visible().get();
        PhotoSelectFragment page = (PhotoSelectFragment) pick.getSupportFragmentManager().findFragmentById(R.id.fl_photo_select);
        await(() -> page.emptyLayout.getVisibility() == android.view.View.VISIBLE);
        assertEquals("没有照片", page.emptyText.getText().toString());
    }

    @Test
    public void aCropClosedWhileItsPhotoIsDecodedDoesNotCrash() throws Exception {
        Throwable[] crash = new Throwable[1];
        // Records any uncaught exception from any thread, keeping the latest, so a crash in
        // background decode work shows up here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Intent cropIntent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("ratio", 1.0).putExtra("upload", false).putExtra("key", MediaCache.topicPublishKey);
        org.robolectric.android.controller.ActivityController<PhotoCropActivity> screen =
                Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup();
        PhotoCropActivity crop = screen.get();
        // The screen is destroyed before loadImage is called, so the decode finishes with the
        // activity gone.
        screen.pause().stop().destroy();
        crop.loadImage(photo.getPath());  // the decode ends after the screen has closed
        // A nonzero targetWidth means the decode finished, and the extra 500 ms gives other
        // threads time to fail.
        await(() -> crop.targetWidth > 0);
        Thread.sleep(500);
        // The assertion message shows the caught throwable when there is one.
        assertTrue(String.valueOf(crash[0]), crash[0] == null);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeDecodedClosesTheCropsLoadingDialog() throws Exception {
        File broken = new File(photo.getParentFile(), "IMG_0002.jpg");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent cropIntent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("image_path", broken.getPath()).putExtra("ratio", 1.0).putExtra("upload", false)
                .putExtra("key", MediaCache.topicPublishKey);
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().visible().get();
        // The loading dialog is the latest one shown during setup.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != null);
        // The failed decode must hide the dialog, and the bitmap stays null.
        await(() -> !loading.isShowing());
        assertTrue(crop.bitmap == null);
    }
}
