/*
 * Decides whether a normal scene's file must be fetched, checking its background video first. When
 * that video already exists as a valid local file, the main file is not examined at all. Otherwise
 * the usual path, existence and needsDownload checks run, and a needed file is queued in the
 * collector with status 3.
 */
package app.film.download;

import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.FileUtil;

import app.config.AppConfig;

import java.io.File;

/**
 *
 * Normal resource downloader singleton. Checks normal/background resources
 * by ETag and adds them to the collector when a download is needed.
 *
 */
public class NormalDownloader extends ResourceDownloader {

    public static NormalDownloader instance;

    public static NormalDownloader getInstance() {
        if(instance == null) {
            instance = new NormalDownloader();
        }
        return instance;
    }

    public void checkNormal(Normal normal, ResourceCollector collector) {
        // Stays true unless a background video is present and FileUtil accepts its local copy
        // under the external directory.
        boolean needsVideoDownload = true;
        ConfBack backConf = normal.getBack();
        if(backConf != null) {
            ResourceFile backFile = backConf.getVideo();
            if(backFile != null && FileUtil.isValidFile(AppConfig.externalDir + backFile.getPath())) {
                needsVideoDownload = false;
            }
        }
        if(needsVideoDownload) {
            String normalPath = normal.getPath();
            // An empty path marks the collector -1, which a later check on the same collector may
            // overwrite.
            if(cn.galvivo.util.ValidationUtils.isStringEmpty(normalPath)) {
                collector.setStatus(-1);
            } else {
                String localPath = AppConfig.externalDir + normalPath;
                File localFile = new File(localPath);
                if(localFile.exists()) {
                    //Nothing
                } else {
                    ResourceFile normalFile = new ResourceFile();
                    normalFile.setPath(normalPath);
                    normalFile.setEtag(normal.getEtag());
                    // Reached only when no local file exists under the external directory;
                    // needsDownload can still refuse when the ETag is empty.
                    if(needsDownload(normalPath, normal.getEtag())) {
                        collector.setStatus(3);
                        collector.removeDuplicates().add(normalFile);
                    }
                }
            }
        }
    }
}
