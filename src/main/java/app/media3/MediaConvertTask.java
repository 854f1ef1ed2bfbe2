/*
 * Prepares local media on its own thread before the cloud upload. It first walks audio_check and
 * transcodes every entry marked is_convert whose file is not mp3, aac or m4a into a temporary
 * .aac, while AudioConvertListener moves progress through the 0 to 20 slice; a thrown error sets
 * audioFailed and ends that pass. Unless audio failed, it then walks source_check and starts a
 * video transcode for each is_convert entry, cropped when is_crop is also set, sleeping in 100 ms
 * steps until a callback sets conversionDone. It finally reports 25 and hands off to
 * notifyCloudFail or uploadCloudFiles, and returns silently once the handler is cancelled.
 */
package app.media3;

import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.Iterator;
import java.util.Map;

import app.draft.ZipTaskWaiter;
import app.config.AppConfig;
import app.media5.TransCodePresenter;
import cn.galvivo.application.MyApplication;

public class MediaConvertTask implements Runnable {

    public final VideoCloudCreateHandler handler;
    public final VideoCloudAskResponse response;
    /**
     * Written by CropCallback or ConvertCallback on the transcoder's thread and read by the sleep
     * loops here; volatile makes that write visible to this thread.
     */
    public volatile boolean conversionDone;
    /**
     * Set only when an audio transcode throws; it skips the whole video pass and sends the run to
     * notifyCloudFail instead of the upload.
     */
    public volatile boolean audioFailed;
    /**
     * Base for the audio slice: AudioConvertListener reads it for each progress report and adds 20
     * divided by the entry count on each completed file, so with 4 entries it steps 0, 5, 10, 15,
     * 20.
     */
    public int progress;

    public MediaConvertTask(VideoCloudCreateHandler handler, VideoCloudAskResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        // 非 mp3、aac、m4a 格式的音频转换为 aac 格式
        Map<String, VideoCloudAskResponse.TransInfo> audioCheck = response.audio_check;
        // A null or empty map skips the audio pass and goes straight to the fixed 20 report.
        if (audioCheck != null && audioCheck.size() > 0) {
            // Declared once for the loop; it only turns false just before the break, so it is true
            // for every entry that is reached.
            boolean bcompress = true;
            Iterator<String> keys = audioCheck.keySet().iterator();
            String etag;
            VideoCloudAskResponse.TransInfo value;
            while (keys.hasNext()) {
                // Cancellation is checked before each entry only; a transcode already running is
                // not interrupted from here.
                if (handler.cancelled) break;

                etag = keys.next();
                value = audioCheck.get(etag);
                if (value != null && value.is_convert) {
                    // Each target is named by the current millisecond time in the temporary
                    // directory; the name is built even for entries that end up skipped.
                    String target = AppConfig.tmpDir + System.currentTimeMillis() + ".aac";

                    CloudAudioInfo audioInfo = handler.findAudioInfo(etag);
                    // An entry without a matching audio record or with an empty path is passed
                    // over without counting as a failure.
                    if (audioInfo != null && ValidationUtils.isStringNotEmpty(audioInfo.path)) {
                        // Files already in mp3, aac or m4a are not converted and keep their
                        // original path.
                        if (!audioInfo.path.endsWith(".mp3") && !audioInfo.path.endsWith(".aac") && !audioInfo.path.endsWith(".m4a")) {
                            try {
                                ZipTaskWaiter compress = new ZipTaskWaiter();
                                compress.setListener(new AudioConvertListener(this, audioCheck));
                                // The target's MD5 is taken right after this returns, so the call
                                // must finish writing the file before it returns.
                                compress.compressAndWait(FilePathUtil.resolvePath(audioInfo.path), target);
                            } catch (Exception e) {
                                LogUtil.error(e);
                                bcompress = false;
                            }
                            // On success the model points at the new .aac and its MD5 becomes
                            // convert_etag, which uploadCloudFiles uses to name the remote file.
                            if (bcompress) {
                                audioInfo.path = target;
                                audioInfo.convert_etag = FileMd5Util.getFileMd5(target);
                            }
                        }
                        if (!bcompress) {
                            audioFailed = true;
                            break;
                        }
                    }
                }
            }
        }

        if (handler.cancelled) return;
        // The audio slice always ends at 20 here, whatever the listener last reported.
        handler.progress = 20;
        handler.reportProgress(handler.progress);

        if (!audioFailed) {
            final Map<String, VideoCloudAskResponse.TransInfo> sourceCheck = response.source_check;
            if (sourceCheck != null && sourceCheck.size() > 0) {
                Iterator<String> keys = sourceCheck.keySet().iterator();

                while (keys.hasNext()) {
                    if (handler.cancelled) break;

                    String etag = keys.next();
                    VideoCloudAskResponse.TransInfo value = sourceCheck.get(etag);

                    // Yields a CloudVideoInfo or a CloudBgVideo for the etag; entries with no
                    // matching scene media are skipped.
                    final Object sceneMedia = handler.findSceneMedia(etag);
                    if (value != null && sceneMedia != null) {
                        if (value.is_convert && value.is_crop) {
                            // Cleared before the job starts so the wait below does not end on the
                            // previous job's true.
                            conversionDone = false;
                            final String target = AppConfig.tmpDir + System.currentTimeMillis() + ".mp4";
                            final CloudVideoInfo videoInfo = sceneMedia instanceof CloudVideoInfo ? (CloudVideoInfo) sceneMedia : null;
                            final CloudBgVideo videoBg = sceneMedia instanceof CloudBgVideo ? (CloudBgVideo) sceneMedia : null;
                            String src = null;
                            if (videoInfo != null) src = videoInfo.path;
                            if (videoBg != null) src = videoBg.path;

                            // Trim bounds come from whichever model type matched; CropCallback
                            // later resets them to 0 and -1 because the new file already holds
                            // only the trimmed span.
                            float start = (videoInfo != null ? videoInfo.start : videoBg != null ? videoBg.start : 0);
                            float end = (videoInfo != null ? videoInfo.end : videoBg != null ? videoBg.end : 1);
                            TransCodePresenter vc = new TransCodePresenter(src, 0, value.bit_rate);
                            vc.transVideoInfo.outputPath = target;
                            vc.transVideoInfo.startTime = start;
                            vc.transVideoInfo.endTime = end;
                            // Clamped at zero: start 2 and end 7 give a length of 5, while an end
                            // below the start gives 0.
                            vc.transVideoInfo.length = Math.max(end - start, 0);
                            vc.setListener(new CropCallback(this, videoInfo, target, videoBg));

                            try {
                                vc.start(MyApplication.getAppContext());
                                // This wait has no time limit; it ends only when CropCallback's
                                // onDone or onError sets the flag, or when start throws.
                                while (!conversionDone) {
                                    Thread.sleep(100);
                                }
                            } catch (Exception e) {
                                // A thrown error is logged and the loop moves to the next entry
                                // with the model left as it was.
                                LogUtil.error(e);
                            }
                        } else if (value.is_convert) {
                            conversionDone = false;
                            final String target = AppConfig.tmpDir + System.currentTimeMillis() + ".mp4";
                            final CloudVideoInfo videoInfo = sceneMedia instanceof CloudVideoInfo ? (CloudVideoInfo) sceneMedia : null;
                            final CloudBgVideo videoBg = sceneMedia instanceof CloudBgVideo ? (CloudBgVideo) sceneMedia : null;
                            String src = null;
                            if (videoInfo != null) src = videoInfo.path;
                            if (videoBg != null) src = videoBg.path;

                            TransCodePresenter vc = new TransCodePresenter(src, 0, value.bit_rate);
                            vc.transVideoInfo.outputPath = target;
                            vc.setListener(new ConvertCallback(this, videoInfo, target, videoBg));
                            // Start time for the five-minute limit on the plain convert.
                            long current = System.currentTimeMillis();

                            try {
                                vc.start(MyApplication.getAppContext());
                                while (!conversionDone) {
                                    Thread.sleep(100);
                                    // 视频转码超过5分钟自动走下一步
                                    if (System.currentTimeMillis() - current > 5 * 60 * 1000) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error(e);
                            }
                        }
                    }
                }
            }
        }

        // A cancel during the passes ends the run with no further report or hand-off.
        if (handler.cancelled) return;

        handler.progress = 25;
        handler.reportProgress(handler.progress);
        // Only an audio failure goes to notifyCloudFail; video transcode errors still lead to the
        // upload with the original files.
        if (audioFailed) {
            handler.notifyCloudFail();
        } else {
            handler.uploadCloudFiles(response);
        }
    }
}
