/*
 * Decides whether a film cover file must be fetched and, if so, queues it in a ResourceCollector.
 * The shared instance is created on the first getInstance call, and the check relies on the
 * inherited needsDownload test and on the collector's status and path-deduplicated list.
 */
package app.film.download;

import cn.galvivo.server.bean.film.Cover;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import app.config.AppConfig;

import java.io.File;

/**
 *
 * Cover resource downloader singleton. Checks cover resources by ETag
 * and adds them to the collector when an update is needed.
 *
 */
public class CoverDownloader extends ResourceDownloader {

    public static CoverDownloader instance;

    public static CoverDownloader getInstance() {
        if(instance == null) {
            instance = new CoverDownloader();
        }
        return instance;
    }

    /**
     * An empty path marks the collector -1, and a file already under the external directory is
     * skipped. Otherwise needsDownload decides, and a positive answer sets status 3 and appends
     * the entry after path duplicates are stripped.
     */
    public void checkCover(Cover cover, ResourceCollector collector) {
        String coverPath = cover.getPath();
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(coverPath)) {
            collector.setStatus(-1);
        } else {
            String localPath = AppConfig.externalDir + coverPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile resFile = new ResourceFile();
                resFile.setPath(coverPath);
                resFile.setEtag(cover.getEtag());
                if(needsDownload(coverPath, cover.getEtag())) {
                    collector.setStatus(3);
                    collector.removeDuplicates().add(resFile);
                }
            }
        }
    }
}
