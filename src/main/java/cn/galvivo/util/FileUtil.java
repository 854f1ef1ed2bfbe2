package cn.galvivo.util;

import java.io.File;

/**
 * File helpers (minimal: only what the built callers use).
 */
public class FileUtil {
    public static final FileUtil INS = new FileUtil();

    /** Creates the directories above the given file, so that the file can be written. */
    public void makeDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** True for an existing regular file with content. */
    public static boolean isValidFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Makes the folders that the file at path goes into. */
    public static void mkParentDir(String path) {
        INS.makeDirs(new File(path));
    }
}
