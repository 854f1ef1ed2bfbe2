/*
 * Downloads the story's configured audio on a worker thread and hands the outcome to the UI
 * thread. On a successful response it saves the body to a file under the external directory and
 * posts ApplyDownloadedAudioTask. On an unsuccessful response or an IOException it posts
 * ApplyDefaultAudioTask. The posted tasks read this task's activity and audio bean.
 */
package cn.galvivo.modules.story.ui.activity;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.story.model.bean.StoryConf;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.IOException;

import app.config.AppConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import api.ApiClient;

/**
 * 音频下载
 */
public class AudioDownloadTask implements Runnable {

    public final StoryEditActivity activity;
    public final StoryConf.ConfBean.AudioBean audio;

    public AudioDownloadTask(StoryEditActivity activity, StoryConf.ConfBean.AudioBean audio) {
        this.activity = activity;
        this.audio = audio;
    }

    @Override
    public void run() {
        Call<ResponseBody> call = ApiClient.getInstance().getApiService().downloadFile(audio.getUrl());
        try {
            // execute() blocks until the response arrives, which is why downloadAudio runs this on
            // its own thread.
            Response<ResponseBody> response = call.execute();

            final String url = audio.getUrl();
            // The file name is the text after the last slash, so a/b/song.m4a gives song.m4a; a
            // URL with no slash keeps its whole text.
            String storageUrl = url.substring(url.lastIndexOf("/") + 1);
            final String filePath = AppConfig.externalDir + storageUrl;
            if (response.isSuccessful() && response.body() != null) {
                File f = new File(filePath);
                FileUtil.INS.createFile(f);
                boolean downloaded = StoryEditActivity.saveResponse(response.body(), filePath);
                // Posted even when saving failed; the downloaded flag makes the task fall back to
                // the default music.
                MyApplication.getUiHandler().post(new ApplyDownloadedAudioTask(this, downloaded, filePath, url));
            } else {
                // Falls back to the default music and dismisses the progress dialog
                MyApplication.getUiHandler().post(new ApplyDefaultAudioTask(this));
            }
        } catch (IOException ex) {
            LogUtil.e(ex);
            MyApplication.getUiHandler().post(new ApplyDefaultAudioTask(this));
        }
    }
}
