package app.media3;

import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.util.FileMd5Util;

import app.media5.TranscodeCallback;

/**
 * Finishes a plain convert: the model points at the file the transcoder hands over (the new file,
 * or the source when the transcode fails), and its MD5 becomes convert_etag so that the upload
 * uses that name.
 */
public class ConvertCallback implements TranscodeCallback {
    public final MediaConvertTask task;
    public final CloudVideoInfo info;
    public final String outputPath;
    public final CloudBgVideo video;

    public ConvertCallback(MediaConvertTask task, CloudVideoInfo videoInfo, String outFile, CloudBgVideo videoBg) {
        this.task = task;
        this.info = videoInfo;
        this.outputPath = outFile;
        this.video = videoBg;
    }

    @Override
    public void onDone(String s) {
        if (info != null) {
            info.path = s;
            info.convertEtag = FileMd5Util.getFileMd5(s);
        }
        if (video != null) {
            video.path = s;
            video.convert_etag = FileMd5Util.getFileMd5(s);
        }
        // Set once the fields are written, so the waiting loop goes on with the written path and etag.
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
