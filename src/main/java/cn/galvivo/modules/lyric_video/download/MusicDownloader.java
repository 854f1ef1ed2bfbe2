package cn.galvivo.modules.lyric_video.download;

import java.io.File;

import app.config.AppConfig;
import app.film.download.DownloadManager;
import cn.galvivo.modules.lyric_video.model.MusicList;
import cn.galvivo.util.FileUtil;

/**
 * Fetches a lyric video music's audio and its two lyric pictures into the app's files, each under
 * the server path it has (AppConfig.externalDir + path, as the other downloads keep them); a file
 * already there with its etag is not fetched again.
 */
public class MusicDownloader {

    public interface DownloadListener {
        void onDownloadSuccess(String destPath, String originCoverPath, String drawScreenCoverPath);

        void onDownloadFailed();
    }

    private DownloadListener listener;
    private volatile boolean cancelled;

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** True when the file at localPath is missing or is not the one the etag names. */
    public static boolean needDownload(String localPath, String etag) {
        return !FileUtil.isValidFile(localPath, etag);
    }

    public void download(final MusicList.MusicItem item) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String audio = fetch(item.m4a_path, item.m4a_etag);
                String cover1 = audio == null ? null : fetch(item.lyrics_image_path_1, item.lyrics_image_etag_1);
                String cover2 = cover1 == null ? null : fetch(item.lyrics_image_path_2, item.lyrics_image_etag_2);
                DownloadListener l = listener;
                if (cancelled || l == null) {
                    return;
                }
                if (cover2 != null) {
                    l.onDownloadSuccess(audio, cover1, cover2);
                } else {
                    l.onDownloadFailed();
                }
            }
        }).start();
    }

    /** The local path of the server file, fetched when needed; null when it could not be had. */
    private String fetch(String path, String etag) {
        if (cancelled) {
            return null;
        }
        String local = AppConfig.externalDir + path;
        if (!needDownload(local, etag)) {
            return local;
        }
        boolean ok = DownloadManager.getInstance().fetchFile(AppConfig.resolveUrl(path), new File(local));
        return ok && FileUtil.isValidFile(local) ? local : null;
    }

    public void cancel() {
        cancelled = true;
        listener = null;
    }
}
