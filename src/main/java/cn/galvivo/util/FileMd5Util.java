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

    /** The live and KTV rooms' names for getFileMd5. */
    public static String getFileMD5(String path) {
        return getFileMd5(path);
    }

    /** MD5 of the file's bytes (FileHashUtils.getFileHash). */
    public static String getFileMd5(String path) {
        return FileHashUtils.getFileHash(path);
    }

    /** The story screens' names for getFileMd5 (a music file's etag). */
    public static String getMd5(String path) {
        return getFileMd5(path);
    }

    public static String computeMd5(String path) {
        return getFileMd5(path);
    }

    /** MD5 of a path's text (stringToMD5): one name per file path, e.g. MediaThumbUtil's thumbnail cache. */
    public static String getPathMd5(String path) {
        return stringToMD5(path);
    }

    /** The same file MD5 under the name other callers use; "" when the file can't be read. */
    public static String md5(String filePath) {
        return getFileMd5(filePath);
    }

    /** A fresh name for a new file (the MD5 of a random UUID), so files made one after another don't overwrite each other. */
    public static String newFileKey() {
        return stringToMD5(java.util.UUID.randomUUID().toString());
    }
}
