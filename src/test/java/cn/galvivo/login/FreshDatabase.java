package cn.galvivo.login;

import java.lang.reflect.Field;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.BlackNameListDao;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.UserListDao;

/** A new app and database per test: drops the DAO singletons the sign-in uses and the ORMLite helper. */
final class FreshDatabase {
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{UserDao.class, UserListDao.class, BlackNameListDao.class, DataStoreDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        while (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
        }
        ServerHandler.clearUserCache();
    }
}
