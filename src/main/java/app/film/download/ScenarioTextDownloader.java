/*
 * Decides whether a scenario text file must be fetched and queues it in a ResourceCollector. The
 * shared instance is created on first use, and the decision rests on the inherited needsDownload
 * test.
 */
package app.film.download;

import cn.galvivo.server.bean.film.ScenarioText;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import app.config.AppConfig;

import java.io.File;

/**
 *
 * Scenario text resource downloader singleton. Checks scenario text resources
 * by ETag and adds them to the collector when a download is needed.
 *
 */
public class ScenarioTextDownloader extends ResourceDownloader {

    public static ScenarioTextDownloader instance;

    public static ScenarioTextDownloader getInstance() {
        if(instance == null) {
            instance = new ScenarioTextDownloader();
        }
        return instance;
    }

    /**
     * An empty path marks the collector -1, and an existing file under the external directory is
     * skipped. Otherwise a positive needsDownload result sets status 3 and appends the entry after
     * path duplicates are removed.
     */
    public void checkScenarioText(ScenarioText scenarioText, ResourceCollector collector) {
        String scenarioTextPath = scenarioText.getPath();
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(scenarioTextPath)) {
            collector.setStatus(-1);
        } else {
            String localPath = AppConfig.externalDir + scenarioTextPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile resFile = new ResourceFile();
                resFile.setPath(scenarioTextPath);
                resFile.setEtag(scenarioText.getEtag());
                if(needsDownload(scenarioTextPath, scenarioText.getEtag())) {
                    collector.setStatus(3);
                    collector.removeDuplicates().add(resFile);
                }
            }
        }
    }
}
