/*
 * Gives each test an empty database and signed-out state: it nulls the cached instance of every
 * listed DAO class, drops ORMLite's shared helper, then clears the server handler's user cache.
 */
package cn.galvivo.login;

import java.lang.reflect.Field;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.*;

/** A new app and database per test: drops the DAO singletons (all that hold the helper) and the ORMLite helper. */
public final class FreshDatabase {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{AdvertisementVideoDao.class, AlbumDao.class, BlackNameListDao.class, DataCacheDao.class, DataStoreDao.class, DraftDao.class, MaterialDao.class, MessageDao.class, PhotoDao.class, PostBarDao.class, RecordDao.class, StudioDao.class, UploadDao.class, UserDao.class, UserListDao.class, VideoDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Each releaseHelper call drops one use, and ORMLite nulls the static helper only when its
        // use count reaches zero, so this repeats until the helper is gone.
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
        ServerHandler.clearUserCache();
    }
}
