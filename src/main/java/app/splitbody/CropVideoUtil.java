/*
 * Works on video clips described by a MediaInfo: grabs the frame at the clip start as a bitmap or
 * as a saved JPEG, and cuts the clip into a new file with the Tencent UGC editor. One static
 * editor is shared, and a one-permit semaphore serialises cuts: startCrop takes the permit and the
 * generate-complete listener gives it back. cropVideo then waits on that permit until the cut
 * finishes and releases the editor, so the next cut builds a fresh one. Cut files carry a fixed
 * suffix in their names so deleteCropFiles can find and remove them.
 */
package app.splitbody;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Semaphore;

import app.config.AppConfig;

public class CropVideoUtil {

    public interface CropCallback {
    }

    /**
     * Created lazily in startCrop and set to null by releaseEditor, so each call of cropVideo runs
     * on a new editor.
     */
    private static TXVideoEditer editor;
    /**
     * Single permit held for as long as a cut runs.
     */
    private static Semaphore editorLock = new Semaphore(1);
    /**
     * Marker put into every output file name; deleteCropFiles matches on it.
     */
    public static String cropSuffix = "_cropvideo";

    public static Semaphore getEditorLock() {
        return editorLock;
    }

    /**
     * Blocks until no cut holds the permit, then hands it straight back, so it works as a wait for
     * the running cut to finish.
     */
    public static void awaitEditorLock() {
        try {
            editorLock.acquire();
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
        editorLock.release();
    }

    /**
     * Decodes the frame at the clip start, rotates it by the video's rotation degree and returns
     * it; the video's width and height are written into mediaInfo as a side effect.
     */
    public static Bitmap createClipBitmap(MediaInfo mediaInfo) {
        float startPos = mediaInfo.videoClipStart;

        VideoReader reader = new VideoReader(mediaInfo.videoPath);
        int rotation = reader.getVideoDegree();

        mediaInfo.width = reader.getVideoWidth();
        mediaInfo.height = reader.getVideoHeight();
        LogUtil.debug("MRCropVideoUtil", "createBitmapFromVideoAtClipStartTime width = " + mediaInfo.width + " height = " + mediaInfo.height);
        try {
            // A failed seek is only logged, and the frame is then read from wherever the reader
            // stands.
            reader.seekToCloset(startPos);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        Bitmap bitmap = reader.nextFrame();
        if (bitmap == null) {
            reader.close();
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        // Crops the whole decoded frame and applies the rotation matrix, with filtering on.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, mediaInfo.width, mediaInfo.height, matrix, true);

        reader.close();
        return rotateBitmap;
    }

    /**
     * Saves the frame at the clip start as a JPEG and returns its path, or null when no frame can
     * be decoded.
     */
    public static String saveClipFrame(MediaInfo mediaInfo) {
        float startPos = mediaInfo.videoClipStart;//剪辑之后开始位置

        VideoReader reader = new VideoReader(mediaInfo.videoPath);
        mediaInfo.width = reader.getVideoWidth();
        mediaInfo.height = reader.getVideoHeight();
        try {
            reader.seekToCloset(startPos);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        Bitmap bitmap = reader.nextFrame();
        if (bitmap == null) {
            reader.close();
            return null;
        }
        int rotateCount = reader.getRotateCount();
        // Only an odd count of quarter turns swaps width and height, so only then is the frame
        // rotated, by count × 90 degrees; an even count leaves it as decoded.
        if (rotateCount % 2 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateCount * 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, mediaInfo.width, mediaInfo.height, matrix, true);
        }

        int max = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

        // The file name is a hash of the path plus start time, so the same clip start maps to the
        // same file each time.
        String filePath = HashUtil.hash(mediaInfo.videoPath + startPos);
        String path = AppConfig.videoDir.concat(filePath).concat(".jpg");
        ImageUtil.INS.saveBitmapToFile(bitmap, path, 100);
        reader.close();

        // Frames with a long side above 2000 px are scaled so the short side is 1080: 4000×3000
        // gives factor 1.333, width 1440 and height 1080. The file is replaced only if decoding at
        // that size succeeds, and otherwise the full-size JPEG is kept.
        if (max > 2000) {
            //压缩图片
            float factor = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            int width = 1080;
            int height = 1080;
            Bitmap resized = null;
            if (factor > 1.0f) {
                width = (int) (1080 * factor);
            } else {
                height = (int) (1080 / factor);
            }
            resized = ImageUtil.INS.decodeFileAndRotate(path, width, height, 2);
            if (resized != null) {
                FileUtils.delete(path);
                ImageUtil.INS.saveBitmapToFile(resized, path, 100, Bitmap.CompressFormat.JPEG);
            }
        }

        return path;
    }

    /**
     * Blocks the calling thread until the cut finishes; mediaInfo.videoTempPath points to the new
     * file only when the editor reports success.
     */
    public static void cropVideo(MediaInfo mediaInfo, CropCallback callback, String basePath) {

        startCrop(mediaInfo, callback, basePath);
        awaitEditorLock();
        releaseEditor();

    }

    /**
     * Deletes every plain file in the directory whose name contains the crop suffix; a path that
     * is not a directory, or an unreadable listing, does nothing.
     */
    public static void deleteCropFiles(String path) {
        File cameraDir = new File(path);
        if (!FileUtils.isDir(cameraDir)) {
            return;
        }
        File[] files = cameraDir.listFiles(new CropFileFilter(cropSuffix));
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            file.delete();
        }
    }

    static class CropFileFilter implements FilenameFilter {
        String suffix;

        public CropFileFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Matches the suffix anywhere in the name, not only at its end.
            return name.indexOf(suffix) != -1;
        }
    }

    /**
     * "/a/clip.mov" becomes basePath + "clip_" + a yyyyMMdd_HHmmss time + "_cropvideo.mov"; a name
     * with no dot gets ".mp4". The timestamp keeps repeated cuts of one source from colliding at
     * one-second resolution.
     */
    private static String buildOutputPath(MediaInfo mediaInfo, String basePath) {
        String fileName = mediaInfo.videoPath.substring(mediaInfo.videoPath.lastIndexOf("/") + 1);
        int dotIndex = fileName.lastIndexOf(".");
        String filePreName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        String date = DateUtils.formatDateWithPattern(new java.util.Date(), "yyyyMMdd_HHmmss");
        filePreName = filePreName + "_" + date + cropSuffix;
        String fileSuffixName = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        if (ValidationUtils.isStringEmpty(fileSuffixName)) {
            fileSuffixName = ".mp4";
        }
        // basePath is joined with no separator, so it must end with one; missing parent folders
        // are created.
        String outputPath = basePath.concat(filePreName).concat(fileSuffixName);
        LogUtil.debug("MRCropVideoUtil", "outputPath = " + outputPath);
        File file = new File(outputPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return outputPath;
    }

    /**
     * Starts an asynchronous cut of [videoClipStart, videoClipEnd] and returns while generation
     * runs; the permit taken here is held until the complete callback.
     */
    private static void startCrop(MediaInfo mediaInfo, CropCallback callback, String basePath) {

        if (editor == null) {
            editor = new TXVideoEditer(MyApplication.sInstance);
        }

        try {
            editorLock.acquire();
        } catch (InterruptedException e) {
            LogUtil.debug("SplitBodyVideoCloudCreateManager", e.getMessage());
            LogUtil.e(e);
        }
        LogUtil.debug("SplitBodyVideoCloudCreateManager", "mediaInfo.videoPath: " + mediaInfo.videoPath);
        // Normalises the view rotation into one turn, so 450 degrees becomes 90.
        editor.setRenderRotation(mediaInfo.viewRotateDegree % 360);

        editor.setVideoPath(mediaInfo.videoPath);

        float startPos = mediaInfo.videoClipStart;
        float endPos = mediaInfo.videoClipEnd;
        // Clip bounds are stored in seconds and the editor takes milliseconds: 1.5 s becomes 1500.
        editor.setCutFromTime((long) (startPos * 1000), (long) (endPos * 1000));

        final String outputPath = buildOutputPath(mediaInfo, basePath);
        LogUtil.debug("SplitBodyVideoCloudCreateManager", "generateVideoPath: " + outputPath);

        editor.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
                LogUtil.debug("MRCropVideoUtil", "onProcessProgress = " + progress);
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                LogUtil.debug("MRCropVideoUtil", "onProcessComplete");
                // On a non-zero result code videoTempPath keeps its old value, and the permit is
                // still released so waiters do not block forever.
                if (result.retCode == 0) {
                    mediaInfo.videoTempPath = outputPath;
                }
                LogUtil.debug("SplitBodyVideoCloudCreateManager", "mediaInfo.videoTempPath: " + outputPath);
                LogUtil.debug("SplitBodyVideoCloudCreateManager", result.descMsg + result.retCode);
                getEditorLock().release();
            }
        });
        editor.generateVideo(3, outputPath);
    }

    /**
     * Detaches the listener before releasing, then nulls the field so the next startCrop creates a
     * new editor.
     */
    public static void releaseEditor() {
        if (editor != null) {
            editor.setVideoGenerateListener(null);
            editor.release();
            editor = null;
        }
    }
}
