/*
 * Registers videos and their thumbnails with the Android MediaStore. saveVideoToDcim copies a
 * video into DCIM/Camera and inserts a video row built by buildVideoContentValues, plus MIME type,
 * date taken and duration. It then requests a media scan, copies the thumbnail next to DCIM and
 * calls insertVideoThumbnailRecord, which finds the new row by its file path to link the thumbnail
 * to its ID. insertVideoThumbnailRecord and saveVideoToDcim catch and log exceptions; only the
 * latter reports failure, by returning false.
 */
package cn.galvivo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;


/**
 * MediaStore工具类
 */
public class MediaStoreUtil {
    /**
     * Both dates are set in seconds from the same timestamp.
     */
    public static ContentValues buildVideoContentValues(File video) {
        ContentValues values = new ContentValues();
        // Milliseconds are divided by 1000 because these MediaStore date columns hold seconds.
        long current = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Video.Media.TITLE, video.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, current);
        values.put(MediaStore.Video.Media.DATE_ADDED, current);
        // DATA holds the absolute path, which insertVideoThumbnailRecord later matches against.
        values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, video.length());
        return values;
    }

    /**
     * 插入媒体库缩略图记录
     * @param context
     * @param videoPath
     * @param thumbPath
     */
    public static void insertVideoThumbnailRecord(Context context, String videoPath, String thumbPath){
        Cursor videoCursor = null;
        String videoId = "";
        try {
            // Selects the _ID of the row whose DATA equals videoPath; if the query throws, the
            // cursor stays null and nothing further is done.
            videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    String.format("%s = ?", MediaStore.Video.Media.DATA),
                    new String[]{videoPath},
                    null);
        } catch (Exception e) {
            LogUtil.error(e);
        }

        if (videoCursor != null) {
            // Only the first matching row is used; with no match, nothing is inserted.
            if(videoCursor.moveToFirst()){
                try {
                    int videoIdIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    // If the column is missing, videoId stays "" and the thumbnail row is still
                    // inserted with it.
                    if(videoIdIndex >= 0){
                        videoId = videoCursor.getString(videoIdIndex);
                    }
                    ContentValues videoThumbnail = new ContentValues();
                    videoThumbnail.put(MediaStore.Video.Thumbnails.DATA, thumbPath);
                    videoThumbnail.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
                    videoThumbnail.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds no pixels are decoded and decodeFile returns null,
                    // so width and height are taken from the option dimensions.
                    Bitmap bmp = BitmapFactory.decodeFile(thumbPath, options);
                    // Width and height are added only when the file could be read as an image;
                    // otherwise the row has no WIDTH or HEIGHT.
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        videoThumbnail.put(MediaStore.Video.Thumbnails.WIDTH, options.outWidth);
                        videoThumbnail.put(MediaStore.Video.Thumbnails.HEIGHT, options.outHeight);
                    }
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    // 插入媒体库缩略图记录
                    context.getContentResolver().insert(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            videoThumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The cursor is closed whether or not the insert succeeded, because errors inside are
        // caught above.
        if (videoCursor != null) {
            try {
                videoCursor.close();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * 保存视频到相册(系统相册)
     * @param context
     * @param videoPath
     * @param duration
     */
    public static boolean saveVideoToDcim(Context context, String videoPath, String thumbPath, int duration){
        File videoFile = new File(videoPath);
        // A missing source returns false before anything is copied.
        if(!videoFile.exists()){
            return false;
        }
        try {
            String dcimPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();
            // The target keeps the source file name, e.g. ".../DCIM/Camera/clip.mp4" for
            // "/x/clip.mp4".
            String cameraDir = dcimPath + "/Camera" + File.separator;
            String dcimVideoPath = cameraDir + videoFile.getName();
            File dcimFile = new File(dcimVideoPath);
            FileUtil util = FileUtil.INS;
            boolean dcimVideoAvailable = util.copyFile(videoPath, dcimFile.getAbsolutePath(), true);

            // The MediaStore insert and the scan happen only after the copy reports success.
            if (dcimVideoAvailable) {
                // 将视频插入系统视频列表
                ContentValues values = MediaStoreUtil.buildVideoContentValues(dcimFile);
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
                // Unlike DATE_ADDED and DATE_MODIFIED, DATE_TAKEN is given in milliseconds.
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.DURATION, duration);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // 通知系统图库 更新数据库 并显示视频
                AppUtil.requestMediaScan(context, dcimFile.getAbsolutePath());

                // 保存缩略图
                if(new File(thumbPath).exists()){
                    // 存在 .thumbnails 目录时放入其中，否则放在 DCIM 目录下
                    String thumbnailsDir = new File(dcimPath + File.separator + ".thumbnails").exists()
                            ? dcimPath + File.separator + ".thumbnails" + File.separator : dcimPath + File.separator;
                    // The thumbnail copy reuses the video's file name, extension included.
                    String dcimVideoThumbPath = thumbnailsDir + videoFile.getName();
                    File dcimVideoThumbFile = new File(dcimVideoThumbPath);
                    util.copyFile(thumbPath, dcimVideoThumbFile.getAbsolutePath(), true);

                    // 将视频缩略图插入系统视频缩略图列表
                    MediaStoreUtil.insertVideoThumbnailRecord(context, dcimFile.getPath(), dcimVideoThumbFile.getPath());
                }

                LogUtil.d("DCIMUtil", "saveVideoToDCIM success");
            } else {
                // A failed copy returns false, and nothing is inserted into MediaStore.
                return false;
            }
        } catch (Exception e) {
            // Any exception after the copy, including one from the insert, yields false even
            // though the file was already copied.
            LogUtil.error(e);
            return false;
        }

        return true;
    }
}
