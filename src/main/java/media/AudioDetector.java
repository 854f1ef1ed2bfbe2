package media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Tells whether a video file has an audio track, read with the platform's MediaExtractor.
 */
public class AudioDetector {

    private MediaExtractor extractor;

    /** True when the file at path has a track whose mime type is audio; false when it can't be read. */
    public boolean hasAudio(String path) {
        release();
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
