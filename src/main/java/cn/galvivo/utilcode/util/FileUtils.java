package cn.galvivo.utilcode.util;

import java.io.File;

/**
 * File helpers. No file of the first commit holds this class: written from its callers
 * (PhotoUtil: createDirs).
 */
public class FileUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createDirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }
}
