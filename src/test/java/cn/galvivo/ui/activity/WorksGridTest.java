/*
 * Checks the local works grid in edit mode against a fresh local database rather than a server.
 * Before each test, reflection clears the static instance of five DAO classes and releases the
 * OrmLite helper until none is held, so the next DAO call opens a new helper. The test saves two
 * videos, enters edit mode with the top bar's right button, taps the first cell and confirms the
 * dialog. It then checks that the grid keeps only the older work and that only the newer one is
 * flagged as deleted.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;

import cn.galvivo.application.ActManager;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;

/** In edit mode, tapping a work and confirming deletes that work (and only it) through its DAO. */
@RunWith(RobolectricTestRunner.class)
public class WorksGridTest {

    @Before
    public void freshDatabase() throws Exception {
        // A new app and database: drop the DAO singletons (all that hold the helper) and the helper.
        for (Class<?> c : new Class<?>[]{MessageDao.class, DraftDao.class, UserDao.class, VideoDao.class, AlbumDao.class}) {
            // Nulling the static instance field makes the next getInstance build a DAO on the new
            // helper.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // OpenHelperManager counts uses and clears its helper only when the count reaches zero, so
        // releasing in a loop drops every outstanding use.
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
        ActManager.setFromStart(true);
    }

    private static Video localVideo(String name, long createdAt) {
        Video v = new Video();
        v.setName(name);
        // Tags are stored as a JSON array string holding the name.
        v.setTags("[\"" + name + "\"]");
        v.setSlideType(5);
        v.setDeleteFlag(false);
        // The creation time sets the grid order: 2000 ms sorts before 1000 ms.
        v.setCreatedAt(new Date(createdAt));
        // createOrUpdate assigns the id that the later queryForId calls use.
        VideoDao.getInstance().createOrUpdate(v);
        return v;
    }

    @Test
    public void editModeDeleteRemovesTheChosenWork() {
        Video older = localVideo("older", 1000L);
        Video newer = localVideo("newer", 2000L);

        MyLocalActivity activity = Robolectric.buildActivity(MyLocalActivity.class).setup().get();
        assertEquals(2, activity.gridView.getAdapter().getCount());

        // Outside edit mode a tap opens the work; in edit mode it asks to delete it.
        activity.topBar.getRightBtn().performClick();
        // Position 0 is the newer work, since it was created later.
        activity.gridView.performItemClick(null, 0, 0); // newest first
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main looper by the deletion run before the grid is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.gridView.getAdapter().getCount());
        assertEquals("older", ((Video) activity.gridView.getAdapter().getItem(0)).getName());
        // The deleted work's row is still found, with its delete flag set rather than removed.
        assertTrue(VideoDao.getInstance().queryForId(newer.getId()).getDeleteFlag());
        assertFalse(VideoDao.getInstance().queryForId(older.getId()).getDeleteFlag());
    }
}
