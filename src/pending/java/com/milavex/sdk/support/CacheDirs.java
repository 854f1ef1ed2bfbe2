/*
 * Creates the SDK's cache directories on disk and returns their paths. initCacheFolders must run
 * first, because it sets the internal and external base paths that every getter builds on, and no
 * getter checks them for null. Each getter adds a fixed subfolder name to a base path, creates the
 * folder if it is absent and returns it. Only getApkDir keeps its result; the other getters build
 * a new File on each call.
 */
package com.milavex.sdk.support;

import android.content.Context;

import java.io.File;

public final class CacheDirs {

    /**
     * Absolute path of the SDK folder inside the app's internal cache; only initCacheFolders sets
     * it.
     */
    private static String cachePath;
    private static String externalCachePath;
    private static File apkDir;

    public static String getCachePath() {
        return cachePath;
    }

    /**
     * 下载日志缓存文件夹
     */
    public static String getDownloadLogDir() {
        final String path = externalCachePath + File.separator + "downloadLog";
        final File downloadLog = new File(path);
        if (!downloadLog.exists()) {
            downloadLog.mkdirs();
        }
        return path;
    }

    //app下载缓存
    public static File getApkDir() {
        // Once set, this File is returned even if initCacheFolders later changes
        // externalCachePath.
        if (apkDir != null) {
            return apkDir;
        }
        // Lives under the external cache, or under the internal cache when getExternalCacheDir
        // returns null because storage is unavailable.
        apkDir = new File(externalCachePath, "downloadApk");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        return apkDir;
    }

    /**
     * 图片缓存文件夹
     */
    public static String getImageDir() {
        final String path = cachePath + File.separator + "image";
        final File imageCacheDir = new File(path);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return path;
    }

    /**
     * native 缓存文件夹
     */
    public static String getNativeDir() {
        final String path = cachePath + File.separator + "native";
        final File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * privacy 缓存文件夹
     */
    public static File getPrivacyDir() {
        File image = new File(cachePath, "privacy");
        if (!image.exists()) {
            image.mkdirs();
        }
        return image;
    }

    /**
     * 开屏缓存的文件夹
     */
    public static String getSplashDir() {
        final String path = cachePath + File.separator + "splash";
        final File imageCacheDir = new File(path);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return path;
    }

    /**
     * 视频缓存文件夹
     */
    public static String getVideoDir() {
        final String path = cachePath + File.separator + "video";
        final File imageCacheDir = new File(path);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return path;
    }

    /**
     * When getExternalCacheDir returns null, the internal cache is used instead. cachePath and
     * externalCachePath then name the same folder, so downloadLog and downloadApk sit beside
     * image, video and the other subfolders.
     */
    public static void initCacheFolders(Context context, String dir) {
        File iDir = context.getCacheDir();
        File eDir = context.getExternalCacheDir();
        if (eDir == null) {
            eDir = iDir;
        }
        File file = new File(iDir, dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        cachePath = file.getAbsolutePath();

        //外部缓存文件夹
        File downloadDir = new File(eDir, dir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        externalCachePath = downloadDir.getAbsolutePath();
        // The device id is read only for this debug log line.
        String shortId = DeviceIdentity.getInstance().getDeviceId();
        Logger.d("initSDKCacheFolder cachePath = " + cachePath
                + "   deviceuid    = " + shortId + "    \n");
    }
}
