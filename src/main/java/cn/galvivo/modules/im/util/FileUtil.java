package cn.galvivo.modules.im.util;

import android.content.Context;
import java.io.File;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Files of the chat and feedback screens.
 */
public class FileUtil {

    /**
     * The path on the device of a picked file: a file uri's path, or a content uri's data column;
     * null when the uri names no file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** The file of a chat attachment (a received image) by its name, in the app's cache folder. */
    public static String getCacheFilePath(String fileName) {
        return cn.galvivo.consts.PathConsts.CACHE_PATH + "/" + fileName;
    }

    /** The chat's cache folder, where its attachments are kept. */
    public static String getCachePath() {
        return cn.galvivo.consts.PathConsts.CACHE_PATH;
    }

    public static boolean isCacheFileExist(String fileName) {
        java.io.File file = new java.io.File(getCacheFilePath(fileName));
        return file.exists() && file.length() > 0;
    }

    /** The kinds of file the chat makes (ChatDetailView's camera photo: IMG). */
    public enum FileType {
        IMG, AUDIO, VIDEO, FILE
    }

    /** A new empty file of that kind in the cache folder, named by the time; null when it can't be made. */
    public static File createFile(FileType type) {
        String ext = type == FileType.IMG ? ".jpg" : type == FileType.AUDIO ? ".mp3" : type == FileType.VIDEO ? ".mp4" : "";
        File file = new File(getCacheFilePath(type.name().toLowerCase() + "_" + System.currentTimeMillis() + ext));
        return cn.galvivo.util.FileUtil.createFile(file) ? file : null;
    }
}
