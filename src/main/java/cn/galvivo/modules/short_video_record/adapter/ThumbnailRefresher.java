/*
 * Runs on the UI thread after a thumbnail task, clearing the item's running flag and rebinding the
 * row stored in the image view's tag.
 */
package cn.galvivo.modules.short_video_record.adapter;

public class ThumbnailRefresher implements Runnable {
    public final ThumbnailTask task;
    public ThumbnailRefresher(ThumbnailTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.info.isRunning = false;
        task.adapter.notifyItemChanged((Integer) task.view.getTag(2131368212));
    }
}
