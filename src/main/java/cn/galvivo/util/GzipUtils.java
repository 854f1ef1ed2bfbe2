package cn.galvivo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decompresses a .gz file next to itself.
 */
public class GzipUtils {

    /**
     * 将 gz 文件解压到同目录下去掉 ".gz" 后的路径
     */
    public static boolean gunzipFile(File file) {
        // A null or missing file returns false without touching the disk.
        if (file == null || !file.exists()) {
            return false;
        }

        boolean success = false;
        GZIPInputStream gzipInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            String downloadPath = file.getPath();
            // Every ".gz" in the path is removed, not only the suffix, and a path without ".gz"
            // would output onto the input file.
            String outPath = downloadPath.replace(".gz", "");
            gzipInputStream = new GZIPInputStream(new FileInputStream(file));
            fileOutputStream = new FileOutputStream(outPath);
            FileUtils.copyStream(gzipInputStream, fileOutputStream);

            success = true;
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }

        // Streams are closed on both the success and the failure path; a failed copy returns
        // false.
        app.util2.FileUtils.closeQuietly(gzipInputStream);
        app.util2.FileUtils.closeQuietly(fileOutputStream);

        return success;
    }

    public static boolean gunzipPath(String path) {
        return gunzipFile(new File(path));
    }

}
