/*
 * Puts files into the host device's media store for tests and answers media-store queries for
 * them. Each install method writes N files under the app's external files directory, keeps them in
 * a static list and registers this provider for the media-store authority. The lists are static,
 * so whichever provider instance is registered sees every installed file. Queries are routed by
 * words in the URI: video first, then audio, then images. insert and openFile work as a pair:
 * insert names a file for a save and returns an id, and openFile opens that file by the id.
 */
package cn.galvivo.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The host device's photos (-Dhost.photos=N): N photos of 600 x 400 in the device's media store,
 * newest first, for the screens that pick the device's photos (the material picker, the albums).
 */
public class DevicePhotos extends ContentProvider {
    /**
     * Index i becomes row id i + 1 and is dated i seconds before now, so index 0 is the newest.
     */
    private static final List<File> photos = new ArrayList<>();

    static void install(Application app, int count) throws Exception {
        // Seeded with the count, so the same -Dhost.photos value draws the same pixels on every
        // run.
        Random random = new Random(count);
        for (int i = 0; i < count; i++) {
            File photo = new File(app.getExternalFilesDir(null), "DCIM_" + (i + 1) + ".jpg");
            photo.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // Each photo has one base colour. Each pixel XORs in green noise of up to 31, shifted
            // by 8 bits, and the low byte of x * y in blue. For example, at x = 3, y = 5 the blue
            // bits flip by 15, so the photos differ and none is flat.
            int base = random.nextInt(0xFFFFFF);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 400; y++) image.setRGB(x, y, base ^ (random.nextInt(32) << 8) ^ (x * y & 0xFF));
            }
            ImageIO.write(image, "jpg", photo);
            photos.add(photo);
        }
        // Registered after the files exist, so a query made right away finds them; each install
        // method repeats this registration.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        System.out.println("[host] the device holds " + count + " photos");
    }

    // The device's clips (-Dhost.videos=N), newest first, each a 12 s 720 x 1280 clip to its media reader
    private static final List<File> videos = new ArrayList<>();

    /**
     * The clips are empty 8 KB files. What the app reads about a clip comes from the metadata and
     * frames registered under its absolute path, which must be the same path the rows report.
     */
    static void installVideos(Application app, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            File clip = new File(app.getExternalFilesDir(null), "DCIM_clip_" + (i + 1) + ".mp4");
            clip.getParentFile().mkdirs();
            java.nio.file.Files.write(clip.toPath(), new byte[8192]);
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            // The frame is a tenth of the clip's size on each side; adding i * 0x203010 gives each
            // clip its own solid colour.
            android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(72, 128, android.graphics.Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF3A6EA5 + i * 0x203010);
            // A clip has a picture at each of its frames (25 a second), not only at its start
            for (long t = 0; t <= 12_000_000L; t += 40_000L) {
                // Times are in microseconds: steps of 40 000 from 0 to 12 000 000 inclusive give
                // 301 frames, each the same bitmap.
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), t, frame);
            }
            videos.add(clip);
        }
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        System.out.println("[host] the device holds " + count + " clips");
    }

    /**
     * Every clip reports size 0, 720 x 1280 and 12000 ms, matching its metadata, with ids from
     * 100. Only a query with no arguments or offset 0 gets rows, so any later page is empty and
     * paging stops after the first page.
     */
    private static Cursor videoRows(Bundle args) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION});
        if (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0) {
            for (int i = 0; i < videos.size(); i++) {
                File v = videos.get(i);
                c.addRow(new Object[]{100L + i, v.getAbsolutePath(), v.getName(), "Camera", 0, 720, 1280,
                        System.currentTimeMillis() / 1000 - i, 12000});
            }
        }
        return c;
    }

    // The device's songs (-Dhost.audios=N) in its media store, for the music pickers' local page
    private static final List<File> songs = new ArrayList<>();

    static void installAudios(Application app, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            File song = new File(app.getExternalFilesDir(null), "Music_" + (i + 1) + ".mp3");
            song.getParentFile().mkdirs();
            java.nio.file.Files.write(song.toPath(), new byte[4096]);
            songs.add(song);
        }
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        System.out.println("[host] the device holds " + count + " songs");
    }

    /**
     * Every audio query gets all the songs, whatever its arguments. Titles are Song 1, Song 2 and
     * so on, ids start at 200, and each song is one second longer than the one before, so the
     * third song is 182000 ms.
     */
    private static Cursor audioRows() {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM});
        for (int i = 0; i < songs.size(); i++) {
            File s = songs.get(i);
            c.addRow(new Object[]{200L + i, "Device", "Song " + (i + 1), s.getAbsolutePath(), s.getName(), 180000 + i * 1000, "Music"});
        }
        return c;
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (uri.toString().contains("video")) return videoRows(args);
        if (uri.toString().contains("audio")) return audioRows();
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
        // Rows come only for URIs containing images, and only on the first page. A URI naming none
        // of the three kinds gets this cursor with its columns and no rows.
        if (uri.toString().contains("images") && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
            for (int i = 0; i < photos.size(); i++) {
                File p = photos.get(i);
                c.addRow(new Object[]{i + 1L, p.getAbsolutePath(), p.getName(), "Camera", p.length(), 600, 400,
                        System.currentTimeMillis() / 1000 - i});
            }
        }
        return c;
    }

    /**
     * The older query form carries no paging arguments, so it passes null and always gets the full
     * first page.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
    @Override public String getType(Uri uri) { return null; }
    // A picture the app saves to the device (its gallery): a row of its own and a file to write it to
    private static final List<File> saved = new ArrayList<>();

    /**
     * The n-th save is named saved_n_ followed by the display name from its values, and its id is
     * 1000 + n. No file is created here; openFile opens it with whatever mode the caller asks for.
     */
    @Override public Uri insert(Uri uri, ContentValues values) {
        saved.add(new File(getContext().getExternalFilesDir(null), "saved_" + (saved.size() + 1) + "_"
                + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return ContentUris.withAppendedId(uri, 1000 + saved.size());
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Maps an id back to its list index: the first save's id 1001 gives index 0 and 1002 gives
        // index 1. It only resolves ids that insert returned.
        return ParcelFileDescriptor.open(saved.get((int) ContentUris.parseId(uri) - 1001), ParcelFileDescriptor.parseMode(mode));
    }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
