/*
 * Decides whether a picked video must be transcoded and, if so, runs one of three transcoders and
 * relays their progress and result to one listener. The constructor opens the source and fills
 * transVideoInfo and the statistics map. checkNeedTranscode then either answers at once through
 * notifySuccess or notifyError, or sets state and returns true, after which the caller runs start.
 * The hardware and Media3 paths fall back to software on error by setting state to 2 and calling
 * start again. cancel stops whichever task exists and releases the extractor, reader and
 * retriever.
 */
package app.media5;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Range;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.cache.CacheUtils;
import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class TransCodePresenter {
    public TranscodeJob softwareTask; // 软件转码
    public TranscodeSession hardwareTask; // 硬件转码
    public Media3Transcoder gpuTask; // Media3 转码
    /**
     * Receives every progress, success and error report; each notify method skips the call while
     * it is null.
     */
    public TranscodeCallback listener;
    // 0: 硬件转码, 1: Media3 转码, 2: 软件转码
    public int state = 0;
    // 统计事件参数
    public HashMap<String, String> params;

    /**
     * Created in initTransInfo only when an encoder exists for the track's MIME, and read again by
     * isHdrVideo in checkNeedTranscode.
     */
    public MediaMetadataRetriever retriever;
    /**
     * Stays null when the constructor got an empty path; checkNeedTranscode tests for that first.
     */
    public TransVideoInfo transVideoInfo;

    /**
     * Opened on the input in the constructor; it supplies frame rate, size and duration when
     * MediaFormat or the retriever give none.
     */
    public VideoReader videoReader;

    /**
     * Used by findVideoTrack, which sets its data source during construction.
     */
    public MediaExtractor extractor;

    public TransCodePresenter(String inputPath) {
        // Zero target frame rate and bit rate; the Media3 path in start then uses 20 as
        // frameChangeDuration.
        this(inputPath, 0, 0);
    }

    public TransCodePresenter(String inputPath, int frameRate, int bitRate) {
        // The reader and extractor must exist before initTransInfo, which reads both.
        videoReader = new VideoReader(inputPath);
        extractor = new MediaExtractor();
        initTransInfo(inputPath, frameRate, bitRate);
    }

    public static String getFileExtension(String fileName) {
        if (fileName.lastIndexOf(".") >= 0) {
            // Returns everything from the last dot on, dot included; for example, "clip.final.MP4"
            // gives ".MP4", and a name with no dot gives an empty string.
            return fileName.substring(fileName.lastIndexOf("."));
        } else {
            return "";
        }
    }

    public static int getIntOrDefault(MediaFormat mediaFormat, String key, int value) {
        int rst = value;
        try {
            // getInteger throws for a missing key or a non-integer value, and any exception leaves
            // the default in place.
            rst = mediaFormat.getInteger(key);
        } catch (Exception e) {
            // 取不到时使用默认值
        }
        return rst;
    }

    /**
     * Returns true only after choosing a state, telling the caller to run start; false means the
     * outcome was already sent to the listener as an error, the cached output or the untouched
     * input.
     */
    public boolean checkNeedTranscode() {
        if (transVideoInfo == null || ValidationUtils.isStringEmpty(transVideoInfo.inputPath)) {
            LogUtil.debug("VideoTransCodePresenter", "视频文件路径为空");
            notifyError("无法选择此素材");
            return false;
        }
        // The output name joins the input's MD5 and byte length, so an existing file is a finished
        // earlier result for the same content.
        if (new File(transVideoInfo.outputPath).exists()) {
            LogUtil.debug("VideoTransCodePresenter", "视频转码文件已经存在: " + transVideoInfo.outputPath);
            // In soft mode a cached file is reused only if its encoder tag names FFmpeg or its
            // libraries; any other cached file is transcoded again by software.
            if (CacheUtils.INS.isUseSoft()) {
                VideoReader reader = new VideoReader(transVideoInfo.outputPath);
                JSONObject metadata = reader.getMetadata();
                // The reader is closed before the tag is checked, so only the returned metadata
                // object is used afterwards.
                reader.close();
                String encoder = metadata.optString("encoder");
                if (encoder.contains("ffmpeg") || encoder.contains("Lavf") || encoder.contains("Lavc")) {
                    notifySuccess(transVideoInfo.outputPath);
                    return false;
                }
                setState(2);
                return true;
            }
            notifySuccess(transVideoInfo.outputPath);
            return false;
        }

        // Frames at or below 1280 × 720 = 921,600 pixels skip every check below and are passed
        // through in the else branch.
        if (transVideoInfo.videoWidth * transVideoInfo.videoHeight > 1280 * 720) {
            LogUtil.debug("VideoTransCodePresenter", "mTransVideoInfo.mine: " + transVideoInfo.mime);
            // Null means no encoder handles the source MIME, and software is chosen. A non-null
            // result also means initTransInfo found the same encoder and created retriever, which
            // isHdrVideo reads below.
            MediaCodecInfo.CodecCapabilities codecCapabilities = CodecUtils.findCodecCapabilities(transVideoInfo.mime);
            if (codecCapabilities == null) {
                LogUtil.debug("VideoTransCodePresenter", "硬件解码格式不支持，使用软解");
                setState(2);
                return true;
            }

            // 判断是否是HDR视频
            if (CodecUtils.isHdrVideo(retriever)) {
                // HDR is always transcoded, by Media3 or by software in soft mode, before any size
                // or duration rule is applied.
                LogUtil.debug("VideoTransCodePresenter", "视频文件是HDR素材" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
                if (CacheUtils.INS.isUseSoft()) {
                    setState(2);
                } else {
                    setState(1);
                }
                return true;
            }

            // On API 30 and up, frames up to 1920 × 1080 are used as they are; 1920 × 1080 =
            // 2,073,600 stops here, while 2560 × 1440 goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (transVideoInfo.videoWidth * transVideoInfo.videoHeight <= 1920 * 1080) {
                    LogUtil.debug("VideoTransCodePresenter", "视频文件分辨率较小" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
                    notifySuccess(transVideoInfo.inputPath);
                    return false;
                }
            }

            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            Range<Integer> supportedHeightsRange = videoCapabilities.getSupportedHeights();
            Range<Integer> supportedWidthsRange = videoCapabilities.getSupportedWidths();

            // Product of the encoder's largest supported height and width; for example, 4096 ×
            // 2304 gives 9,437,184, which the 60% rule below uses.
            int supportMaxPix = supportedHeightsRange.getUpper() * supportedWidthsRange.getUpper();
            // duration holds seconds here, because this branch means the retriever path filled it.
            // Frames of 3840 × 2160 or more on an encoder without 4K support pass through when
            // longer than 60 seconds and go to software otherwise.
            if (transVideoInfo.videoWidth * transVideoInfo.videoHeight >= 3840 * 2160 && !videoCapabilities.isSizeSupported(3840, 2160)) {
                if (transVideoInfo.duration > 60) {
                    LogUtil.debug("VideoTransCodePresenter", "视频文件是4k素材，时长大于一分钟：" + transVideoInfo.duration + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
                    notifySuccess(transVideoInfo.inputPath);
                    return false;
                }

                LogUtil.debug("VideoTransCodePresenter", "视频文件是4k素材，时长小于一分钟" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
                setState(2);
                return true;
            }

            // Both orientations are tried, so a size the encoder accepts only when swapped still
            // counts as supported. Unsupported sizes over 180 seconds pass through, and shorter
            // ones go to software.
            if (!videoCapabilities.isSizeSupported(transVideoInfo.videoWidth, transVideoInfo.videoHeight) && !videoCapabilities.isSizeSupported(transVideoInfo.videoHeight, transVideoInfo.videoWidth)) {
                if (transVideoInfo.duration > 3 * 60) {
                    LogUtil.debug("VideoTransCodePresenter", "视频文件时长大于三分钟：" + transVideoInfo.duration + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
                    notifySuccess(transVideoInfo.inputPath);
                    return false;
                }

                LogUtil.debug("VideoTransCodePresenter", "视频分辨率不支持硬件解码 使用软解" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
                setState(2);
                return true;
            }

            // Anything longer than 300 seconds that reaches this point is left untranscoded.
            if (transVideoInfo.duration > 5 * 60) {
                LogUtil.debug("VideoTransCodePresenter", "视频文件时长大于五分钟：" + transVideoInfo.duration + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
                notifySuccess(transVideoInfo.inputPath);
                return false;
            }

            // Above 31 fps takes the Media3 path, whose default frameChangeDuration is 20, or
            // software in soft mode.
            if (transVideoInfo.sourceFrameRate > 31) {
                LogUtil.debug("VideoTransCodePresenter", "大于30帧的视频转码到20帧" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "frameRate：" + transVideoInfo.sourceFrameRate + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
                if (CacheUtils.INS.isUseSoft()) {
                    setState(2);
                } else {
                    setState(1);
                }
                return true;
            }

            // A side of 2160 or more also goes to Media3 or software, so such files never reach
            // the hardware choice below.
            if (transVideoInfo.videoHeight >= 2160 || transVideoInfo.videoWidth >= 2160) {
                LogUtil.debug("VideoTransCodePresenter", "videoHeight >= 2160 或者 videoWidth >= 2160" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "frameRate：" + transVideoInfo.sourceFrameRate + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
                if (CacheUtils.INS.isUseSoft()) {
                    setState(2);
                } else {
                    setState(1);
                }
                return true;
            }

            // Hardware is chosen only when the frame fits in 60% of supportMaxPix; with 9,437,184
            // the limit is 5,662,310.4, so 2560 × 1440 = 3,686,400 qualifies.
            if (transVideoInfo.videoHeight * transVideoInfo.videoWidth <= supportMaxPix * 0.6) {
                LogUtil.debug("VideoTransCodePresenter", "手机解码能力的60% 高于1920 * 1080 使用硬件转码" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
                if (CacheUtils.INS.isUseSoft()) {
                    setState(2);
                } else {
                    setState(0);
                }
                return true;
            }

            //所有条件都不生效，则不转码
            notifySuccess(transVideoInfo.inputPath);
            LogUtil.debug("VideoTransCodePresenter", "所有条件都不生效，不转码" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight + "supportedHeights：" + supportedHeightsRange.getUpper() + "supportedWidths：" + supportedWidthsRange.getUpper());
            return false;
        } else {
            LogUtil.debug("VideoTransCodePresenter", "视频文件分辨率较小" + "videoWidth：" + transVideoInfo.videoWidth + "videoHeight：" + transVideoInfo.videoHeight);
            notifySuccess(transVideoInfo.inputPath);
            return false;
        }
    }

    /**
     * Returns the format of the first track whose MIME starts with "video", or null when there is
     * none or the extractor fails; a failure is logged.
     */
    public final MediaFormat findVideoTrack(String path) {
        try {
            // Points the shared extractor at the path; initTransInfo makes this call during
            // construction.
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // 只关注视频轨
                if (mime != null && mime.startsWith("video")) {
                    return format;
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return null;
    }

    /**
     * Fills transVideoInfo and the statistics map; an empty path returns at once and leaves both
     * null. Values come from MediaFormat, then from the retriever when an encoder exists for the
     * MIME, otherwise from VideoReader.
     */
    public final void initTransInfo(String path, int frameRate, int bitRate) {
        if (ValidationUtils.isStringEmpty(path)) {
            return;
        }
        params = new HashMap<>();

        transVideoInfo = new TransVideoInfo();
        transVideoInfo.targetFrameRate = frameRate;
        transVideoInfo.targetBitRate = bitRate;
        transVideoInfo.inputPath = path;
        // The temp output goes to videoDir under the input's MD5, while the final name in
        // transVideoDir also appends the byte length, so a 1000-byte file gives
        // "<md5>1000_trans.mp4".
        transVideoInfo.tempOutputPath = AppConfig.videoDir.concat(FileMd5Util.getFileMd5(path)).concat("_tmp.mp4");
        // The folders are created before any transcoder writes into them; the mkdirs results are
        // not checked.
        new File(AppConfig.videoDir).mkdirs();

        transVideoInfo.outputPath = AppConfig.transVideoDir.concat(FileMd5Util.getFileMd5(path) + new File(path).length()).concat("_trans.mp4");
        new File(AppConfig.transVideoDir).mkdirs();

        MediaFormat videoFormat = findVideoTrack(path);
        if (videoFormat != null) {
            transVideoInfo.mime = videoFormat.getString(MediaFormat.KEY_MIME);
            transVideoInfo.mediaFormat = videoFormat;
            try {
                // A missing key or a float-typed frame rate throws; the error is logged, and the
                // reader value is tried next.
                transVideoInfo.sourceFrameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                LogUtil.error(e);
            }
            // Zero here means MediaFormat gave no usable frame rate.
            if (transVideoInfo.sourceFrameRate == 0) {
                transVideoInfo.sourceFrameRate = videoReader.getSourceFrameRate();
            }
            transVideoInfo.videoWidth = getIntOrDefault(videoFormat, MediaFormat.KEY_WIDTH, 0);
            transVideoInfo.videoHeight = getIntOrDefault(videoFormat, MediaFormat.KEY_HEIGHT, 0);
        }
        // A null MIME, which happens when no video track exists, matches no encoder and sends
        // control to the VideoReader branch.
        if (CodecUtils.findCodecCapabilities(transVideoInfo.mime) != null) {
            try {
                // Assigned before setDataSource, so the field is set even if opening fails, and
                // releaseResources still frees it.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(transVideoInfo.inputPath);
                String string = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Converts to seconds; for example, "90500" ms gives 90.5, which
                // checkNeedTranscode compares with 60, 180 and 300.
                transVideoInfo.duration = (string != null) ? Long.parseLong(string) / 1000.0 : 0;
                String sourceBitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // When the bit rate is absent, it defaults to 1,000,000.
                transVideoInfo.sourceBitRate = (sourceBitRate != null) ? Long.parseLong(sourceBitRate) : 1_000_000;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // These two keys are read only on API 30 and up; on older devices the fields
                    // are left untouched.
                    transVideoInfo.colorRange = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_RANGE);
                    transVideoInfo.colorTransfer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER);
                }
                transVideoInfo.rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (transVideoInfo.rotation != null) {
                    int rotation = Integer.parseInt(transVideoInfo.rotation);
                    // For 90 or 270 degrees, width and height are swapped so later checks see the
                    // displayed orientation; for example, a 1920 × 1080 stream rotated 90 becomes
                    // 1080 × 1920.
                    if (rotation == 90 || rotation == 270) {
                        int temp = transVideoInfo.videoWidth;
                        transVideoInfo.videoWidth = transVideoInfo.videoHeight;
                        transVideoInfo.videoHeight = temp;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a non-numeric value, is logged; fields set before it keep
                // their values, and later ones are not filled.
                LogUtil.error(e);
            }
        } else {
            // Without a matching encoder, every value comes from VideoReader and overwrites the
            // size and frame rate taken from MediaFormat.
            transVideoInfo.videoWidth = videoReader.getVideoWidth();
            transVideoInfo.videoHeight = videoReader.getVideoHeight();
            transVideoInfo.duration = videoReader.getDuration();
            transVideoInfo.sourceFrameRate = videoReader.getSourceFrameRate();
        }
        // String values for the statistics events; numbers become text by concatenation.
        params.put("userId", ServerHandler.getCurrentUserId() + "");
        params.put("devicesId", AppConfig.deviceId + "");
        params.put("videoFormat", getFileExtension(path));
        params.put("videoWidth", transVideoInfo.videoWidth + "");
        params.put("videoHeight", transVideoInfo.videoHeight + "");
        params.put("duration", transVideoInfo.duration + "");
        // mediaFormat is an empty string when no video track was found.
        params.put("mediaFormat", videoFormat == null ? "" : videoFormat.toString());
        params.put("frame_rate", transVideoInfo.sourceFrameRate + "");
        params.put("bit_rate", transVideoInfo.sourceBitRate + "");
    }

    /**
     * Each resource is released once and its field set to null, so a second call does nothing.
     */
    public void releaseResources() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (videoReader != null) {
            videoReader.close();
            videoReader = null;
        }

        if (retriever != null) {
            try {
                // release can throw; the exception is caught so that the field is still cleared.
                retriever.release();
            } catch (Exception e) {
                LogUtil.error(e);
            }
            retriever = null;
        }
    }

    public void setListener(TranscodeCallback listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Runs the transcoder selected by state and routes its reports through the notify methods. It
     * is meant to follow a true result from checkNeedTranscode; otherwise state is whatever was
     * last set, 0 at first.
     */
    public void start(Context context) {
        // Fires the start event with the stats map on every call, including the software retry.
        StatUtil.onEvent(51701001, params);
        LogUtil.debug("VideoTransCodePresenter", "file://" + transVideoInfo.inputPath);
        LogUtil.debug("VideoTransCodePresenter", "file://" + transVideoInfo.outputPath);


        switch (state) {
            case 2: {
                // A new job is built on each entry; it reports straight to the listener with no
                // further fallback.
                softwareTask = new TranscodeJob(transVideoInfo);
                softwareTask.setCallback(new TranscodeCallback() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        notifyProgress(currentSize, totalSize);
                    }

                    @Override
                    public void onDone(String outputFile) {
                        notifySuccess(outputFile);
                    }

                    @Override
                    public void onError(String reason) {
                        notifyError(reason);
                    }
                });
                softwareTask.start();
                break;
            }
            case 1: {
                // This local variable shadows the params stats field inside this case.
                TranscodeParams params = new TranscodeParams();
                params.sourceUri = transVideoInfo.inputPath;
                params.outputPath = transVideoInfo.tempOutputPath;
                params.outputName = transVideoInfo.outputPath;
                // frameChangeStart takes the source rate, and frameChangeDuration takes the target
                // rate, or 20 when none was given.
                params.frameChangeStart = transVideoInfo.sourceFrameRate;
                params.frameChangeDuration = transVideoInfo.targetFrameRate > 0 ? transVideoInfo.targetFrameRate : 20;
                params.bitrate = transVideoInfo.targetBitRate;
                // Landscape or square caps the height at 1080, portrait caps it at 1920, and -1
                // keeps it; for example, 3840 × 2160 gives 1080, 2160 × 3840 gives 1920, and 1280
                // × 720 gives -1.
                if (transVideoInfo.videoWidth >= transVideoInfo.videoHeight) {
                    params.outputHeight = transVideoInfo.videoHeight > 1080 ? 1080 : -1;
                } else {
                    params.outputHeight = transVideoInfo.videoHeight > 1920 ? 1920 : -1;
                }
                gpuTask = new Media3Transcoder(context, params);
                gpuTask.startExport(new TranscodeCallback() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        notifyProgress(currentSize, totalSize);
                    }

                    @Override
                    public void onDone(String outputFile) {
                        notifySuccess(outputFile);
                    }

                    @Override
                    public void onError(String reason) {
                        // The error is not passed on; state switches to software, and start runs
                        // again and creates softwareTask.
                        state = 2;
                        start(context);
                    }
                });
                break;
            }
            case 0: {
                hardwareTask = new TranscodeSession(transVideoInfo);
                hardwareTask.setCallback(new TranscodeCallback() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        notifyProgress(currentSize, totalSize);
                    }

                    @Override
                    public void onDone(String outputFile) {
                        notifySuccess(outputFile);
                    }

                    @Override
                    public void onError(String reason) {
                        // Same fallback as the Media3 path: a hardware error retries with
                        // software.
                        state = 2;
                        start(context);
                    }
                });
                hardwareTask.start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The success event fires only when the delivered path differs from the input, that is, for a
     * transcoded or cached output, not for a pass-through.
     */
    public final void notifySuccess(String path) {
        if (!transVideoInfo.inputPath.equals(path)) {
            StatUtil.onEvent(51701002, params);
        }
        if (listener != null) {
            listener.onDone(path);
        }
    }

    public final void notifyError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public final void notifyProgress(long currentSize, long totalSize) {
        if (listener != null) {
            listener.onProgress(currentSize, totalSize);
        }
    }

    /**
     * Flags each existing task as cancelled and drops the reference, then releases the extractor,
     * reader and retriever.
     */
    public void cancel() {
        // The cancel event is sent even when no task was running.
        StatUtil.onEvent(51701003, params);

        if (softwareTask != null) {
            softwareTask.setCancelled(true);
            softwareTask = null;
        }

        if (hardwareTask != null) {
            hardwareTask.setCancelled(true);
            hardwareTask = null;
        }

        if (gpuTask != null) {
            gpuTask.cancel();
            gpuTask = null;
        }
        releaseResources();
    }

}
