/*
 * Opens the music picker the way the material-upload list does, fed by a ContentProvider
 * registered under the MediaStore authority that serves four fixed rows. The test writes files for
 * three of those rows, then checks which songs the list shows. It also checks that tapping a song
 * and then its 上传 action starts MusicUploadActivity with that song. DeviceSongs reads its folder
 * from a static field, so the test sets that field before registering the provider. The list fills
 * asynchronously, so waitFor alternates real sleeps with main-looper idles until it has rows.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.main.material_upload.MusicUploadActivity;
import cn.galvivo.modules.main.ui.fragment.MaterialUploadListFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的素材's 上传音乐 (MaterialUploadListFragment) opens the music picker on the device's songs: the
 * media store's music whose file is there and which lasts 3 s or more; a song's 上传 opens the music
 * upload page with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialMusicPickTest {

    /** The device's media store: four songs, one too short and one whose file is gone. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; the test sets it before
         * registration and every query builds its file paths from it.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets a fresh cursor with these seven columns and the same four rows,
            // whatever uri, projection, selection or sort order is asked for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM});
            c.addRow(new Object[]{1L, "Lan", "湖边晨曲", new File(dir, "a.mp3").getPath(), "a.mp3", 185000, "Lake"});
            // A duration of 2000 ms is under 3 s, so this row is expected to be left out even
            // though its file exists.
            c.addRow(new Object[]{2L, "Lan", "铃声", new File(dir, "b.mp3").getPath(), "b.mp3", 2000, "Lake"});
            // The test never writes gone.mp3, so this row has no file behind it and is expected to
            // be dropped despite its 200000 ms length.
            c.addRow(new Object[]{3L, "Mei", "已删除", new File(dir, "gone.mp3").getPath(), "gone.mp3", 200000, "Lake"});
            c.addRow(new Object[]{4L, "Mei", "生日歌", new File(dir, "c.mp3").getPath(), "c.mp3", 60000, "Home"});
            return c;
        }

        /**
         * Type lookups and writes return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each round so posted
     * results get delivered; the final assertTrue fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theUploadPickerListsTheDevicesSongsAndUploadsOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        dir.mkdirs();
        // Only a, b and c get 1 KiB files; gone.mp3 is left absent.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            Files.write(new File(dir, name).toPath(), new byte[1024]);
        }
        DeviceSongs.dir = dir;
        // Registering under MediaStore.AUTHORITY routes content-resolver queries on media-store
        // URIs to DeviceSongs.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);

        // as MaterialUploadListFragment's 上传音乐 opens it
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // showActivity only records a start on the host; the recorded intent is then used to build
        // the real picker with the same extras.
        MultiMusicNewActivity.showActivity(host, true, MaterialUploadListFragment.class.getSimpleName(), false);
        Intent opened = shadowOf(host).getNextStartedActivity();
        MultiMusicNewActivity picker = Robolectric.buildActivity(MultiMusicNewActivity.class, opened).setup().get();
        RecyclerView list = picker.findViewById(R.id.music_locallist);
        // Waits for at least two items because loading finishes off the main thread; the exact
        // count is asserted after layout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Measuring and laying out gives the RecyclerView a size so it binds view holders;
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Expected order: id 1 first and id 4 second, which is the provider's row order with ids 2
        // and 3 removed.
        assertEquals("湖边晨曲", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.musicnet_name)).getText().toString());
        assertEquals("生日歌", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.musicnet_name)).getText().toString());
        // the two songs and the add row: the short one and the one whose file is gone are left out
        assertEquals(3, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again after the click so the holder at position 1 is rebound with its selected
        // state before its action text is read.
        list.layout(0, 0, 1080, 1920);
        TextView upload = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.musicnet_action);
        assertEquals("上传", upload.getText().toString());
        upload.performClick();
        // The adapter's tap guard is a static key cleared 500 ms later: let that run, or the next test's tap is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        // The upload page may be started from the application context or from the picker, so both
        // shadows are checked.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(picker).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MusicUploadActivity.class.getName(), next.getComponent().getClassName());
        // The chosen song travels as a Serializable under select_music, inside the bundle_intent
        // extra bundle.
        MusicNetBeanResponse.MusicBean song = (MusicNetBeanResponse.MusicBean)
                next.getBundleExtra("bundle_intent").getSerializable("select_music");
        assertEquals("生日歌", song.name);
    }
}
