package cn.galvivo.utilcode.util;

import java.io.File;

import cn.galvivo.util.FileUtil;

/**
 * Reading a file whole. No file holds this class: written from its callers
 * (SplitBodyRenderDataManager), with the members they use.
 */
public class FileIOUtils {

    /** The file's text (UTF-8); null when it can't be read. */
    public static String readFile2String(File file) {
        return FileUtil.INS.readFile2String(file);
    }

    /** The text of the file at the path; null when it can't be read. */
    public static String readFile2String(String path) {
        return readFile2String(new File(path));
    }
}
