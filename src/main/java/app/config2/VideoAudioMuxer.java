/*
 * Exports the matting render to a video file by driving a Recorder over the shared MattingSession
 * and reporting through ExportCallback. export calls start, gives up on a zero duration, and
 * otherwise calls startRecording. That method writes output paths, cloud-supplied encode settings,
 * decode devices and fixed audio values into the session's shared argument set, so these values
 * stay there for later users. It then refreshes the user config, picks an AndroidRecorder or
 * FFMpegRecorder and starts it. Recorder events arrive here as the listener and are reposted to
 * the main thread. The recorder field and finished flag are shared between cancel and
 * onRecordFinished.
 */
package app.config2;

import android.os.Handler;
import android.os.Looper;

import app.tools.CrashReporter;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.renderer.android.AndroidRecorder;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RenderConfigUtils.RenderConfig;
import cn.galvivo.util.ValidationUtils;

public class VideoAudioMuxer implements Recorder.Listener {

	/**
	 * start and a zero-duration fail are called on the thread that called export. success, fail
	 * and publishProgress are posted to the main looper.
	 */
	public interface ExportCallback{

		void start();

		void success();

		void fail(String message);

		void publishProgress(int progress);
	}


	public ExportCallback callback;

	public String tmpOutputPath;
	public String outputPath;

	public MattingRenderContext renderContext;
	public ArgumentSet argumentSet;
	public Recorder recorder;
	public long durationUs;
	/**
	 * Bound to the main looper, so every recorder event reaches the callback on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set in onRecordFinished and read in cancel, so cancel does nothing once recording has
	 * finished.
	 */
	public volatile boolean finished;

	/**
	 * Reads the duration once, at construction, scaled by one million. For example, 2.5 becomes
	 * 2,500,000. The int cast drops any fraction, and later changes to mDuration are not seen.
	 */
	public VideoAudioMuxer(String tmpOutputPath, String outputPath, ExportCallback callback) {
		this.tmpOutputPath = tmpOutputPath;
		this.outputPath = outputPath;
		this.callback = callback;

		// 视频总时长
		durationUs = (int)(SplitBodySingleManager.INS.mDuration * 1000.0f * 1000.0f);
		LogUtil.log("VideoAudioMuxer.class", "duration: " + durationUs);
	}


	/**
	 * Mutates the session's argument set in place. Any field this response does not override keeps
	 * whatever the session or an earlier export left there.
	 */
	public final void startRecording(RenderConfig primaryRenderConfig,VideoCloudAskResponse videoCloudAskResponse) {
		FileUtil.mkParentDir(tmpOutputPath);
		FileUtil.mkParentDir(outputPath);

		renderContext = MattingSession.getInstance().getRenderContext();

		argumentSet = MattingSession.getInstance().getArgumentSet();
		argumentSet.setTmpOutput(tmpOutputPath);
		argumentSet.setOutput(outputPath);

		// 视频码率
		if (videoCloudAskResponse.bit_rate != 0) {
			argumentSet.setBitrate(videoCloudAskResponse.bit_rate);
		}

		if(videoCloudAskResponse.qp_value !=0){
			argumentSet.setQPValue(videoCloudAskResponse.qp_value);
		}
		if(videoCloudAskResponse.rc_max_rate !=0){
			argumentSet.setRcMaxValue(videoCloudAskResponse.rc_max_rate);
		}
		if(videoCloudAskResponse.rc_min_rate !=0){
			argumentSet.setRcMinValue(videoCloudAskResponse.rc_min_rate);
		}

		if(ValidationUtils.isStringNotEmpty(videoCloudAskResponse.mode)){
			argumentSet.setBpsMode(videoCloudAskResponse.mode);
		}

		if(videoCloudAskResponse.crf_value != 0){
			argumentSet.setCRFValue(videoCloudAskResponse.crf_value);
		}

		if(videoCloudAskResponse.height_pixel != 0){
			argumentSet.setHeight(videoCloudAskResponse.height_pixel);
		}
		if(videoCloudAskResponse.width_pixel != 0){
			argumentSet.setWidth(videoCloudAskResponse.width_pixel);
		}

		 // Forces decode device 0 for this export, replacing the session's initial 1.
		 argumentSet.setDecodeDevice(0);
		//根据配置的profile
		if(videoCloudAskResponse.profile_type ==0){
			argumentSet.setVideoEncodeProfile("Baseline");
			if(Math.min(videoCloudAskResponse.height_pixel,videoCloudAskResponse.width_pixel) >=720){
				argumentSet.setVideoEncodeLevel("4");
			}else{
				argumentSet.setVideoEncodeLevel("3");
			}

		}else if(videoCloudAskResponse.profile_type ==1){
			argumentSet.setVideoEncodeProfile("Main");
			argumentSet.setVideoEncodeLevel("4");
		}else if(videoCloudAskResponse.profile_type ==2){
			argumentSet.setVideoEncodeProfile("High");
			argumentSet.setVideoEncodeLevel("4");

		}


		//判断视频解码配置
		if("gpu".equals(primaryRenderConfig.decodeMode)){
			argumentSet.setBackgroundVideoDecodeDevice(1);

		}else{
			argumentSet.setBackgroundVideoDecodeDevice(0);
		}

		//判断前景
		if("gpu".equals(primaryRenderConfig.previewMode)){
			argumentSet.setForegroundVideoDecodeDevice(1);
		}else{
			argumentSet.setForegroundVideoDecodeDevice(0);
		}

		//判断选区
		if("gpu".equals(primaryRenderConfig.exportMode)){
			argumentSet.setUserVideoDecodeDevice(1);
		}else{
			argumentSet.setUserVideoDecodeDevice(0);
		}

		// Fixed audio values that replace the device-derived sample rate and buffer size set at
		// session creation.
		argumentSet.setAudioSampleRate(44100);
		argumentSet.setAudioPreviewBufferSize(4096);
		argumentSet.setAudioEncodeInputSize(4096);

		// Runs after all arguments are set and before the recorder is built from the render
		// context.
		MattingSession.getInstance().refreshUserConfig();

		if(MediaSingleInstance.INSTANCE.hardware){
			this.recorder = new AndroidRecorder().init(renderContext);
		}else{
			this.recorder = new FFMpegRecorder().init(renderContext);
		}

		// The listener is attached before start, so early progress or finish events are delivered
		// here.
		recorder.setListener(this);
		recorder.start();
		LogUtil.log("VideoAudioMuxer.class", "mRecorder.start()");
	}

	public void export(RenderConfig primaryRenderConfig,VideoCloudAskResponse videoCloudAskResponse) {

		if (callback != null) {
			callback.start();
		}

		// A zero duration still produces start, then fail, and no recorder is created.
		if (durationUs == 0) {
			if (callback != null) {
				callback.fail("计算生成的视频时长等于0，不生成直接返回");
			}
			CrashReporter.writeLogAsync("VideoAudioMuxer.class", "计算生成的视频时长等于0，不生成直接返回");

			return;
		}

		startRecording(primaryRenderConfig,videoCloudAskResponse);
	}

	/**
	 * Works on a local copy of the field because onRecordFinished may clear it meanwhile. Nulling
	 * the field makes a second cancel a no-op.
	 */
	public void cancel() {
		Recorder current = recorder;
		if (current != null && !finished) {
			current.cancel();
			recorder = null;
		}
	}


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
				LogUtil.log("VideoAudioMuxer.class", "onRecordFinished: status = " + status);

				if (recorder != null) {
					recorder.setListener(null);
					recorder.__destroy__();
				}

				// Status 0 reports success and 1 reports failure. 2 is only logged, with no
				// callback, and any other status does nothing.
				if (status == 0) {
					if (callback != null) {
						callback.success();
					}

				} else if (status == 1) {
					if (callback != null) {
						callback.fail("视频生成失败");
					}

				} else if (status == 2) {
					CrashReporter.writeLogAsync("VideoAudioMuxer.class", "用户自己取消生成视频");
				}
			}
		});
	}

	@Override
	public void onRecordProgress(Recorder paramRecorder, final int timestampUs, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.log("VideoAudioMuxer.class", "onRecordProgress: " + timestampUs + ", " + duration);

				// Both values come from the recorder. The product is taken in long math, and a zero
				// duration reports nothing.
				if (duration == 0) {
					return;
				}
				// For example, timestampUs 1,500,000 and duration 6,000,000 give 150,000,000 /
				// 6,000,000 = 25 percent.
				int percent = (int) (((long) timestampUs * 100) / duration);
				if (callback != null) {
					callback.publishProgress(percent);
				}
			}
		});
	}
}
