/*
 * Receives transcoding events for one AudioExtractTask. Completion and error both append the
 * task's audio bean to the shared SplitBodySingleManager list. They differ in the path stored: the
 * output file on success, the source video on error. The UI work is then posted to the UI handler
 * through AudioSuccessRunnable or AudioFailRunnable respectively.
 */
package app.splitbody;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import java.util.LinkedList;

import app.draft.AudioTranscoder;

public class AudioTranscodeCallback implements AudioTranscoder.TranscodeListener {
    public final AudioExtractTask task;

    public AudioTranscodeCallback(AudioExtractTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {
        // Logs only when the fractional part is at most 0.02, which thins the log output: 3.01 is
        // logged, 3.5 is not.
        if (progress - (int) progress <= 0.02) {
            LogUtil.log(SplitBodyConstUtil.getTag(), "transAudioToAAC onProgress " + progress);
        }
    }

    @Override
    public void onComplete() {
        LogUtil.log(SplitBodyConstUtil.getTag(), "transAudioToAAC onComplete ");
        // On success the bean points at the newly written output file rather than at the source
        // video.
        task.bean.path = task.outputPath;
        if (SplitBodySingleManager.INS.mAudioBeanList == null) {
            SplitBodySingleManager.INS.mAudioBeanList = new LinkedList<>();
        }
        SplitBodySingleManager.INS.mAudioBeanList.add(task.bean);
        MyApplication.getUiHandler().post(new AudioSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        LogUtil.log(SplitBodyConstUtil.getTag(), "transAudioToAAC onError " + error);
        ToastUtils2.show("音乐处理异常，自动使用原视频 " + error);
        // Uses the same source-path choice as AudioExtractTask, so a failed transcode still leaves
        // the bean with a usable path.
        task.bean.path = task.mediaInputInfo.videoTempPath != null ? task.mediaInputInfo.videoTempPath :
                                                                                task.mediaInputInfo.videoPath;
        if (SplitBodySingleManager.INS.mAudioBeanList == null) {
            SplitBodySingleManager.INS.mAudioBeanList = new LinkedList<>();
        }
        SplitBodySingleManager.INS.mAudioBeanList.add(task.bean);
        MyApplication.getUiHandler().post(new AudioFailRunnable(this));
    }
}
