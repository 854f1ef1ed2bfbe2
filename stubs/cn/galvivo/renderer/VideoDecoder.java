// Stands in for the project renderer's video decoder (cn.galvivo.renderer.VideoDecoder, a native
// codec engine this host lacks): the clip's length (seconds) and size come from the platform's
// MediaMetadataRetriever, and a frame is the one it gives at the time sought (null where it gives none).
package cn.galvivo.renderer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoDecoder {
    private final String path;
    private MediaMetadataRetriever retriever;
    private float duration;
    private int width;
    private int height;
    private float time;

    public VideoDecoder(String path) {
        this.path = path;
    }

    public void init() {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            duration = 0;
        }
    }

    private static float parse(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void seekTo(float seconds) {
        time = seconds;
    }

    public Bitmap getFrame() {
        try {
            return retriever == null ? null : retriever.getFrameAtTime((long) (time * 1000000));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
