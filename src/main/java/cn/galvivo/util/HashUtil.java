package cn.galvivo.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import app.util2.FileHashUtils;

/**
 * Hashes for keys and files: the MD5 of a text (task keys, cache names) and the MD5 of a file's
 * bytes, which is what the server sends as a file's etag.
 */
public class HashUtil {

    /** Lower-case hex MD5 of the text; "" for null. */
    public static String hash(String text) {
        return FileHashUtils.hash(text);
    }

    /** Lower-case hex MD5 of the bytes (the WeChat pay screens' nonces and signs). */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.logException(e);
            return "";
        }
    }

    /** The file's etag as the story screens name it: fileHash. */
    public static String getEtag(String path) {
        return fileHash(path);
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it can't be read. */
    public static String fileHash(String path) {
        if (path == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.logException(e);
            return "";
        }
    }
}
