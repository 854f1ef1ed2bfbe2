/*
 * Downloads a zipped bundle into PathConfig.evvivoDir, extracts it on a background thread and
 * records what was installed in MMKVHelper. downloadEvvivoZip starts a download whose callback
 * stores the upgrade key and, when asked, calls unzipEvvivo. The worker checks every zip entry,
 * unzips, copies the upgrade key to the local key, stores hashes of three bundle files and the
 * assets file count, then posts EvvivoRefreshEvent. Two flags on this shared object keep a second
 * download or a second extraction from starting while one is in progress.
 */
package app.evvivo

import app.util2.FileHashUtils
import app.util2.LogUtils2
import app.util2.PathConfig
import app.util2.StringUtils
import cn.galvivo.network.MMKVHelper
import cn.galvivo.utilcode.util.FileZipUtil
import cn.galvivo.utils.event.EvvivoRefreshEvent
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import org.greenrobot.eventbus.EventBus
import network.download.DownloadManager

/**
 * Keeps the Evvivo bundle up to date: downloads evvivo.zip into PathConfig.evvivoDir, unzips it, and
 * records hashes so the bundle can be checked later.
 */
object EvvivoUpdater {
    // 是否正在下载
    var isDownloading = false
    // 是否正在解压
    private var isUnzipping = false

    /**
     * Per-download callback that carries the key and unzip choice of the call that started it, so
     * both reach onSuccess unchanged.
     */
    private class EvvivoDownloadCallback(val upgradeKey: String?, val unzip: Boolean) :
        DownloadManager.DownloadListener2 {
        override fun onStart() {
            LogUtils2.logWithTag("SettingsUtil", "downloadEvvivoZip onStart")
        }

        override fun onSuccess(filePath: String) {
            // Cleared on both success and failure so the next downloadEvvivoZip call is not turned
            // away.
            isDownloading = false
            LogUtils2.logWithTag("SettingsUtil", "downloadEvvivoZip onSuccess")
            // The upgrade key is saved as soon as the file arrives; it becomes the local key only
            // after extraction succeeds.
            MMKVHelper.INS.setUpgradeKey(upgradeKey)
            if (unzip) {
                unzipEvvivo()
            }
        }

        override fun onFailure(msg: String) {
            isDownloading = false
            LogUtils2.logWithTag("SettingsUtil", "downloadEvvivoZip onFailure")
        }

        override fun onProgress(current: Long, total: Long) {
        }
    }

    fun downloadEvvivoZip(url: String?, upgradeKey: String?, unzip: Boolean) {
        LogUtils2.logWithTag("SettingsUtil", "downloadEvvivoZip")
        // A null or empty url or key, or a download already running, makes the call a silent
        // no-op.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(
                upgradeKey
            ) || isDownloading
        ) {
            return
        }
        isDownloading = true
        val evvivoDir = PathConfig.evvivoDir
        val listener = EvvivoDownloadCallback(upgradeKey, unzip)
        DownloadManager.getInstance().downloadFile(url, evvivoDir, "evvivo.zip", listener)
    }

    fun unzipEvvivo() {
        LogUtils2.logWithTag("SettingsUtil", "unzipEvvivo")
        // A second call while a worker is still extracting returns without starting another
        // thread.
        if (isUnzipping) {
            return
        }
        isUnzipping = true
        Thread { this.unzipEvvivoFile() }.start()
    }

    private fun unzipEvvivoFile() {
        val evvivoZip = File(PathConfig.evvivoDir, "evvivo.zip")
        val destFile = File(PathConfig.evvivoDir)
        if (!destFile.exists()) {
            destFile.mkdirs()
        }
        try {
            // Runs first, so one bad entry throws before FileZipUtil.unzip writes anything.
            checkZipEntries(evvivoZip, destFile)
            FileZipUtil.unzip(evvivoZip, destFile)
            val mmkvHelper: MMKVHelper = MMKVHelper.INS
            mmkvHelper.setLocalKey(mmkvHelper.getUpgradeKey())
            // These paths are joined by string concatenation, so PathConfig.evvivoDir must end with
            // a separator.
            val indexFileHash = FileHashUtils.getFileHash(PathConfig.evvivoDir + "index.android.js")
            val vendorManifestHash =
                FileHashUtils.getFileHash(PathConfig.evvivoDir + "vendor-manifest.json")
            val vendorAndroidJsHash =
                FileHashUtils.getFileHash(PathConfig.evvivoDir + "vendor.android.js")
            val assestsFile = File(PathConfig.evvivoDir + "assets")
            mmkvHelper.setIndexAndroidJsKey(indexFileHash)
            mmkvHelper.setVendorManifestJsonKey(vendorManifestHash)
            mmkvHelper.setVendorAndroidJsKey(vendorAndroidJsHash)
            // The count is stored only when the assets directory exists and can be listed;
            // otherwise the previously stored count stays.
            if (assestsFile.exists()) {
                val files = assestsFile.listFiles()
                if (files != null) {
                    mmkvHelper.setEvvivoAssetsFilesCount(files.size)
                }
            }
            // Posted from the worker thread after all keys are written, so subscribers read the
            // new values.
            EventBus.getDefault().post(EvvivoRefreshEvent("refresh_evvivo"))
            isUnzipping = false
        } catch (e: IOException) {
            // Clearing the flag on failure lets a later unzipEvvivo call try again; the error is
            // only logged.
            isUnzipping = false
            LogUtils2.logWithTag("SettingsUtil", "unzipEvvivo, e = $e")
        }
    }

    /**
     * Rejects any entry whose canonical path lands outside destDir, such as "../x". The separator
     * suffix stops a sibling directory like "evvivoX" from passing the prefix check.
     */
    private fun checkZipEntries(zip: File, destDir: File) {
        val basePath = destDir.canonicalPath
        val basePrefix = basePath + File.separator
        ZipFile(zip).use { zipFile ->
            for (entry in zipFile.entries()) {
                // canonicalPath resolves '..' segments, so an entry "../x" under /d/evvivo becomes
                // /d/x and fails both tests.
                val targetPath = File(destDir, entry.name).canonicalPath
                // An entry that resolves to destDir itself, such as "./", passes the equality
                // test.
                if (targetPath != basePath && !targetPath.startsWith(basePrefix)) {
                    throw IOException("Invalid zip entry: ${entry.name}")
                }
            }
        }
    }
}
