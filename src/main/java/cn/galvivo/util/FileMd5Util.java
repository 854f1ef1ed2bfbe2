package cn.galvivo.util;

import app.util2.FileHashUtils;

/**
 * MD5 digests as lower-case hex text.
 */
public class FileMd5Util {

    /** MD5 of the text's UTF-8 bytes (FileHashUtils.hash), e.g. the password hash sent for a password sign-in. */
    public static String stringToMD5(String text) {
        return FileHashUtils.hash(text);
    }

    /** MD5 of the file's bytes (FileHashUtils.getFileHash). */
    public static String getFileMd5(String path) {
        return FileHashUtils.getFileHash(path);
    }

    /** The same file MD5 under the name other callers use; "" when the file can't be read. */
    public static String md5(String filePath) {
        return getFileMd5(filePath);
    }
}
