/*
 * Drives the make screen into the short film's photo picker under Robolectric with a paused main
 * looper, feeding the picker two real 600 x 400 JPEG files through a fake media-store provider.
 * setUp points every server URL at a freshly started BackendStandIn, writes the photos into the
 * shared photos list, and registers TwoPhotoMediaStore under the MediaStore authority, so the
 * provider serves the files that the same test just wrote. Each test opens the picker from the
 * Intent the make screen started. It then polls the picker's view tree until two cells carrying
 * root_view exist, clicks them, and checks the selection state.
 */
package cn.galvivo.modules.short_film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.ui.activity.hanlder.MakeEntryHelper;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The make screen's 短影片 opens the short film's picker, which lists the device's photos from the
 * media store; tapping two keeps both in the film's selection.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShortFilmPickerTest {
    /**
     * Shared between setUp and TwoPhotoMediaStore, which Robolectric instantiates itself and so
     * cannot be handed the files. It is cleared in setUp, so each test sees only the two files it
     * wrote.
     */
    static final List<File> photos = new ArrayList<>();
    private BackendStandIn server;

    /** The device's media store: two photos of 600 x 400. */
    public static class TwoPhotoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            // Only image URIs at the first page return rows. A video URI, or a Bundle whose
            // QUERY_ARG_OFFSET is nonzero, gets an empty cursor with the same columns, so a picker
            // paging by offset stops after one page. For example, offset 0 yields both rows and
            // offset 2 yields none.
            if (uri.toString().contains("images") && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                for (int i = 0; i < photos.size(); i++) {
                    File p = photos.get(i);
                    // IDs start at 1, and DATE_MODIFIED drops one second per index, so IMG_0 is
                    // the newest. Width and height match the size the files are written at, and
                    // SIZE is the real file length.
                    c.addRow(new Object[]{i + 1L, p.getAbsolutePath(), p.getName(), "Camera", p.length(), 600, 400,
                            System.currentTimeMillis() / 1000 - i});
                }
            }
            return c;
        }
        /**
         * The selection-string overload passes a null Bundle, which the check above treats as
         * offset 0, so it returns the rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        // All four server slots take the same base URL, and they are set before initClient runs,
        // so the client's calls reach the local BackendStandIn.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        photos.clear();
        for (int i = 0; i < 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + i + ".jpg");
            photo.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // Seeding with the index gives each photo distinct but repeatable pixels.
            java.util.Random random = new java.util.Random(i);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            }
            ImageIO.write(image, "jpg", photo);
            photos.add(photo);
        }
        // Puts TwoPhotoMediaStore behind the media store's authority, so the picker's
        // ContentResolver queries land in it.
        Robolectric.setupContentProvider(TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        // Both the older storage permissions and the per-media ones are granted, so the picker's
        // check passes whichever of them it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, about 20 s in all, and drains the paused main
     * looper between checks so that work posted from background threads can run. A condition still
     * false at the end fails the test through the final assertTrue.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Pops the next Intent the application recorded as started; each call consumes one, and it
     * gives null when none is pending.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first walk that adds v and every descendant with the matching id, in child order, so
     * out lists the cells as the tree holds them.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    @Test
    public void twoDevicePhotosTappedAreChosen() throws Exception {
        // The short-film entry only records a started Intent; the picker is then built from that
        // Intent by hand.
        Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        new MakeEntryHelper(make).openShortFilm("make");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = next();
        assertEquals(NewPhotoAndVideoSelectActivity2.class.getName(), pick.getComponent().getClassName());
        NewPhotoAndVideoSelectActivity2 picker = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity2.class, pick)
                .setup().visible().get();
        List<View> cells = new ArrayList<>();
        // The lambda clears cells and collects again on every poll, because rows may still be
        // binding. Two or more cells means both photos are on screen.
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 2; });
        cells.get(0).performClick();
        cells.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The singleton's list is read right after the looper has drained the click handlers; two
        // clicks on different cells must leave two entries.
        assertEquals(2, ShortFilmSelectorManager.INSTANCE.selectMediaList.size());
    }

    @Test
    public void aChosenPhotoIsMarkedOverItsWholeCellAndHidesTheEmptyHint() throws Exception {
        Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        new MakeEntryHelper(make).openShortFilm("make");
        shadowOf(Looper.getMainLooper()).idle();
        NewPhotoAndVideoSelectActivity2 picker = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity2.class, next())
                .setup().visible().get();
        List<View> cells = new ArrayList<>();
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 2; });
        cells.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is looked up inside the clicked cell, and its layout params must equal the
        // cell's, so a mark smaller than its cell fails.
        View mark = cells.get(0).findViewById(R.id.select_overlay);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(cells.get(0).getLayoutParams().width, mark.getLayoutParams().width);
        assertEquals(cells.get(0).getLayoutParams().height, mark.getLayoutParams().height);
        // With one photo chosen, the picker's empty_view must be GONE.
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
    }
}
