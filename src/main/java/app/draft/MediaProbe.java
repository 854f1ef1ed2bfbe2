/*
 * Reads media metadata from a file with Android's MediaExtractor, opened through a FileInputStream
 * descriptor. Both methods scan the tracks in order and return the first usable value. They return
 * 0 when nothing is found or after logging any exception thrown inside the try, and the finally
 * block releases the extractor and closes the stream.
 */
package app.draft;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.FileInputStream;

public class MediaProbe {
    /**
     * Returns the first duration found on any track, converted from microseconds to milliseconds
     * by integer division; for example, 12,345,678 us gives 12345 ms. An empty path returns 0
     * without opening anything.
     */
    public static long getVideoDurationMs(String filePath) {
        if (ValidationUtils.isStringEmpty(filePath)) {
            return 0;
        }
        MediaExtractor extractor = new MediaExtractor();
        File videoFile = new File(filePath);
        FileInputStream files = null;
        try {
            files = new FileInputStream(videoFile);
            extractor.setDataSource(files.getFD());

            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    return format.getLong(MediaFormat.KEY_DURATION) / 1000;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            extractor.release();
            try {
                if (files != null)
                    files.close();
            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }

        return 0;
    }

    /**
     * For each track, tries the standard bitrate key and then "max-bitrate", skipping zero values,
     * so a track reporting 0 falls through to the next candidate; unlike getVideoDurationMs, there
     * is no empty-path check here.
     */
    public static int getVideoBitrate(String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        File videoFile = new File(filePath);
        FileInputStream files = null;
        try {
            files = new FileInputStream(videoFile);
            extractor.setDataSource(files.getFD());

            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    if (bitrate != 0) {
                        return bitrate;
                    }
                }
                if (format.containsKey("max-bitrate")) {
                    int bitrate = format.getInteger("max-bitrate");
                    if (bitrate != 0) {
                        return bitrate;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            extractor.release();
            try {
                if (files != null)
                    files.close();
            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }

        return 0;
    }
}
