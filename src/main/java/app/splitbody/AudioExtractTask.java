/*
 * Extracts the audio track of the input video to outputPath on a worker thread. It hands the
 * source and output paths to a ZipTaskWaiter, whose listener is an AudioTranscodeCallback wrapping
 * this task. That callback reads the task's public fields to finish the work. If the call throws,
 * the task falls back to the source video: it appends the bean to the shared
 * SplitBodySingleManager list, then posts dialog dismissal and onFail to the UI handler.
 */
package app.splitbody;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;

import java.util.LinkedList;

import app.draft.ZipTaskWaiter;

public class AudioExtractTask implements Runnable {
    /**
     * The fields are public final so AudioTranscodeCallback, and the runnables it posts, can read
     * them through callback.task after run() has returned control to the callback.
     */
    public final LocalAudioJSONBean bean;
    public final MediaInfo mediaInputInfo;
    public final CustomProgressDialog prgDialog;
    public final SplitBodyConstUtil.ResultListener listener;
    public final String outputPath;
    public AudioExtractTask(LocalAudioJSONBean bean,
                            MediaInfo mediaInputInfo,
                            CustomProgressDialog prgDialog,
                            SplitBodyConstUtil.ResultListener listener,
                            String outputPath){
        this.bean = bean;
        this.mediaInputInfo = mediaInputInfo;
        this.prgDialog = prgDialog;
        this.listener = listener;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        try {
            ZipTaskWaiter tw =  new ZipTaskWaiter();
            tw.setListener(new AudioTranscodeCallback(this));

            // The source prefers videoTempPath whenever it is non-null and uses videoPath
            // otherwise; the same choice is repeated in the fallback below and in
            // AudioTranscodeCallback.onError.
            tw.compressAndWait(FilePathUtil.resolvePath(mediaInputInfo.videoTempPath != null ? mediaInputInfo.videoTempPath :
                            mediaInputInfo.videoPath),
                    outputPath);
        } catch (Exception e) {
            LogUtil.error(e);
            bean.path = mediaInputInfo.videoTempPath != null ? mediaInputInfo.videoTempPath : mediaInputInfo.videoPath;
            // Creates the shared list if it is null, so the add below cannot throw a
            // NullPointerException inside the catch block.
            if (SplitBodySingleManager.INS.mAudioBeanList == null) {
                SplitBodySingleManager.INS.mAudioBeanList = new LinkedList<>();
            }
            SplitBodySingleManager.INS.mAudioBeanList.add(bean);
            // run() executes on the Thread started by SplitBodyConstUtil.extractAudio, so
            // dismissing the dialog and calling the listener are posted to the UI handler.
            MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(prgDialog);
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            });
        }
    }
}
