package cn.galvivo.util;

/** A local file's hash in the form the server gives as a cloud file's etag. */
public class FileHashUtil {

    /** The etag the file would have in the cloud (HashUtil.fileHash); "" when unreadable. */
    public static String getHash(String path) {
        return HashUtil.fileHash(path);
    }
}
