/*
 * Decides whether a drama file must be fetched and queues it in a ResourceCollector. The flow
 * matches the other per-type checkers, except that a drama needing download sets status 2 instead
 * of 3.
 */
package app.film.download;

import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;

import java.io.File;
import java.util.Set;

/**
 * Drama resource downloader singleton. Checks drama resources by ETag
 * and adds them to the collector when a download is needed.
 *
 */
public class DramaDownloader extends ResourceDownloader {

    public static DramaDownloader instance;

    public static DramaDownloader getInstance() {
        if(instance == null) {
            instance = new DramaDownloader();
        }
        return instance;
    }

    /**
     * An empty path marks the collector -1, and an existing file under the external directory is
     * skipped. Otherwise needsDownload compares age and MD5, and a positive result sets status 2
     * and appends the entry after path duplicates are removed.
     */
    public void checkDrama(Drama drama, ResourceCollector collector, Set<String> processedTransitions) {
        String dramaPath = drama.getPath();
        if(ValidationUtils.isStringEmpty(dramaPath)) {
            collector.setStatus(-1);
        } else {
            String localPath = AppConfig.externalDir + dramaPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile dramaFile = new ResourceFile();
                dramaFile.setPath(dramaPath);
                dramaFile.setEtag(drama.getEtag());
                if(needsDownload(dramaPath, drama.getEtag())) {
                    collector.setStatus(2);
                    collector.removeDuplicates().add(dramaFile);
                }
            }
        }
    }
}
