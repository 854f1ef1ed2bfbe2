/*
 * Runs one audio-and-video transcode into a temporary file through a shared MuxerWrapper, then
 * remuxes it into the output path. start resets the shared track count and launches an
 * AudioEncodeThread and a VideoEncodeThread. Both completion callbacks lead to remuxAndFinish,
 * which acts only after both threads report finished and only once per session. fail cancels both
 * threads, wakes and closes the muxer, and reports onDone with the input path. Only video progress
 * is forwarded to the caller's callback.
 */
package app.media5;

import android.media.MediaMuxer;

import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import app.transcode.VideoEncodeThread;

import cn.galvivo.renderer.library.video.Remuxing;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 转码会话（支持音视频的情况）。
 * <p>
 * 音视频都需要进行转码操作，由 {@link AudioEncodeThread audioEncoderThread} 和
 * {@link VideoEncodeThread videoTranscodeThread} 完成。
 */
public class TranscodeSession {
    public final TransVideoInfo info;
    public TranscodeCallback callback;

    public AudioEncodeThread audioThread;
    public VideoEncodeThread videoThread;
    public boolean cancelled;
    /**
     * Set once under this object's lock, so only one caller performs the remux.
     */
    private boolean remuxStarted;

    public MuxerWrapper muxer;

    public TranscodeSession(TransVideoInfo info) {
        this.info = info;

        try {
            // When opening throws, the muxer stays null, and both encode threads receive null.
            muxer = new MuxerWrapper(new MediaMuxer(info.tempOutputPath, 0));
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    public final void releaseMuxer() {

        // Wakes any encode thread still waiting for the muxer to start, before the muxer is
        // stopped and released.
        if (muxer != null) {
            synchronized (muxer) {
                muxer.notifyAll();
            }
        }

        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The threads keep their reference to the wrapper, whose own release turns later writes
        // into no-ops.
        muxer = null;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (audioThread != null) {
            audioThread.setStopRequested(cancelled);
        }

        if (videoThread != null) {
            videoThread.setCancelled(cancelled);
        }
    }

    public void start() {

        // Both threads increment this field as they add tracks, so it must start at zero.
        info.currentTrackCount = 0;

        audioThread = new AudioEncodeThread(info, muxer);
        audioThread.setCallback(new TranscodeCallback() {
            @Override
            public void onProgress(long totalUs, long doneUs) {
                //nothing to show or do here
            }

            @Override
            public void onDone(String outputPath) {
                remuxAndFinish();
            }

            @Override
            public void onError(String errorDesc) {
                if (errorDesc.contains("no audio stream")) {

                    // A missing audio track must still let the muxer start. If video has not added
                    // its track yet, the count is preset to 1. If video has added it and is
                    // waiting, the muxer is started here.
                    if (info.currentTrackCount == 0) {
                        info.currentTrackCount = 1;
                    } else if (info.currentTrackCount == 1) {
                        if (muxer != null) {
                            synchronized (muxer) {
                                muxer.start();
                                muxer.notifyAll();
                            }
                        }
                    }

                    if (audioThread != null) {
                        // Marks audio as finished so that the gate in remuxAndFinish can pass.
                        audioThread.setDecodeFinished(true);
                    }

                    remuxAndFinish();
                } else {
                    fail(errorDesc);
                }
            }
        });

        audioThread.start();

        videoThread = new VideoEncodeThread(info, muxer);
        videoThread.setListener(new TranscodeCallback() {
            @Override
            public void onProgress(long totalUs, long doneUs) {
                if (callback != null) {
                    callback.onProgress(totalUs, doneUs);
                }
            }

            @Override
            public void onDone(String outputPath) {
                remuxAndFinish();
            }

            @Override
            public void onError(String errorDesc) {
                fail(errorDesc);
            }
        });
        videoThread.start();
    }

    public final void remuxAndFinish() {
        if (audioThread == null || videoThread == null) {
            return;
        }

        if (!audioThread.getDecodeFinished() || !videoThread.isFinished()) {
            return;
        }

        // Read outside the lock, so a cancel that arrives during the remux does not stop it.
        if (cancelled) {
            return;
        }

        // Only the flag's check-and-set is locked, so a second caller returns at once instead of
        // waiting for the remux to end.
        synchronized (this) {
            if (remuxStarted) {
                return;
            }
            remuxStarted = true;
        }

        try {
            releaseMuxer();

            CodecUtils.deleteFile(info.outputPath);

            Remuxing remuxing = new Remuxing();
            try {
                remuxing.init(info.tempOutputPath, info.outputPath);
                remuxing.prepare();
                remuxing.start();
            } finally {
                remuxing.__destroy__();
            }

            // falls back to the temp file when remuxing produced no usable output
            File tempOutputFile = new File(info.outputPath);
            // An output of 1024 bytes or less counts as unusable, and the temporary file is moved
            // into its place.
            if (tempOutputFile.exists() && tempOutputFile.length() > 1024) {
                CodecUtils.deleteFile(info.tempOutputPath);
            } else {
                CodecUtils.moveFile(info.tempOutputPath, info.outputPath);
            }

            if (callback != null) {
                callback.onDone(info.outputPath);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            fail(e.getMessage());
        }
    }

    public final void fail(String errorDesc) {
        // Marks the session cancelled before closing the muxer, so a later remuxAndFinish returns
        // early.
        setCancelled(true);
        releaseMuxer();
        if (callback != null) {
            callback.onDone(info.inputPath);
        }
    }
}
