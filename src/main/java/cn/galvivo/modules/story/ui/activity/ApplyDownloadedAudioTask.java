/*
 * Applies the result of an audio download on the UI thread. It always dismisses the progress
 * dialog, and in direct-shoot mode it also reveals the footer menu. If the file was saved, the
 * story music takes its etag, path, names and trim range from the config bean, plus the local path
 * and URL that the download used. Otherwise it falls back to the default track file, as
 * ApplyDefaultAudioTask does.
 */
package cn.galvivo.modules.story.ui.activity;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;

import app.config.AppConfig;

public class ApplyDownloadedAudioTask implements Runnable {

    public final AudioDownloadTask task;
    /**
     * False when saveResponse could not write the whole body to localPath.
     */
    public final boolean downloaded;
    public final String localPath;
    public final String url;

    public ApplyDownloadedAudioTask(AudioDownloadTask task, boolean downloaded, String localPath, String url) {
        this.task = task;
        this.downloaded = downloaded;
        this.localPath = localPath;
        this.url = url;
    }

    @Override
    public void run() {
        AppUtil.safeDismiss(task.activity.progressDialog);
        if (StoryEditActivity.isShootDirectly(task.activity)) {
            StoryEditActivity.showBottomMenuFor(task.activity);
        }

        if (downloaded) {
            // Type "could" marks music taken from the story config; the fallback branch uses type
            // "local".
            StoryEditActivity.getStoryMusic(task.activity).type = "could";
            StoryEditActivity.getStoryMusic(task.activity).etag = task.audio.getEtag();
            StoryEditActivity.getStoryMusic(task.activity).couldPath = task.audio.getPath();
            StoryEditActivity.getStoryMusic(task.activity).localPath = localPath;
            StoryEditActivity.getStoryMusic(task.activity).url = url;
            StoryEditActivity.getStoryMusic(task.activity).musicName = task.audio.name;
            StoryEditActivity.getStoryMusic(task.activity).artist = task.audio.artist;
            StoryEditActivity.getStoryMusic(task.activity).start = task.audio.getStart();
            StoryEditActivity.getStoryMusic(task.activity).end = task.audio.getEnd();
        } else {
            StoryEditActivity.getStoryMusic(task.activity).type = "local";
            String path = AppConfig.externalDir + "audios/default_music.m4a";
            StoryEditActivity.getStoryMusic(task.activity).etag = FileMd5Util.getMd5(path);
            StoryEditActivity.getStoryMusic(task.activity).localPath = path;
            StoryEditActivity.getStoryMusic(task.activity).start = 0F;
            StoryEditActivity.getStoryMusic(task.activity).end = -1.0F;
        }
    }
}
