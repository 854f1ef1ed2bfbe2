/*
 * Produces cached thumbnails and metadata for local media. The video methods key a cache by the
 * MD5 of the video path: a .jpg thumbnail plus a .ser file holding the serialized info object.
 * loadVideoThumbnail uses videoThumbDir and the other video methods use videoThumbDirAlt. Each
 * follows the same fallback chain: reuse the cache, then look the video up in MediaStore by path
 * to fill ID, duration and size, then decode the first frame with VideoReader. They change the
 * passed object in place, while convertPhotosToJpeg converts on its own thread and reports back on
 * the UI handler.
 */
package cn.galvivo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.LocalVideoInfo;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.helper.LocalMediaLoader;
import cn.galvivo.utilcode.util.ScreenUtils;

import app.config.AppConfig;
import callback.ProcessCallback;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 媒体资源缩略图工具类
 */
public class MediaThumbUtil {

    /**
     * Converts in place each photo entry whose path is not jpg, jpeg, png or gif, and replaces its
     * imagePath with the converted file.
     */
    public static void convertPhotosToJpeg(final List<MediaInfo> list, final ProcessCallback callback){

        LogUtil.debug("checkNeedTransFormat list "+ValidationUtils.isCollectionEmpty(list)+", callback "+callback);

        // Without a callback nothing runs, not even the conversion.
        if(callback == null){
            return;
        }
        // An empty list, as judged by ValidationUtils, completes synchronously on the calling
        // thread.
        if(ValidationUtils.isCollectionEmpty(list)){
            callback.onComplete();
            return;
        }

        //在子线程中执行图片转换，全部完成后回到主线程回调
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list and its items are accessed from the worker thread until onComplete is
                // posted.
                for (int i = 0; i < list.size(); i++) {
                    MediaInfo mediaInfo = list.get(i);
                    if ("type_photo".equals(mediaInfo.type)) {
                        //图片类型
                        String originPath = mediaInfo.imagePath;
                        // The path is lowercased so "IMG.JPG" counts as jpg; "a.heic", for
                        // example, is converted.
                        String format = originPath.toLowerCase();
                        if (!(format.endsWith(".jpg") || format.endsWith(".jpeg")
                                || format.endsWith(".png") || format.endsWith(".gif"))) {
                            //jpg、jpeg、png、gif 以外的格式需要转成 jpg
                            String photoMd5 = FileMd5Util.getFileMd5(originPath);
                            // The target is named by FileMd5Util.getFileMd5 of the original, so
                            // repeated conversions of one file reuse one target name.
                            String targetPath = AppConfig.transPhotoDir + photoMd5 + ".jpg";
                            mediaInfo.imagePath = ImageUtil.INS.transToJpeg(originPath, targetPath);

                            LogUtil.debug("checkNeedTransFormat originPath " + originPath + "\n photoMd5 " + photoMd5 + "\n targetPath " + targetPath + "\n mediaInfo.imagePath " + mediaInfo.imagePath);
                        }
                    }
                }

                // onComplete runs on the UI thread through the application's handler, after every
                // item has been checked.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * 加载视频缩略图
     *
     * @param mediaInfo
     * @return
     */
    public static Bitmap loadVideoThumbnail(LocalVideoInfo mediaInfo) {
        // Returns a thumbnail scaled so its shorter side maps to 120 px, or null when the file is
        // missing or no frame decodes. On the way it may set the ID and duration on mediaInfo.
        Bitmap thumb = null;
        // The cache name below is the MD5 of the path, so each video maps to the same cache file.
        File videoFile = new File(mediaInfo.getPath());
        // A missing file resets duration to 0 and requests a media scan of the path.
        if (!videoFile.exists()) {
            // 视频文件不存在
            mediaInfo.setDuration(0);
            AppUtil.requestMediaScan(MyApplication.getAppContext(), mediaInfo.getPath());
            return null;
        }

        Context context = MyApplication.getAppContext();

        String uuid = FileMd5Util.getPathMd5(mediaInfo.getPath());
        String thumbFile = videoThumbDir + uuid + ".jpg";
        // The .ser file stores the whole LocalVideoInfo. It is written whenever a thumbnail comes
        // from MediaStore, or when duration had to be read from the decoder.
        String serFile = videoThumbDir + uuid + ".ser";

        // 尝试直接读取缓存文件
        File file = new File(thumbFile);
        if (file.exists()) {
            // 从缓存加载视频缩略图
            thumb = BitmapFactory.decodeFile(thumbFile);
            // Duration is restored from the .ser file only when it is missing here and positive
            // there.
            if (mediaInfo.getDuration() <= 0) {
                // 若部分信息丢失，则补充之
                Object videoInfo = SerializableFileUtil.readObject(serFile);
                if (videoInfo instanceof LocalVideoInfo) {
                    LocalVideoInfo info = (LocalVideoInfo) videoInfo;
                    if (info.getDuration() > 0) {
                        // 使用历史数据
                        mediaInfo.setDuration(info.getDuration());
                    }
                }
            }
            // A cache file that fails to decode falls through and is regenerated below.
            if (thumb != null) {
                // 直接使用缓存
                return thumb;
            }
            // 否则使用备用缩略图
        }

        // 根据视频文件ID请求缩略图
        if (mediaInfo.getId() == -1L) {
            // 重新加载视频ID
            LocalVideoInfo info = LocalMediaLoader.findVideoByPath(context, mediaInfo.getPath());
            // A MediaStore row supplies both ID and duration; without one, the ID stays -1 and the
            // decoder path is used.
            if (info != null) {
                mediaInfo.setId(info.getId());
                mediaInfo.setDuration(info.getDuration());
            } else {
                // 可能是新视频，请求扫描
                AppUtil.requestMediaScan(context, mediaInfo.getPath());
            }
        }
        // This holds for a stored ID or for one just found above.
        if (mediaInfo.getId() != -1L) {
            Bitmap videoThumb = null;
            try {
                videoThumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        mediaInfo.getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
            } catch (java.lang.Exception e) {
                // ignore
            }
            if (videoThumb != null) {
                // The scale makes the shorter side 120: a 320x240 thumbnail gives max(0.375, 0.5)
                // = 0.5, which is about 160x120.
                float scale = Math.max(
                        (float) 120 / videoThumb.getWidth(),
                        (float) 120 / videoThumb.getHeight());
                Bitmap thumb1 = ImageUtil.INS.reSizeBitmap(videoThumb, scale);
                ImageUtil.INS.saveBitmapToFile(thumb1, thumbFile, 80);
                // 保存视频信息。以供下次使用
                SerializableFileUtil.writeObject(mediaInfo, serFile);
                // The source is recycled only when resizing produced a new bitmap, because thumb1
                // is the one returned.
                if (thumb1 != videoThumb) {
                    videoThumb.recycle();
                }
                // 返回缩略图
                return thumb1;
            }
        }

        // 手动读取视频缩略图
        VideoReader reader = new VideoReader(mediaInfo.getPath());
        // As a last resort the first decoded frame is used; if there is none, thumb is still null
        // and null is returned.
        Bitmap origin = reader.nextFrame();
        if (origin != null){
            float scale = Math.max(
                    (float) 120 / origin.getWidth(),
                    (float) 120 / origin.getHeight());
            thumb = ImageUtil.INS.reSizeBitmap(origin, scale);
            if (thumb != null) {
                ImageUtil.INS.saveBitmapToFile(thumb, thumbFile, 80);
            }
            if (thumb != origin) {
                origin.recycle();
            }
        }
        // The .ser file is written here only when duration was unknown, taking the value from the
        // reader; a decoded frame alone does not trigger a write.
        if (mediaInfo.getDuration() <= 0) {
            // 保存视频信息。以供下次使用
            mediaInfo.setDuration((float) reader.getDuration());
            SerializableFileUtil.writeObject(mediaInfo, serFile);
        }
        // Closed after both the frame and the duration have been read.
        reader.close();
        return thumb;
    }
    /**
     * 刷新视频信息并生成视频缩略图
     *
     * @param mediaInfo
     */
    public static void prepareVideoThumbnail(MediaInfo mediaInfo) {
        // Works like loadVideoThumbnail, but keeps full size, rotates by the video's orientation,
        // caches under videoThumbDirAlt and fills width and height. imagePath is set first, so
        // callers get the cache path even before the file exists.
        File videoFile = new File(mediaInfo.videoPath);
        if (!videoFile.exists()) {
            // 视频文件不存在
            mediaInfo.duration = 0;
            AppUtil.requestMediaScan(MyApplication.getAppContext(), mediaInfo.videoPath);
            return;
        }

        Context context = MyApplication.getAppContext();

        String uuid = FileMd5Util.getPathMd5(mediaInfo.videoPath);
        String thumbFile = videoThumbDirAlt + uuid + ".jpg";
        String serFile = videoThumbDirAlt + uuid + ".ser";

        mediaInfo.imagePath = thumbFile;

        // 加载缓存文件
        File file = new File(thumbFile);
        if (file.exists()) {
            // 获取已保存的视频宽度、高度、时长
            if (mediaInfo.duration > 0 && mediaInfo.width > 0 && mediaInfo.height > 0){
                // 当前已经获取到视频信息，无需再处理
                return;
            }
            // 若部分信息丢失，则补充之
            Object videoInfo = SerializableFileUtil.readObject(serFile);
            // Cached info is used only if duration, width and height are all positive.
            if (videoInfo instanceof MediaInfo) {
                MediaInfo info = (MediaInfo) videoInfo;
                if (info.duration > 0 && info.width > 0 && info.height > 0) {
                    // 使用历史数据
                    mediaInfo.duration = info.duration;
                    mediaInfo.width = info.width;
                    mediaInfo.height = info.height;

                    return;
                }
            }
        }

        // 根据视频文件ID请求缩略图
        if (mediaInfo.id == -1L) {
            // 重新加载视频ID
            MediaInfo info = LocalMediaLoader.findMediaInfoByPath(context, mediaInfo.videoPath);
            if (info != null) {
                // Width and height are copied too, so a found row may already fill the fields the
                // decoder would otherwise set.
                mediaInfo.id = info.id;
                mediaInfo.duration = info.duration;
                mediaInfo.width = info.width;
                mediaInfo.height = info.height;
            } else {
                // 可能是新视频，请求扫描
                AppUtil.requestMediaScan(context, mediaInfo.videoPath);
            }
        }
        // Unlike in loadVideoThumbnail, this branch does not return, so the frame decode below
        // still runs and rewrites the same thumbFile.
        if (mediaInfo.id != -1L) {
            Bitmap videoThumb = null;
            try {
                videoThumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        mediaInfo.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            } catch (java.lang.Exception e) {
                // ignore
            }
            if (videoThumb != null) {
                // A scale of 1 keeps MediaStore's thumbnail size.
                float scale = 1f;
                Bitmap thumb1 = ImageUtil.INS.reSizeBitmap(videoThumb, scale);
                ImageUtil.INS.saveBitmapToFile(thumb1, thumbFile, 80);

                // 保存视频信息。以供下次使用
                SerializableFileUtil.writeObject(mediaInfo, serFile);
                if (thumb1 != videoThumb) {
                    videoThumb.recycle();
                }
            }
        }

        // 手动读取视频缩略图
        VideoReader reader = new VideoReader(mediaInfo.videoPath);
        Bitmap origin = reader.nextFrame();
        // A non-zero angle rotates the frame before saving; 90, for example, swaps width and
        // height.
        int videoDegree = reader.getVideoDegree();
        if (origin != null) {
            float scale = 1f;
            Bitmap thumb = ImageUtil.INS.reSizeBitmap(origin, scale);
            if (thumb != origin) {
                origin.recycle();
            }
            if (thumb != null && videoDegree != 0){
                Matrix m = new Matrix();
                m.postRotate(videoDegree);
                thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), m, true);
            }
            if (thumb != null) {
                ImageUtil.INS.saveBitmapToFile(thumb, thumbFile, 80);
            }

            // The fallback size comes from the saved thumbnail after rotation, so a video with a
            // 90-degree angle reports its upright dimensions.
            if (mediaInfo.width <= 0 || mediaInfo.height <= 0){
                mediaInfo.width = thumb.getWidth();
                mediaInfo.height = thumb.getHeight();
            }
        }
        // The decoder's duration fills only a missing value; the .ser write below happens in every
        // case that reaches it.
        if (mediaInfo.duration <= 0) {
            mediaInfo.duration = (float) reader.getDuration();
        }

        // 保存视频信息。以供下次使用
        SerializableFileUtil.writeObject(mediaInfo, serFile);

        reader.close();
    }

    /**
     * Refreshes id, duration and size for a MediaInfo. With decodeFrame false it stops after the
     * MediaStore lookup; otherwise it renders a thumbnail a third of the screen wide, and marks
     * the video unusable if the decoder fails.
     */
    public static void updateVideoInfo(MediaInfo mediaInfo, boolean decodeFrame) {
        // An empty path returns with the object untouched.
        if (TextUtils.isEmpty(mediaInfo.videoPath)) {
            // 视频地址不存在
            return;
        }
        File videoFile = new File(mediaInfo.videoPath);
        if (!videoFile.exists()) {
            // 视频文件不存在
            mediaInfo.duration = 0;
            AppUtil.requestMediaScan(MyApplication.getAppContext(), mediaInfo.videoPath);
            return;
        }

        Context context = MyApplication.getAppContext();

        String uuid = FileMd5Util.getPathMd5(mediaInfo.videoPath);
        String thumbFile = videoThumbDirAlt + uuid + ".jpg";
        String serFile = videoThumbDirAlt + uuid + ".ser";

        // 加载缓存文件
        File file = new File(thumbFile);
        if (file.exists()) {
            // imagePath is set only when a cached thumbnail exists, unlike in
            // prepareVideoThumbnail.
            mediaInfo.imagePath = thumbFile;

            // 获取已保存的视频宽度、高度、时长
            if (mediaInfo.duration > 0 && mediaInfo.width > 0 && mediaInfo.height > 0){
                // 当前已经获取到视频信息，无需再处理
                return;
            }
            // 若部分信息丢失，则补充之
            Object videoInfo = SerializableFileUtil.readObject(serFile);
            if (videoInfo instanceof MediaInfo) {
                MediaInfo info = (MediaInfo) videoInfo;
                if (info.duration > 0 && info.width > 0 && info.height > 0) {
                    // 使用历史数据
                    mediaInfo.duration = info.duration;
                    mediaInfo.width = info.width;
                    mediaInfo.height = info.height;

                    return;
                }
            }
        }

        // 根据视频文件ID请求缩略图
        if (mediaInfo.id == -1L) {
            // 重新加载视频ID
            MediaInfo info = LocalMediaLoader.findMediaInfoByPath(context, mediaInfo.videoPath);
            if (info != null) {
                mediaInfo.id = info.id;
                mediaInfo.duration = info.duration;
                mediaInfo.width = info.width;
                mediaInfo.height = info.height;

            } else {
                // 可能是新视频，请求扫描
                AppUtil.requestMediaScan(context, mediaInfo.videoPath);
            }
        }

        // This returns even when there is no cache, so imagePath may be left unset.
        if (!decodeFrame) {
            // 仅刷新视频信息，不解析帧
            return;
        }

        // 手动读取视频缩略图
        VideoReader reader = new VideoReader(mediaInfo.videoPath);
        // If the decoder fails to set up or gives no first frame, videoAvaiable is set to false
        // and the method stops; nothing is cached.
        if (!reader.prepareSuccess) {
            // 准备失败
            mediaInfo.videoAvaiable = false;
            reader.close();
            return;
        }
        Bitmap origin = reader.nextFrame();
        if (origin == null) {
            // 未能获取到帧
            mediaInfo.videoAvaiable = false;
            reader.close();
            return;
        }

        int videoDegree = reader.getVideoDegree();

        // The target width is a third of the screen: 1080/3 = 360, so a 1920-wide frame gets a
        // scale of 0.1875.
        float scale = (float) (ScreenUtils.getScreenWidth()/3)*1f/origin.getWidth();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        if(videoDegree != 0){
            m.postRotate(videoDegree);
        }
        // Scaling and rotation are applied in one createBitmap call.
        Bitmap thumb = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), m, true);
        if (thumb != origin) {
            origin.recycle();
        }
        if (thumb != null) {
            ImageUtil.INS.saveBitmapToFile(thumb, thumbFile, 80);
            mediaInfo.imagePath = thumbFile;
        }

        // The fallback size is taken from the decoded frame, not from the scaled and rotated
        // thumbnail.
        if (mediaInfo.width <= 0 || mediaInfo.height <= 0){
            mediaInfo.width = origin.getWidth();
            mediaInfo.height = origin.getHeight();
        }

        if (mediaInfo.duration <= 0) {
            mediaInfo.duration = (float) reader.getDuration();
        }

        // 保存视频信息。以供下次使用
        SerializableFileUtil.writeObject(mediaInfo, serFile);

        reader.close();
    }

    /**
     * 获取视频封面文件路径
     * @param videoFile
     * @return
     */
    public static String getVideoThumbPath(String videoFile) {
        // Returns the thumbnail path under videoThumbDirAlt whether or not the file could be
        // created. New thumbnails use the same 120 px shorter-side scale as loadVideoThumbnail.
        String uuid = FileMd5Util.getPathMd5(videoFile);
        String thumbFile = videoThumbDirAlt + uuid + ".jpg";

        File file = new File(thumbFile);
        // An existing file is reused without checking that it decodes.
        if (!file.exists()) {
            VideoReader reader = new VideoReader(videoFile);
            Bitmap origin = reader.nextFrame();
            if (origin != null) {
                float scale = Math.max(
                        (float) 120 / origin.getWidth(),
                        (float) 120 / origin.getHeight());
                Bitmap thumb = ImageUtil.INS.reSizeBitmap(origin, scale);
                if (thumb != null) {
                    ImageUtil.INS.saveBitmapToFile(thumb, thumbFile, 80);
                }
                if (thumb != origin) {
                    origin.recycle();
                }
            }
            reader.close();
        }
        return thumbFile;
    }

    /**
     * The file-type helpers below compare the lowercased text after the last dot against these
     * arrays.
     */
    public static final String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "bmp", "heic", "webp"};
    public static final String[] videoExtensions = {"3gp", "mp4", "m4v", "mts"};
    public static final String[] audioExtensions = {"mp3", "m4a", "aac"};
    /**
     * There are two cache folders: loadVideoThumbnail uses this one and the other video methods
     * use the next; their files are named by the MD5 of the video path.
     */
    public static final String videoThumbDir = AppConfig.externalDir + "cache/video_thumbs/";
    public static final String videoThumbDirAlt = AppConfig.externalDir + "cache/video_thumbs2/";

    public static boolean isImageFile(String file){

        if (file == null) {
           return false;
        }

        // With no dot, lastIndexOf gives -1 and the whole name is compared, so "jpg" alone counts
        // as an image; "a.JPG" becomes "jpg".
        String evn = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase(Locale.CHINA);
        for (String s : imageExtensions) {
            if (s.equals(evn)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isVideoFile(String file){
        if (file == null) {
            return false;
        }

        String evn = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase(Locale.CHINA);
        for (String s : videoExtensions) {
            if (s.equals(evn)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAudioFile(String file){

        if (file == null) {
            return false;
        }

        String evn = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase(Locale.CHINA);
        for (String s : audioExtensions) {
            if (s.equals(evn)) {
                return true;
            }
        }

        return false;
    }
}
