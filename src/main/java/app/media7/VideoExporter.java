/*
 * Exports the current story to a video file and relays the result to an ExportCallback on the main
 * thread. start stores the temporary and final paths and the share options. startRecording then
 * makes the parent folders, fills the shared ArgumentSet with fixed encoding settings and starts a
 * hardware or FFmpeg recorder. The recorder reports back through onRecordProgress and
 * onRecordFinished, which post to mainHandler; stop cancels it.
 */
package app.media7;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.galvivo.modules.story.manager.StoryRenderContextManager;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.ui.activity.StoryVideoShareActivity;
import cn.galvivo.renderer.android.AndroidRecorder;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.util.FileUtil;
import presenter.BasePresenter2;
import app.tools.CrashReporter;

/**
 * 视频导出
 *
 */

public class VideoExporter extends BasePresenter2 implements Recorder.Listener {

    public Recorder recorder;
    public String outputPath;
    public String tmpOutputPath;
    public long durationUs;
    public boolean finished = false;
    public RenderContext renderContext;
    public ArgumentSet argumentSet;

    // 分享弹窗里的参数
    public StoryVideoShareActivity.ExportParams shareListener;


    public ExportCallback callback;

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whatever
     * thread the recorder reports from.
     */
    public Handler mainHandler;

    public VideoExporter() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Relies on start having set both paths and shareListener, which the encoder choice below
     * reads.
     */
    public void startRecording() {
        FileUtil.mkParentDir(tmpOutputPath);
        FileUtil.mkParentDir(outputPath);

        renderContext = StoryRenderContextManager.INS.getRenderContext();

        argumentSet = StoryRenderContextManager.INS.getArgumentSet();
        argumentSet.setTmpOutput(tmpOutputPath);
        argumentSet.setOutput(outputPath);

        // Fixed output of 720 wide by 1280 high with a bitrate value of 1000000.
        argumentSet.setBitrate(1000000);
        argumentSet.setHeight(1280);
        argumentSet.setWidth(720);

        //音频，视频编码profile，level 自适应
        argumentSet.setDecodeDevice(0);
        // Android 6.0 (M) and later get Main profile level 4; older releases get Baseline level 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            argumentSet.setVideoEncodeProfile("Main");
            argumentSet.setVideoEncodeLevel("4");
        } else {
            argumentSet.setVideoEncodeProfile("Baseline");
            argumentSet.setVideoEncodeLevel("3");
        }

        //音频默认参数
        argumentSet.setAudioSampleRate(44100);
        argumentSet.setAudioPreviewBufferSize(4096);
        argumentSet.setAudioEncodeInputSize(4096);

        // hardwareEncode picks AndroidRecorder, otherwise FFMpegRecorder; both init on the shared
        // render context and report to this object.
        if (shareListener.hardwareEncode) {
            recorder = new AndroidRecorder().init(renderContext);
        } else {
            recorder = new FFMpegRecorder().init(renderContext);
        }
        recorder.setListener(this);
        recorder.start();
    }

    public void stop() {
        cancelRecorder();
    }

    public interface ExportCallback {
        void success();

        void fail(String msg);

        void publishProgress(int a);
    }


    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    public int progress;

    public void start(String local, String dest, final StoryVideoShareActivity.ExportParams shareListener) {
        tmpOutputPath = local;
        outputPath = dest;
        // Story duration multiplied by one million.
        durationUs = StoryDataPool.INSTANCE.duration * 1000 * 1000;
        this.shareListener = shareListener;
        startRecording();
    }

    public void cancelRecorder() {
        // Copied to a local so the null check and the cancel see the same recorder; clearing the
        // field makes a second call do nothing.
        Recorder current = recorder;
        if (current != null) {
            current.cancel();
            recorder = null;
        }
    }

    @Override
    public void onRecordFinished(Recorder finishedRecorder, final int status) {
        // Detaches and forgets the current recorder at once, so a later stop does not cancel one
        // that already finished; destroying it waits for the main thread.
        Recorder current = recorder;
        if (current != null) {
            current.setListener(null);
            recorder = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The finished recorder is destroyed on the main thread before the status is
                // handled.
                if (finishedRecorder != null) {
                    finishedRecorder.setListener(null);
                    finishedRecorder.__destroy__();
                }

                // 0 完成，1 失败，2 用户取消
                if (status == 0) {
                    if (callback != null) {
                        callback.success();
                    }
                } else if (status == 1) {
                    if (callback != null) {
                        callback.fail("视频生成失败");
                    }
                } else if (status == 2) {
                    // A user cancel only writes a log and the callback hears nothing; any other
                    // status value is ignored.
                    CrashReporter.writeLogAsync("LocalStoryVideoCreatePresenter", "用户自己取消生成视频");
                }
            }
        });
    }

    @Override
    public void onRecordProgress(Recorder recorder, int time, int duration) {
        // Integer percentage: time 3 of duration 12 gives 25.
        progress = time * 100 / duration;
        // The runnable reads the progress field when it runs, so it reports the latest value at
        // that moment.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.publishProgress(progress);
                }
            }
        });

    }

}
