package app.media3;

import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.util.FileMd5Util;

import app.media5.TranscodeCallback;

/**
 * Finishes a trim-and-convert. The new file already covers just the kept range, so start and end
 * are reset to 0 and -1.
 */
public class CropCallback implements TranscodeCallback {
    public final MediaConvertTask task;
    public final CloudVideoInfo info;
    public final String outputPath;
    public final CloudBgVideo video;

    public CropCallback(MediaConvertTask task2, CloudVideoInfo infoVideo, String outFile, CloudBgVideo videoBg) {
        this.task = task2;
        this.info = infoVideo;
        this.outputPath = outFile;
        this.video = videoBg;
    }

    @Override
    public void onDone(String s) {
        if (info != null) {
            info.path = outputPath;
            info.start = 0.0f;
            info.end = -1;
            info.convertEtag = FileMd5Util.getFileMd5(outputPath);
        }
        if (video != null) {
            video.path = outputPath;
            video.start = 0.0f;
            video.end = -1;
            video.convert_etag = FileMd5Util.getFileMd5(outputPath);
        }
        // Set once the fields are written, so the waiting loop goes on with the new path and etag.
        task.conversionDone = true;
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onError(String errorDesc) {
        // Ends the wait in MediaConvertTask; the entry keeps its original path.
        task.conversionDone = true;
    }
}
