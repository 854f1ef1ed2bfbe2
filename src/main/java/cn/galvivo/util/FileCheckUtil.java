package cn.galvivo.util;

import java.io.File;

/** Checks on downloaded files before they are read. */
public class FileCheckUtil {

    /** True for an existing regular file with content. */
    public static boolean isValid(File file) {
        return file != null && FileUtil.isValidFile(file.getPath());
    }
}
