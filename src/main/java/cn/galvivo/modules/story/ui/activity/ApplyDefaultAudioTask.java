/*
 * Posted to the UI handler by AudioDownloadTask when the request fails. It dismisses the
 * activity's progress dialog and points the story music at the default track file under the
 * external directory, with start 0 and end -1.
 */
package cn.galvivo.modules.story.ui.activity;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;

import app.config.AppConfig;

public class ApplyDefaultAudioTask implements Runnable {

    public final AudioDownloadTask task;

    public ApplyDefaultAudioTask(AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppUtil.safeDismiss(task.activity.progressDialog);
        StoryEditActivity.getStoryMusic(task.activity).type = "local";
        String path = AppConfig.externalDir + "audios/default_music.m4a";
        // The etag is the MD5 of the file at that path, so it follows the file's actual contents.
        StoryEditActivity.getStoryMusic(task.activity).etag = FileMd5Util.getMd5(path);
        StoryEditActivity.getStoryMusic(task.activity).localPath = path;
        StoryEditActivity.getStoryMusic(task.activity).start = 0F;
        StoryEditActivity.getStoryMusic(task.activity).end = -1.0F;
    }
}
