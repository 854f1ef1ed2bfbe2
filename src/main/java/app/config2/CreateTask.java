/*
 * Runs on its own thread once the manager has dropped the check entries the server already holds.
 * It converts each flagged audio file to AAC, then transcodes each flagged video segment or
 * background, and writes the new paths and file hashes into the matching askBean entries. Video
 * work waits by polling transFinished, which the transcode listeners set. Progress is set to 10
 * after the audio phase and to 30 after the video phase. The run then ends in postFailure or in
 * startUploadFiles on this same thread, unless a cancel is seen at a checkpoint, in which case it
 * returns without reporting anything.
 */
package app.config2;

import app.config.AppConfig;
import app.draft.ZipTaskWaiter;
import app.media5.TranscodeSession;
import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Converts the audio and source files the server asks for, then uploads them.
 * Progress: audio conversion 0~10, video transcoding 10~30.
 */
public class CreateTask implements Runnable {
    /**
     * Shared with the manager: askResponse supplies the work list, progress is the base the video
     * listeners add to, and cancelled is checked between items.
     */
    public final VideoCloudCreateManager manager;
    /**
     * Written by the transcode listeners' onError and by the wait-loop timeout, and read by run();
     * volatile so a write from another thread is seen.
     */
    public volatile boolean failed;
    public int progress; // progress added by finished audio conversions
    /**
     * Handshake with the current transcode: reset to false before each session starts, set to true
     * by the listener's onDone or onError, and polled by run().
     */
    public volatile boolean transFinished;

    public CreateTask(VideoCloudCreateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // process audio
        Map<String, VideoCloudAskResponse.TransInfo> audioCheck = manager.askResponse.audio_check;

        // A null or empty map skips the audio phase, and progress goes straight to 10.
        if (audioCheck != null && audioCheck.size() > 0) {
            Iterator<String> keys = audioCheck.keySet().iterator();
            // Cancellation is checked only before each key, so a conversion already under way is
            // not interrupted here.
            while (keys.hasNext() && !manager.cancelled) {
                String key = keys.next();
                VideoCloudAskResponse.TransInfo transInfo = audioCheck.get(key);
                // Only entries the server flagged is_convert are processed; the others keep their
                // current path.
                if (transInfo != null && transInfo.is_convert) {
                    // convert
                    String dstPath = AppConfig.transVideoDir + System.currentTimeMillis() + ".aac";
                    CloudAudioInfo audio = manager.findAudioInfo(key);
                    // A key with no matching audio, or an audio with an empty path, is skipped
                    // without marking failure.
                    if (audio != null && ValidationUtils.isStringNotEmpty(audio.path)) {
                        // Files already ending in mp3, aac or m4a are not compressed and keep
                        // their original path.
                        if (!audio.path.endsWith(".mp3")
                                && !audio.path.endsWith(".aac")
                                && !audio.path.endsWith(".m4a")) {
                            // Any exception thrown while compressing counts as failure and is
                            // logged; nothing is retried.
                            boolean success = true;
                            try {
                                ZipTaskWaiter fzt = new ZipTaskWaiter();
                                AudioConvertListener callback = new AudioConvertListener(this, audioCheck);
                                fzt.setListener(callback);
                                fzt.compressAndWait(FilePathUtil.resolvePath(audio.path), dstPath);
                            } catch (Exception e) {
                                LogUtil.e(e);
                                success = false;
                            }
                            failed = !success;
                            if (!failed) {
                                // The MD5 stored in convert_etag is what startUploadFiles later
                                // uses to name the uploaded file and to replace the entry's etag.
                                audio.path = dstPath;
                                audio.convert_etag = FileMd5Util.getFileMd5(dstPath);
                            }
                        }
                        // A failed conversion stops the remaining audio. The !failed guard then
                        // skips the whole video phase, so the run ends in postFailure.
                        if (failed) {
                            break;
                        }
                    }
                }
            }
        }
        // A cancel returns without posting progress or failure.
        if (manager.cancelled) {
            return;
        }
        // From here manager.progress is the base for the video listeners. With two sources, each
        // finished transcode adds 10.
        manager.progress = 10;
        manager.postProgress(10);

        // process video
        if (!failed) {
            Map<String, VideoCloudAskResponse.TransInfo> sourceCheck = manager.askResponse.source_check;
            if (sourceCheck != null && sourceCheck.size() > 0) {
                Iterator<String> keys = sourceCheck.keySet().iterator();
                while (keys.hasNext() && !manager.cancelled) {
                    String key = keys.next();
                    VideoCloudAskResponse.TransInfo transInfo = sourceCheck.get(key);
                    Object ret = manager.findMediaItem(key);
                    // Both must be present; a key that matches no segment or background is
                    // ignored.
                    if (transInfo != null && ret != null) {
                        // Both flags select trim plus convert, and is_convert alone selects a full
                        // convert; an entry with neither flag is left untouched. transFinished is
                        // reset before each session so a true left from the previous item cannot
                        // end this wait at once.
                        if (transInfo.is_convert && transInfo.is_crop) {
                            // trim + convert
                            transFinished = false;
                            String dstPath = AppConfig.transVideoDir + System.currentTimeMillis() + ".mp4";
                            SplitBodyUserData.Segment segment = null;
                            if (ret instanceof SplitBodyUserData.Segment) {
                                segment = (SplitBodyUserData.Segment) ret;
                            }
                            SplitBodyUserData.BGData bgData = null;
                            if (ret instanceof SplitBodyUserData.BGData) {
                                bgData = (SplitBodyUserData.BGData) ret;
                            }
                            String path = null;
                            // findMediaItem matched ret on this same etag, so whichever of the two
                            // types ret is supplies the path.
                            if (segment != null && key.equals(segment.etag)) {
                                path = segment.path;
                            }
                            if (bgData != null && key.equals(bgData.etag)) {
                                path = bgData.path;
                            }
                            // start Transcode
                            VideoReader reader = new VideoReader(path, false);
                            TransVideoInfo vi = new TransVideoInfo();
                            vi.inputPath = path;
                            vi.tempOutputPath = AppConfig.videoDir + System.currentTimeMillis() + ".mp4";
                            vi.outputPath = dstPath;
                            vi.videoHeight = reader.getVideoHeight();
                            vi.videoWidth = reader.getVideoWidth();
                            vi.duration = reader.getDuration();
                            vi.sourceFrameRate = reader.getSourceFrameRate();
                            // Fixed output targets: 20 fps and a bit rate of 2,500,000.
                            vi.targetFrameRate = 20.0;
                            vi.targetBitRate = 2.5E06;
                            float startTime = 0.0F;
                            if (segment != null) {
                                startTime = segment.start;
                            } else if (bgData != null) {
                                startTime = bgData.start;
                            }
                            vi.startTime = startTime;
                            // Without a segment or background, the window defaults to start 0 and
                            // end -1.
                            float endTime = -1.0F;
                            if (segment != null) {
                                endTime = segment.end;
                            } else if (bgData != null) {
                                endTime = bgData.end;
                            }
                            vi.endTime = endTime;
                            // The length is clamped at zero. For example, start 2.0 and end 7.5
                            // give 5.5, while start 0 and end -1 give 0.
                            float length = Math.max(endTime - startTime, 0.0F);
                            vi.length = length;
                            // The reader only supplies metadata and is closed before the session
                            // starts.
                            reader.close();
                            TranscodeSession transcoder = new TranscodeSession(vi);
                            // The trim listener also resets the item's start and end, because its
                            // output already holds only the trimmed window.
                            TrimTranscodeListener callback = new TrimTranscodeListener(this, sourceCheck, segment, key, bgData);
                            transcoder.setCallback(callback);
                            transcoder.start();

                            // Checks every 100 ms. After 300000 ms (five minutes) the item is
                            // marked failed and the wait stops; the session itself is not stopped
                            // here.
                            long startMillis = System.currentTimeMillis();
                            try {
                                while (!transFinished) {
                                    Thread.sleep(100);

                                    if (System.currentTimeMillis() - startMillis > 300000L) {
                                        failed = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // An interruption is only logged; failed keeps its value and the
                                // loop moves on to the next key.
                                LogUtil.e(e);
                            }
                        } else if (transInfo.is_convert) {
                            // convert
                            transFinished = false;
                            String dstPath = AppConfig.transVideoDir + System.currentTimeMillis() + ".mp4";
                            SplitBodyUserData.Segment segment = null;
                            if (ret instanceof SplitBodyUserData.Segment) {
                                segment = (SplitBodyUserData.Segment) ret;
                            }
                            SplitBodyUserData.BGData bgData = null;
                            if (ret instanceof SplitBodyUserData.BGData) {
                                bgData = (SplitBodyUserData.BGData) ret;
                            }
                            String path = null;
                            if (segment != null && key.equals(segment.etag)) {
                                path = segment.path;
                            }
                            if (bgData != null && key.equals(bgData.etag)) {
                                path = bgData.path;
                            }
                            // start Transcode
                            VideoReader reader = new VideoReader(path, false);
                            TransVideoInfo vi = new TransVideoInfo();
                            vi.inputPath = path;
                            vi.tempOutputPath = AppConfig.videoDir + System.currentTimeMillis() + ".mp4";
                            vi.outputPath = dstPath;
                            vi.videoHeight = reader.getVideoHeight();
                            vi.videoWidth = reader.getVideoWidth();
                            vi.duration = reader.getDuration();
                            vi.sourceFrameRate = reader.getSourceFrameRate();
                            vi.targetFrameRate = 20.0;
                            vi.targetBitRate = 2.5E06;

                            // No trim window is set in this branch, so the length comes from
                            // whatever start and end TransVideoInfo already holds.
                            float length = Math.max(vi.endTime - vi.startTime, 0.0F);
                            vi.length = length;
                            reader.close();
                            TranscodeSession transcoder = new TranscodeSession(vi);
                            TranscodeListener callback = new TranscodeListener(this, sourceCheck, segment, key, bgData);
                            transcoder.setCallback(callback);
                            transcoder.start();

                            long startMillis = System.currentTimeMillis();
                            try {
                                while (!transFinished) {
                                    Thread.sleep(100);

                                    if (System.currentTimeMillis() - startMillis > 300000L) {
                                        failed = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    }
                }
            }
        }
        // A cancel during the video phase returns without posting the final progress or failure.
        if (manager.cancelled) {
            return;
        }
        // Forces 30, whatever the truncated per-source shares added up to.
        manager.progress = 30;
        manager.postProgress(30);

        // failed can come from an audio error, a transcode error or a timeout. On success,
        // startUploadFiles runs on this worker thread.
        if (failed) {
            // notify failure
            manager.postFailure("trans video failed");
        } else {
            // upload source
            manager.startUploadFiles(manager.askResponse);
        }
    }
}
