package cn.galvivo.util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 text to files (no file holds this class; written from ImageDownloader, which saves a web
 * page's base64 image with it).
 */
public class Base64Utils {

    /**
     * Decodes the text (a data URL's "data:...;base64," head is skipped) into the file at path,
     * making its folders; an existing file is replaced.
     */
    public static void decodeToFile(String base64, String path) throws IOException {
        int comma = base64.startsWith("data:") ? base64.indexOf(',') : -1;
        byte[] bytes;
        try {
            bytes = Base64.decode(base64.substring(comma + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not base64", e);
        }
        File file = new File(path);
        FileUtil.INS.makeDirs(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
