/*
 * Drives the lyric video flow end to end under Robolectric. Each screen is built from the Intent
 * that the previous screen started, its controls are clicked, and the shared
 * LyricVideoInstance.INS is checked after each step. signIn starts a new backend, points every
 * server setting at it, logs in with a phone code, grants storage permissions, writes a small .flv
 * file and registers DeviceClips under the MediaStore authority; ReadableClips then answers the
 * metadata for that file. The static fields ReadableClips.clipMs and DeviceClips.clip are shared
 * by the shadow, the provider and the tests, so signIn resets them before every test. await pumps
 * the main looper while polling, because the screens load over the network and post results back
 * to it.
 */
package cn.galvivo.modules.lyric_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.modules.lyric_video.ui.activity.SelectMusicFragmentActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoCutActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoFilterActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoImportActivity;
import cn.galvivo.modules.lyric_video.ui.activity.VideoRepleaseActivity;
import cn.galvivo.modules.main.ui.activity.LyricVideoShareActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import server.BackendStandIn;

/**
 * The lyric video maker: a music of the stand-in's list is picked and
 * fetched, a clip of the device is picked and cut, a filter chosen, the video is made and published
 * (the stand-in keeps the work under the music's lyrics) and shared from its share screen. The host's
 * media reader stands in for a device that reads the clip (ReadableClips), the device's media store
 * holds the one clip (DeviceClips).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LyricVideoMakerTest.ReadableClips.class)
public class LyricVideoMakerTest {

    /** A device's media reader: any file it is given reads as a clip of clipMs, 720 x 1280, with a blank frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class ReadableClips {
        /**
         * Static so a test can change it before the screen under test creates its retriever.
         * DeviceClips also reports it as the row's DURATION, so the store and the reader agree on
         * the length. The default of 12000 ms is the 12 s upper bound checked on videoEnd.
         */
        static long clipMs = 12000;
        private String path;

        /**
         * Paths that do not exist on disk are refused. Only a successful call sets path, and the
         * later calls use path as the sign that a source is open.
         */
        @Implementation
        protected void setDataSource(String path) {
            if (!new File(path).exists()) throw new IllegalArgumentException(path);
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) {
            // Before a successful setDataSource, every key reads as null, as if nothing were
            // opened.
            if (path == null) return null;
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return "720";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return "1280";
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // Example: with clipMs at 2000 this returns "2000", the value the short-clip
                    // test relies on.
                    return String.valueOf(clipMs);
                default:
                    return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs) {
            // timeUs is ignored. The frame is 72 x 128, a tenth of the reported 720 x 1280 in each
            // direction, and its pixels are never drawn on.
            return path == null ? null : Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected void release() {
        }
    }

    /** The device's media store: one clip, the file clip. */
    public static class DeviceClips extends ContentProvider {
        /**
         * Set by signIn before the provider is registered. query dereferences it, so a query made
         * before then would throw a NullPointerException.
         */
        static File clip;

        @Override public boolean onCreate() { return true; }

        /**
         * The columns are those of a video MediaStore query. A row is added only for a URI
         * containing "video" and only for the first page (no Bundle, or offset 0), so the list
         * sees exactly one clip however it pages.
         */
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION});
            // Example: a query with QUERY_ARG_OFFSET 20 gets the column header and no rows, which
            // ends paging.
            if (uri.toString().contains("video") && (args == null || args.getInt(android.content.ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                // The values follow the column order: id 1, absolute path, file name, bucket
                // "Camera", size 0, 720 x 1280, modification time in seconds, and the duration in
                // ms taken from ReadableClips.
                c.addRow(new Object[]{1L, clip.getAbsolutePath(), clip.getName(), "Camera", 0, 720, 1280,
                        System.currentTimeMillis() / 1000, (int) ReadableClips.clipMs});
            }
            return c;
        }

        /**
         * The legacy query form drops the selection, arguments and sort order, and passes a null
         * Bundle, which the offset check treats as the first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted but change nothing, so insert, delete and update report no row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Started anew in signIn and stopped after each test. Its baseUrl is where every server
     * setting points.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server slots, the Retrofit client and the Settings domains get the same base
        // URL, so every request the screens make reaches the backend started above.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        Settings.getInstance().applyDomains(base, base, base, base);
        String phone = "13800006161";
        // Sign-in takes three steps: ask for a code, read it back with lastCodeSentTo and verify
        // it for a token, then log in with that token. The assert fails setup if login returns
        // null.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO);
        // the device's player plays any file or address it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // an .flv clip: the cut screen plays it with the ijk player; an .mp4 one goes to the Jiaozi player, whose
        // thread stops the process here, where a TextureView never gets its surface
        File clip = new File(AppConfig.externalDir, "DCIM_clip.flv");
        // Creates the external directory if it is absent. The 4096 zero bytes only make the file
        // exist, since ReadableClips answers all of its metadata.
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        DeviceClips.clip = clip;
        // Reset because the short-clip test lowers it to 2000, and a static value outlives a
        // single test.
        ReadableClips.clipMs = 12000;
        // Registers DeviceClips under MediaStore.AUTHORITY, so resolver queries for device videos
        // reach it.
        Robolectric.setupContentProvider(DeviceClips.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times. Each round sleeps 50 ms of real time for background threads and
     * advances the main looper by 100 ms, so posted results and delayed tasks run. The wait lasts
     * at most about 20 s, and the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Pops from the application shadow's queue, so each call uses up one Intent. A second call
     * with no new start returns null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * An exact 1080 x 1920 measure and layout makes a RecyclerView create its row views, so
     * getChildAt has children to return.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aClipWithAChosenMusicIsMadePublishedAndShared() throws Exception {
        // A plain Activity serves only as the caller whose started Intent can be read back.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SelectMusicFragmentActivity.start(from, true, null, "");  // no control of the app opens the lyric video maker
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectMusicFragmentActivity.class.getName(), opened.getComponent().getClassName());

        // the music list: the stand-in's two musics under the list's head; the first is picked and fetched
        SelectMusicFragmentActivity music = Robolectric.buildActivity(SelectMusicFragmentActivity.class, opened).setup().get();
        cn.galvivo.ui.view.v4.XBaseView<?, ?> musics = music.findViewById(R.id.xbv_music_list);
        await(() -> musics.getData() != null && musics.getData().size() == 2);
        RecyclerView list = musics.getRecyclerView();
        layout(list);
        // Child 0 is the list's head, so child 1 is the first music's row.
        list.getChildAt(1).performClick();
        ((cn.galvivo.ui.view.TopBar) music.findViewById(R.id.top_bar)).getRightBtn().performClick();
        // peek leaves the Intent in the queue, so nextStarted below still gets it. The wait is
        // needed because the import screen starts only after the music has been fetched.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent importing = nextStarted();
        assertEquals(VideoImportActivity.class.getName(), importing.getComponent().getClassName());
        LyricVideoInstance ins = LyricVideoInstance.INS;
        assertEquals("你问我爱你有多深 我爱你有几分", ins.videoName);
        assertTrue(new File(ins.musicPath).length() > 0 && new File(ins.musicAlbumPath_2).length() > 0);
        assertEquals(15.0f, ins.musicDuration, 0.01f);

        // the device's clip, picked and taken on to the cut
        VideoImportActivity imports = Robolectric.buildActivity(VideoImportActivity.class, importing).setup().get();
        RecyclerView clips = imports.findViewById(R.id.recycler_view);
        await(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() == 2);
        ((ViewGroup) clips.getParent().getParent()).findViewById(R.id.topBarRightBtn).performClick();
        Intent cutting = nextStarted();
        assertEquals(VideoCutActivity.class.getName(), cutting.getComponent().getClassName());

        // the cut: at most the music's length of the 12 s clip, from its start
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, cutting).setup().get();
        cn.galvivo.modules.lyric_video.ui.view.VideoThumbCutWidget bar = cut.findViewById(R.id.vtcw_view);
        // A positive right-cursor time shows that the thumbnail bar has been set up from the
        // clip's duration.
        await(() -> bar.getRightCursorTime() > 0);
        cut.findViewById(R.id.tv_next).performClick();
        Intent filtering = nextStarted();
        assertEquals(VideoFilterActivity.class.getName(), filtering.getComponent().getClassName());
        assertEquals(DeviceClips.clip.getAbsolutePath(), ins.videoPath);
        // Example: with a 15 s music and a 12 s clip, the cut can run at most to 12 s, and it must
        // still last at least 3 s.
        assertTrue(ins.videoEnd - ins.videoStart >= 3f && ins.videoEnd <= 12f);

        // a filter, then 完成 makes the video
        VideoFilterActivity filter = Robolectric.buildActivity(VideoFilterActivity.class, filtering).setup().get();
        RecyclerView filters = filter.findViewById(R.id.rcy_filters);
        layout(filters);
        // After layout, row 3's picture is clicked and videoFilterIndex becomes 3, so row
        // positions map directly to filter indices.
        filters.getChildAt(3).findViewById(R.id.iv_pic).performClick();
        assertEquals(3, ins.videoFilterIndex);
        filter.findViewById(R.id.tv_complate).performClick();
        Intent making = nextStarted();
        assertEquals(VideoRepleaseActivity.class.getName(), making.getComponent().getClassName());

        VideoRepleaseActivity maker = Robolectric.buildActivity(VideoRepleaseActivity.class, making).setup().get();
        // The share screen starts only once the work is made and published, so this waits with
        // peek and keeps the Intent for nextStarted.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sharing = nextStarted();
        assertEquals(LyricVideoShareActivity.class.getName(), sharing.getComponent().getClassName());
        assertTrue(maker.isFinishing());
        Video made = (Video) sharing.getSerializableExtra("video");
        // A positive server id shows that the backend stored the work. Its detail carries the name
        // of the music picked earlier.
        assertTrue(made.getIdInServer() > 0);
        assertEquals("你问我爱你有多深 我爱你有几分", ServerApi.getVideoDetail(made.getIdInServer()).getName());

        // 彩友圈 shares the work
        LyricVideoShareActivity share = Robolectric.buildActivity(LyricVideoShareActivity.class, sharing).setup().get();
        RecyclerView channels = share.findViewById(R.id.share_list);
        layout(channels);
        // Child 5 is the 彩友圈 channel. The backend records the share with the work's id and channel
        // "15".
        channels.getChildAt(5).performClick();
        await(() -> !backend.hubEndpoints.shares.isEmpty());
        assertEquals(String.valueOf(made.getIdInServer()), backend.hubEndpoints.shares.get(0).get("id").getAsString());
        assertEquals("15", backend.hubEndpoints.shares.get(0).get("channel").getAsString());
    }

    @Test
    public void aClipShorterThanTheShortestCutClosesTheCut() throws Exception {
        // 2000 ms gives a 2 s clip. musicDuration is set because INS is shared and could otherwise
        // hold whatever an earlier test left in it.
        ReadableClips.clipMs = 2000;
        LyricVideoInstance.INS.musicDuration = 15f;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("videoPath", DeviceClips.clip.getAbsolutePath());
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        // The screen may finish only after reading the clip, so await polls instead of checking
        // once.
        await(cut::isFinishing);
    }

    @Test
    public void aCutWithNoClipCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class);
        // Only create runs, because the screen finishes during creation when no videoPath extra is
        // given. destroy then tears the controller down.
        org.robolectric.android.controller.ActivityController<VideoCutActivity> cut = Robolectric.buildActivity(VideoCutActivity.class, intent).create();
        assertTrue(cut.get().isFinishing());
        cut.destroy();
    }
}
