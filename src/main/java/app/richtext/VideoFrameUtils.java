/*
 * Extracts still frames from video files with MediaMetadataRetriever and writes bitmaps to disk.
 * Each retriever is created per call and released in a finally block through releaseQuietly, so it
 * is released even when setDataSource or frame extraction throws, and release errors are only
 * logged.
 */
package app.richtext;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoFrameUtils {

    /**
     * Frame at the retriever's default time. The retriever is released afterwards.
     */
    public static Bitmap getVideoFrame(String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } finally {
            releaseQuietly(media);
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 获取视频截图
     * @param filePath 视频文件路径
     * @param timeUs 单位是微秒
     * @param forceJunk 是否以带请求头的方式设置数据源
     */
    public static Bitmap getVideoFrameAt(String filePath, long timeUs, boolean forceJunk) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
        if(forceJunk){
            // The overload taking a header map is given an empty map; the plain path overload is
            // used otherwise.
            media.setDataSource(filePath, new HashMap<String, String>());
        }else{
            media.setDataSource(filePath);
        }
        // With no option given, the retriever picks a sync frame near timeUs rather than the exact
        // frame.
        return media.getFrameAtTime(timeUs);
        } finally {
            releaseQuietly(media);
        }
    }

    /**
     * 保存bitmap到文件
     */
    public static boolean saveBitmap(Bitmap bitmap, String cacheFilePath,
                                     Bitmap.CompressFormat format, int quality) {
        if (null == bitmap) {
            return false;
        }
        // Returns false for a null bitmap or when the file cannot be opened; otherwise the result
        // is whatever compress reports.
        File cacheFile = new File(cacheFilePath);
        FileUtil.INS.makeDirs(cacheFile);
        FileOutputStream cacheOut = null;
        try {
            cacheOut = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
            return false;
        }
        // The stream is closed after compressing.
        try {
            return bitmap.compress(format, quality, cacheOut);
        } finally {
            try {
                // A close failure is logged but does not change the returned value.
                cacheOut.close();
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }
}
