/*
 * Runs batches of resource downloads on a thread pool and keeps per-batch state keyed by a
 * generated id. startDownload registers a DownloadTaskState and submits one DownloadTask per file.
 * Each task reports back through updateProgress or setTaskFailed, and callers poll the query
 * methods and getProgressRatio with the returned id. The executor is created only inside
 * getInstance, so batches should be started on the instance it returns.
 */
package app.film.download;

import cn.galvivo.server.bean.film.parent.ResourceFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download manager singleton. Manages batch downloads, tracks task state
 * (progress, cancellation, failure), and provides file fetching.
 *
 */
public class DownloadManager extends ResourceDownloader {

    /**
     * State of one batch. progress counts files that finished successfully, from 0 up to
     * fileCount. The failed and cancelled flags are set from outside and leave progress unchanged.
     */
    public class DownloadTaskState {
        public Long totalBytes = 0L;
        public Long downloadedBytes = 0L;
        public int fileCount;
        public int progress = 0;
        public String taskId;
        public boolean failed = false;
        public boolean cancelled = false;

        public DownloadTaskState(String taskId, Long totalBytes, int fileCount) {
            this.taskId = taskId;
            this.totalBytes = totalBytes;
            this.fileCount = fileCount;
        }

        public int getProgress() {
            return progress;
        }

        public Long getDownloadedBytes() {
            return downloadedBytes;
        }

        public int getFileCount() {
            return fileCount;
        }

        public Long getTotalBytes() {
            return totalBytes;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * True only when every file succeeded, so a single failure keeps a batch from ever
         * reporting complete.
         */
        public boolean isComplete() {
            return progress == fileCount;
        }

        public boolean isFailed() {
            return failed;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }
    }

    /**
     * Batch states by id in a HashMap, which has no locking of its own; DownloadTask applies its
     * updates inside a block synchronized on the manager.
     */
    public Map<String, DownloadTaskState> tasks = new HashMap<>();
    public static DownloadManager instance;
    public static ExecutorService executor;

    public static DownloadManager getInstance() {
        if(instance == null) {
            instance = new DownloadManager();
            executor = Executors.newCachedThreadPool();
        }
        return instance;
    }

    /**
     * Returns null for a null or empty list, otherwise a 32-character hex id made from a random
     * UUID with the dashes removed. The state is stored before any task is submitted, so a fast
     * task can already find it.
     */
    public String startDownload(List<ResourceFile> resources) {
        if(cn.galvivo.util.ValidationUtils.isCollectionEmpty(resources)) {
            return null;
        }
        long totalBytes = 0;
        for (ResourceFile resFile: resources) {
            totalBytes += resFile.getSize().intValue();
        }

        String taskId = UUID.randomUUID().toString().replace("-", "");
        tasks.put(taskId, new DownloadTaskState(taskId, totalBytes, resources.size()));

        for (ResourceFile resFile: resources) {
            DownloadTask task = new DownloadTask(resFile, taskId);
            executor.submit(task);
        }
        return taskId;
    }

    /**
     * An unknown id is ignored. DownloadTask passes 1 per finished file, so three successes in a
     * three-file batch give progress 3 and isTaskComplete turns true.
     */
    public void updateProgress(String taskId, int delta) {
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            state.setProgress(state.getProgress() + delta);
        }
    }

    public void cancelTask(String taskId) {
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(taskId)) {
            return;
        }
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            state.setCancelled(true);
        }
    }

    /**
     * A single download outside any batch, with no state entry, no checksum and no progress
     * listener.
     */
    public boolean fetchFile(String sourcePath, File targetFile) {
        boolean success = downloadFile(sourcePath, targetFile, null);
        return success;
    }

    /**
     * Null for an unknown id. With a zero byte total it uses files done over file count, so 2 of 4
     * gives 0.5; otherwise downloaded bytes over total bytes. File count is never zero here
     * because startDownload rejects empty lists.
     */
    public Double getProgressRatio(String taskId) {
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            if (state.getTotalBytes() == 0) {
                return state.getProgress() * 1.0 / state.getFileCount();
            } else {
                return state.getDownloadedBytes() * 1.0 / state.getTotalBytes();
            }
        }
        return null;
    }

    public boolean isTaskCancelled(String taskId) {
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(taskId)) {
            return false;
        }
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            return state.isCancelled();
        }
        return false;
    }

    public boolean isTaskComplete(String taskId) {
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(taskId)) {
            return false;
        }
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            return state.isComplete();
        }
        return false;
    }

    /**
     * Unlike the cancelled and complete queries, an empty or unknown id reports true, so a lost id
     * counts as failed.
     */
    public boolean isTaskFailed(String taskId) {
        if(cn.galvivo.util.ValidationUtils.isStringEmpty(taskId)) {
            return true;
        }
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            return state.isFailed();
        }
        return true;
    }

    public void setTaskFailed(String taskId, boolean failed) {
        DownloadTaskState state = tasks.get(taskId);
        if (state != null) {
            state.setFailed(failed);
        }
    }
}
