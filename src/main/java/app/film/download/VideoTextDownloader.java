/*
 * Decides whether a video text file must be fetched and queues it in a ResourceCollector. The
 * shared instance is created on first use, and the decision comes from the inherited needsDownload
 * test.
 */
package app.film.download;

import cn.galvivo.server.bean.film.VideoText;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import app.config.AppConfig;

import java.io.File;

/**
 *
 * Video text resource downloader singleton. Checks video text resources
 * by ETag and adds them to the collector when a download is needed.
 *
 */
public class VideoTextDownloader extends ResourceDownloader {

    public static VideoTextDownloader instance;

    public static VideoTextDownloader getInstance() {
        if(instance == null) {
            instance = new VideoTextDownloader();
        }
        return instance;
    }

    /**
     * An empty path marks the collector -1, and an existing file under the external directory is
     * skipped. Otherwise a positive needsDownload result sets status 3 and appends the entry after
     * path duplicates are removed.
     */
    public void checkVideoText(VideoText videoText, ResourceCollector collector) {
        String videoTextPath = videoText.getPath();
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(videoTextPath)) {
            collector.setStatus(-1);
        } else {
            String localPath = AppConfig.externalDir + videoTextPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile resFile = new ResourceFile();
                resFile.setPath(videoTextPath);
                resFile.setEtag(videoText.getEtag());
                if(needsDownload(videoTextPath, videoText.getEtag())) {
                    collector.setStatus(3);
                    collector.removeDuplicates().add(resFile);
                }
            }
        }
    }
}
