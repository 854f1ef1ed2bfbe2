/*
 * Base for the downloaders: it fetches a remote file into a local target, optionally gunzips it,
 * and decides from age and MD5 whether a local copy is outdated. downloadFile passes through
 * downloadWithRetry to doDownload, which hands the transfer to CloudAdapter. downloadResource maps
 * a relative resource path to both its remote URL and its place under the external directory.
 */
package app.film.download;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;

import java.io.File;

/**
 * Base resource downloader providing common download, gzip extraction,
 * and MD5-based update check logic.
 *
 */
public class ResourceDownloader {

    public boolean downloadFile(String sourcePath, File targetFile, String expectedMd5) {
        boolean fetchSuccess = downloadWithRetry(sourcePath, targetFile, expectedMd5, 1);
        return fetchSuccess;
    }

    /**
     * Always starts at attempt 1 with no progress listener; doDownload refuses any attempt number
     * above 2.
     */
    public final boolean downloadWithRetry(String sourcePath, File targetFile, String expectedMd5, int attempt) {
        boolean success = doDownload(sourcePath, targetFile, expectedMd5, attempt, null);
        return success;
    }

    public boolean doDownload(String sourcePath, File targetFile, String expectedMd5,
                              int attempt, final ProgressListener progressCallback) {
        if(ValidationUtils.isStringEmpty(sourcePath)) {
            return false;
        }
        if(attempt > 2) {
            return false;
        }
        // An existing target is deleted first so no old content remains; for a missing one,
        // FileUtil prepares its directories.
        if(targetFile.exists()) {
            targetFile.delete();
        }else {
            FileUtil.INS.makeDirs(targetFile);
        }
        // The result is CloudAdapter's return value. The success and failure callbacks do nothing,
        // and progress is forwarded only when a listener was given.
        boolean downloadOk = CloudAdapter.INSTANCE.downloadFile(sourcePath, targetFile.getPath(), new HttpClientHelper.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                if(progressCallback != null) {
                    progressCallback.onProgress3(progress);
                }
            }

            @Override
            public void onSuccess(String path) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }

        });
        return downloadOk;
    }

    /**
     * For a gzipped resource the archive is saved at the resource's own local path, and the result
     * is that of the gunzip step; a failed fetch returns false before any extraction.
     */
    public boolean downloadResource(String resourceUrl, String expectedMd5, boolean isGzipped) {
        LogUtil.debug("download: " + resourceUrl);
        if(isGzipped) {
            String remoteGzUrl = AppConfig.resolveUrl(resourceUrl + "");
            String gzLocalPath = AppConfig.externalDir + resourceUrl + "";
            File gzFile = new File(gzLocalPath);
            boolean fetched = downloadFile(remoteGzUrl, gzFile, expectedMd5);
            if(!fetched) {
                return false;
            }
            return GzipUtils.gunzipFile(gzFile);
        }else {
            // normal mode
            String remoteUrl = AppConfig.resolveUrl(resourceUrl);
            String localPath = AppConfig.externalDir + resourceUrl;
            File localFile = new File(localPath);
            return downloadFile(remoteUrl, localFile, expectedMd5);
        }
    }

    /**
     * Returns false when either argument is empty. It looks for the file under the external
     * directory and then at the path as given, returning true if neither exists. A copy modified
     * under an hour ago is kept even when its MD5 differs, so a 30-minute-old file gives false. An
     * older file is refetched only on an MD5 mismatch.
     */
    public boolean needsDownload(String relativePath, String expectedMd5) {
        if(ValidationUtils.isStringEmpty(relativePath)
                || ValidationUtils.isStringEmpty(expectedMd5)) {
            return false;
        }

        String localPath = AppConfig.externalDir + relativePath;
        File localFile = new File(localPath);
        if(!localFile.exists()) {
            localFile = new File(relativePath);
            if(!localFile.exists()) {
                return true;
            }
        }

        long timeSinceModified = System.currentTimeMillis() - localFile.lastModified();
        if(timeSinceModified < 3600 * 1000) {
            return false;
        }

        String currentMd5 = FileMd5Util.getFileMd5(localFile.getPath());
        boolean matches = currentMd5.equals(expectedMd5);
        LogUtil.debug("need download: " + !matches + ", " + relativePath);
        return !matches;
    }

    /**
     * Listener interface for download progress updates.
     */
    public interface ProgressListener {
        void onProgress3(int percentage);
    }
}
