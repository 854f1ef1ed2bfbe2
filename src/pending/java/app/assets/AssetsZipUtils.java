/*
 * Keeps a zip from the app's assets and the files beside it in a target folder in step with values
 * stored through MMKVHelper. copyAssetAndWrite runs on a new thread and compares hashes of three
 * files, the entry count of the assets subfolder and a stored version code with the stored values.
 * On any difference it copies the zip out of the assets and calls m0_2.b with the zip and the
 * folder. saveFileEtag then records fresh values for the next comparison.
 */
package app.assets;

import android.content.Context;
import android.text.TextUtils;

import cn.galvivo.network.MMKVHelper;
import cn.galvivo.utilcode.util.c_2;
import cn.galvivo.utilcode.util.m0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util2.FileHashUtils;
import app.util2.KeyValueStore;
import app.util2.LogUtils2;
import app.util2.StringUtils;

public class AssetsZipUtils {

    private static final String TAG = "AssetsZipUtils";

    /**
     * Thin alias for saveFileEtag with the same arguments.
     */
    public static void saveEtag(String zipFileName, String zipPackagePath) {
        saveFileEtag(zipFileName, zipPackagePath);
    }

    /**
     * saveToFolder is joined to file names without a separator, so it must end with one.
     */
    public static void copyAssetAndWrite(final Context context, final String zipFileName, final String saveToFolder) {
        // Read on the caller's thread before the worker starts; nothing here updates this key.
        int lastVersionCode = KeyValueStore.instance.getInt("last_version_code");
        LogUtils2.logWithTag(TAG, "copyAssetAndWrite, lastVersionCode = " + lastVersionCode + ", getAppVersionCode = " + c_2.a());
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream os = null;
                try {
                    //创建存储文件路径
                    File temp = new File(saveToFolder);
                    if (!temp.exists()) {
                        temp.mkdirs();
                    }
                    //将文件拷贝到指定目录
                    File file = new File(saveToFolder + zipFileName);
                    if (!file.exists()) {
                        file.createNewFile();
                        LogUtils2.logWithTag(TAG, "copyAssetAndWrite111");
                    }
                    // Hashes of files already in the folder. An empty hash, or one not equal to
                    // the stored value, forces a fresh copy below.
                    String indexJs = FileHashUtils.getFileHash(saveToFolder + "index.android.js");
                    String vendorManifest = FileHashUtils.getFileHash(saveToFolder + "vendor-manifest.json");
                    String vendorJs = FileHashUtils.getFileHash(saveToFolder + "vendor.android.js");
                    File folder = new File(saveToFolder + "assets");
                    // Stays 0 when the assets subfolder is missing or cannot be listed, and must
                    // still equal the stored count to avoid a copy.
                    int assetFileLength = 0;
                    if (folder.exists()) {
                        File[] files = folder.listFiles();
                        if (files != null) {
                            assetFileLength = files.length;
                        }
                    }
                    // Example: a stored version of 5 against 6 from c_2.a() forces a copy even
                    // when every hash and the file count match.
                    boolean isVersionUpgrade = lastVersionCode < c_2.a();
                    if (isVersionUpgrade || StringUtils.isEmpty(indexJs)
                            || !TextUtils.equals(indexJs, MMKVHelper.INS.getIndexAndroidJsKey())
                            || StringUtils.isEmpty(vendorManifest)
                            || !TextUtils.equals(vendorManifest, MMKVHelper.INS.getVendorManifestJsonKey())
                            || StringUtils.isEmpty(vendorJs)
                            || !TextUtils.equals(vendorJs, MMKVHelper.INS.getVendorAndroidJsKey())
                            || assetFileLength != MMKVHelper.INS.getEvvivoAssetsFilesCount()) {
                        LogUtils2.logWithTag(TAG, "copyAssetAndWrite222");
                        in = context.getAssets().open(zipFileName);
                        // Overwrites any earlier zip at that path, including the empty file just
                        // created.
                        os = new FileOutputStream(saveToFolder + zipFileName);
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((len = in.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                        os.close();
                        in.close();
                        m0_2.b(file, temp);
                        saveEtag(zipFileName, saveToFolder);
                    } else {
                        // The folder matched, so only a differing hash of the zip itself leads to
                        // m0_2.b and new stored values, without copying from the assets.
                        String localKey = FileHashUtils.getFileHash(saveToFolder + zipFileName);
                        if (!TextUtils.equals(localKey, MMKVHelper.INS.getLocalKey())) {
                            LogUtils2.logWithTag(TAG, "copyAssetAndWrite333");
                            m0_2.b(file, temp);
                            saveEtag(zipFileName, saveToFolder);
                        }
                    }
                } catch (IOException e) {
                    // An IOException stops the work and is only logged; saveEtag is then skipped
                    // and the stored values stay as they were.
                    LogUtils2.logWithTag(TAG, "copyAssetAndWrite, e = " + e);
                } finally {
                    // Closes streams that an exception left open; otherwise the closes in the try
                    // have already run.
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ne) {
                        LogUtils2.logWithTag(TAG, "copyAssetAndWrite finally, e = " + ne + "");
                    }
                }
            }
        }).start();
    }

    /**
     * Must run after the files are in place, since it stores what is on disk now: the zip's hash
     * as both the local and the upgrade key, and the three file hashes read by copyAssetAndWrite.
     */
    public static void saveFileEtag(String zipFileName, String zipPackagePath) {
        String md5Str;
        md5Str = FileHashUtils.getFileHash(zipPackagePath + zipFileName);
        MMKVHelper.INS.setLocalKey(md5Str);
        MMKVHelper.INS.setUpgradeKey(md5Str);

        String indexAndroidJsKey = FileHashUtils.getFileHash(zipPackagePath + "index.android.js");
        String vendorManifestJsonKey = FileHashUtils.getFileHash(zipPackagePath + "vendor-manifest.json");
        String vendorAndroidJsKey = FileHashUtils.getFileHash(zipPackagePath + "vendor.android.js");
        File folder = new File(zipPackagePath + "assets");
        MMKVHelper.INS.setIndexAndroidJsKey(indexAndroidJsKey);
        MMKVHelper.INS.setVendorManifestJsonKey(vendorManifestJsonKey);
        MMKVHelper.INS.setVendorAndroidJsKey(vendorAndroidJsKey);
        // The file count is stored only when the assets subfolder exists and can be listed;
        // otherwise the earlier count stays.
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                MMKVHelper.INS.setEvvivoAssetsFilesCount(files.length);
            }
        }
        LogUtils2.logWithTag(TAG, "saveFileEtag, indexAndroidJsKey = " + indexAndroidJsKey + ", vendorManifestJsonKey = " + vendorManifestJsonKey + ", vendorAndroidJsKey = " + vendorAndroidJsKey);
    }
}
