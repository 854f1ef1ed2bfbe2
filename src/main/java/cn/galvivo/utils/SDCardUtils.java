/*
 * Reports storage facts through a single enum instance, INS. It gives free and total space from
 * StatFs, and whether the primary external storage is mounted. It also finds extra storage mount
 * points by running the shell command "mount" and filtering its output lines by keywords. The
 * free-space checks compare megabyte counts against two public, mutable thresholds. The mount-scan
 * method also calls getSDPath so that the primary storage path is left out of its result.
 */
package cn.galvivo.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util2.LogUtils2;

public enum SDCardUtils {
    INS;

    /**
     * Minimum free space in megabytes for /data and for external storage. Both are non-final, so
     * any caller can change them for all later checks.
     */
    public static int DATA_MIN_NEED_SIZE = 20;
    public static int SDCARD_MIN_NEED_SIZE = 500;

    /**
     * Returns bytes, not megabytes. blockSize is already a long, so the product is computed in 64
     * bits and does not overflow for large volumes.
     */
    private long geAllSize(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        return blockSize * ((long) statFs.getBlockCount());
    }

    private long getAvailaleSizeByM(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        // Integer division truncates. With 4096-byte blocks and 512,000 available blocks, that is
        // 2,097,152,000 bytes, which gives exactly 2000 MB. Anything under 1 MB reports 0.
        return ((blockSize * ((long) statFs.getAvailableBlocks())) / 1024) / 1024;
    }

    public boolean dataHasEnoughSize() {
        // Strictly greater: exactly 20 MB free returns false.
        return getDataAvailaleSizeByM() > ((long) DATA_MIN_NEED_SIZE);
    }

    public long getDataAvailaleSizeByM() {
        return getAvailaleSizeByM("/data");
    }

    /**
     * needRead picks between a readability check and a writability check on each candidate
     * directory. Every failure to run or read the command is logged, and whatever was collected so
     * far is returned.
     */
    public List<String> getExtSDCardPathList(boolean needRead) {
        List<String> path_list = new ArrayList();
        Process process = null;
        BufferedReader br = null;
        try {
            // Scan the mount table for external storage mount points
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while (true) {
                String lineStr = br.readLine();
                if (lineStr == null) {
                    break;
                } else if (lineStr.contains("fat") || lineStr.contains("fuse") || lineStr.contains("storage")) {
                    if (!(lineStr.contains("secure") || lineStr.contains("asec") || lineStr.contains("firmware") || lineStr.contains("shell") || lineStr.contains("obb") || lineStr.contains("legacy") || lineStr.contains("data"))) {
                        // The second space-separated field is taken as the mount point. Runs of
                        // spaces yield empty fields, which then fail the "/" check below.
                        String[] strArray = lineStr.split(" ");
                        if (1 < strArray.length) {
                            String mountPath = strArray[1];
                            if (mountPath.contains("/") && !mountPath.contains("data") && !mountPath.contains("HeadJSONBean")) {
                                File path = new File(mountPath);
                                if (path.exists() && path.isDirectory()) {
                                    boolean test;
                                    if (needRead) {
                                        test = path.canRead();
                                    } else {
                                        test = path.canWrite();
                                    }
                                    // When external storage is not mounted, getSDPath returns an
                                    // empty string, which never equals a path containing "/". In
                                    // that case nothing is excluded here.
                                    if (test && !mountPath.equals(getSDPath())) {
                                        path_list.add(mountPath);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtils2.logException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                // Killing the child process after closing its output stops it from lingering if
                // the loop ended early.
                process.destroy();
            }
        }
        return path_list;
    }

    public List<String> getExtSDPath() {
        List<String> list = new ArrayList();
        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String lineStr = br.readLine();
                if (lineStr == null) {
                    break;
                } else if (lineStr.contains("extSdCard") || lineStr.contains("sdcard1")) {
                    // There is no length check here, so a matching line with no space throws. The
                    // catch below then returns the paths gathered so far.
                    String path = lineStr.split(" ")[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        list.add(path);
                    }
                }
            }
            br.close();
            return list;
        } catch (Exception e) {
            return list;
        }
    }

    public String getInnerSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public long getSDCardAvailaleSizeByM() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return getAvailaleSizeByM(Environment.getExternalStorageDirectory().toString());
        }
        // An unmounted card reports 0 MB, so sdcardHasEnoughSize returns false.
        return 0;
    }

    public String getSDPath() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return "";
    }

    public boolean hasSDCard() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public boolean sdcardHasEnoughSize() {
        return getSDCardAvailaleSizeByM() > ((long) SDCARD_MIN_NEED_SIZE);
    }
}
