// Stands in for the Tencent short-video SDK's video editor (com.tencent.ugc.TXVideoEditer), a codec
// engine this host lacks. It keeps the path, cut and rotation it is given; generateVideo writes the
// file the app names (the source's bytes: no cut, rotation or re-encoding is done) and reports
// progress and completion to the listener, retCode 0, or -1 with the reason when the source can't be read.
// There is no player: preview and play calls only keep the time; (short-video editor) a play start
// hands one frame's texture to the custom process listener and reports 100 ms played; the music,
// volume, speed and bitrate settings are kept. Thumbnails (processVideo, getThumbnail)
// are the source's frames read through MediaMetadataRetriever, or a blank frame of the asked size where
// the host can't decode one; processVideo and getThumbnail(count, ...) number them from 1 to the count set.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class TXVideoEditer {

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    /** (short-video editor) The preview's progress (us) and end. */
    public interface TXVideoPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    /** (short-video editor) Each preview frame's texture, handed to the app's beauty pipeline. */
    public interface TXVideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height, long timestamp);

        void onTextureDestroyed();
    }

    private TXVideoPreviewListener previewListener;
    private TXVideoCustomProcessListener customProcessListener;
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public String bgmPath;
    public boolean bgmLoop;
    public float bgmVolume = 1f;
    public float videoVolume = 1f;
    public long bgmStartMs;
    public long bgmEndMs;
    public int videoBitrate;
    public List<TXVideoEditConstants.TXSpeed> speedList;
    public boolean playing;

    private String videoPath;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private TXThumbnailListener thumbnailListener;
    private TXVideoProcessListener processListener;
    private long previewTimeMs;
    private long cutStartMs;
    private long cutEndMs;
    private int renderRotation;
    private TXVideoGenerateListener generateListener;

    public TXVideoEditer(Context context) {
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setCutFromTime(long startMs, long endMs) {
        cutStartMs = startMs;
        cutEndMs = endMs;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void generateVideo(int videoCompressed, String outputPath) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(new File(outputPath))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            result.retCode = 0;
            result.descMsg = "";
        } catch (IOException | NullPointerException e) {
            result.retCode = -1;
            result.descMsg = String.valueOf(e.getMessage());
        }
        TXVideoGenerateListener listener = generateListener;
        if (listener != null) {
            listener.onGenerateProgress(1.0f);
            listener.onGenerateComplete(result);
        }
    }

    public void release() {
        generateListener = null;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        previewParam = param;
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailListener(TXThumbnailListener listener) {
        thumbnailListener = listener;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        processListener = listener;
    }

    public void processVideo() {
        long duration = readDuration();
        if (thumbnail != null && thumbnailListener != null && thumbnail.count > 0) {
            for (int i = 1; i <= thumbnail.count; i++) {
                long timeMs = duration * (i - 1) / thumbnail.count;
                thumbnailListener.onThumbnail(i, timeMs, frameAt(timeMs, thumbnail.width, thumbnail.height));
            }
        }
        TXVideoProcessListener listener = processListener;
        if (listener != null) {
            TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
            result.retCode = 0;
            result.descMsg = "";
            listener.onProcessProgress(1.0f);
            listener.onProcessComplete(result);
        }
    }

    public void getThumbnail(List<Long> times, int width, int height, boolean fast, TXThumbnailListener listener) {
        for (int i = 0; i < times.size(); i++) {
            listener.onThumbnail(i, times.get(i), frameAt(times.get(i), width, height));
        }
    }

    /** count thumbnails spread over the video, numbered from 1 (the short-video cover picker's form). */
    public void getThumbnail(int count, int width, int height, boolean fast, TXThumbnailListener listener) {
        long duration = readDuration();
        for (int i = 1; i <= count; i++) {
            long timeMs = duration * (i - 1) / count;
            listener.onThumbnail(i, timeMs, frameAt(timeMs, width, height));
        }
    }

    /**
     * (short-video editor) No picture is drawn: one frame's texture goes through the custom
     * process listener and the preview reports 100 ms played, on the main thread.
     */
    public void startPlayFromTime(final long startMs, long endMs) {
        previewTimeMs = startMs;
        playing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) return;
                if (customProcessListener != null) customProcessListener.onTextureCustomProcess(0, 0, 0, startMs * 1000000L);
                if (previewListener != null) previewListener.onPreviewProgress((int) ((startMs + 100) * 1000));
            }
        });
    }

    public void stopPlay() {
        playing = false;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    public void setCustomVideoProcessListener(TXVideoCustomProcessListener listener) {
        customProcessListener = listener;
    }

    public int setBGM(String path) {
        bgmPath = path;
        return 0;
    }

    public void setBGMLoop(boolean loop) {
        bgmLoop = loop;
    }

    public void setBGMVolume(float volume) {
        bgmVolume = volume;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    public void setBGMStartTime(long startMs, long endMs) {
        bgmStartMs = startMs;
        bgmEndMs = endMs;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setSpeedList(List<TXVideoEditConstants.TXSpeed> speeds) {
        speedList = speeds;
    }

    public void pausePlay() {
        playing = false;
    }

    public void previewAtTime(long timeMs) {
        previewTimeMs = timeMs;
    }

    private long readDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap frameAt(long timeMs, int width, int height) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(timeMs * 1000);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        }
        return frame;
    }
}
