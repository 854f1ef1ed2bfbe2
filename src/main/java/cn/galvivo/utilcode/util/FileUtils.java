package cn.galvivo.utilcode.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers. No file of the first commit holds this class: written from its callers
 * (PhotoUtil: createDirs; PhotoMultiPreviewActivity: copy).
 */
public class FileUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createDirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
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
}
