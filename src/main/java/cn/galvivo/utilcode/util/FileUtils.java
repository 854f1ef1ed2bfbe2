package cn.galvivo.utilcode.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createDirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True when the file is an existing folder. */
    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /** Deletes the file (or empty folder) at path; true when nothing is left there. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Copies the file, making the target's folder; false when it could not. */
    public static boolean copy(File src, File dest) {
        if (src == null || dest == null || !src.isFile() || !createDirs(dest.getParentFile())) {
            return false;
        }
        try {
            cn.galvivo.util.FileUtils.copyFile(src, dest);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when a file or folder exists at path. */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the folder at path and its parents; true when it exists afterwards. */
    public static boolean createOrExistsDir(String path) {
        return path != null && createDirs(new File(path));
    }

    /** Makes the file (and its folder) unless it exists; true when it is there afterwards. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createDirs(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's md5 (short_video_record's upload service). */
    public static String computeMd5(String path) {
        return cn.galvivo.util.FileMd5Util.computeMd5(path);
    }
}
