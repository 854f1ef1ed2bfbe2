/*
 * Reads a video's rotation in degrees. It tries `MediaMetadataRetriever` first and falls back to
 * scanning the tracks with `MediaExtractor`. Any failure in both paths yields 0, and both readers
 * are released or closed on every path.
 */
package app.media3;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import cn.galvivo.util.LogUtil;

import app.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;

public class VideoRotationUtil {

    /**
     * A fixed path under `AppConfig.externalDir`, built once when the class loads.
     */
    public static final String RECENTS_FILE_PATH = AppConfig.externalDir + "cache/videoClip/rencents.ser";

    /**
     * Scans every track and keeps the `rotation-degrees` value of the last track that has one. It
     * returns 0 when no track has the key or when opening the file fails.
     */
    public static int readRotationFromExtractor(String videoPath){
        int rotation = 0;
        MediaExtractor extractor = new MediaExtractor();
        File sourceFile = new File(videoPath);
        FileInputStream inputStream = null;
        try{
            inputStream = new FileInputStream(sourceFile);
            // The extractor reads through the stream's file descriptor, so the stream is closed
            // only in `finally`, after the tracks have been read.
            extractor.setDataSource(inputStream.getFD());
            for(int i = 0; i < extractor.getTrackCount(); i++){
                MediaFormat format = extractor.getTrackFormat(i);
                if( format.containsKey("rotation-degrees") ){
                    rotation = format.getInteger("rotation-degrees");
                }
            }
        } catch(Exception e){
            LogUtil.e(e);
        } finally {
            extractor.release();
            if( inputStream != null ){
                try{
                    inputStream.close();
                } catch(Exception e){
                    LogUtil.e(e);
                }
            }
        }
        return rotation;
    }

    /**
     * If the metadata is missing, parseInt throws, result stays 0, and the MediaExtractor fallback
     * is used. The retriever is released on every path.
     */
    public static int getVideoRotation(String path) {
        int result = 0;
        MediaMetadataRetriever retriever = null;
        try{
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            result = Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch(Exception e){
            if( result == 0 ){
                result = readRotationFromExtractor(path);
            }
        } finally {
            if( retriever != null ){
                try{
                    retriever.release();
                } catch(Exception e){
                    LogUtil.e(e);
                }
            }
        }
        return result;
    }

}
