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
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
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
 * the editor again on it; the editor's 更多 lists the work room's courses.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShortFilmDraftTest {
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        new AppStartupTask().initAfterRegister();  // the app's start-up work: unpacks the bundled inner.zip
        List<File> list = ShortFilmPickerTest.photos;  // the device's photos its media store lists
        list.clear();
        for (int i = 0; i < 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + i + ".jpg");
            photo.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            java.util.Random random = new java.util.Random(i);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            }
            ImageIO.write(image, "jpg", photo);
            list.add(photo);
        }
        Robolectric.setupContentProvider(ShortFilmPickerTest.TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        ShortFilmJSONManager.INS.destroy();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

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

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static ShortFilmEditMainActivity editorOfTwoPhotos() throws Exception {
        Activity make = Robolectric.buildActivity(Make4Activity.class).setup().get();
        new MakeEntryHelper(make).openShortFilm("make");
        NewPhotoAndVideoSelectActivity2 picker = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity2.class,
                started(NewPhotoAndVideoSelectActivity2.class)).setup().visible().get();
        List<View> cells = new ArrayList<>();
        await(() -> { cells.clear(); collect(picker.getWindow().getDecorView(), R.id.root_view, cells); return cells.size() >= 2; });
        cells.get(0).performClick();
        cells.get(1).performClick();
        picker.findViewById(R.id.next).performClick();

        SelectFilmHeadActivity head = Robolectric.buildActivity(SelectFilmHeadActivity.class,
                started(SelectFilmHeadActivity.class)).setup().visible().get();
        head.findViewById(R.id.right_btn).performClick();
        return Robolectric.buildActivity(ShortFilmEditMainActivity.class,
                started(ShortFilmEditMainActivity.class)).setup().visible().get();
    }

    @Test
    public void aFilmOfTwoPhotosIsKeptAsADraftThatReopensInTheEditor() throws Exception {
        ShortFilmEditMainActivity editor = editorOfTwoPhotos();
        editor.onSave();
        await(() -> !DraftDao.getInstance().findByType(4396).isEmpty());
        Draft draft = DraftDao.getInstance().findByType(4396).get(0);

        app.media3.DraftNavigator.openShortFilmDraft(editor, draft);
        Intent reopen = started(ShortFilmEditMainActivity.class);
        assertNotNull(reopen.getStringExtra("draft"));
        assertTrue(reopen.getStringExtra("draft").contains(draft.getSlideCode()));
    }

    /** The editor's 更多 drops down the work room's courses; a course opens its page playing the course's work. */
    @Test
    public void theEditorsMoreListsTheWorkRoomCoursesAndOneOpensItsPage() throws Exception {
        ShortFilmEditMainActivity editor = editorOfTwoPhotos();
        await(() -> editor.mCourseSelectPopup != null);
        editor.findViewById(R.id.sfe_more_layout).performClick();
        assertTrue(editor.mCourseSelectPopup.popupWindow.isShowing());
        RecyclerView rows = editor.mCourseSelectPopup.recyclerView;
        await(() -> rows.getChildCount() == 2);
        assertEquals("三步做出第一部短影片", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent course = started(WorkRoomCourseActivity.class);
        assertEquals("5001", course.getStringExtra("video_id"));
        assertTrue(course.getStringExtra("video_url").endsWith("/files/video8/5001.mp4"));
    }
}
