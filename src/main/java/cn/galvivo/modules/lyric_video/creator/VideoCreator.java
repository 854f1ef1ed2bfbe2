/*
 * start runs create on a new thread, and onVideoCreated or onCreateFailed is called on that
 * thread, with create's null result meaning failure at its first failing step. cancel only sets a
 * volatile flag: running steps finish, but later progress is muted and no final call is made.
 * Progress runs 0 to 80 while encoding, 80 to 95 while uploading, and 100 after the server save.
 */
package cn.galvivo.modules.lyric_video.creator;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.config.AppConfig;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;

/**
 * Makes the lyric video that LyricVideoInstance describes and publishes it: the clip's cut (videoStart
 * to videoEnd, turned by rotateDegree) is encoded with the chosen music by the short-video SDK's
 * editor, then the video and its cover (the filter screen's first frame, else the music's lyric
 * picture for the clip's shape) go up to the cloud and the work is created on the server
 * (ServerApi.saveSlide), named by videoName. Runs on its own thread; the listener hears the progress
 * (0 to 100), the created work (with its server id) or the failure.
 */
public class VideoCreator {

    public interface Listener {
        void onProgressUpdate(int progress);

        void onVideoCreated(Video video);

        void onCreateFailed();
    }

    private final String outputPath;
    private Listener listener;
    private volatile boolean cancelled;

    public VideoCreator(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = create();
                Listener l = listener;
                if (cancelled || l == null) {
                    return;
                }
                if (video != null) {
                    l.onVideoCreated(video);
                } else {
                    l.onCreateFailed();
                }
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void progress(int value) {
        Listener l = listener;
        if (l != null && !cancelled) {
            l.onProgressUpdate(value);
        }
    }

    private Video create() {
        LyricVideoInstance ins = LyricVideoInstance.INS;
        FileUtil.mkParentDir(outputPath);
        // The SDK reports completion by callback, so the result comes out through a one-slot array
        // and the latch holds this worker thread until onGenerateComplete runs.
        final TXVideoEditConstants.TXGenerateResult[] generated = new TXVideoEditConstants.TXGenerateResult[1];
        final CountDownLatch generateDone = new CountDownLatch(1);
        TXVideoEditer editer = new TXVideoEditer(MyApplication.getAppContext());
        editer.setVideoPath(ins.videoPath);
        // Seconds become milliseconds: a cut from 1.5 s to 10.25 s is passed as 1500 to 10250.
        editer.setCutFromTime((long) (ins.videoStart * 1000), (long) (ins.videoEnd * 1000));
        // A rotation of 450 is passed as 90; a negative one stays negative under Java's %.
        editer.setRenderRotation(ins.rotateDegree % 360);
        editer.setBGM(ins.musicPath);
        editer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float p) {
                // SDK progress 0.5 shows as 40.
                progress((int) (p * 80));
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                generated[0] = result;
                generateDone.countDown();
            }
        });
        editer.generateVideo(3, outputPath);
        try {
            generateDone.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait with generated[0] still null, so the check below fails
            // the job; the interrupt flag is set again.
            Thread.currentThread().interrupt();
        } finally {
            editer.release();
        }
        if (cancelled || generated[0] == null || generated[0].retCode != 0) {
            return null;
        }

        String cover = ins.imageCoverpath;
        if (!FileUtil.isValidFile(cover)) {
            cover = ins.isWidthLarge ? ins.musicAlbumPath_1 : ins.musicAlbumPath_2;
        }
        String logoPath = AppConfig.tmpDir + AppUtil.getUUID() + ".jpg";
        // A missing cover or a failed copy ends the job before any upload.
        if (!FileUtil.isValidFile(cover) || !FileUtil.INS.copyFile(cover, logoPath, true)) {
            return null;
        }

        Video video = new Video();
        video.setName(ins.videoName);
        video.setMp4Path(FilePathUtil.stripBasePrefix(outputPath));
        video.setMp4Etag(FileMd5Util.getFileMd5(outputPath));
        video.setLogoPath(FilePathUtil.stripBasePrefix(logoPath));
        video.setLogoEtag(FileMd5Util.getFileMd5(logoPath));
        // The cut length is rounded: 1.5 s to 10.25 s gives 9.
        video.setDuration(Math.round(ins.videoEnd - ins.videoStart));
        video.setStorage(UploadFile.QCLOUD);
        video.setPlace("lyric_video");

        List<UploadFile> files = new ArrayList<>();
        files.add(uploadFile(outputPath, video.getMp4Path(), video.getMp4Etag()));
        files.add(uploadFile(logoPath, video.getLogoPath(), video.getLogoEtag()));
        boolean uploaded = CloudAdapter.INSTANCE.getSignAndUpload(files, UploadFile.QCLOUD, UploadFile.VIDEO, new CloudAdapter.UploadCallback() {
            @Override
            public void onProgress(int p) {
                // Upload progress 50 shows as 87, since 750 / 100 is 7 in integer division.
                progress(80 + p * 15 / 100);
            }
        });
        // A cancel during upload stops here, before the work is created on the server.
        if (!uploaded || cancelled) {
            return null;
        }
        // Both a false answer and an exception from saveSlide count as failure.
        try {
            if (!ServerApi.saveSlide(video)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        progress(100);
        return video;
    }

    private static UploadFile uploadFile(String localPath, String path, String md5) {
        UploadFile file = new UploadFile();
        file.setLocalPath(localPath);
        file.path = path;
        file.md5 = md5;
        file.storage = UploadFile.QCLOUD;
        return file;
    }
}
