/*
 * Downloads one file of a batch on the manager's pool and records the outcome in that batch's
 * state: success adds one to progress and failure sets the failed flag.
 */
package app.film.download;

import cn.galvivo.server.bean.film.parent.ResourceFile;

/**
 * Downloads one resource file of a batch and reports the result
 * to the download manager.
 */

public class DownloadTask extends Thread {

    public ResourceFile resourceFile;
    public String taskId;

    public DownloadTask(ResourceFile resourceFile, String taskId) {
        this.resourceFile = resourceFile;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        super.run();
        if(resourceFile != null) {
            boolean ok = DownloadManager.getInstance().downloadResource(resourceFile.getPath(), this.taskId, resourceFile.isGzipFile());
            // Locks on the manager so that results from parallel tasks are applied one at a time.
            synchronized (DownloadManager.getInstance()) {
                if (!ok) {
                    DownloadManager.getInstance().setTaskFailed(this.taskId, true);
                } else {
                    DownloadManager.getInstance().updateProgress(this.taskId, 1);
                }
            }
        }
    }
}
