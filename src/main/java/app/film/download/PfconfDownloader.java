/*
 * Decides whether a pfconf file must be fetched and queues it in a ResourceCollector. The shared
 * instance is created on first use, and the decision comes from the inherited needsDownload test.
 */
package app.film.download;

import cn.galvivo.server.bean.film.Pfconf;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import app.config.AppConfig;

import java.io.File;

/**
 *
 * Pfconf resource downloader singleton. Checks pfconf resources by ETag
 * and adds them to the collector when a download is needed.
 *
 */
public class PfconfDownloader extends ResourceDownloader {

    public static PfconfDownloader instance;

    public static PfconfDownloader getInstance() {
        if(instance == null) {
            instance = new PfconfDownloader();
        }
        return instance;
    }

    /**
     * An empty path marks the collector -1, and an existing local file is skipped. Otherwise a
     * positive needsDownload result sets status 3 and appends the entry after path duplicates are
     * stripped.
     */
    public void checkPfconf(Pfconf pfconf, ResourceCollector collector) {
        String pfconfPath = pfconf.getPath();
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(pfconfPath)) {
            collector.setStatus(-1);
        } else {
            String localPath = AppConfig.externalDir + pfconfPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile resFile = new ResourceFile();
                resFile.setPath(pfconfPath);
                resFile.setEtag(pfconf.getEtag());
                if(needsDownload(pfconfPath, pfconf.getEtag())) {
                    collector.setStatus(3);
                    collector.removeDuplicates().add(resFile);
                }
            }
        }
    }
}
