/*
 * Renders an album slideshow into an MP4 in three stages run one after another: frames drawn by a
 * template-specific renderer are written to a temporary video file, the selected music is clipped
 * and converted into a temporary audio file, and the two files are muxed into the output path. The
 * stages share the album state read from SlideCache and report one combined progress value through
 * EncodeListener, with video taking 0 to 0.7, audio 0.7 to 0.9 and muxing 0.9 to 1.0. An audio
 * failure is logged and the video is still muxed alone, while video or mux failures reach the
 * listener as onError.
 */
package cn.galvivo.slide.render.handler.album;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import cn.galvivo.bean.LocalMusic;
import cn.galvivo.bean.config.MusicConfig;
import cn.galvivo.bean.config.TemplateBase;
import cn.galvivo.bean.config.TemplateColorful;
import cn.galvivo.bean.config.TemplateStunning;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.consts.AppUrls;
import cn.galvivo.consts.FrameConsts;
import cn.galvivo.consts.MusicType;
import cn.galvivo.handler.ErrorLogger;
import cn.galvivo.helper.VideoWriter;
import cn.galvivo.slide.exception.SlideEncodeException;
import cn.galvivo.slide.exception.SlideException;
import cn.galvivo.slide.render.handler.FrameRenderer;
import cn.galvivo.slide.render.handler.album.colorful.ColorfulHelper;
import cn.galvivo.slide.render.handler.album.colorful.ColorfulRenderer;
import cn.galvivo.slide.render.handler.album.stunning.StunningHelper;
import cn.galvivo.slide.render.handler.album.stunning.StunningRenderer;
import cn.galvivo.util.AudioProcessor;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ProgressCallbacks.ProgressListener;
import cn.galvivo.util.ProgressTask;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Each instance keeps one reusable frame bitmap and canvas, the chosen renderer and the running
 * task, so encodes should not overlap on the same instance.
 */
public final class SlideAlbumEncoder {
    /**
     * The temporary paths are fixed names under TMP_DIR, so every encode overwrites the previous
     * encode's intermediate files.
     */
    private String videoTempPath = AppUrls.TMP_DIR + "tmp_album_video.mp4";
    private String audioTempPath = AppUrls.TMP_DIR + "tmp_album_audio.m4a";
    private String outputPath = AppUrls.TMP_DIR + "tmp_album_mp4.mp4";
    private EncodeListener listener;
    /**
     * The three weights add up to 1.0 and split the overall progress range between the stages; the
     * mux estimator adds the first two as its starting offset.
     */
    private float videoProgressWeight = 0.7f;
    private float audioProgressWeight = 0.2f;
    private float muxProgressWeight = 0.1f;
    /**
     * Limit on consecutive failed frames; a success resets the counter, so scattered failures
     * never abort the encode.
     */
    private final int maxRetries = 3;
    /**
     * Set by start2 and cleared by cancel; only the video frame loop polls it, so a stop has no
     * effect once audio or muxing has begun.
     */
    private CancellableTask task;

    /**
     * Allocated lazily on the first frame and reused for every later frame at the size of
     * frameSize.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private Rect frameSize = new Rect(FrameConsts.VIDEO_RECT);
    private int frameRate = 15;

    private FrameRenderer renderer;

    public SlideAlbumEncoder(String outputPath) {
        super();

        this.outputPath = outputPath;

        FileUtil.mkParentDir(videoTempPath);
        FileUtil.mkParentDir(audioTempPath);
        FileUtil.mkParentDir(this.outputPath);
    }

    /**
     * Runs every stage on the calling thread, because the task is invoked directly rather than
     * given to a Thread, so cancel has to come from another thread. Exactly one of onError or
     * onFinished is called when a listener is set.
     */
    public void start2() {
        task = new CancellableTask() {
            @Override
            public void run() {
                SlideException exception = null;
                try {
                    // A returned message, including "stop" after a cancel, is turned into an
                    // exception so that the audio and mux stages are skipped.
                    String msg = encodeVideo(this);
                    if (msg != null) {
                        throw new SlideEncodeException(msg);
                    }
                    // Audio errors are swallowed here: the partial audio file is deleted so
                    // muxOutput sees no audio and writes a video-only result.
                    try {
                        msg = encodeAudio();
                        if (msg != null) {
                            new File(audioTempPath).delete();
                            ErrorLogger.report("", new SlideEncodeException(msg));
                        }
                    } catch (Exception e) {
                        new File(audioTempPath).delete();
                        ErrorLogger.report("", e);
                    }
                    // The folder holding the intermediate WAV is removed whether or not the audio
                    // stage succeeded.
                    FileUtil.INS.deleteFolder(AppUrls.TMP_AUDIO_DIR);
                    msg = muxOutput();
                    if (msg != null) {
                        throw new SlideEncodeException(msg);
                    }
                } catch (SlideException e) {
                    exception = e;
                    e.printStackTrace();
                }
                // A listener set after start2 returns misses the result, since the whole encode
                // has already run by then.
                if (listener != null) {
                    if (exception != null) {
                        listener.onError(exception);
                    } else {
                        listener.onFinished();
                    }
                }
            }

        };
        // Blocks until the encode ends.
        task.run();
    }

    /**
     * Clears the running flag that the frame loop polls; the flag is checked before each frame, so
     * the frame being drawn still finishes first.
     */
    public void cancel() {
        if (task != null) {
            task.stop();
            task = null;
        }
    }

    /**
     * Returns null on success or a message when the album cache is missing or the task was
     * stopped; any other failure, including a third consecutive frame error, is wrapped as a
     * video-type SlideEncodeException.
     */
    private String encodeVideo(CancellableTask task) throws SlideException {
        SlideAlbumCache cache = SlideCache.INS().album();
        if (cache != null) {
            try {
                TemplateBase template = cache.getTemplate();
                // The renderer class follows the template subtype, and its prepare call decides
                // how many frames there are to draw.
                if (template instanceof TemplateColorful) {
                    renderer = new ColorfulRenderer();
                } else if (template instanceof TemplateStunning) {
                    renderer = new StunningRenderer();
                }
                renderer.prepare();
                int totalCount = renderer.getFrameCount();

                FileUtil.mkParentDir(videoTempPath);
                VideoWriter writer = VideoWriter.create(videoTempPath, frameSize.width(), frameSize.height(), frameRate);
                writer.start();
                int count = 0;
                for (int i = 0; i < totalCount; i++) {
                    // On stop the writer is still finished so the partial file is closed before
                    // "stop" is returned.
                    if (!task.isRunning()) {
                        writer.finish();
                        return "stop";
                    }
                    try {
                        // A recycled bitmap cannot be drawn on, so it is replaced together with a
                        // new canvas; the draw filter turns on anti-aliasing and bitmap filtering
                        // for everything the renderer draws.
                        if (frameBitmap == null || frameBitmap.isRecycled()) {
                            frameBitmap = Bitmap.createBitmap(frameSize.width(), frameSize.height(), Bitmap.Config.ARGB_8888);
                            frameCanvas = new Canvas(frameBitmap);
                            frameCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        }
                        // Clearing to transparent removes the previous frame's pixels, which would
                        // otherwise remain under a renderer that does not cover the whole canvas.
                        frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        renderer.drawFrame(frameCanvas, i);
                        writer.writeFrame(frameBitmap);
                        // Frame index i counts as i + 1 finished frames: with 150 frames, index 74
                        // reports 75 / 150 * 0.7 = 0.35.
                        reportProgress(1.0f * (i + 1) / totalCount * videoProgressWeight);
                        if (listener != null) {
                        }
                        // Only consecutive failures count toward the limit.
                        count = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed frame is skipped and the loop moves on to the next index; with
                        // maxRetries 3, failures at frames 4 and 5 followed by a success continue,
                        // while failures at 4, 5 and 6 rethrow.
                        count++;
                        if (count < maxRetries) {
                        } else {
                            throw e;
                        }
                    }
                }
                writer.finish();
            } catch (Exception e) {
                e.printStackTrace();
                throw new SlideEncodeException(SlideEncodeException.errorTypeVideo, e);
            }
        } else {
            ErrorLogger.reportMessage("album cache is null", null, "when encode video");
            return "SlideFilmCache为空";
        }
        return null;
    }

    /**
     * The audio stage's own 0 to 1 range is split between clipping (first half) and format
     * conversion (second half) before updateProgress maps it into 0.7 to 0.9.
     */
    private float audioShare = 0.5f;
    private float muxShare = 1 - audioShare;
    /**
     * Expected length of the mux step in milliseconds, used only to pace the estimated progress.
     */
    private long estimatedMuxMillis = 10000;
    private String encodeAudio() throws SlideException {
        try {
            String msg = null;
            SlideAlbumCache cache = SlideCache.INS().album();
            if (cache == null) {
                ErrorLogger.reportMessage("film cache is null", null, "when encode audio");
                return "SlideFilmCache为空";
            }
            // A stale audio file from an earlier run is deleted first, so after this stage the
            // file exists only if conversion produced it.
            new File(audioTempPath).delete();
            FileUtil.mkParentDir(audioTempPath);
            FileUtil.INS.mkDir(AppUrls.TMP_AUDIO_DIR);

            String origin = null;
            String music = null;
            int start = 0;
            int startPoint = 0;
            // Online music is looked up by file name in the music directory, and local music uses
            // its stored path; with any other type, or no music set, music stays null and no audio
            // file is produced.
            if (cache.getMusicType() == MusicType.ONLINE) {
                MusicConfig audio = cache.getMusic();
                if (audio != null) {
                    music = AppUrls.MUSIC_DIR + MusicPathHelper.getFileName(audio);
                    start = audio.getStartPoint();
                    startPoint = start;
                }
            } else if (cache.getMusicType() == MusicType.LOCAL) {
                LocalMusic audio2 = cache.getLocalMusic();
                if (audio2 != null) {
                    music = audio2.getUrl();
                    start = audio2.getStartPoint();
                    startPoint = start;
                }
            }
            TemplateBase tmp = cache.getTemplate();
            // The clip length comes from the template's generated config, so the audio matches the
            // slideshow's running time.
            int duration = Math.round((tmp instanceof TemplateColorful
                    ? ColorfulHelper.createConfig(cache)
                    : tmp instanceof TemplateStunning
                    ? StunningHelper.resolveConfig(StunningHelper.createConfig(cache))
                    : null).getDuration());
            // The end point is the start point plus the slideshow duration in the same unit, so a
            // start of 12 and a duration of 30 clip the range 12 to 42.
            int end = start + duration;
            // A missing or invalid music file skips clipping and conversion, leaving no audio file
            // and a silent result.
            if (FileUtil.isValidFile(music)) {
                origin = AppUrls.TMP_AUDIO_DIR + "album_music_tmp_wav.wav";
                // Clip progress 0.4 becomes 0.2 of the audio stage and is reported overall as 0.7
                // + 0.2 * 0.2 = 0.74.
                AudioProcessor.clipToWav(music, origin, "", startPoint, end, true, new ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        progress = progress * audioShare;
                        updateProgress(progress);
                    }
                });
                // Conversion progress 0.6 becomes 0.5 + 0.6 * 0.5 = 0.8 of the audio stage,
                // reported overall as 0.86.
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        progress = audioShare + progress * muxShare;
                        updateProgress(progress);
                    }
                };
                AudioProcessor.convert(origin, audioTempPath, "", progressListener);
            }
            // Moves the overall progress to 0.9 even when there was no music to process.
            updateProgress(1.0f);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SlideEncodeException(SlideEncodeException.errorTypeAudio, e);
        }
    }

    /**
     * Builds the result from whichever temporary files exist, so a missing audio file yields a
     * video-only MP4 and a missing video file an audio-only one; a message is returned only when
     * both are missing or the output folder cannot be created.
     */
    private String muxOutput() throws SlideException {
        String msg = null;
        File videoFile = new File(videoTempPath);
        File audioFile = new File(audioTempPath);
        if (!videoFile.exists() && !audioFile.exists()) {
            msg = "视频/音频文件不存在";
            return msg;
        }
        File resultFile = new File(outputPath);
        File parent = resultFile.getParentFile();
        // mkdirs is called only when the parent folder does not already exist.
        if (!parent.exists() && parent.mkdirs() == false) {
            msg = "创建文件夹失败，" + outputPath;
            return msg;
        }
        // Muxing reports no progress itself, so it is estimated from the elapsed time until stopped
        ProgressTask p = new ProgressTask() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isStopped()) {
                        return;
                    }
                    // After 5 seconds this reports 0.7 + 0.2 + 0.1 * min(1, 5000 / 10000) = 0.95,
                    // and it stays at 1.0 once the estimate has run out.
                    reportProgress(videoProgressWeight + audioProgressWeight +
                            muxProgressWeight * Math.min(1, ((float)(System.currentTimeMillis() - currentTimeMillis) / estimatedMuxMillis)));
                }
            }
        };
        // The estimator runs on its own thread while muxing blocks this one, and the finally block
        // stops it however muxing ends.
        new Thread(p).start();

        FileChannel fc = null;
        FileOutputStream fos = null;
        FileDataSourceImpl videoI = null;
        FileDataSourceImpl audioI = null;
        try {
            Movie m = new Movie();
            if (videoFile.exists()) {
                videoI = new FileDataSourceImpl(videoTempPath);
                Track videoTrack = VideoWriter.createVideoTrack(videoI);
                if (videoTrack != null) {
                    m.addTrack(videoTrack);
                }
            }
            // Only the first track of the audio file is added to the movie.
            if (audioFile.exists()) {
                audioI = new FileDataSourceImpl(audioTempPath);
                List<Track> aTracks = MovieCreator.build(audioI).getTracks();
                if (aTracks.get(0) != null) {
                    Track audioTrack = aTracks.get(0);
                    m.addTrack(audioTrack);
                }
            }
            // The movie is assembled in memory and written through the output file's channel.
            Container out = new DefaultMp4Builder().build(m);
            fos = new FileOutputStream(new File(outputPath));
            fc = fos.getChannel();
            out.writeContainer(fc);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
        } finally {
            // Stopping the estimator first ends its progress reports before the listener hears the
            // final result.
            p.stop();
            try {
                if (videoI != null) {
                    videoI.close();
                }
                if (audioI != null) {
                    audioI.close();
                }
                if (fc != null) {
                    fc.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
            }
        }
        return null;
    }

    /**
     * Maps audio-stage progress from 0 to 1 onto 0.7 to 0.9 of the overall range.
     */
    private void updateProgress(float progress) {
        progress = videoProgressWeight + audioProgressWeight * progress;
        reportProgress(progress);
    }

    /**
     * Every progress value passes through here and is dropped while no listener is set.
     */
    private void reportProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run on the thread that called start2, except onProgress during muxing, which is
     * called from the estimator thread.
     */
    public interface EncodeListener {
        public void onProgress(float progress);
        public void onError(SlideException ex);
        public void onFinished();
    }

    /**
     * Subclasses supply run and poll isRunning to end early; stop only clears the flag and does
     * not interrupt the thread running the task.
     */
    public static abstract class CancellableTask implements Runnable {
        private Boolean running = true;
        public final boolean isRunning() {
            synchronized (running) {
                return running;
            }
        }
        public final void stop() {
            synchronized (running) {
                running = false;
            }
        }
    }
}
