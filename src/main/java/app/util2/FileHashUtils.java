package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes for names and keys.
 */
public class FileHashUtils {

    /** Lower-case hex MD5 of the UTF-8 text; "" for null or on failure. */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils2.logException(e);
            return "";
        }
    }

    /** Lower-case hex MD5 of the file's bytes (the keys the evvivo bundle's files are kept under). */
    public static String getFileHash(String path) {
        return cn.galvivo.util.HashUtil.fileHash(path);
    }

    /** The file's MD5 (as getFileHash), which the upload signature sends as each file's etag. */
    public static String getMd5(String path) {
        return getFileHash(path);
    }
}
