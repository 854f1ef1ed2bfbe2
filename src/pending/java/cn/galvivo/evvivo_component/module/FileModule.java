/*
 * Hippy native module that reports facts about a local file to script code: its etag, byte size,
 * pixel size and, for video, bit rate and duration. Each method computes its values before
 * resolving the promise with a HippyMap. Only getVideoInfo can reject, which it does when reading
 * the video metadata fails.
 */
package cn.galvivo.evvivo_component.module;

import android.media.MediaMetadataRetriever;

import cn.galvivo.utilcode.util.ImageUtils;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import util.KtvApi;
import app.util2.LogUtils2;
import app.util2.FileHashUtils;

@HippyNativeModule(name = "FileModule")
public class FileModule extends HippyNativeModuleBase {

    public FileModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name="getEtag")
    public void getEtag(String path, Promise promise) {

        String hash = FileHashUtils.getEtag(path);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("etag", hash);

        promise.resolve(evvivoMap);

    }

    @HippyMethod(name="getPhotoInfo")
    public void getPhotoInfo(String path, Promise promise) {

        String hash = FileHashUtils.getEtag(path);
        long size = KtvApi.getFileSize(path);
        int[] imageWH = ImageUtils.getSize(path);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("path", path);
        evvivoMap.pushString("etag", hash);
        evvivoMap.pushLong("size", size);

        // Index 0 of the ImageUtils result is sent as the width and index 1 as the height;
        // getVideoInfo uses the same order for its fallback.
        evvivoMap.pushInt("width_pixel", imageWH[0]);
        evvivoMap.pushInt("height_pixel", imageWH[1]);

        promise.resolve(evvivoMap);

    }

    @HippyMethod(name="getSize")
    public void getSize(String path, Promise promise) {

        long size = KtvApi.getFileSize(path);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushLong("size", size);
        promise.resolve(evvivoMap);

    }

    /**
     * Returns the fields from getPhotoInfo plus bit_rate and duration. The dimensions come from
     * the retriever's video width and height metadata when present.
     */
    @HippyMethod(name="getVideoInfo")
    public void getVideoInfo(String path, Promise promise) {

        String hash = FileHashUtils.getEtag(path);
        long size = KtvApi.getFileSize(path);
        int[] wh = ImageUtils.getSize(path);

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        String tmp;
        // These defaults survive when the file lacks the matching metadata: a duration of 0
        // seconds and a bit rate of 1000000, just as the ImageUtils size stays in place without
        // width and height metadata.
        double duration = 0;
        long bitrate = 1000000;
        try {
            // setDataSource throws on an unreadable path; the promise is then rejected.
            metadataRetriever.setDataSource(path);

            tmp = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (tmp != null) {
                // The duration metadata is in milliseconds, so it is divided by 1000.0 to give
                // seconds with a fraction; for example "12345" becomes 12.345.
                duration = Long.parseLong(tmp)/1000.0;
            }

            tmp = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (tmp != null) {
                bitrate = Long.parseLong(tmp);
            }

            String w = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Width and height replace the ImageUtils fallback only as a pair; a non-numeric value
            // throws NumberFormatException, which the catch below turns into a rejection.
            if (w != null && h != null) {
                wh = new int[]{Integer.parseInt(w), Integer.parseInt(h)};
            }
        } catch (Exception e) {
            promise.reject("getVideoInfo failed: " + e.getMessage());
            // Returning here keeps the promise from also being resolved after the rejection; the
            // finally block still runs on this path and releases the retriever.
            return;
        } finally {
            try {
                // release is wrapped so that a failure while freeing the retriever cannot escape
                // the finally block and replace the normal resolve or the rejection.
                metadataRetriever.release();
            } catch (Exception ignored) {
            }
        }

        LogUtils2.logWithTag("getVideoInfo", "duration: " + duration + "," + bitrate);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("path", path);
        evvivoMap.pushString("etag", hash);
        evvivoMap.pushLong("size", size);

        evvivoMap.pushInt("width_pixel", wh[0]);
        evvivoMap.pushInt("height_pixel", wh[1]);

        evvivoMap.pushLong("bit_rate", bitrate);
        evvivoMap.pushDouble("duration", duration);

        promise.resolve(evvivoMap);

    }

}
