package app.im.chat;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

import app.config.AppConfig;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;

/**
 * Records a voice clip from the microphone into a new AAC file under the app's audio folder: start
 * begins a clip, stop ends it; then the clip's file and its length in whole seconds.
 */
public class VoiceRecorder {

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private int durationSeconds;

    public void start() {
        stop();
        filePath = AppConfig.audioDir + AppUtil.getUUID() + ".m4a";
        FileUtil.mkParentDir(filePath);
        durationSeconds = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            new File(filePath).delete();
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            durationSeconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        } catch (Exception e) {
            durationSeconds = 0;
        }
        recorder.release();
        recorder = null;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }
}
