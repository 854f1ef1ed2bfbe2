/*
 * Checks a transition's file and queues it in the collector when needed, after filling in built-in
 * presets. Unlike the other checkers, an empty path leaves the collector's status untouched.
 */
package app.film.download;

import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.ValidationUtils;

import app.config.AppConfig;

import java.io.File;

/**
 * Transition resource downloader singleton. Checks transition resources by ETag
 * and adds them to the collector when a download is needed.
 *
 */
public class TransitionDownloader extends ResourceDownloader {

    public static TransitionDownloader instance;

    public static TransitionDownloader getInstance() {
        if(instance == null) {
            instance = new TransitionDownloader();
        }
        return instance;
    }

    public void checkTransition(Transition transition, ResourceCollector collector) {
        // Runs first so that the built-in ids get their type, frame counts and frames before the
        // path is read.
        TransitionPresets.applyPreset(transition);

        String transitionPath = transition.getPath();
        if(ValidationUtils.isStringEmpty(transitionPath)) {
            //Nothing
        } else {
            String localPath = AppConfig.externalDir + transitionPath;
            File localFile = new File(localPath);
            if(localFile.exists()) {
                //Nothing
            } else {
                ResourceFile resFile = new ResourceFile();
                resFile.setPath(transitionPath);
                resFile.setEtag(transition.getEtag());
                // A positive result sets status 3 and appends the entry after path duplicates are
                // removed.
                if(needsDownload(transitionPath, transition.getEtag())) {
                    collector.setStatus(3);
                    collector.removeDuplicates().add(resFile);
                }
            }
        }
    }
}
