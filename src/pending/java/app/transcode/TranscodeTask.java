/*
 * Runs one audio and one video encoder thread into a shared MP4 muxer writing to
 * info.tempOutputPath, then reports one combined outcome. Thread listeners route success to
 * finishIfReady, video progress to this task's listener and errors to fail. finishIfReady releases
 * the muxer, hands the temp path and info.outputPath to EmptyCheckUtil.moveFile and reports
 * success; fail cancels both threads, releases the muxer and reports the error.
 */
package app.transcode;

import android.media.MediaMuxer;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TranscodeTask {

    public final TransVideoInfo info;
    public AudioTranscodeThread audioThread;
    public VideoEncodeThread videoThread;
    public MuxerWrapper muxer;
    public boolean cancelled;
    public TranscodeListener listener;
    /**
     * Lets only one caller of finishIfReady finalize, though both threads' success callbacks call
     * it.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);

    public TranscodeTask(TransVideoInfo info) {
        this.info = info;
        try {
            MediaMuxer mediaMuxer = new MediaMuxer(info.tempOutputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer = new MuxerWrapper(mediaMuxer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyAll comes first so an encoder thread blocked waiting for the other track wakes before
     * the muxer is stopped; muxer is then nulled so a second call does nothing.
     */
    public final void releaseMuxer() {
        // wake any encoder thread still waiting for the other track
        if (muxer != null) {
            synchronized (muxer) {
                muxer.notifyAll();
            }
        }
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        muxer = null;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (audioThread != null) {
            audioThread.setCancelled(cancelled);
        }
        if (videoThread != null) {
            videoThread.setCancelled(cancelled);
        }
    }

    public void startThreads() {
        // Reset to 0 before either thread starts, since both count up on it to decide who starts
        // the muxer.
        info.currentTrackCount = 0;
        audioThread = new AudioTranscodeThread(info, muxer);
        audioThread.setListener(new TranscodeListener() {

            @Override
            public void onSuccess(String output) {
                finishIfReady();
            }

            @Override
            public void onProgress(long total, long done) {
            }

            @Override
            public void onError(String msg) {
                // Matches the message run sends when the audio encoder never produced a track.
                if (msg.contains("no audio stream")) {
                    // without audio the video track alone decides when the muxer starts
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
                        // Marks audio finished so finishIfReady can complete with video alone.
                        audioThread.setFinished(true);
                    }
                    finishIfReady();
                } else {
                    fail(msg);
                }
            }

        });
        audioThread.start();
        videoThread = new VideoEncodeThread(info, muxer);
        videoThread.setListener(new TranscodeListener() {

            @Override
            public void onSuccess(String output) {
                finishIfReady();
            }

            @Override
            public void onProgress(long total, long done) {
                if (listener != null) {
                    listener.onProgress(total, done);
                }
            }

            @Override
            public void onError(String msg) {
                fail(msg);
            }

        });
        videoThread.start();
    }

    public final void finishIfReady() {
        // For example, if audio finishes first its call does nothing; the later video success
        // finds both finished and finalizes, unless the task was cancelled.
        if (audioThread != null && videoThread != null
                && audioThread.isFinished() && videoThread.isFinished()) {
            if (!cancelled && completed.compareAndSet(false, true)) {
                try {
                    releaseMuxer();
                    EmptyCheckUtil.moveFile(info.tempOutputPath, info.outputPath);
                    if (listener != null) {
                        listener.onSuccess(info.outputPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail(e.toString());
                }
            }
        }
    }

    public final void fail(String msg) {
        // Cancelling first stops both loops before the muxer under them is stopped and released.
        setCancelled(true);
        releaseMuxer();
        if (listener != null) {
            listener.onError(msg);
        }
    }
}
