/*
 * Runs the story maker against one shared local backend, with a signed-in user and two generated
 * photos served through a test media-store provider. Setup signs in by phone code, writes two
 * noise-filled JPEGs, registers TwoPhotoMediaStore under the media authority and grants media
 * permissions; start is public so SplitBodyMakerTest reuses it. The main test walks the blank
 * editor, photo picker, preview, share screen and publishing, then checks what the backend stored.
 * The other tests cover a double tap in the picker, a share with no description, and the editor
 * JSON built from one photo item and one video item.
 */
package cn.galvivo.modules.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.ui.activity.SelectPhotoOrVideoActivity;
import cn.galvivo.modules.story.ui.activity.StoryEditActivity;
import cn.galvivo.modules.story.ui.activity.StoryPreviewActivity;
import cn.galvivo.modules.story.ui.activity.StoryVideoShareActivity;
import cn.galvivo.modules.story.manager.StoryRenderContextManager;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.event.StoryTopicEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import cn.galvivo.ui.view.v4.XBaseView;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The story maker from its route: the blank story opens with its add menu, two photos picked from
 * the device go in as two items, and 下一步 hands them to the preview.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoryMakerTest {
    /**
     * Static so the provider, created by Robolectric rather than by this test, can read paths and
     * sizes; start fills it, so any query made before start would hit null entries.
     */
    private static final File[] photos = new File[2];

    /** The device's media store: two photos. */
    public static class TwoPhotoMediaStore extends ContentProvider {
        /**
         * Returning true lets the provider register and serve queries.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Image rows are returned only for a URI containing "images" and only for the first page
         * (no arguments, or offset 0). A loader that asks again with a larger offset gets an empty
         * cursor, and other URIs, such as video queries, also get an empty cursor with the same
         * columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            if (uri.toString().contains("images") && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                for (int i = 0; i < photos.length; i++) {
                    // Each row gets id i+1, the bucket "Camera", the file's byte size, and 600 by
                    // 400 to match the written images. The modified time is one second older per
                    // index: photo 0 is stamped now and photo 1 one second earlier, so a
                    // newest-first sort lists photo 0 first.
                    c.addRow(new Object[]{i + 1L, photos[i].getAbsolutePath(), photos[i].getName(), "Camera", photos[i].length(), 600, 400,
                            System.currentTimeMillis() / 1000 - i});
                }
            }
            return c;
        }
        /**
         * The older query overload delegates with no arguments, which counts as the first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        // Signs in through the backend's own endpoints: request a code, read it back with
        // lastCodeSentTo, verify it, then log in with the token the verify call returns.
        String phone = "13800009151";  // Signed in, as publishing asks
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        // Setup fails here, before any screen opens, if the login did not succeed.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        for (int i = 0; i < photos.length; i++) {
            // The files go under the app's external files directory, and mkdirs creates that
            // directory if it is missing.
            photos[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "STORY_" + i + ".jpg");
            photos[i].getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // Seeding with the index gives each photo its own fixed noise, so the two files differ
            // from each other but are identical on every run.
            java.util.Random random = new java.util.Random(i);
            for (int x = 0; x < 600; x++) for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            ImageIO.write(image, "jpg", photos[i]);
        }
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to
        // TwoPhotoMediaStore.
        Robolectric.setupContentProvider(TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        // Both the storage permissions and the per-type image and video permissions are granted,
        // so the picker has read access whichever set it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Polls up to 500 times at 20 ms, at least 10 s of real time, idling the main looper after
     * each sleep; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the text from the toast's custom tv_toast view, or returns null when no toast has been
     * shown yet.
     */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Consumes the next intent started from the given activity, checks its target class, then
     * builds that activity through setup and visible; each call needs its own started intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /**
     * An exact 1080 by 1920 measure and layout makes a RecyclerView create its children, so they
     * can be clicked by index.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aStoryOfTwoPhotosReachesThePreview() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        StoryEditActivity.showActivity(home, -1, false, true);  // a blank story
        StoryEditActivity editor = open(home, StoryEditActivity.class);
        // the blank story of the stand-in's base configuration: no items yet, the add menu open
        View menu = StoryEditActivity.getBottomMenu(editor);
        // The add menu appearing is the sign the blank story has finished loading.
        await(() -> menu.getVisibility() == View.VISIBLE);
        assertEquals(0, StoryEditActivity.getAdapter(editor).getData().size());

        menu.findViewById(R.id.story_add_photo).performClick();
        SelectPhotoOrVideoActivity picker = open(editor, SelectPhotoOrVideoActivity.class);
        XBaseView<?, ?> days = picker.findViewById(R.id.media_list_view);
        await(() -> days.getRecyclerView().getAdapter() != null && days.getRecyclerView().getAdapter().getItemCount() > 0);
        layOut(days.getRecyclerView());
        // The outer list holds one row per day; the inner grid of the first row holds that day's
        // photos and needs its own layout before it has children.
        RecyclerView grid = days.getRecyclerView().getChildAt(0).findViewById(R.id.recycler_view);
        layOut(grid);
        // Two children means both provider rows are shown in the grid.
        await(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.root_view).performClick();
        grid.getChildAt(1).findViewById(R.id.root_view).performClick();
        // Confirm hands the picks back to the editor; the idle runs the posted work before the
        // picker's finishing state is checked.
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(2, StoryEditActivity.getAdapter(editor).getData().size());
        // The first cell tapped holds photos[0] and becomes item 0.
        assertEquals(photos[0].getAbsolutePath(), StoryEditActivity.getAdapter(editor).getData().get(0).storyPhoto.localPath);

        editor.findViewById(R.id.next_button).performClick();
        // 下一步 hands the two items to the preview (which renders through the native story renderer,
        // not on this host)
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(StoryPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview gets its items through the StoryDataPool singleton, which is checked
        // directly here.
        assertEquals(2, StoryDataPool.INSTANCE.storyItems.size());
        assertEquals(photos[1].getAbsolutePath(), StoryDataPool.INSTANCE.storyItems.get(1).storyPhoto.localPath);

        // A topic picked (as the topic list sends it), 发布 opens the share screen, which makes the
        // video (the renderer's recorder stand-in writes it); 彩友圈 publishes it under the topic on one's page
        StoryPreviewActivity preview = Robolectric.buildActivity(StoryPreviewActivity.class, next).setup().get();
        // The topic is posted on the default EventBus the way the topic list sends it, so the
        // preview holds topic 303 before 发布 is pressed.
        StoryTopicEvent topic = new StoryTopicEvent("");
        topic.id = "303";  // 旅行日记 (StoryWorkPageTest counts the works of 我的家乡 in the shared stand-in)
        topic.title = "旅行日记";
        EventBus.getDefault().post(topic);
        preview.findViewById(R.id.tv_share).performClick();
        StoryVideoShareActivity share = open(preview, StoryVideoShareActivity.class);
        // set_cover becoming visible marks the video as made.
        await(() -> share.findViewById(R.id.set_cover).getVisibility() == View.VISIBLE);  // made
        RecyclerView channels = share.findViewById(R.id.share_list);
        layOut(channels);
        channels.getChildAt(5).performClick();  // 彩友圈
        // The share screen keeps its work in a private field named video, read here by reflection;
        // publishing sets its server id.
        Video work = ReflectionHelpers.getField(share, "video");
        await(() -> "操作成功".equals(toast()));
        // The stored name is the topic title wrapped in # marks, and the new work comes first
        // among the user's first 20 works.
        assertEquals("#旅行日记#", ServerApi.getVideoDetail(work.getIdInServer()).getName());
        assertEquals(work.getIdInServer().intValue(), ServerApi.getUserVideoList(null, 20, ServerHandler.getCurrentUserId()).get(0).getTarget().optInt("id"));
    }

    @Test
    public void aPhotoTappedTwiceGoesInOnce() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        StoryEditActivity.showActivity(home, -1, false, true);
        StoryEditActivity editor = open(home, StoryEditActivity.class);
        View menu = StoryEditActivity.getBottomMenu(editor);
        await(() -> menu.getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.story_add_photo).performClick();
        SelectPhotoOrVideoActivity picker = open(editor, SelectPhotoOrVideoActivity.class);
        XBaseView<?, ?> days = picker.findViewById(R.id.media_list_view);
        await(() -> days.getRecyclerView().getAdapter() != null && days.getRecyclerView().getAdapter().getItemCount() > 0);
        layOut(days.getRecyclerView());
        RecyclerView grid = days.getRecyclerView().getChildAt(0).findViewById(R.id.recycler_view);
        layOut(grid);
        await(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.root_view).performClick();
        grid.getChildAt(0).findViewById(R.id.root_view).performClick();
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two taps on the same cell still yield a single item.
        assertEquals(1, StoryEditActivity.getAdapter(editor).getData().size());
    }

    @Test
    public void aStoryWithoutTopicOrWordsIsNotPublished() throws Exception {
        // The share screen is built directly on a one-photo StoryDataPool, skipping the editor and
        // preview, with no topic and no description set.
        StoryRenderContextManager.INS.init();
        StoryDataPool.INSTANCE.clear();
        StoryDataPool.INSTANCE.storyItems = new java.util.ArrayList<>();
        StoryItem item = new StoryItem();
        item.type = StoryItem.PHOTOTYPE;
        item.storyPhoto = new cn.galvivo.modules.story.model.bean.StoryPhoto();
        item.storyPhoto.localPath = photos[0].getAbsolutePath();
        StoryDataPool.INSTANCE.storyItems.add(item);
        StoryVideoShareActivity share = Robolectric.buildActivity(StoryVideoShareActivity.class).setup().get();
        await(() -> share.findViewById(R.id.set_cover).getVisibility() == View.VISIBLE);
        RecyclerView channels = share.findViewById(R.id.share_list);
        layOut(channels);
        channels.getChildAt(5).performClick();
        // The toast shows the missing-description message.
        assertEquals("您还没有添加作品描述呢！", toast());
        // A null server id means nothing was published.
        assertNull(((Video) ReflectionHelpers.getField(share, "video")).getIdInServer());
    }

    @Test
    public void aVideoItemGoesToTheEditorWithItsClip() {
        StoryDataPool.INSTANCE.clear();
        StoryDataPool.INSTANCE.storyItems = new java.util.ArrayList<>();
        StoryItem photo = new StoryItem();
        photo.type = StoryItem.PHOTOTYPE;
        photo.storyPhoto = new cn.galvivo.modules.story.model.bean.StoryPhoto();
        photo.storyPhoto.localPath = photos[0].getAbsolutePath();
        StoryDataPool.INSTANCE.storyItems.add(photo);
        StoryItem clip = new StoryItem();  // as the video picker hands it over: a clip, no photo
        clip.type = StoryItem.VIDEOTYPE;
        clip.storyVideo = new cn.galvivo.modules.story.model.bean.StoryVideo();
        clip.storyVideo.localPath = "/sdcard/clip.mp4";
        StoryDataPool.INSTANCE.storyItems.add(clip);
        StoryDataPool.INSTANCE.storyMusic = new cn.galvivo.modules.story.model.bean.StoryMusic();

        // buildEditorJson turns the pool's items into segments in order: segment 0 carries the
        // photo's path, and segment 1 carries type video and the clip's path.
        cn.galvivo.renderer.library.json.JsonValue json = app.story.StoryRequestBuilder.buildEditorJson();
        assertEquals(photos[0].getAbsolutePath(), json.get("segments").get(0).getString("path"));
        assertEquals("video", json.get("segments").get(1).getString("type"));
        assertEquals("/sdcard/clip.mp4", json.get("segments").get(1).getString("path"));
    }
}
