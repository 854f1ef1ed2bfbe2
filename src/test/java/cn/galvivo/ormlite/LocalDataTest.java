/*
 * Runs the app's DAOs and OrmliteUtils.fillLocalSlideAndDraft against a database Robolectric
 * provides, one scenario per test. Before each test, freshDatabase clears the static "instance"
 * field of five DAO classes and releases OpenHelperManager's shared helper until it is gone, so no
 * rows carry over between tests. Each test writes rows through the DAOs' create or createOrUpdate
 * methods, then checks query results: page contents, unread counts, how many rows a delete
 * removes, and the order and contents of the merged list.
 */
package cn.galvivo.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ormlite.model.Video;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules of the app's DAOs on Robolectric's SQLite: paging, unread counts, keep time, draft updates, list order. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Before
    public void freshDatabase() throws Exception {
        // Each test gets a new app and database: drop the DAO singletons and the shared helper.
        for (Class<?> c : new Class<?>[]{MessageDao.class, DraftDao.class, UserDao.class, VideoDao.class, AlbumDao.class}) {
            // set(null, null) works because the field is static; if a DAO has no field named
            // "instance", getDeclaredField throws NoSuchFieldException and every test fails during
            // setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // releaseHelper is called as many times as needed to null the static helper, however many
        // acquisitions earlier tests left open.
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The content "at <millis>" makes each row's text differ; createdAt is epoch milliseconds.
     */
    private static Message message(int userId, String kind, long createdAt) {
        Message m = new Message();
        m.setUserId(userId);
        m.setKind(kind);
        m.setCreateAt(new Date(createdAt));
        m.setContent("at " + createdAt);
        return m;
    }

    @Test
    public void messagesPageNewestFirstAndCountUnreadPerUser() {
        long now = System.currentTimeMillis();
        MessageDao dao = MessageDao.getInstance();
        // User 7 gets five post_message rows at now, now-1000, now-2000, now-3000 and now-4000.
        for (int i = 0; i < 5; i++) {
            dao.create(message(7, "post_message", now - i * 1000L));
        }
        dao.create(message(7, "follow", now));
        dao.create(message(8, "post_message", now));

        // Newest first, the rows sit at offsets 0 to 4 (now ... now-4000); the expected now-1000
        // and now-2000 are offsets 1 and 2, so the second argument acts as a row offset, not a
        // page index.
        List<Message> page = dao.findByUser(7, 1, 2, "post_message");
        assertEquals(2, page.size());
        assertEquals(new Date(now - 1000L), page.get(0).getCreateAt());
        assertEquals(new Date(now - 2000L), page.get(1).getCreateAt());

        // 6 = five post_message rows plus one follow for user 7; user 8's row is not counted.
        assertEquals(6, dao.getAllNewMessageCount(7));
        dao.setReaded(7, "post_message");
        // Only user 7's post_message rows were marked, so the follow row remains as the 1.
        assertEquals(1, dao.getAllNewMessageCount(7));
        assertEquals(1, dao.getAllNewMessageCount(8));
    }

    @Test
    public void deleteOldDropsOnlyMessagesPastKeepTime() {
        long now = System.currentTimeMillis();
        MessageDao dao = MessageDao.getInstance();
        // One row is a minute past KEEP_MILLIS and one is a minute old; the minute's margin keeps
        // the result steady even if time passes before deleteOld runs.
        dao.create(message(7, "follow", now - MessageDao.KEEP_MILLIS - 60_000L));
        dao.create(message(7, "follow", now - 60_000L));

        // deleteOld answers the number of rows it deleted; the one-minute-old row must survive.
        assertEquals(1, dao.deleteOld());
        assertEquals(1, dao.findByUser(7, 0, 10, "follow").size());
    }

    @Test
    public void draftWithSameTypeAndCodeIsUpdatedAndListedNewestFirst() {
        DraftDao dao = DraftDao.getInstance();
        Draft a = new Draft();
        a.setSlideType(1);
        a.setSlideCode("c1");
        a.setName("first");
        a.setSavedAt(new Date(1000));
        dao.createOrUpdate(a);
        Draft b = new Draft();
        b.setSlideType(1);
        b.setSlideCode("c2");
        b.setSavedAt(new Date(2000));
        dao.createOrUpdate(b);
        Draft again = new Draft();
        again.setSlideType(1);
        again.setSlideCode("c1");
        again.setName("second");
        again.setSavedAt(new Date(3000));
        // "again" shares type 1 and code "c1" with a, so it must replace a rather than add a third
        // row: 2 drafts, "second" (3000) ahead of c2 (2000).
        dao.createOrUpdate(again);

        List<Draft> drafts = dao.findByType(1);
        assertEquals(2, drafts.size());
        assertEquals("second", drafts.get(0).getName());
        assertEquals("c2", drafts.get(1).getSlideCode());
    }

    @Test
    public void localWorksListDropsDeletedSlidesAndOtherDraftTypesNewestFirst() {
        // Two videos share createdAt 3000; only v1 is flagged deleted.
        for (int i = 0; i < 2; i++) {
            Video v = new Video();
            v.setSlideCode("v" + i);
            v.setCreatedAt(new Date(3000));
            v.setDeleteFlag(i == 1);
            VideoDao.getInstance().createOrUpdate(v);
        }
        // Each pair is {slideType, savedAt millis}, giving drafts d5, d6 and d7.
        int[][] drafts = {{5, 2000}, {6, 4000}, {7, 1000}};
        for (int[] d : drafts) {
            Draft draft = new Draft();
            draft.setSlideType(d[0]);
            draft.setSlideCode("d" + d[0]);
            draft.setSavedAt(new Date(d[1]));
            DraftDao.getInstance().createOrUpdate(draft);
        }

        List<Object> list = new ArrayList<>();
        OrmliteUtils.fillLocalSlideAndDraft(list);

        List<String> codes = new ArrayList<>();
        for (Object o : list) {
            codes.add(o instanceof Video ? ((Video) o).getSlideCode() : ((Draft) o).getSlideCode());
        }
        assertFalse(codes.contains("v1"));
        // d6 has the newest time (4000), so its absence shows it is dropped by type, not by time.
        assertFalse(codes.contains("d6"));
        assertEquals("d7", codes.get(codes.size() - 1));
        assertEquals("d5", codes.get(codes.size() - 2));
        // v0 (3000) comes before d5 (2000) and d7 (1000), so videos and drafts are sorted together
        // by time.
        assertEquals("v0", codes.get(0));
    }

    @Test
    public void localWorksListShowsEachStoredVideoOnce() {
        Video v = new Video();
        v.setSlideCode("v0");
        v.setCreatedAt(new Date(3000));
        v.setDeleteFlag(false);
        VideoDao.getInstance().createOrUpdate(v);

        List<Object> list = new ArrayList<>();
        OrmliteUtils.fillLocalSlideAndDraft(list);
        // A fresh database has no drafts, so exactly 1 means the single stored video was added
        // once.
        assertEquals(1, list.size());
    }
}
