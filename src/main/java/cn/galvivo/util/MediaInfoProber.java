package cn.galvivo.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

import app.config.AppConfig;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/**
 * Fills in what a video picked from the device lacks: its length (seconds), its size and a
 * thumbnail (its first frame, saved once under the app's temporary folder), as the device's media
 * reader gives them. Runs on a worker thread.
 */
public class MediaInfoProber {

    public static void probe(MediaInfo info) {
        if (info == null || info.videoPath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (duration != null) info.duration = Long.parseLong(duration) / 1000f;
            if (width != null) info.width = Integer.parseInt(width);
            if (height != null) info.height = Integer.parseInt(height);
            String thumb = AppConfig.tmpDir + "thumb/" + HashUtil.hash(info.videoPath) + ".jpg";
            if (!new File(thumb).exists()) {
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    FileUtil.mkParentDir(thumb);
                    ImageUtil.INS.saveBitmapToFile(frame, thumb, 80);
                }
            }
            if (new File(thumb).exists()) info.imagePath = thumb;
        } catch (RuntimeException e) {
            LogUtil.error(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
