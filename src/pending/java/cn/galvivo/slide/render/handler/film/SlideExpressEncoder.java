/*
 * Turns the current film cache into an mp4 file in three stages that start() runs in order on the
 * calling thread. First every frame is rendered into a video file through VideoWriter. Then the
 * scene audio segments are mixed with an optional background track into an m4a file. Finally
 * mp4parser muxes whichever of those two files exist into the output path. Progress is reported as
 * one 0..1 value: rendering covers 0.6, audio 0.3 and muxing 0.1. The shared renderer is set by
 * encodeVideo and read by encodeMp4, so encodeMp4 must run after encodeVideo.
 */
package cn.galvivo.slide.render.handler.film;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import cn.galvivo.cache.SlideCache;
import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.consts.AppUrls;
import cn.galvivo.consts.FrameConsts;
import cn.galvivo.handler.ErrorLogger;
import cn.galvivo.helper.VideoWriter;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.slide.exception.SlideEncodeException;
import cn.galvivo.slide.exception.SlideException;
import cn.galvivo.util.AudioProcessor;
import cn.galvivo.util.EtagUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ProgressCallbacks;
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

final public class SlideExpressEncoder {
    /**
     * Number of consecutive frame failures tolerated; the third failure in a row is rethrown and
     * aborts the video stage.
     */
    private final int retryLimit = 3;

    private CancellableTask task;
    private EncodeListener listener;
    /**
     * Share of overall progress given to frame rendering; together with audioProgress (0.3) and
     * mixProgress (0.1) the stages add up to 1.
     */
    private float videoProgress = 0.6f;
    private String videoPath;//video output path
    private String audioPath;//audio output path
    private String mp4Path;//mp4 output path
    private Rect slideRect;
    private Rect filmRect;
    private int fps;
    private FilmFrameRenderer renderer;
    private long durationMs;
    private float audioProgress = 0.3f;
    private float mixProgress = 0.1f;
    /**
     * Sub-shares inside the audio stage: segment preparation 0.3, background conversion 0.3, and
     * the final mix 1 - 0.3 - 0.3 = 0.4; reportStage scales them into the 0.6..0.9 overall range.
     */
    private float audioShare;
    private float bgAudioShare;
    private float mixShare;
    /**
     * One bitmap and canvas are reused for every frame and rebuilt only when the bitmap is missing
     * or recycled.
     */
    private Bitmap frameBitmap;
    private Canvas canvas;

    public SlideExpressEncoder(String mp4OutputPath) {
        videoPath = AppUrls.TMP_DIR + "tmp_express_video.mp4";
        audioPath = AppUrls.TMP_DIR + "tmp_express_audio.m4a";
        mp4Path = AppUrls.TMP_DIR + "tmp_express_mp4.mp4";
        slideRect = new Rect(FrameConsts.SLIDE_RECT);
        filmRect = new Rect(FrameConsts.FILM_RECT);
        fps = 15;
        audioShare = 0.3f;
        bgAudioShare = 0.3f;
        mixShare = 1 - audioShare - bgAudioShare;

        // The caller's output path replaces the temporary mp4 path, so the mkParentDir call below
        // prepares the caller's directory.
        mp4Path = mp4OutputPath;

        FileUtil.mkParentDir(videoPath);
        FileUtil.mkParentDir(audioPath);
        FileUtil.mkParentDir(mp4Path);
    }

    public void start() {
        task = new CancellableTask() {
            public void run() {
                SlideException ex = null;

                try {
                    // A non-null result, including "stop" after cancellation, becomes an
                    // exception, so audio and muxing are skipped.
                    String err = encodeVideo(this);
                    if (err != null)
                        throw new SlideEncodeException(err);

                    if (listener != null)
                        listener.onStatus("正在转换音频...");

                    // Audio failures are isolated: any error or "stop" deletes the partial audio
                    // file and is only logged, so muxing still produces a video-only mp4.
                    try {
                        err = encodeAudio(this);
                        if (err != null) {
                            new File(audioPath).delete();
                            ErrorLogger.log("", new SlideEncodeException(err));
                        }

                    } catch (Exception e) {
                        new File(audioPath).delete();
                        ErrorLogger.log("", e);
                    }

                    // The scratch audio folder is removed whether or not audio succeeded.
                    FileUtil.INS.deleteFolder(AppUrls.AUDIO_TMP_DIR);

                    if (listener != null)
                        listener.onStatus("");

                    err = encodeMp4();
                    if (err != null)
                        throw new SlideEncodeException(err);

                } catch (SlideException e) {
                    e.printStackTrace();
                    ex = e;
                }

                // The listener gets onError when any stage threw a SlideException and onFinished
                // otherwise.
                if (listener != null) {
                    if (ex != null) {
                        listener.onError(ex);
                    } else {
                        listener.onFinished();
                    }
                }
            }
        };

        task.run();
    }

    /**
     * Clears the running flag that the frame loop and the audio steps poll; since start() blocks,
     * this must be called from another thread to have effect.
     */
    public void stop() {
        if (null != task) {
            task.cancel();
            task = null;
        }
    }


    private String encodeVideo(CancellableTask task) throws SlideException {
        SlideFilmCache sFilm = SlideCache.INS().film();
        if (sFilm == null) {
            ErrorLogger.logWithExtra("film cache is null", null, "when encode video");
            return "SlideFilmCache为空";
        }

        File outDir = new File(videoPath).getParentFile();
        // The mkdirs call is reached only when the folder is missing, thanks to the short-circuit.
        boolean create = outDir.exists() || outDir.mkdirs();
        if (!create) {
            return "创建文件夹失败，" + videoPath;
        }
        try {
            renderer = new FilmFrameRenderer();
            renderer.load(SlideCache.INS().film().getDrama().getScenarios(), true);

            renderer.prepare();
            int decodeCount = renderer.getFrameCount();

            Bitmap tempBitmap = null;

            VideoWriter vw;

            // Frame size follows the drama's video type: "film" uses the film rectangle, anything
            // else the slide rectangle.
            if ("film".equals(sFilm.getDrama().getVideoType())) {
                vw = VideoWriter.create(videoPath, filmRect.width(), filmRect.height(), fps);
            } else {
                vw = VideoWriter.create(videoPath, slideRect.width(), slideRect.height(), fps);
            }

            vw.start();

            int failedCount = 0;
            for (int i = 0; i < decodeCount; i++) {
                // On cancel the writer is finished so the partial file is closed before returning
                // "stop".
                if (!task.isRunning()) {
                    vw.finish();
                    return "stop";
                }

                // Progress maps the frame index into 0..0.6, for example with 30 frames, i = 14
                // gives 15 / 30 * 0.6 = 0.3.
                float p = ((float) (i + 1)) / decodeCount * videoProgress;

                try {
                    SlideFilmCache cache = SlideCache.INS().film();
                    if (frameBitmap == null || frameBitmap.isRecycled()) {
                        if ("film".equals(cache.getDrama().getVideoType())) {
                            frameBitmap = Bitmap.createBitmap(filmRect.width(), filmRect.height(),
                                    Bitmap.Config.ARGB_8888);
                        } else {
                            frameBitmap = Bitmap.createBitmap(slideRect.width(), slideRect.height(),
                                    Bitmap.Config.ARGB_8888);
                        }
                        canvas = new Canvas(frameBitmap);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    }
                    // The reused bitmap still holds the previous frame, so it is cleared to
                    // transparent before drawing.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    renderer.drawFrame(canvas, i);
                    // Remembers the last successfully drawn frame so the tail padding below can
                    // repeat it.
                    tempBitmap = frameBitmap;

                    vw.addFrame(tempBitmap);

                    reportProgress(p);

                    if (listener != null)
                        listener.onFrame(tempBitmap, i, decodeCount);

                    // Resetting after a success means only consecutive failures count; a failed
                    // frame is simply not written.
                    failedCount = 0;

                } catch (Exception e) {
                    e.printStackTrace();

                    failedCount++;

                    // Rethrown exceptions reach the outer catch and become a video-type
                    // SlideEncodeException.
                    if (failedCount >= retryLimit)
                        throw e;
                }
            }

            //末尾重复写入最后一帧20次
            for (int i = 0; i < 20; i++) {
                // At 15 fps the 20 repeated frames hold the final image for about 1.3 seconds;
                // nothing is added if no frame was ever drawn.
                if (tempBitmap != null && !tempBitmap.isRecycled())
                    vw.addFrame(tempBitmap);
            }

            vw.finish();

            return null;

        } catch (Exception e) {
            e.printStackTrace();
            throw new SlideEncodeException(SlideEncodeException.errorTypeVideo, e);
        }
    }

    private String encodeAudio(CancellableTask task) throws SlideException {
        try {
            SlideFilmCache sFilm = SlideCache.INS().film();
            if (sFilm == null) {
                ErrorLogger.logWithExtra("film cache is null", null, "when encode audio");
                return "SlideFilmCache为空";
            }

            // Deleting the old output matters because mixing can be skipped below, and encodeMp4
            // must not then pick up audio from an earlier run.
            new File(audioPath).delete();
            FileUtil.mkParentDir(audioPath);
            FileUtil.INS.mkDir(AppUrls.AUDIO_TMP_DIR);

            if (!task.isRunning()) return "stop";

            Drama drama = sFilm.getDrama();
            List<ExpressSection> sections = ExpressSections.fromScenarios(drama.getScenarios(), true);

            // Total section length in seconds; it bounds how much of the background track is
            // converted.
            float dramaDurationSec = ExpressSections.totalDuration(sections);
            // Segment preparation reports its 0..1 progress as the first audioShare of the audio
            // stage.
            List<AudioMixer.MixSegment> segments = AudioMixer.prepareSegments(sections, new ProgressCallbacks.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    reportStage(progress * audioShare);
                }
            });
            boolean isMute = AudioMixer.isSilent(segments);

            // 整部短片的统一配乐
            reportStage(audioShare);
            if (!task.isRunning()) return "stop";

            String bgAudioPath = null;
            ResourceAudio dramaAudio = drama.getAudio();
            if (dramaAudio != null) {
                // For type 1 the stored path is used as is; other types are resolved under
                // RESOURCE_DIR.
                bgAudioPath = AppUrls.RESOURCE_DIR + dramaAudio.getPath();
                if (dramaAudio.getType() == 1) {
                    bgAudioPath = dramaAudio.getPath();
                }
                File audioFile = new File(bgAudioPath);
                // The background track is dropped when the file is missing, or when an etag is
                // recorded and the file's etag differs; with no recorded etag only existence is
                // checked.
                if (!audioFile.exists() || (dramaAudio.getEtag() != null && !dramaAudio.getEtag().equals(EtagUtil.fileEtag(bgAudioPath)))) {
                    bgAudioPath = null;        // 若资源不存在或Etag不匹配，则不做配乐处理
                }
            }

            String bgWavPath = null;
            if (bgAudioPath != null) {
                bgWavPath = AppUrls.AUDIO_TMP_DIR + "scena_audio_bg_wav.wav";
                new File(bgWavPath).delete();
                ProgressCallbacks.ProgressListener bgProgress = new ProgressCallbacks.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        reportStage(audioShare + bgAudioShare * progress);
                    }
                };
                float startSec = dramaAudio.getStart();
                float endSec = dramaAudio.getEnd();
                // The clip end is capped at start plus drama length, for example start 5 s with a
                // 30 s drama: end 0 or end 50 both become 35, while end 20 stays.
                if (endSec <= 0 || endSec > startSec + dramaDurationSec) {
                    endSec = startSec + dramaDurationSec;
                }
                boolean success = false;
                try {
                    // A false result or an exception both drop the background, and mixing
                    // continues with the segments alone.
                    success = AudioProcessor.convert(bgAudioPath, bgWavPath, "", startSec, endSec, false, bgProgress);
                } catch (Exception e) {
                    ErrorLogger.log("", e);
                }
                if (!success)
                    bgWavPath = null;
            }

            reportStage(audioShare + bgAudioShare);

            if (!task.isRunning()) return "stop";

            ProgressCallbacks.ProgressListener mixProgress = new ProgressCallbacks.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    reportStage(audioShare + bgAudioShare + mixShare * progress);
                }
            };

            // With no background and all segments silent, nothing is written, leaving the mp4
            // without an audio track.
            if (bgWavPath != null || !isMute) {
                AudioMixer.mix(bgWavPath, segments, audioPath, mixProgress);
            }

            reportStage(1);

            return null;

        } catch (Exception e) {
            e.printStackTrace();
            throw new SlideEncodeException(SlideEncodeException.errorTypeAudio, e);
        }
    }

    /**
     * Muxes the rendered video and mixed audio into mp4Path while a side thread advances progress
     * from 0.9 toward 1.0 on elapsed time alone.
     */
    private String encodeMp4() throws SlideException {
        int decodedFrameCount = renderer.getFrameCount();
        // Integer estimate of the expected mux time used only by the progress ticker, for example
        // 300 frames at 15 fps gives 300 * 1000 / 15 / 2 = 10000 ms.
        durationMs = decodedFrameCount * 1000 / fps / 2;

        File videoF = new File(videoPath);
        File audioF = new File(audioPath);

        // Only both files missing is an error; either one alone still produces an mp4.
        if (!videoF.exists() && !audioF.exists()) {
            return "视频/音频文件不存在";
        }

        File outDir = new File(mp4Path).getParentFile();
        boolean create = outDir.exists() || outDir.mkdirs();
        if (!create) {
            return "创建文件夹失败，" + mp4Path;
        }

        ProgressTask progressTask = new ProgressTask() {
            public void run() {
                long startTimestamp = System.currentTimeMillis();
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The stop flag is checked after each half-second sleep, so the ticker can
                    // keep running up to about 500 ms after stop().
                    if (isStopped()) {
                        return;
                    }

                    float p = (float) (1.0 * (System.currentTimeMillis() - startTimestamp) / durationMs);

                    // Elapsed fraction is clamped at 1, for example 5000 ms of a 10000 ms estimate
                    // reports 0.6 + 0.3 + 0.1 * 0.5 = 0.95.
                    float f = videoProgress + audioProgress + mixProgress * Math.min(1, p);
                    SlideExpressEncoder.this.reportProgress(f);
                }
            }
        };

        new Thread(progressTask).start();

        // Video
        FileDataSourceImpl vidSrc = null;
        FileDataSourceImpl audSrc = null;
        FileChannel fo = null;
        FileOutputStream out = null;

        try {
            Movie dstMovie = new Movie();
            if (videoF.exists()) {
                System.out.printf("Add video track\n");
                System.out.println(System.currentTimeMillis());

                vidSrc = new FileDataSourceImpl(videoPath);
                // A null track leaves the movie without video instead of failing.
                Track dstTrack = VideoWriter.buildTrack(vidSrc);
                if (dstTrack != null) {
                    dstMovie.addTrack(dstTrack);
                }

                System.out.println(System.currentTimeMillis());
            }

            // Audio
            if (audioF.exists()) {
                System.out.printf("Add Audio track\n");
                System.out.println(System.currentTimeMillis());

                // Only the first track of the audio file is used, and any error reading it is
                // printed and ignored, yielding a video-only movie.
                try {
                    audSrc = new FileDataSourceImpl(audioPath);
                    Movie movie = MovieCreator.build(audSrc);

                    List<Track> srcTracks = movie.getTracks();
                    if (srcTracks.get(0) != null) {
                        dstMovie.addTrack(srcTracks.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.out.println(System.currentTimeMillis());
            }

            // Save
            System.out.printf("Save File\n");
            System.out.println("1:" + System.currentTimeMillis());
            Container out2 = new DefaultMp4Builder().build(dstMovie);
            System.out.println("2:" + System.currentTimeMillis());
            out = new FileOutputStream(new File(mp4Path));
            System.out.println("3:" + System.currentTimeMillis());
            fo = out.getChannel();
            System.out.println("4:" + System.currentTimeMillis());
            out2.writeContainer(fo);
            System.out.println("5:" + System.currentTimeMillis());
            // The ticker is stopped on success here and on failure in the catch, so its thread
            // ends either way.
            progressTask.stop();
            System.out.println("6:" + System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
            progressTask.stop();
            throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);

        } finally {
            // Each source, channel and stream is closed in turn, and a close failure is rethrown
            // as an mp4-type error.
            if (vidSrc != null) {
                try {
                    vidSrc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
                }
            }
            if (audSrc != null) {
                try {
                    audSrc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SlideEncodeException(SlideEncodeException.errorTypeMp4, e);
                }
            }
        }

        return null;
    }

    /**
     * Maps audio-stage progress 0..1 into 0.6..0.9 overall, for example 0.5 gives 0.6 + 0.3 * 0.5
     * = 0.75.
     */
    private void reportStage(float p) {
        reportProgress(videoProgress + audioProgress * p);
    }

    private void reportProgress(float p) {
        if (listener != null)
            listener.onProgress(p);
    }


    /**
     * Must be set before start(), which runs the whole pipeline synchronously.
     */
    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives progress, status text, each rendered frame and the final outcome; onFrame gets the
     * same reused bitmap every time, which is cleared and redrawn for the next frame.
     */
    public interface EncodeListener {
        public void onProgress(float p);

        public void onFrame(Bitmap bm, int i, int n);

        public void onError(SlideException e);

        public void onStatus(String status);

        public void onFinished();
    }

    /**
     * Runnable with a running flag that starts true; cancel() clears it, and the encoding steps
     * poll isRunning() to stop early.
     */
    static public abstract class CancellableTask implements Runnable {
        private Boolean running = true;

        public boolean isRunning() {
            synchronized (running) {
                return running.booleanValue();
            }
        }

        public void cancel() {
            synchronized (running) {
                running = false;
            }
        }
    }
}
