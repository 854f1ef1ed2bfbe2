/*
 * Fills in a video's thumbnail data in the background: it skips items already being processed,
 * updates the MediaInfo through MediaThumbUtil, and then posts a ThumbnailRefresher to the UI
 * handler so the row is rebound.
 */
package cn.galvivo.modules.short_video_record.adapter;

import android.widget.ImageView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.util.MediaThumbUtil;

public class ThumbnailTask implements Runnable {
    public final SVVideoAdapter adapter;
    public final MediaInfo info;
    public final ImageView view;

    public ThumbnailTask(SVVideoAdapter adapter, MediaInfo info, ImageView view) {
        this.adapter = adapter;
        this.info = info;
        this.view = view;
    }

    @Override
    public void run() {
        // The flag stays set until ThumbnailRefresher clears it on the UI thread, so repeated
        // binds of the same item do not repeat the work.
        if (info.isRunning) {
            return;
        }
        info.isRunning = true;
        MediaThumbUtil.updateVideoInfo(info, true);
        MyApplication.getUiHandler().post(new ThumbnailRefresher(this));
    }
}
