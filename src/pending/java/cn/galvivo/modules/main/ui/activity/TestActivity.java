/*
 * Debug page whose buttons each run one manual check: opening the QA page through
 * UnifyJumpHandler, toasting the channel name, probing a video's metadata, three ways of
 * transcoding a fixed file on external storage, and launching the splash ad page. Each transcoding
 * path first reads the source with VideoReader or takes fixed values, then hands its settings to
 * an engine and writes progress into the text of the button that started it. Paths and targets are
 * fixed in code.
 */
package cn.galvivo.modules.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import app.media5.MetadataReader;
import app.media5.Media3Transcoder;
import app.media5.TranscodeCallback;
import app.media5.TranscodeParams;
import app.media5.TranscodeSession;
import videocrop.VideoCropper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.ThreadUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试页  可以放置各种测试代码
 */
public class TestActivity extends BaseActivity {

    private TextView qaEntryView;
    /**
     * Kept as fields so the transcoding callbacks can write progress into their text.
     */
    private Button splashButton, metadataButton, configTranscodeButton, jobTranscodeButton, infoTranscodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        qaEntryView = findViewById(R.id.tv_qa_entry);
        qaEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Builds the argument map passed to UnifyJumpHandler, holding only page = qa.
                Map<String, String> args = new HashMap<>();
                args.put("page", "qa");
                UnifyJumpHandler.INS.jump(TestActivity.this, args, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.tv_upgrade_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ToastUtils2.showShortToast(AppInfoUtil.getChannel());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 测试专用
        infoTranscodeButton = findViewById(R.id.btn_transcode_with_trans_info);
        infoTranscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                transcodeWithTransVideoInfo();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        configTranscodeButton = findViewById(R.id.btn_transcode_with_config);
        configTranscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                transcodeWithConfig();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        jobTranscodeButton = findViewById(R.id.btn_transcode_with_job);
        jobTranscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                transcodeWithJob();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        metadataButton = findViewById(R.id.btn_video_metadata);
        metadataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                probeVideoMetadata();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        splashButton = findViewById(R.id.btn_splash);
        splashButton.setOnClickListener((View.OnClickListener) v -> {
            // SplashAdActivity.showActivity casts its context to Activity, so this page is passed,
            // and only while it is alive.
            if (ActivityUtils.isActivityAlive(TestActivity.this))
                SplashAdActivity.showActivity(TestActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void probeVideoMetadata() {
        // Both reads run off the main thread through ThreadUtils; the results are only logged, and
        // onSuccess does nothing.
        ThreadUtils.execute(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String path = AppConfig.videoDir + "9c9bc9faf3e848178ed2b68b13f23b34.mp4";
                // Logs two readings of the same file, one from readFfmpegMetadata and one from
                // readMediaMetadata, so the two can be compared in the log.
                LogUtil.i("TestActivity", "getVideoMetadata: " + MetadataReader.readFfmpegMetadata(path).toString());
                LogUtil.i("TestActivity", "getMetadataByMedia3: " + MetadataReader.readMediaMetadata(TestActivity.this, path).toString());
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    private void transcodeWithConfig() {
        // Trims from startTime 5.0 to endTime 10.0 at a target of 40 fps; 2.5 * 1000 * 1000
        // evaluates to a bit rate of 2,500,000.
        TranscodeParams params = new TranscodeParams();
        params.inputPath = "/storage/emulated/0/Pictures/xnh.mp4";
        params.tempOutputPath = "/storage/emulated/0/Pictures/xnh_1.mp4";
        params.outputPath = "/storage/emulated/0/Pictures/xnh_test.mp4";
        params.targetFrameRate = 40.0;
        params.targetBitRate = 2.5 * 1000 * 1000;
        params.startTime = 5.0;
        params.endTime = 10.0;

        // The source is opened only to read its frame rate and size, and it is closed before
        // transcoding starts.
        VideoReader videoReader = new VideoReader(params.inputPath, false);
        params.sourceFrameRate = videoReader.getSourceFrameRate();
        // Width at least equal to height counts as landscape, with a height cap of 1080; otherwise
        // the cap is 1920. A source at or under its cap gets -1. Example: 3840x2160 gives 1080,
        // 1280x720 gives -1 and 1080x2400 gives 1920.
        if (videoReader.getVideoWidth() >= videoReader.getVideoHeight()) {
            // 横屏
            params.targetHeight = videoReader.getVideoHeight() > 1080 ? 1080 : -1;
        } else {
            // 竖屏
            params.targetHeight = videoReader.getVideoHeight() > 1920 ? 1920 : -1;
        }
        videoReader.close();

        Media3Transcoder transcoder = new Media3Transcoder(this, params);
        transcoder.transcode(new TranscodeCallback() {
            @Override
            public void onDone(String outputPath) {
                configTranscodeButton.setText("转码成功");
            }

            @Override
            public void onProgress(long total, long current) {
                // Integer percentage: current 37 of total 200 gives 3700 / 200 = 18.
                configTranscodeButton.setText("转码进度 " + current * 100 / total);
            }

            @Override
            public void onError(String errMessage) {

            }
        });
    }

    private void transcodeWithJob() {
        // Fixed source and output paths; the numeric arguments are literals, with 2500 * 1000
        // evaluating to 2,500,000.
        VideoCropper cropper = new VideoCropper(
                "/storage/emulated/0/Pictures/xnh.mp4",
                "/storage/emulated/0/Pictures/xnh_test.mp4",
                0, 0, 2500 * 1000, 20);
        cropper.setResultListener(new VideoCropper.CropResultListener() {
            @Override
            public void onCropped(String path, boolean success) {
                jobTranscodeButton.setText("转码成功");
            }

            @Override
            public void onProgress(long total, long current) {
                jobTranscodeButton.setText("转码进度 " + current * 100 / total);
            }
        });
        // crop() can throw IOException, which is rethrown unchecked, so a failure propagates out
        // of the click handler.
        try {
            cropper.crop();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void transcodeWithTransVideoInfo() {
        // Reader values fill the info object, and the reader is closed before the session starts.
        VideoReader videoReader = new VideoReader("/storage/emulated/0/Pictures/xnh.mp4", false);

        TransVideoInfo transVideoInfo = new TransVideoInfo();
        transVideoInfo.inputPath = "/storage/emulated/0/Pictures/xnh.mp4";
        transVideoInfo.tempOutputPath = "/storage/emulated/0/Pictures/xnh_1.mp4";
        transVideoInfo.outputPath = "/storage/emulated/0/Pictures/xnh_test.mp4";
        transVideoInfo.videoHeight = videoReader.getVideoHeight();
        transVideoInfo.videoWidth = videoReader.getVideoWidth();
        transVideoInfo.duration = videoReader.getDuration();
        transVideoInfo.sourceFrameRate = videoReader.getSourceFrameRate();
        // Fixed targets of 20 fps and a bit rate of 2,500,000, whatever the source uses.
        transVideoInfo.targetFrameRate = 20;
        transVideoInfo.targetBitRate = 2500 * 1000;
        videoReader.close();

        TranscodeSession session = new TranscodeSession(transVideoInfo);
        session.setCallback(new TranscodeCallback() {
            @Override
            public void onDone(String outputPath) {
                infoTranscodeButton.setText("转码成功");
            }

            @Override
            public void onProgress(long total, long current) {
                infoTranscodeButton.setText("转码进度 " + current * 100 / total);
            }

            @Override
            public void onError(String errMessage) {
            }
        });
        // Started only after the callback is attached, so progress and completion reach the
        // button.
        session.start();
    }
}
