// Stands in for the renderer's native video reader (libvideo_renderer, not in the sources), as
// VideoDecoder's stand-in does: a clip's size, rotation, length (seconds), frame rate and bit rate come from the
// platform's MediaMetadataRetriever, and a frame is the one it gives at the time read. A file it knows nothing
// of is not prepared and reads as zero, as Robolectric's default answers did.
package cn.galvivo.renderer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoReader.class)
public class ShadowVideoReader {
    private MediaMetadataRetriever retriever;
    private double time;

    @Implementation
    protected boolean init(String filePath, boolean prepareDecoder) {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
        } catch (RuntimeException e) {
            retriever = null;
        }
        return getDuration() > 0;
    }

    private int number(int key) {
        String value = retriever == null ? null : retriever.extractMetadata(key);
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Implementation
    protected int getVideoWidth() {
        return number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    @Implementation
    protected int getVideoHeight() {
        return number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    @Implementation
    protected int getVideoDegree() {
        return number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    @Implementation
    protected int getRotateCount() {
        return getVideoDegree() / 90;
    }

    @Implementation
    protected double getDuration() {
        return number(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0;
    }

    @Implementation
    protected double getSourceFrameRate() {
        return number(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
    }

    @Implementation
    protected int getBitRate() {
        return number(MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    @Implementation
    protected void seekToCloset(double seconds) {
        time = seconds;
    }

    @Implementation
    protected void seekToTime(double seconds) {
        time = seconds;
    }

    @Implementation
    protected Bitmap nextFrame() {
        return retriever == null ? null : retriever.getFrameAtTime((long) (time * 1_000_000));
    }

    @Implementation
    protected void close() {
        retriever = null;
    }
}
