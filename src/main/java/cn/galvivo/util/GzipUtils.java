/*
 * Decompresses a gzip file beside itself, writing to the same path without ".gz", and reports
 * success as a boolean; gunzipPath wraps a string path.
 */
package cn.galvivo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    /**
     * 将 gz 文件解压到同目录下去掉 ".gz" 后的路径
     */
    public static boolean gunzipFile(File file) {
        // A null or missing file returns false before any stream is opened.
        if (file == null || !file.exists()) {
            return false;
        }

        boolean success = false;
        FileInputStream fileInputStream = null;
        GZIPInputStream gzipInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            String downloadPath = file.getPath();
            // Only the trailing ".gz" is removed; a path without that suffix returns false so the
            // output never lands on the input file.
            if (!downloadPath.endsWith(".gz")) {
                return false;
            }
            String outPath = downloadPath.substring(0, downloadPath.length() - ".gz".length());
            fileInputStream = new FileInputStream(file);
            gzipInputStream = new GZIPInputStream(fileInputStream);
            // FileOutputStream creates or truncates the output, so an existing file at that path
            // is replaced.
            fileOutputStream = new FileOutputStream(outPath);
            FileUtils.copyStream(gzipInputStream, fileOutputStream);

            success = true;
        } catch (Exception ex) {
            // Any failure while opening or copying is logged and leaves success false; the streams
            // are still closed below.
            LogUtil.logException(ex);
        }

        app.util2.FileUtils.closeQuietly(gzipInputStream);
        app.util2.FileUtils.closeQuietly(fileInputStream);
        app.util2.FileUtils.closeQuietly(fileOutputStream);

        return success;
    }

    public static boolean gunzipPath(String path) {
        return gunzipFile(new File(path));
    }

}
