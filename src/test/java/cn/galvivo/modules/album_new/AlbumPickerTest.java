/*
 * Runs the album maker's flows under Robolectric with a paused main looper. A fake media store
 * serves the photos setUp writes and any clips a test adds, and a fresh BackendStandIn serves each
 * test. The tests push the make screen, picker, template list, editor, shots editor, drafts box,
 * share screen and user page along by reading each started intent and building the next activity
 * from it. Every controller a test builds goes into opened, so stopServer can destroy them all
 * before resetting the shared singletons and static caches. Limits are set by writing what
 * ServerHandler stores. Each refusal is checked by its toast or dialog text and by no further
 * intent being started.
 */
package cn.galvivo.modules.album_new;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.EditPhotoAndVideoActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.TemplateCategoryActivity;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ui.activity.hanlder.MakeEntryHelper;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The make screen's 做相册 opens the album maker's picker, which lists the device's photos from the
 * media store; a tap on a cell picks it (its corner check only previews the photo), 下一步 opens the editor,
 * whose 保存草稿 keeps the album as a draft, as does leaving it through the shots editor's 保存 (the drafts box opens),
 * and the draft reopens in the editor with its photos;
 * 下一步 with none picked goes nowhere and shows the picker's guide.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlbumPickerTest {
    /**
     * Photo files the provider lists. The provider is a static nested class that Robolectric
     * instantiates itself, so it can only reach test data through static fields. setUp clears and
     * refills this list.
     */
    private static final List<File> photos = new ArrayList<>();
    private BackendStandIn server;
    /**
     * Every activity controller a test builds, in build order. openPicker adds its controller
     * last, and the come-back test relies on that.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Clip files the provider lists under video URIs. This stays empty unless a test adds one.
     */
    private static final List<File> clips = new ArrayList<>();

    /** The device's media store: two photos of 600 x 400, and the 12 s clips a test puts there. */
    public static class TwoPhotoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Picks the table by URI text. A URI containing "video" gets the video columns with one
         * row per clip. Any other URI gets the image columns, with rows only for URIs containing
         * "images". Rows come back only for the first page (offset 0 or no args), so a request for
         * a later offset gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            if (uri.toString().contains("video")) {
                MatrixCursor v = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION});
                if (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0) {
                    // Every clip has id 100, 0 bytes, 720 x 1280 and a 12000 ms duration. Its
                    // modified time is 60 s after now, so it sorts ahead of every photo by date.
                    for (File clip : clips) v.addRow(new Object[]{100L, clip.getAbsolutePath(), clip.getName(), 0, 720, 1280,
                            System.currentTimeMillis() / 1000 + 60, 12000});
                }
                return v;
            }
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            if (uri.toString().contains("images") && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                for (int i = 0; i < photos.size(); i++) {
                    File p = photos.get(i);
                    // Photo i gets id i + 1 and a modified time i seconds before now; for example
                    // IMG_0 is now and IMG_1 is one second earlier. The size is the file's real
                    // length, while width and height are fixed at 600 x 400 to match the images
                    // written.
                    c.addRow(new Object[]{i + 1L, p.getAbsolutePath(), p.getName(), "Camera", p.length(), 600, 400,
                            System.currentTimeMillis() / 1000 - i});
                }
            }
            return c;
        }
        /**
         * The selection-style query forwards with null args, so it always returns the first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        /**
         * The store is read-only: type is unknown, and inserts, deletes and updates change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        cn.galvivo.login.FreshDatabase.reset();
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        photos.clear();
        clips.clear();
        for (int i = 0; i < 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + i + ".jpg");
            photo.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // The random pixels are seeded by the photo's index, so the two photos differ from
            // each other yet come out the same on every run.
            java.util.Random random = new java.util.Random(i);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            }
            ImageIO.write(image, "jpg", photo);
            photos.add(photo);
        }
        Robolectric.setupContentProvider(TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stopServer() {
        // Activities are destroyed first, and the looper is idled so the work their teardown posts
        // runs. Only then are the picks, the loader's list, the guide flag and the privilege cache
        // reset and the server stopped.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        MediaSingleInstance.INSTANCE.clearCache();
        cn.galvivo.modules.album_new.presenter.AlbumMediaLoader.instance = null;  // it keeps the list it read last
        cn.galvivo.modules.album_new.ui.fragment.AlbumLocalFragment.guideReady = false;
        cn.galvivo.ui.handler.SlidePrivilegeHandler.INS.resetCache();
        server.stop();
    }

    /**
     * Polls up to 400 times. Each try sleeps 50 ms of real time and advances the paused looper's
     * clock by 100 ms, so delayed posts due within about 40 s of looper time can fire. The wall
     * time stays near 20 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the next intent the application recorded as started and removes it, or null when
     * none is left. Callers poll with "x[0] != null || (x[0] = next()) != null", so the first
     * intent found is kept and not consumed again.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * True when any TextView in the tree, the root included, shows exactly the given text.
     */
    private static boolean says(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (says(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Adds every view carrying the id, the root included, in pre-order. The caller clears the list
     * when it needs a fresh scan.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /**
     * Opens the picker the way the make screen's 做相册 does, through MakeEntryHelper with "make". It
     * asserts that the started intent is the picker before building it.
     */
    private NewPhotoAndVideoSelectActivity openPicker(List<View> cells) throws Exception {
        Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        new MakeEntryHelper(make).openAlbum("make");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = next();
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        return openPicker(pick, cells);
    }

    private NewPhotoAndVideoSelectActivity openPicker(Intent pick, List<View> cells) throws Exception {
        // The controller joins opened before setup, so teardown destroys the picker even if the
        // wait below fails.
        ActivityController<NewPhotoAndVideoSelectActivity> c = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity.class, pick);
        opened.add(c);
        NewPhotoAndVideoSelectActivity picker = c.setup().visible().get();
        // Cells are the picker's views with id root_view. The list is cleared on each try, so
        // after the wait it holds the last scan, with at least the two photos.
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 2; });
        return picker;
    }

    @Test
    public void twoPhotosPickedAndSavedKeepADraft() throws Exception {
        List<View> cells = new ArrayList<>();
        NewPhotoAndVideoSelectActivity picker = openPicker(cells);
        cells.get(0).performClick();
        cells.get(1).performClick();
        // Both taps count as picks, so the shared selection holds two entries.
        assertEquals(2, MediaSingleInstance.INSTANCE.selectMediaList.size());
        picker.findViewById(R.id.btn_finish).performClick();
        Intent[] edit = new Intent[1];
        await(() -> edit[0] != null || (edit[0] = next()) != null);
        assertEquals(StudioPreviewActivity.class.getName(), edit[0].getComponent().getClassName());
        ActivityController<StudioPreviewActivity> c = Robolectric.buildActivity(StudioPreviewActivity.class, edit[0]);
        opened.add(c);
        StudioPreviewActivity editor = c.setup().visible().get();
        editor.findViewById(R.id.studio_save_btn).performClick();
        // The save writes a draft of type 8; the test waits until DraftDao finds one.
        await(() -> !DraftDao.getInstance().findByType(8).isEmpty());
        Draft draft = DraftDao.getInstance().findByType(8).get(0);
        assertEquals(MediaSingleInstance.INSTANCE.draft.getSlideCode(), draft.getSlideCode());
        // The draft's config path, once resolved, names a non-empty file on disk.
        assertTrue(new File(cn.galvivo.util.FilePathUtil.resolvePath(draft.getConfigPath())).length() > 0);

        // Leaving: back goes to the shots editor, whose back asks 是否保存为草稿？; 保存 says it is kept and opens the drafts box.
        editor.onBackPressed();
        // Back on the editor starts the shots editor right away, so its intent is already recorded
        // when next() runs.
        Intent shots = next();
        ActivityController<EditPhotoAndVideoActivity> e = Robolectric.buildActivity(EditPhotoAndVideoActivity.class, shots);
        opened.add(e);
        e.setup().get().onBackPressed();
        // Lets the save prompt show before its confirm button is looked up on the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent[] box = new Intent[1];
        await(() -> box[0] != null || (box[0] = next()) != null);
        assertEquals(LocalAndDraftActivity.class.getName(), box[0].getComponent().getClassName());
        assertTrue(says(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), "草稿已保存"));
        // There is still exactly one type 8 draft, so saving on the way out does not add a second.
        assertEquals(1, DraftDao.getInstance().findByType(8).size());

        // Reopened from the box (as its 制作 does): the editor comes back with both photos.
        MediaSingleInstance.INSTANCE.clearCache();
        ActivityController<Make4Activity> m = Robolectric.buildActivity(Make4Activity.class);
        opened.add(m);
        app.draft.DraftManager.openDraftWithPermission(m.setup().get(), DraftDao.getInstance().findByType(8).get(0));
        Intent[] again = new Intent[1];
        await(() -> again[0] != null || (again[0] = next()) != null);
        assertEquals(StudioPreviewActivity.class.getName(), again[0].getComponent().getClassName());
        assertEquals(2, MediaSingleInstance.INSTANCE.selectMediaList.size());
    }

    @Test
    public void aUserSignedInByPasswordOpensTheEditor() throws Exception {
        ActivityController<cn.galvivo.ui.activity.LoginActivity> l = Robolectric.buildActivity(cn.galvivo.ui.activity.LoginActivity.class);
        opened.add(l);
        cn.galvivo.ui.activity.LoginActivity login = l.setup().get();
        ((TextView) login.findViewById(R.id.first_edit)).setText("13800000004");  // Hua, whose password is hua888
        ((TextView) login.findViewById(R.id.second_edit)).setText("hua888");
        login.findViewById(R.id.login).performClick();
        // A successful login finishes the login screen.
        await(login::isFinishing);
        // Drains every recorded intent, so openPicker's next() returns the picker's intent and not
        // an earlier screen.
        while (next() != null) { }  // the main screen its closing opens
        List<View> cells = new ArrayList<>();
        NewPhotoAndVideoSelectActivity picker = openPicker(cells);
        cells.get(0).performClick();
        cells.get(1).performClick();
        picker.findViewById(R.id.btn_finish).performClick();
        Intent[] edit = new Intent[1];
        await(() -> edit[0] != null || (edit[0] = next()) != null);
        ActivityController<StudioPreviewActivity> c = Robolectric.buildActivity(StudioPreviewActivity.class, edit[0]);
        opened.add(c);
        assertTrue(says(c.setup().visible().get().getWindow().getDecorView(), "模板"));  // the editor's template tab
    }

    @Test
    public void thePickerShowsEachPhotoOnceWhenTheUserComesBackToIt() throws Exception {
        List<View> cells = new ArrayList<>();
        NewPhotoAndVideoSelectActivity picker = openPicker(cells);
        cn.galvivo.modules.album_new.ui.fragment.NewPhotoAndVideoSelectFragment all = null;
        // Looks through each AlbumLocalFragment's child fragments for the one whose mediaType is
        // "type_all". The cast assumes every child there is a NewPhotoAndVideoSelectFragment.
        for (androidx.fragment.app.Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof cn.galvivo.modules.album_new.ui.fragment.AlbumLocalFragment)) continue;
            for (androidx.fragment.app.Fragment g : f.getChildFragmentManager().getFragments()) {
                if ("type_all".equals(((cn.galvivo.modules.album_new.ui.fragment.NewPhotoAndVideoSelectFragment) g).mediaType)) {
                    all = (cn.galvivo.modules.album_new.ui.fragment.NewPhotoAndVideoSelectFragment) g;
                }
            }
        }
        // An effectively final copy of the found page, so the lambdas below can read it.
        cn.galvivo.modules.album_new.ui.fragment.NewPhotoAndVideoSelectFragment page = all;
        // The list object the page shows now. The wait below compares identity, so it passes only
        // once a new list object is assigned.
        Object shown = page.dateItems;
        // covered (a photo's preview) and back: the 全部 page reads the list again
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        await(() -> page.dateItems != shown);
        // Ten more rounds of 50 ms sleep and 100 ms of looper time let any further reload finish
        // before the cells are counted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        cells.clear();
        collect(page.getView(), R.id.root_view, cells);
        // Only the page's own views are counted. Two cells means each photo shows once after the
        // reread.
        assertEquals(2, cells.size());
    }

    @Test
    public void aPickOverTheUsersLimitIsRefused() throws Exception {
        // the limit the server gave the user, as ServerHandler keeps it
        cn.galvivo.ormlite.dao.DataStoreDao.getInstance().save("album_new_assets_limit" + cn.galvivo.net.ServerHandler.getCurrentUserId(), "1");
        List<View> cells = new ArrayList<>();
        openPicker(cells);
        cells.get(0).performClick();
        // The second tap is refused, so the selection stays at one.
        cells.get(1).performClick();
        assertEquals(1, MediaSingleInstance.INSTANCE.selectMediaList.size());
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The toast may carry a custom view or only plain text, so the check accepts the message
        // in either form.
        assertTrue(toast.getView() != null ? says(toast.getView(), "最多选择1个片段")
                : "最多选择1个片段".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nextWithNoPhotoGoesNowhereAndShowsTheGuide() throws Exception {
        cn.galvivo.util.MyPreference.INSTANCE.setAttributeBoolean("hasShowedNewPhotoSelectGuide", true);  // its first show is over
        NewPhotoAndVideoSelectActivity picker = openPicker(new ArrayList<>());
        // With the first-show preference set, the guide mask starts hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.guide_mask).getVisibility());
        picker.findViewById(R.id.btn_finish).performClick();
        // A 下一步 tap with nothing picked shows the mask instead of starting the editor.
        await(() -> picker.findViewById(R.id.guide_mask).getVisibility() == View.VISIBLE);
        assertNull(next());
    }

    @Test
    public void theEmptyTemplateIsUsedWithoutADownload() throws Exception {
        ActivityController<TemplateCategoryActivity> t = Robolectric.buildActivity(TemplateCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateCategoryActivity.class).putExtra(TemplateCategoryActivity.IS_FROM_MAKE_ACTIVITY, true));
        opened.add(t);
        TemplateCategoryActivity categories = t.setup().visible().get();
        await(() -> categories.listAdapter != null && !categories.listAdapter.templates.isEmpty());
        // a list led by the empty template 1002, whose config is on no disk
        cn.galvivo.bean.TemplateCategoryBean.Template empty = new cn.galvivo.bean.TemplateCategoryBean.Template();
        empty.template_id = 1002;
        empty.name = "默认";
        empty.config_path = "/template/1002/config.json.gz";
        // The empty template borrows the first loaded template's mp4Url, and the real template is
        // placed second in the new list.
        empty.mp4Url = categories.listAdapter.templates.get(0).mp4Url;
        cn.galvivo.bean.TemplateCategoryBean category = new cn.galvivo.bean.TemplateCategoryBean();
        category.name = "热门";
        category.templateList = new ArrayList<>(java.util.Arrays.asList(empty, categories.listAdapter.templates.get(0)));
        cn.galvivo.bean.TemplateCategoryEntity entity = new cn.galvivo.bean.TemplateCategoryEntity();
        entity.categoryList = new ArrayList<>(java.util.Collections.singletonList(category));
        categories.cardRecycler.setOnFlingListener(null);  // the cards take the new list's snap helper
        categories.showSuccessView(entity);
        TextView action = categories.findViewById(R.id.tv_action_text);
        // With the empty template leading the list, the action reads 使用模板 rather than a download
        // label.
        await(() -> "使用模板".contentEquals(action.getText()));
        // The tap goes straight to the picker, with no config to fetch.
        categories.findViewById(R.id.id_download_layout).performClick();
        Intent[] pick = new Intent[1];
        await(() -> pick[0] != null || (pick[0] = next()) != null);
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), pick[0].getComponent().getClassName());
    }

    @Test
    public void aClipShorterThanTheUsersMinimumIsRefused() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CLIP_0.mp4");
        // The clip is 8192 zero bytes. Its 12000 ms duration and a 72 x 128 frame are registered
        // with the shadow retriever under its path, which is where duration and thumbnail are read
        // from.
        java.nio.file.Files.write(clip.toPath(), new byte[8192]);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, android.graphics.Bitmap.createBitmap(72, 128, android.graphics.Bitmap.Config.ARGB_8888));
        clips.add(clip);
        List<View> cells = new ArrayList<>();
        NewPhotoAndVideoSelectActivity picker = openPicker(cells);
        // Three cells are needed: the two photos and the clip.
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 3; });
        assertEquals("type_video", MediaSingleInstance.INSTANCE.mediaListByDateDesc.get(0).type);  // the newest, first
        // the user's limits, as the server sends them after the list was read: clips of 20 s at least
        cn.galvivo.net.ServerHandler.saveUserPrivilege(new org.json.JSONObject().put("privilege",
                new org.json.JSONObject().put("album_new_video_min_limit", 20)));
        // Cell 0 is the clip, since it sorts newest. It is 12 s long, which falls under the 20 s
        // minimum.
        cells.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertTrue(toast.getView() != null ? says(toast.getView(), "不能选择小于20s的视频")
                : "不能选择小于20s的视频".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A refused clip leaves the selection null or empty.
        assertTrue(MediaSingleInstance.INSTANCE.selectMediaList == null || MediaSingleInstance.INSTANCE.selectMediaList.isEmpty());
        assertNull(next());  // the clip's crop screen does not open
    }

    @Test
    public void anAlbumOverTheUsersCreationLimitIsStoppedBeforeTheExport() throws Exception {
        // the user's limits as the server sends them: works of 4 s at most (two photos make 6 s)
        cn.galvivo.net.ServerHandler.saveUserPrivilege(new org.json.JSONObject().put("privilege",
                new org.json.JSONObject().put("create_video_second_limit", 4)));
        List<View> cells = new ArrayList<>();
        NewPhotoAndVideoSelectActivity picker = openPicker(cells);
        cells.get(0).performClick();
        cells.get(1).performClick();
        picker.findViewById(R.id.btn_finish).performClick();
        Intent[] edit = new Intent[1];
        await(() -> edit[0] != null || (edit[0] = next()) != null);
        ActivityController<StudioPreviewActivity> c = Robolectric.buildActivity(StudioPreviewActivity.class, edit[0]);
        opened.add(c);
        StudioPreviewActivity editor = c.setup().visible().get();
        // The editor must have measured the album's duration before 发布, or the limit check would
        // have no duration to compare against.
        await(() -> MediaSingleInstance.INSTANCE.duration > 0);
        editor.findViewById(R.id.studio_share_btn).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && says(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "作品时长不能超过0分4秒"));
        // Extra rounds give any delayed start time to record an intent before the assert below.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertNull(next());  // the share screen, which makes the video, does not open
    }

    /** Signed in, as publishing asks; the device's storage mounted with room, as the export checks. */
    private void signIn(String phone) throws Exception {
        cn.galvivo.net.ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new org.json.JSONObject().put("phone", phone));
        org.json.JSONObject verified = cn.galvivo.net.ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new org.json.JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertTrue(cn.galvivo.net.ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")) != null);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The values are block counts: 4 << 20 (4194304) in total and 2 << 20 (2097152) free and
        // available.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4 << 20, 2 << 20, 2 << 20);
    }

    /** Two photos picked, 下一步, the editor's preview ready (its frames counted), 发布: the share screen makes the video. */
    private cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity madeFromTwoPhotos() throws Exception {
        List<View> cells = new ArrayList<>();
        // The make screen's picker is opened first and left open. The template chosen next opens a
        // second picker, and that second picker is the one used to pick.
        openPicker(cells);
        // a template chosen (its 下载并使用, as where the work room option opens the categories first)
        ActivityController<TemplateCategoryActivity> t = Robolectric.buildActivity(TemplateCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateCategoryActivity.class).putExtra(TemplateCategoryActivity.IS_FROM_MAKE_ACTIVITY, true));
        opened.add(t);
        TemplateCategoryActivity categories = t.setup().visible().get();
        List<View> use = new ArrayList<>();
        // Waits until the template list has loaded and at least one 下载并使用 view is on screen.
        await(() -> { use.clear(); collect(categories.getWindow().getDecorView(), R.id.id_download_layout, use);
            return !use.isEmpty() && categories.listAdapter != null && categories.listAdapter.templates != null && !categories.listAdapter.templates.isEmpty(); });
        // the card shows its template's name (春日), not the card player's own title
        View card = ((RecyclerView) categories.findViewById(R.id.img_bottom_template)).getChildAt(0);
        assertEquals(categories.cardAdapter.templates.get(0).name, ((TextView) card.findViewById(R.id.title)).getText().toString());
        use.get(0).performClick();
        Intent[] pick = new Intent[1];
        await(() -> pick[0] != null || (pick[0] = next()) != null);
        // The same cells list is reused and refilled from the second picker.
        NewPhotoAndVideoSelectActivity picker = openPicker(pick[0], cells);
        cells.get(0).performClick();
        cells.get(1).performClick();
        picker.findViewById(R.id.btn_finish).performClick();
        Intent[] edit = new Intent[1];
        await(() -> edit[0] != null || (edit[0] = next()) != null);
        ActivityController<StudioPreviewActivity> c = Robolectric.buildActivity(StudioPreviewActivity.class, edit[0]);
        opened.add(c);
        StudioPreviewActivity editor = c.setup().visible().get();
        await(() -> MediaSingleInstance.INSTANCE.duration > 0);
        assertEquals(6, (int) MediaSingleInstance.INSTANCE.duration);  // two photos of 3 s
        editor.findViewById(R.id.studio_share_btn).performClick();
        Intent[] share = new Intent[1];
        await(() -> share[0] != null || (share[0] = next()) != null);
        ActivityController<cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity> s =
                Robolectric.buildActivity(cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity.class, share[0]);
        opened.add(s);
        cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity made = s.setup().visible().get();
        // The share screen encodes the video itself, and the test waits for it to report success
        // before checking that the output file has bytes.
        await(() -> made.encodeSuccess);
        assertTrue(new File(made.outputPath).length() > 0);
        // The description is set here so the publish test can find the work on the user page by
        // this text.
        made.descriptionEdit.setText("湖边的春天");
        return made;
    }

    @Test
    public void anAlbumOfTwoPhotosIsPublishedAmongOnesWorks() throws Exception {
        signIn("13800009131");
        madeFromTwoPhotos().findViewById(R.id.publish_button).performClick();
        Intent[] sheet = new Intent[1];
        await(() -> sheet[0] != null || (sheet[0] = next()) != null);
        // A successful publish opens the common share sheet.
        assertEquals(cn.galvivo.ui.activity.CommonShareActivity.class.getName(), sheet[0].getComponent().getClassName());

        // one's own page (the user route), its 视频 tab
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Jumps to the user page for the signed-in user's id, then builds whatever activity class
        // that intent names.
        cn.galvivo.ui.handler.UnifyJumpHandler.INS.jump(home, new org.json.JSONObject().put("page", "user")
                .put("data", new org.json.JSONObject().put("id", cn.galvivo.net.ServerHandler.getCurrentUserId())), false);
        Intent[] page = new Intent[1];
        await(() -> page[0] != null || (page[0] = next()) != null);
        ActivityController<Activity> u = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(page[0].getComponent().getClassName()), page[0]);
        opened.add(u);
        Activity user = u.setup().visible().get();
        List<View> tab = new ArrayList<>();
        // Waits for a TextView reading exactly 视频 to appear on the user page.
        await(() -> { tab.clear(); find(user.getWindow().getDecorView(), "视频", tab); return !tab.isEmpty(); });
        // The matching TextView may not take clicks itself, so the next line climbs to its nearest
        // clickable ancestor and taps that.
        View hit = tab.get(0);
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
        // The published work shows up on the 视频 tab under its description.
        await(() -> says(user.getWindow().getDecorView(), "湖边的春天"));
    }

    @Test
    public void publishingFailsWhenTheServerIsDownAndSaysSo() throws Exception {
        signIn("13800009132");
        cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity share = madeFromTwoPhotos();
        server.stop();  // the server goes down after the video is made: 发布's upload gets no answer
        try {
            // The toast count taken before the tap lets the wait detect a new toast even if an
            // older toast is still the latest.
            int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
            share.findViewById(R.id.publish_button).performClick();
            await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > shown);
            // the upload's failure, told on the share screen, which stays; nothing is published
            String said = dump(org.robolectric.shadows.ShadowToast.getLatestToast().getView());
            // The dumped toast text doubles as the failure message. Either phrase is accepted
            // because the message text can differ between an upload error and a refused
            // connection.
            assertTrue(said, said.contains("upload failed") || said.contains("Failed to connect"));
            assertNull(next());
            assertTrue(!share.isFinishing());
            assertNull(share.video.getIdInServer());
        } finally {
            server = BackendStandIn.start();
        }
    }

    @Test
    public void anAlbumOverTheSsvipShareLimitIsRefusedNamingThatLimit() throws Exception {
        signIn("13800009133");
        cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity share = madeFromTwoPhotos();
        // the user's share limits, as the server sends them: 4 s, and 5 s for SSVIP (the album is 6 s)
        cn.galvivo.net.ServerHandler.saveUserPrivilege(new org.json.JSONObject().put("privilege",
                new org.json.JSONObject().put("share_video_second_limit", 4).put("ssvip_share_video_second_limit", 5)));
        share.findViewById(R.id.publish_button).performClick();
        // The message names the 5 s limit as 0分5秒, not the 4 s one.
        String text = "此相册时长超过0分5秒，不允许通过彩视分享";
        // The toast is read right after the click with no wait, so the refusal must be shown
        // during the click itself.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertTrue(toast.getView() != null ? says(toast.getView(), text)
                : text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Joins the text of every TextView in tree order, each followed by ";". It is used to show in
     * a failure what the toast said.
     */
    private static String dump(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + ";";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Adds every TextView showing exactly the text, in pre-order, so the first match in the list
     * is the topmost in the tree.
     */
    private static void find(View v, String text, List<View> out) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
        }
    }
}
