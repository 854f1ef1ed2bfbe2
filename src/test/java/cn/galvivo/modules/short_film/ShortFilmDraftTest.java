/*
 * Runs the short-film flow end to end against a BackendStandIn started for each test. Two
 * generated photos are served through a media-store provider, then picked, given a head and
 * imported into ShortFilmEditMainActivity by editorOnTwoPhotos, which each editor test calls
 * first. From there the tests save and reopen drafts, encode and publish, reorder scenes, add text
 * segments, and check the head screen, template resources, page-time events and the course popup.
 * Film state is held in singletons such as ShortFilmJSONManager, so tearDown releases them and
 * stops the server. The helpers await, started, collect and text poll the paused main looper and
 * search view trees.
 */
package cn.galvivo.modules.short_film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import app.startup.AppStartupTask;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.activity.SelectFilmHeadActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEncodeActivity;
import cn.galvivo.modules.short_film.activity.SwapOrderActivity;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.workroom.activity.WorkRoomCourseActivity;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ui.activity.hanlder.MakeEntryHelper;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A short film of two photos: the head screen's 合成 opens the editor (the bundled resources the app
 * unpacks at start-up are there), its 存草稿 keeps the film as a short-film draft, and that draft opens
 * the editor again on it, whole (its scenes and music) and on to the publish form; once the preview is
 * ready, its 完成 makes the film (ShortFilmEncodeActivity) and a share channel publishes it; the editor's
 * 更多 lists the work room's courses.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShortFilmDraftTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own backend.
     */
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Called after updateServers so the client is built with the new server's address.
        RetrofitProvider.instance.initClient();
        new AppStartupTask().initAfterRegister();  // the app's start-up work: unpacks the bundled inner.zip
        List<File> list = ShortFilmPickerTest.photos;  // the device's photos its media store lists
        // The list is static and is shared with ShortFilmPickerTest's media store, so it is
        // cleared before the two photos are added.
        list.clear();
        for (int i = 0; i < 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + i + ".jpg");
            photo.getParentFile().mkdirs();
            // Each 600×400 photo is filled with random pixels seeded by its index, so the two
            // photos differ from each other yet come out the same on every run.
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            java.util.Random random = new java.util.Random(i);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            }
            ImageIO.write(image, "jpg", photo);
            list.add(photo);
        }
        // Registers the two-photo provider under the media-store authority, so the app's
        // media-store queries read the files listed above.
        Robolectric.setupContentProvider(ShortFilmPickerTest.TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        // Grants both the older storage permissions and the newer per-media ones, so permission
        // checks pass whichever ones the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        // These singletons hold film state across screens, so clearing them keeps the next test
        // from seeing this test's film.
        ShortFilmJSONManager.INS.destroy();
        pelsario.FilmRenderManager.releaseInstance();
        cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager.INSTANCE.clearCache();
        server.stop();
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 s, running the main looper's queued tasks each
     * round, and fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each round drains every activity start the application has recorded and keeps the last one
     * aimed at the given screen; starts of other screens are consumed and dropped. The one-element
     * array lets the lambda pass the intent back out.
     */
    private static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first walk that adds every view with the given id to out, nested views included;
     * callers must clear out before reusing it.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null if there is none; contentEquals compares any CharSequence, styled text included.
     */
    private static View text(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aFilmOfTwoPhotosIsKeptAsADraftThatReopensInTheEditor() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();

        editor.onSave();
        // Saving does not finish within onSave, so the test waits until at least one draft of type
        // 4396 exists.
        await(() -> !DraftDao.getInstance().findByType(4396).isEmpty());
        Draft draft = DraftDao.getInstance().findByType(4396).get(0);

        app.media3.DraftNavigator.openShortFilmDraft(editor, draft);
        Intent reopen = started(ShortFilmEditMainActivity.class);
        // The reopening intent carries the draft as a string extra, which must include the draft's
        // slide code.
        assertNotNull(reopen.getStringExtra("draft"));
        assertTrue(reopen.getStringExtra("draft").contains(draft.getSlideCode()));
        // Counts the scenes before reopening, so the reopened editor can be checked to restore the
        // same number.
        int scenes = ShortFilmJSONManager.INS.getScenariosSize();
        ShortFilmEditMainActivity reopened = Robolectric.buildActivity(ShortFilmEditMainActivity.class, reopen).setup().visible().get();
        await(() -> reopened.previewReady && !reopened.loadingDialog.isShowing());  // 全片时长 shown, 加载中… closed
        assertEquals(scenes, ShortFilmJSONManager.INS.getScenariosSize());  // its head, photos and tail
        assertEquals(1, ShortFilmJSONManager.INS.getAudiosSize());  // its music: the draft is whole
        reopened.onClick(reopened.topBar.getRightButton());  // 完成
        // started fails the test through await if the encode screen is never launched.
        started(ShortFilmEncodeActivity.class);
    }

    @Test
    public void aFilmOfTwoPhotosIsMadeAndPublished() throws Exception {
        String phone = "13800005656", base = server.baseUrl();
        // Logs in first: it requests a code, reads the code the server last sent to that phone,
        // trades it for a token and logs in with that token, so publishing runs as a signed-in
        // user.
        cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new org.json.JSONObject().put("phone", phone));
        org.json.JSONObject verified = cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new org.json.JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(cn.galvivo.net.ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        await(() -> editor.previewReady);
        editor.onClick(editor.topBar.getRightButton());  // 完成

        org.robolectric.android.controller.ActivityController<ShortFilmEncodeActivity> screen =
                Robolectric.buildActivity(ShortFilmEncodeActivity.class, started(ShortFilmEncodeActivity.class)).setup().visible();
        ShortFilmEncodeActivity encode = screen.get();
        // Waits both for the encode to succeed and for the share channel labelled 朋友圈 to appear on
        // screen.
        await(() -> encode.encodeSuccess && text(encode.getWindow().getDecorView(), "朋友圈") != null);
        ((android.widget.EditText) encode.findViewById(R.id.sfp_description)).setText("湖畔短片");
        // text finds the label, which may not be clickable itself, so the loop below climbs to its
        // nearest clickable ancestor.
        View channel = text(encode.getWindow().getDecorView(), "朋友圈");
        while (!channel.isClickable()) channel = (View) channel.getParent();
        channel.performClick();
        org.json.JSONObject query = new org.json.JSONObject().put("kw", "湖畔短片").put("page", 1).put("length", 10);
        // Publishing is confirmed through the server's video search: the test polls until a search
        // for the description returns it, treating request errors as "not yet".
        await(() -> {
            try {
                return cn.galvivo.net.ServerHandler.postJsonObject(base + "/search/video", query).toString().contains("湖畔短片");
            } catch (Exception e) {
                return false;
            }
        });
        screen.destroy();
    }

    @Test
    public void swappingTwoScenesInTheOrderScreenReordersTheFilmAndKeepsTheTailLast() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        List<LocalScenariosJSONBean> film = new ArrayList<>(ShortFilmJSONManager.INS.getShortFilmJSON().scenarios);
        // With three scenes (head, the photos' scene, tail), last is 2.
        int last = film.size() - 1;  // the tail
        editor.onClick(editor.swapOrderLayout);  // 调整顺序
        SwapOrderActivity swap = Robolectric.buildActivity(SwapOrderActivity.class,
                started(SwapOrderActivity.class)).setup().visible().get();
        // The order screen lists size − 1 = 2 items, leaving out the tail.
        assertEquals(last, swap.items.size());  // the tail is not listed
        // With last at 2, this swaps items 0 and 1, putting the photos' scene before the head.
        java.util.Collections.swap(swap.items, last - 2, last - 1);  // as dragging the photos' scene onto the head does
        swap.topBar.getRightBtn().performClick();
        // Confirming closes the order screen once the new order has been applied.
        await(swap::isFinishing);
        // Applying the same swap to the copy gives the expected order, with the tail still at
        // index last.
        java.util.Collections.swap(film, last - 2, last - 1);
        assertEquals(film, ShortFilmJSONManager.INS.getShortFilmJSON().scenarios);
        assertEquals("tail", film.get(last).type);
    }

    @Test
    public void anEncodeThatFailsSaysSoAndClosesTheEncodeScreen() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        await(() -> editor.previewReady);
        File output = new File(cn.galvivo.util.FilePathUtil.resolvePath(ShortFilmJSONManager.INS.getVideoMp4Path()));
        // A directory created at the film's output path makes the encode fail; mkdirs returns true
        // only if it created the directory, so nothing was at that path before.
        assertTrue(output.mkdirs());  // the film's file can't be written there
        editor.onClick(editor.topBar.getRightButton());  // 完成
        org.robolectric.android.controller.ActivityController<ShortFilmEncodeActivity> encode =
                Robolectric.buildActivity(ShortFilmEncodeActivity.class, started(ShortFilmEncodeActivity.class)).setup();
        // The failed encode closes its own screen.
        await(encode.get()::isFinishing);
        // The failure toast is posted from the encode's thread, so the shown toasts are polled for
        // one carrying the failure text.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()  // posted from the encode's thread
                .anyMatch(toast -> text(toast.getView(), "生成失败,请重试～") != null));
        assertTrue(!encode.get().encodeSuccess);
        encode.destroy();
    }

    @Test
    public void theHeadScreenOpenedFromTheEditorClosesOnBack() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        // Asking the editor to add a head opens the head screen.
        editor.onScenarioAddItemClick("head");
        SelectFilmHeadActivity head = Robolectric.buildActivity(SelectFilmHeadActivity.class,
                started(SelectFilmHeadActivity.class)).setup().visible().get();
        head.onBackPressed();
        assertTrue(head.isFinishing());
    }

    @Test
    public void aNewTextSegmentStaysWhenItsDiscardIsCancelled() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        int scenes = ShortFilmJSONManager.INS.getScenariosSize();
        // Adding a text segment inserts its scene into the film before the detail screen opens,
        // hence scenes + 1 below.
        editor.onScenarioAddItemClick("text");
        VideoDetailEditActivity text = Robolectric.buildActivity(VideoDetailEditActivity.class,
                started(VideoDetailEditActivity.class)).setup().visible().get();
        assertEquals(scenes + 1, ShortFilmJSONManager.INS.getScenariosSize());
        text.onBackPressed();
        // Pressing back on the new segment asks for confirmation first; the dialog appears only
        // after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog discard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(discard instanceof cn.galvivo.ui.dialog.CommonDialog);
        // Cancel keeps both the screen and the new scene.
        discard.findViewById(R.id.cancel_button).performClick();
        assertTrue(!text.isFinishing());
        assertEquals(scenes + 1, ShortFilmJSONManager.INS.getScenariosSize());
    }

    @Test
    public void theTextSegmentBeingEditedIsFetchedAgainNotAddedAgain() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        int scenes = ShortFilmJSONManager.INS.getScenariosSize();
        editor.onScenarioAddItemClick("text");
        Robolectric.buildActivity(VideoDetailEditActivity.class, started(VideoDetailEditActivity.class)).setup().visible();
        // After destroy drops the manager's own state, getScenario must still return the text
        // scene and the film must still hold exactly one added scene, so the scene is found again
        // rather than inserted twice.
        VideoDetailEditManager.INS.destroy();
        assertEquals("text", VideoDetailEditManager.INS.getScenario().type);
        assertEquals(scenes + 1, ShortFilmJSONManager.INS.getScenariosSize());
    }

    @Test
    public void aReopenedDraftKeepsItsProjectName() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        ShortFilmJSONManager.INS.setProjectName("湖边广场舞");  // as the editor keeps a project's name
        editor.onSave();
        await(() -> !DraftDao.getInstance().findByType(4396).isEmpty());
        Draft draft = DraftDao.getInstance().findByType(4396).get(0);
        ShortFilmJSONManager.INS.destroy();  // the app opens the draft afresh
        app.media3.DraftNavigator.openShortFilmDraft(editor, draft);
        ShortFilmEditMainActivity reopened = Robolectric.buildActivity(ShortFilmEditMainActivity.class,
                started(ShortFilmEditMainActivity.class)).setup().visible().get();
        await(() -> reopened.previewReady);
        DraftDao.getInstance().delete(draft);  // the drafts' list outlives the test
        // The name set before saving must come back on the editor opened from the draft.
        assertEquals("湖边广场舞", reopened.projectName);
    }

    /** A template's config listing two resources, only one of them on disk: the template is not local. */
    @Test
    public void aTemplateWithOneOfItsTwoResourcesOnDiskIsNotLocal() throws Exception {
        // Only heads/kept.png is created under the external directory; heads/missing.png gets no
        // file.
        File kept = new File(app.config.AppConfig.externalDir + "heads/kept.png");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        List<cn.galvivo.modules.short_film.bean.ConfigJSONBean.Resource> resources = new ArrayList<>();
        for (String path : new String[]{"heads/kept.png.gz", "heads/missing.png.gz"}) {
            cn.galvivo.modules.short_film.bean.ConfigJSONBean.Resource r = new cn.galvivo.modules.short_film.bean.ConfigJSONBean.Resource();
            r.path = path;
            resources.add(r);
        }
        // With one of the two resources absent, hasLocalResource must return false.
        assertTrue(!new pelsario.ShortFilmTemplateStore().hasLocalResource(resources));
    }

    /** The editor's add panel counts as a page while it shows: its page time starts on show and ends on hide. */
    @Test
    public void theAddPanelsPageTimeStartsOnShowAndEndsOnHide() throws Exception {
        cn.galvivo.modules.short_film.view.ScenarioAddView panel =
                new cn.galvivo.modules.short_film.view.ScenarioAddView(Robolectric.buildActivity(Activity.class).setup().get());
        // The global writer is swapped for a fresh one so only this panel's events are collected;
        // the finally block restores the original even if show or hide throws.
        analytics2.StatWriter kept = analytics2.StatUtil.statWriter;
        analytics2.StatWriter writer = new analytics2.StatWriter();
        analytics2.StatUtil.statWriter = writer;
        try {
            panel.show();
            panel.hide();
        } finally {
            analytics2.StatUtil.statWriter = kept;
        }
        // a page event's flag: 1 as the page starts, 0 as it ends
        assertEquals(2, writer.pendingEvents.size());
        assertEquals(1, writer.pendingEvents.get(0).getJSONObject("").getInt(""));
        assertEquals(0, writer.pendingEvents.get(1).getJSONObject("").getInt(""));
    }

    /** The make screen's 短影片, the device's two photos picked, the head screen's 合成: the editor, once it has imported them. */
    private ShortFilmEditMainActivity editorOnTwoPhotos() throws Exception {
        Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        // Opens the short-film entry with the "make" source, which starts the photo picker.
        new MakeEntryHelper(make).openShortFilm("make");
        NewPhotoAndVideoSelectActivity2 picker = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity2.class,
                started(NewPhotoAndVideoSelectActivity2.class)).setup().visible().get();
        List<View> cells = new ArrayList<>();
        // collect appends to the list, so cells is cleared each round; the wait ends once at least
        // two photo cells are laid out.
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 2; });
        cells.get(0).performClick();
        cells.get(1).performClick();
        // Pressing next with the two photos picked leads to the head screen.
        picker.findViewById(R.id.next).performClick();

        SelectFilmHeadActivity head = Robolectric.buildActivity(SelectFilmHeadActivity.class,
                started(SelectFilmHeadActivity.class)).setup().visible().get();
        // right_btn is the head screen's 合成, which opens the editor.
        head.findViewById(R.id.right_btn).performClick();
        ShortFilmEditMainActivity editor = Robolectric.buildActivity(ShortFilmEditMainActivity.class,
                started(ShortFilmEditMainActivity.class)).setup().visible().get();
        await(() -> ShortFilmJSONManager.INS.getScenariosSize() == 3);  // the photos imported: head, their scene, tail
        return editor;
    }

    /** The editor's 更多 drops down the work room's courses; a course opens its page playing the course's work. */
    @Test
    public void theEditorsMoreListsTheWorkRoomCoursesAndOneOpensItsPage() throws Exception {
        ShortFilmEditMainActivity editor = editorOnTwoPhotos();
        // The course popup is created some time after the editor opens, so the test waits for it
        // before pressing 更多.
        await(() -> editor.mCourseSelectPopup != null);
        editor.findViewById(R.id.sfe_more_layout).performClick();
        assertTrue(editor.mCourseSelectPopup.popupWindow.isShowing());
        RecyclerView rows = editor.mCourseSelectPopup.recyclerView;
        // Waits until both courses from the server are bound as rows.
        await(() -> rows.getChildCount() == 2);
        assertEquals("三步做出第一部短影片", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent course = started(WorkRoomCourseActivity.class);
        // Tapping the first course passes its work's id, 5001, and a video URL ending in that
        // work's file path.
        assertEquals("5001", course.getStringExtra("video_id"));
        assertTrue(course.getStringExtra("video_url").endsWith("/files/video/5001.mp4"));
    }
}
