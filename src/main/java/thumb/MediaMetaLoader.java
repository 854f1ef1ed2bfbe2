package thumb;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import app.util2.PathConfig;
import cn.galvivo.module_publish.model.bean.MediaInfo;

/**
 * Reads a picked video's duration, size and cover (its first frame, kept as a JPEG beside the app's
 * other files) into its MediaInfo, as the photo picker's grid (PhotoSelectFragment) asks before it
 * shows a video's cell. A video that cannot be read is marked videoAvaiable = false, so the grid
 * shows its placeholder and asks no more.
 */
public class MediaMetaLoader {

    /** force: read again even when the cover and duration are already known. */
    public static void loadMeta(MediaInfo info, boolean force) {
        if (info == null || info.videoPath == null) {
            return;
        }
        if (!force && info.imagePath != null && !info.imagePath.isEmpty() && info.duration > 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                info.duration = Long.parseLong(duration) / 1000f;
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                info.width = Integer.parseInt(width);
                info.height = Integer.parseInt(height);
            }
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                File cover = new File(PathConfig.rootPath, "thumbs/" + info.id + ".jpg");
                cover.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(cover)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                info.imagePath = cover.getAbsolutePath();
            }
        } catch (Exception e) {
            info.videoAvaiable = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
