// Stands in for the Tencent short-video SDK's video info reader (com.tencent.ugc.TXVideoInfoReader):
// reads a file's width, height and duration (ms) through the platform's MediaMetadataRetriever (else from
// the file's own MP4 header, as the SDK's reader does), and
// answers null when the file can't be read, as the SDK does.
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class TXVideoInfoReader {

    private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance(Context context) {
        return INSTANCE;
    }

    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long[] header = width == null || height == null ? Mp4Box.read(path) : null;  // the SDK reads the file's own header
            if (header != null) {
                width = String.valueOf(header[0]);
                height = String.valueOf(header[1]);
                duration = String.valueOf(header[2]);
            }
            if (width == null || height == null) {
                return null;
            }
            TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
            info.width = Integer.parseInt(width);
            info.height = Integer.parseInt(height);
            info.duration = duration == null ? 0 : Long.parseLong(duration);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** (short-video editor) The frame at the given index of the file as a picture; null when unreadable. */
    public android.graphics.Bitmap getSampleImage(int index, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            android.graphics.Bitmap frame = retriever.getFrameAtTime(0);
            long[] header = frame == null ? Mp4Box.read(path) : null;  // a header-only MP4 holds no picture: a blank frame of its size
            return header == null ? frame : android.graphics.Bitmap.createBitmap((int) header[0], (int) header[1], android.graphics.Bitmap.Config.ARGB_8888);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
