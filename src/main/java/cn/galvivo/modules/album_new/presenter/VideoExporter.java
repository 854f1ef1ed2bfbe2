/*
 * Renders the current album to a video file and reports start, progress and the result to an
 * ExportListener. The constructor turns the shared MediaSingleInstance duration into microseconds.
 * export sends start, rejects a zero duration and then calls startEncoding. startEncoding writes
 * paths, encoder and decode settings into the session's shared ArgumentSet, pushes the export JSON
 * into the render context and starts a hardware or FFmpeg recorder with this object as its
 * listener. Recorder callbacks are reposted to the main thread before they reach the
 * ExportListener, and the finished flag stops cancelRecord once recording has ended.
 */
package cn.galvivo.modules.album_new.presenter;

import android.os.Handler;
import android.os.Looper;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.renderer.android.AndroidRecorder;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.ValidationUtils;

import org.json.JSONObject;

import app.tools.CrashReporter;

import app.draft.AlbumRenderSession;
import app.draft.ExportRequestBuilder;

public class VideoExporter implements Recorder.Listener{

    public String tmpOutputPath;
    public String outputPath;
    public long durationUs;
    public ExportListener listener;
    /**
     * Bound to the main looper, so progress and finish notifications reach the listener on the
     * main thread whatever thread the recorder calls back on.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Recorder recorder;
    public AlbumRenderContext renderContext;
    public ArgumentSet argumentSet;
    /**
     * Written in onRecordFinished and read in cancelRecord, which may run on different threads;
     * volatile makes the write visible to the reader.
     */
    public volatile  boolean finished;


    public VideoExporter(String tmpOutputPath, String outputPath,
                         ExportListener listener) {
        this.tmpOutputPath = tmpOutputPath;
        this.outputPath = outputPath;
        this.listener = listener;
        // Converts seconds to microseconds: a duration of 12.5 becomes 12,500,000. Because of the
        // int cast, anything under one microsecond becomes 0 and anything above about 2147 seconds
        // saturates at Integer.MAX_VALUE. The duration is read only here, so later changes to the
        // shared value do not affect this exporter.
        durationUs = (int) (MediaSingleInstance.INSTANCE.duration * 1000f * 1000f);
    }

    /**
     * start fires before the duration check, so a listener may see start followed at once by fail.
     */
    public void export(final RenderConfigUtils.RenderConfig renderConfig){
        if (listener != null) {
            listener.start();
        }

        // Only exactly zero is rejected. In that case the listener gets fail and the attempt is
        // logged.
        if(durationUs == 0){
            if (listener != null) {
                listener.fail("计算生成的视频时长等于0，不生成直接返回");
            }
            CrashReporter.writeLogAsync("VideoAudioMuxer.class", "计算生成的视频时长等于0，不生成直接返回");
            return;
        }

        startEncoding(renderConfig);
    }

    /**
     * Public, so callers can invoke it directly, but doing so bypasses both the start callback and
     * the zero-duration check in export.
     */
    public final void startEncoding(RenderConfigUtils.RenderConfig renderConfig) {
        FileUtil.mkParentDir(tmpOutputPath);
        FileUtil.mkParentDir(outputPath);

        renderContext = AlbumRenderSession.getInstance().getRenderContext();

        JSONObject params = ExportRequestBuilder.buildExportJson();

        // If the export JSON cannot be built, this reports fail and returns without a recorder.
        if (params == null) {
            if (listener != null) {
                listener.fail("export params is null");
            }
            return;
        }

        // The ArgumentSet belongs to the render session, so every setting made here stays on it
        // after this export. Each encoder value is copied only when it is non-zero or non-empty,
        // so a zero in MediaSingleInstance keeps whatever the session already held.
        argumentSet = AlbumRenderSession.getInstance().getArgumentSet();

        argumentSet.setTmpOutput(tmpOutputPath);
        argumentSet.setOutput(outputPath);
        MediaSingleInstance medioWrapper = MediaSingleInstance.INSTANCE;
        if (medioWrapper.bitRate != 0) {
            argumentSet.setBitrate(medioWrapper.bitRate);
        }
        if (medioWrapper.qp_value != 0) {
            argumentSet.setQPValue(medioWrapper.qp_value);
        }
        if (medioWrapper.rc_max_rate != 0) {
            argumentSet.setRcMaxValue(medioWrapper.rc_max_rate);
        }
        if (medioWrapper.rc_min_rate != 0) {
            argumentSet.setRcMinValue(medioWrapper.rc_min_rate);
        }
        if (ValidationUtils.isStringNotEmpty(medioWrapper.bsp_mode)) {
            argumentSet.setBpsMode(medioWrapper.bsp_mode);
        }
        if (medioWrapper.crf_value != 0) {
            argumentSet.setCRFValue(medioWrapper.crf_value);
        }
        if (medioWrapper.createHeightPixel != 0) {
            argumentSet.setHeight(medioWrapper.createHeightPixel);
        }
        if (medioWrapper.createWidthPixel != 0) {
            argumentSet.setWidth(medioWrapper.createWidthPixel);
        }
        // Fixed at 0. The three decode mappings below send 1 for "gpu" and 0 otherwise.
        argumentSet.setDecodeDevice(0);
        int profile_type = medioWrapper.profile_type;
        // Profile 0 is Baseline, with level 4 when the smaller side is at least 720 and level 3
        // otherwise. For example, 1280x720 gives a minimum of 720 and level 4, while 960x540 gives
        // level 3. A size left at 0 makes the minimum 0 and the level 3. Any profile value other
        // than 0, 1 or 2 leaves profile and level as the session had them.
        if (profile_type == 0) {
            argumentSet.setVideoEncodeProfile("Baseline");
            int minValue = Math.min(medioWrapper.createHeightPixel, medioWrapper.createWidthPixel);
            if (minValue >= 720) {
                argumentSet.setVideoEncodeLevel("4");
            } else {
                argumentSet.setVideoEncodeLevel("3");
            }
        } else if (profile_type == 1) {
            argumentSet.setVideoEncodeProfile("Main");
            argumentSet.setVideoEncodeLevel("4");
        } else if (profile_type == 2) {
            argumentSet.setVideoEncodeProfile("High");
            argumentSet.setVideoEncodeLevel("4");
        }

        // Because the comparison is against the literal, a null or any other mode string selects
        // 0. decodeMode sets the background device, previewMode the foreground one and exportMode
        // the user-video one.
        if ("gpu".equals(renderConfig.decodeMode)) {
            argumentSet.setBackgroundVideoDecodeDevice(1);
        } else {
            argumentSet.setBackgroundVideoDecodeDevice(0);
        }
        if ("gpu".equals(renderConfig.previewMode)) {
            argumentSet.setForegroundVideoDecodeDevice(1);
        } else {
            argumentSet.setForegroundVideoDecodeDevice(0);
        }
        if ("gpu".equals(renderConfig.exportMode)) {
            argumentSet.setUserVideoDecodeDevice(1);
        } else {
            argumentSet.setUserVideoDecodeDevice(0);
        }
        // Audio uses a fixed 44100 Hz sample rate with 4096-unit preview and encode-input buffers.
        argumentSet.setAudioSampleRate(44100);
        argumentSet.setAudioPreviewBufferSize(1024 * 4);
        argumentSet.setAudioEncodeInputSize(1024 * 4);

        String json = params.toString();

        renderContext.updateUserConfig(json);
        if (medioWrapper.hardware) {
            recorder = new AndroidRecorder().init(renderContext);
        } else {
            recorder = new FFMpegRecorder().init(renderContext);
        }
        // The listener is attached before start so that no early callback is missed.
        recorder.setListener(this);
        recorder.start();
    }

    /**
     * Works on a local copy of the field. It does nothing before startEncoding has created a
     * recorder or once finished is set, and it clears the field so that a second call has no
     * effect.
     */
    public void cancelRecord() {
        Recorder current = recorder;
        if (current != null && !finished) {
            current.cancel();
            recorder = null;
        }
    }

    /**
     * Clears the field and detaches the listener at once so cancelRecord cannot reach a finished
     * recorder. The recorder passed in is destroyed later on the main thread. Status 0 calls
     * success, 1 calls fail, 2 (a user cancel) is only logged, and any other status notifies
     * nobody.
     */
    @Override
    public void onRecordFinished(final Recorder recorder, final int status) {
        finished = true;
        if (this.recorder != null) {
            this.recorder.setListener(null);
            this.recorder = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recorder != null) {
                    recorder.setListener(null);
                    recorder.__destroy__();
                }
                if (status == 0) {
                    if (listener != null) {
                        listener.success();
                    }
                } else if (status == 1) {
                    if (listener != null) {
                        listener.fail("视频生成失败");
                    }
                } else if (status == 2) {
                    CrashReporter.writeLogAsync("VideoAudioMuxer.class", "用户自己取消生成视频");
                }
            }
        });
    }


    @Override
    public void onRecordProgress(Recorder recorder, final int done, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer percentage: 37 of 150 gives 3700 / 150 = 24. total must be non-zero,
                // since dividing by zero here would throw on the main thread.
                int percent = done * 100 / total;
                if (VideoExporter.this.listener != null) {
                    VideoExporter.this.listener.publishProgress(percent);
                }

            }
        });
    }

    /**
     * Every callback runs on the main thread except start, and fail before the recorder is
     * created; both run on the thread that called export.
     */
    public interface ExportListener {

        /**
         * Called once per export call, before the duration check, so it also comes before an
         * immediate fail.
         */
        void start();

        //发布进度
        void publishProgress(int percent);

        //   错误回调
        void fail(String message);

        //  成功回调
        void success();
    }
}
