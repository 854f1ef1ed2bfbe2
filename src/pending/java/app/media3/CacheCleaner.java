/*
 * Wipes the app's locally stored data: the internal and external cache directories, all database
 * tables, the shared_prefs directory, the files directory and any extra paths the caller passes.
 * Each directory is emptied one level deep through deleteDirContents. The extra paths go through
 * CacheCleanTask.collectFiles and are deleted file by file.
 */
package app.media3;

import android.content.Context;
import android.os.Environment;

import app.startup.CacheCleanTask;

import cn.galvivo.ormlite.dao.ModelHelper;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class CacheCleaner {

    public static void clearAll(Context context, String... filePaths) {
        // With no filePaths, only the built-in locations are cleared. The database is cleared
        // before the shared preferences and the files directory are deleted.
        clearCacheDir(context);
        clearExternalCache(context);
        clearDatabase(context);
        clearSharedPrefs(context);
        clearFilesDir(context);
        for (String filePath : filePaths) {
            deleteFiles(filePath);
        }
    }

    public static void deleteFiles(String filePath) {
        try {
            Set<File> target = new HashSet<>();
            File root = new File(filePath);
            // Only a NullPointerException is caught and logged. The results of delete are ignored,
            // so files that cannot be deleted are skipped without notice.
            target = CacheCleanTask.collectFiles(root, target);
            for (File file : target) {
                file.delete();
            }
        } catch (NullPointerException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Clears the external cache directory when external storage is mounted.
     */
    public static void clearExternalCache(Context context) {
        String sdcardstate = Environment.getExternalStorageState();
        if (sdcardstate.equals(Environment.MEDIA_MOUNTED)) {
            File cache = context.getExternalCacheDir();
            CacheCleaner.deleteDirContents(cache);
        }
    }

    /**
     * Clears the app's internal files directory.
     */
    public static void clearFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        CacheCleaner.deleteDirContents(filesDir);
    }

    /**
     * Clears the app's internal cache directory.
     */
    public static void clearCacheDir(Context context) {
        CacheCleaner.deleteDirContents(context.getCacheDir());
    }

    /**
     * Clears the app's shared_prefs directory.
     */
    public static void clearSharedPrefs(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        File file = new File(path);
        CacheCleaner.deleteDirContents(file);
    }

    /**
     * delete all tables in database
     */
    public static void clearDatabase(Context context) {
        ModelHelper databaseHelper = OpenHelperManager.getHelper(context, ModelHelper.class);
        try {
            databaseHelper.clearAllTable();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Deletes the top-level entries of the given directory; does nothing if it is null,
     * missing or not a directory.
     */
    public static void deleteDirContents(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                // File.delete returns false for a subdirectory that still has entries, so such
                // folders stay and the printed flag shows false.
                boolean ret = file.delete();
                System.out.println("-----------------------" + file.getName() + "--------------------------------" + ret);
            }
        }
    }
}
