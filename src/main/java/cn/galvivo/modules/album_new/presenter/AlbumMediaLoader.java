/*
 * Collects photos and videos from the Android MediaStore and from a few fixed folders on external
 * storage, drops small or unsupported files, and turns each remaining file into a MediaInfo.
 * MediaStore reads go through queryWithPaging one page of pageSize rows at a time, and each row
 * becomes a file path through getPathFromCursor or getVideoPathFromCursor that must exist on disk.
 * The loader methods run the image query and the video query on two new threads, join both, merge
 * the results and sort them newest first. loadAllMedia publishes its result into the shared
 * mediaInfos field, which getMediaList returns after queueing a background reload on a one-thread
 * executor. Grouping helpers then split lists by bucket name or by calendar day.
 */
package cn.galvivo.modules.album_new.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.util.GPSUtils;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ValidationUtils;

import presenter.BasePresenter2;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util2.AppContext;

/**
 * A shared instance is kept by getInstance. The constructor is public, so any other instance has
 * its own searchRoots, mediaInfos and executor, while pageSize, maxVideoBytes and firstBucketName
 * are static and shared by all instances.
 */
public class AlbumMediaLoader extends BasePresenter2 {

    // 分页查询每页条数
    public static int pageSize = 1000;
    /**
     * scanFileDirs joins each entry after a search root and a "/". Only files directly inside each
     * folder are listed; subfolders are not walked. Because isValidFile accepts regular files
     * only, "DCIM/" and "DCIM/Camera/" do not return the same files.
     */
    public static String[] imageDirs = {"DCIM/Camera/",
            "DCIM/",
            "Tencent/QQfile_recv/",
            "Tencent/QQ_Images/",
            "Tencent/MicroMsg/Weixin/"};

    /**
     * volatile lets getInstance's double-checked locking hand other threads a fully constructed
     * instance.
     */
    public volatile static AlbumMediaLoader instance;
    /**
     * loadAllMedia replaces this list with a new one rather than adding to it, and it may run on
     * the executor thread. A reader therefore sees either the old list or the new one.
     */
    public List<MediaInfo> mediaInfos = new ArrayList<>();
    /**
     * Filled once by the constructor and only read by scanFileDirs afterwards.
     */
    public List<String> searchRoots = new ArrayList();
    /**
     * 200 * 1024 = 204800 bytes. queryVideos drops a video whose size is known (above zero) and
     * below this, for example a 102400-byte clip.
     */
    public static int maxVideoBytes = 200 * 1024;// 200K视频

    /**
     * Each photo query resets this to "" and then sets it to the bucket of the first row it keeps.
     * Rows come sorted by DATE_MODIFIED descending, so this is the bucket of the newest kept image
     * from the last photo query that ran.
     */
    public static String firstBucketName;

    /**
     * Only the primary external storage path from SDCardUtils is added, and only if it is non-null.
     * If it is null, searchRoots stays empty and scanFileDirs finds nothing.
     */
    public AlbumMediaLoader() {
        if (SDCardUtils.INS.getSDPath() != null) {
            searchRoots.add(SDCardUtils.INS.getSDPath());
        }
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static AlbumMediaLoader getInstance() {
        if (instance == null) {
            synchronized (AlbumMediaLoader.class) {
                if (instance == null) {
                    instance = new AlbumMediaLoader();
                }
            }
        }
        return instance;
    }

    // 排序方式：从最新到最旧
    public static int compareByDateDesc(MediaInfo x, MediaInfo y) {
        return y.date_modified.compareTo(x.date_modified);
    }

    @Override
    public void release() {

    }

    //按文件夹分类
    public Map<String, List<MediaInfo>> groupLoadedByBucket() {
        Map<String, List<MediaInfo>> buckets = new HashMap<>();
        for (MediaInfo mediaInfo : getMediaList()) {
            String bucket = mediaInfo.bucket;
            if (ValidationUtils.isStringEmpty(bucket)) {
                continue;
            }

            List<MediaInfo> bucketInfos;
            if (buckets.containsKey(bucket)) {
                bucketInfos = buckets.get(bucket);
            } else {
                bucketInfos = new ArrayList<>();
                buckets.put(bucket, bucketInfos);
            }
            bucketInfos.add(mediaInfo);
        }
        return buckets;
    }

    /**
     * 获取媒体列表（优先返回已加载的数据，否则同步加载）
     */
    public List<MediaInfo> getMediaList() {
        // Queued on every call, even when a cached list exists. With the executor's one-slot queue
        // and discard policy, at most one reload runs and one waits; further requests are dropped
        // without notice.
        loadAsync();
        // When the list is empty (first use, or nothing found last time), the load runs on the
        // caller's thread. It may overlap a reload running on the executor; each builds its own
        // list, and the last assignment to mediaInfos wins.
        if (ValidationUtils.isCollectionNotEmpty(mediaInfos)) {
            return mediaInfos;
        }
        loadAllMedia();
        return mediaInfos;
    }

    // 加载所有媒体（照片+视频）
    public final void loadAllMedia() {
        // Only loadPhotoThread writes this list. It is read after join, which makes the thread's
        // writes visible here.
        List<MediaInfo> photos = new ArrayList<>();
        // 开启子线程加载照片
        Thread loadPhotoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                photos.addAll(loadMediaStoreImages());
            }
        });
        loadPhotoThread.start();

        List<MediaInfo> videos = new ArrayList<>();
        // 开启子线程加载视频
        Thread loadVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                videos.addAll(loadVideos());
            }
        });
        loadVideoThread.start();

        // If this thread is interrupted, the stack trace is printed, the interrupt is kept and
        // mediaInfos stays as it was, since a loader thread may still be filling its list.
        try {
            // Both joins must finish before the lists are read. Without them the merge would see
            // half-filled lists and risk concurrent modification of the ArrayLists.
            loadPhotoThread.join();
            loadVideoThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }

        // A new list is merged and sorted first, and mediaInfos is assigned only at the end.
        // Readers therefore never see a list that is still being built or sorted.
        List<MediaInfo> temp = new ArrayList<>();
        temp.addAll(photos);
        temp.addAll(videos);
        // Photo dates come from DATE_MODIFIED seconds times 1000 and video dates from the same
        // column or the file time, so images and videos are ordered together by one timestamp.
        Collections.sort(temp, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo x, MediaInfo y) {
                // 按照修改时间的倒序排列（最新的在前面）
                return y.date_modified.compareTo(x.date_modified);
            }
        });
        mediaInfos = temp;
    }


    // 加载所有图片（包括 MediaStore 的和文件夹的）
    public final List<MediaInfo> loadImagesWithFiles() {
        List<MediaInfo> images = new ArrayList<>();
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        temp.addAll(queryPhotosAndGifs());
        temp.addAll(scanFileDirs());
        images.addAll(temp);
        return images;
    }

    // 加载所有图片和视频
    public List<MediaInfo> loadImagesAndVideos() {
        List<MediaInfo> all = new ArrayList<>();
        // 加载图片
        final List<MediaInfo> imageResult = new ArrayList<>();
        Thread loadImageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imageResult.addAll(loadImagesWithFiles());
            }
        });
        loadImageThread.start();
        // 加载视频
        final List<MediaInfo> videoResult = new ArrayList<>();
        Thread loadVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                videoResult.addAll(loadVideos());
            }
        });
        loadVideoThread.start();

        // Same as loadAllMedia: on an interrupt the interrupt is kept and the still empty list is
        // returned, without reading lists a loader thread may still be filling.
        try {
            loadImageThread.join();
            loadVideoThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return all;
        }
        // Safe to read only after both joins above, for the same reason as in loadAllMedia.
        all.addAll(imageResult);
        all.addAll(videoResult);

        // 按修改时间倒序排列
        Collections.sort(all, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                return m2.date_modified.compareTo(m1.date_modified);
            }
        });

        return all;
    }

    /**
     * 获取视频列表
     */
    public List<MediaInfo> getVideosSorted() {
        List<MediaInfo> videos = loadVideos();

        // 按修改时间倒序排列
        Collections.sort(videos, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                return m2.date_modified.compareTo(m1.date_modified);
            }
        });

        return videos;
    }

    /**
     * 获取最新照片（适配Android 11+ MediaStore查询）
     */
    public MediaInfo getLatestMedia(Context context) {
        MediaInfo mediaInfo = null;
        // 使用MediaStore查询
        Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 适配Android 11的查询列
        final String[] COLUMN = getPhotoProjection();
        ContentResolver cr = context.getContentResolver();
        final String SORT = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        try {
            // queryWithPaging already catches query errors and returns null. This catch covers
            // anything else it might throw, leaving cursor null so the method returns null.
            cursor = queryWithPaging(cr, uriImages, COLUMN, SORT, 0, pageSize);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (cursor != null && cursor.moveToFirst()) {
            try {
                int column = 0;

                // 从Android 11开始，优先尝试使用_DATA路径，如果为空再尝试构造路径
                String imagePath = getPathFromCursor(cursor);
                // These early returns close the cursor themselves, because returning here skips
                // the close at the end of the method.
                if (ValidationUtils.isStringEmpty(imagePath)) {
                    cursor.close();
                    return null;
                }
                if (!new File(imagePath).exists()) {
                    cursor.close();
                    return null;
                }

                column = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // A column that is missing from the cursor gives the default value (0 or ""), so a
                // row is never rejected just because one column is absent.
                long id = column >= 0 ? cursor.getLong(column) : 0;

                // The variable named titleColumn actually holds the SIZE column index, and the
                // size is read as an int.
                int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int imageSize = titleColumn >= 0 ? cursor.getInt(titleColumn) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                String title = column >= 0 ? cursor.getString(column) : "";
                column = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String bucket = column >= 0 ? cursor.getString(column) : "";
                column = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                long date = column >= 0 ? cursor.getLong(column) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int width = column >= 0 ? cursor.getInt(column) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int height = column >= 0 ? cursor.getInt(column) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                double latitude = column >= 0 ? cursor.getDouble(column) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                double longitude = column >= 0 ? cursor.getDouble(column) : 0;
                column = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int ori = column >= 0 ? cursor.getInt(column) : 0;

                // DATE_MODIFIED is in seconds and Date takes milliseconds, hence the factor 1000:
                // 1700000000 seconds becomes 1700000000000 ms.
                mediaInfo = new MediaInfo(
                        id,
                        imagePath,
                        title,
                        bucket,
                        imageSize,
                        width,
                        height,
                        new Date(date * 1000L),
                        "type_photo",
                        latitude,
                        longitude,
                        ori);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // Reached on the normal path and after a failed row read; the row-read catch does not
        // close the cursor.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return mediaInfo;
    }

    /**
     * Lists the files directly inside the public DCIM/Camera folder that pass isValidFile and
     * builds a MediaInfo for each from EXIF data and the file itself. A missing or unlistable
     * folder gives an empty list rather than null.
     */
    public final Collection<? extends MediaInfo> scanCameraDir() {
        Set<MediaInfo> mediaInfos = new HashSet<>();
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        File root = new File(path);
        if (!root.exists()) {
            return new ArrayList<>();
        }

        // listFiles returns null when the folder cannot be read, which is handled next.
        File[] files1 = root.listFiles(pathname -> isValidFile(pathname));
        if (files1 == null) {
            return new ArrayList<>();
        }

        for (File f : files1) {
            MediaInfo info = new MediaInfo();
            // The pattern matches the colon-separated form EXIF uses for TAG_DATETIME. It is
            // parsed in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            try {
                // Any failure while reading EXIF is swallowed. Fields set before the failure keep
                // their values, so latitude may be set while the date stays null; the null date is
                // then filled below.
                ExifInterface exifInterface = new ExifInterface(f.getAbsolutePath());
                info.latitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                info.longitude = GPSUtils.Companion.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                String tt = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (ValidationUtils.isStringNotEmpty(tt)) {
                    info.date_modified = format.parse(tt);
                }
            } catch (Exception e) {
            }
            info.imagePath = f.getAbsolutePath();
            info.name = f.getName();
            // Every file comes from the Camera folder itself, so the parent name used as bucket is
            // always "Camera" here; "sdcard" is only a guard for a missing parent.
            info.bucket = f.getParentFile() == null ? "sdcard" : f.getParentFile().getName();
            info.type = "type_photo";
            // Files without a readable EXIF date fall back to the file's last-modified time, so
            // every entry has a date and the sort in getCameraImages can compare them.
            if (info.date_modified == null) {
                info.date_modified = new Date(f.lastModified());
            }
            mediaInfos.add(info);
        }

        return mediaInfos;
    }

    /**
     * Pages through MediaStore images newest first and keeps rows whose path resolves to an
     * existing file that is at least 200 by 200 pixels and passes isSmallImage. isSmallImage drops
     * any format other than png, jpg, jpeg, heic and webp, as well as files of 30 KB or less.
     */
    public final Set<MediaInfo> queryPhotos() {
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] COLUMN = getPhotoProjection();
        ContentResolver cr = AppContext.INSTANCE.getContext().getContentResolver();
        final String SORT = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        int offset = 0;

        // Reset before the loop so firstBucketName reflects only this query's first kept row.
        firstBucketName = "";

        try {
            while (true) {
                // offset advances by pageSize after each full page: 0, 1000, 2000 with the default
                // size.
                cursor = queryWithPaging(cr, uri, COLUMN, SORT, offset, pageSize);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    if (count == 0) {
                        break;
                    }
                    do {
                        try {
                            int column = 0;

                            // 从Android 11开始，优先尝试使用_DATA路径，如果为空再尝试构造路径
                            String imagePath = getPathFromCursor(cursor);
                            if (ValidationUtils.isStringEmpty(imagePath)) {
                                // A continue inside the do-while jumps to the while test, so
                                // cursor.moveToNext() still runs and a skipped row does not stall
                                // the loop.
                                continue;
                            }

                            if (!new File(imagePath).exists()) {
                                continue;
                            }

                            column = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            long id = column >= 0 ? cursor.getLong(column) : 0;

                            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                            int imageSize = titleColumn >= 0 ? cursor.getInt(titleColumn) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                            String title = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                            String bucket = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                            long date = column >= 0 ? cursor.getLong(column) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                            int width = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                            int height = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                            double latitude = column >= 0 ? cursor.getDouble(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                            double longitude = column >= 0 ? cursor.getDouble(column) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            int ori = column >= 0 ? cursor.getInt(column) : 0;

                            {
                                // A missing width or height reads as 0 and is dropped too. For
                                // example, 1080 by 150 is dropped, and so is 0 by 0.
                                if (width < 200 || height < 200) {
                                    continue;
                                }

                                if (isSmallImage(imagePath, imageSize)) {
                                    continue;
                                }
                            }

                            // Rows arrive newest first, so the first kept row decides
                            // firstBucketName, and later rows leave it alone.
                            if (ValidationUtils.isStringEmpty(firstBucketName)) {
                                firstBucketName = bucket;
                            }

                            temp.add(new MediaInfo(id,
                                    imagePath,
                                    title,
                                    bucket,
                                    imageSize,
                                    width,
                                    height,
                                    new Date(date * 1000L),
                                    "type_photo",
                                    latitude,
                                    longitude,
                                    ori));
                        } catch (Exception e) {
                            // One bad row is logged and skipped; the do-while then moves on to the
                            // next row.
                            LogUtil.e(e);
                        }
                    } while (cursor.moveToNext());
                    // Each page's cursor is closed before the next query. The variable still
                    // points at it, so the close after the loop runs on a cursor that is already
                    // closed.
                    cursor.close();

                    // A short page means the end of the data. With pageSize 1000, 2350 rows give
                    // pages of 1000, 1000 and 350, and the third one ends the loop. With exactly
                    // 2000 rows, a third query returns an empty cursor and the else branch ends
                    // the loop.
                    if (count < pageSize) {
                        break;
                    }
                    offset += pageSize;
                } else {
                    // A null cursor (query failed) or an empty page ends paging with whatever was
                    // collected so far.
                    break;
                }
            }
        } catch (Exception e) {
            // An exception escaping the loop keeps the rows already added; the method still
            // returns them.
            LogUtil.e(e);
        }

        // Mainly for an exception that leaves the loop before the per-page close. On normal exit
        // this cursor was already closed above.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return temp;
    }

    /**
     * Same paging and filtering as queryPhotos, with two differences: paths ending in "gif" skip
     * the 200-pixel check, and isAllowedImage keeps .gif files at any size. This is the photo
     * source for loadImagesWithFiles.
     */
    public final Set<MediaInfo> queryPhotosAndGifs() {
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] COLUMN = getPhotoProjection();
        ContentResolver cr = AppContext.INSTANCE.getContext().getContentResolver();
        final String SORT = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        int offset = 0;

        firstBucketName = "";

        try {
            while (true) {
                // Paging works as in queryPhotos: a short page, an empty page or a null cursor
                // stops the loop.
                cursor = queryWithPaging(cr, uri, COLUMN, SORT, offset, pageSize);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    if (count == 0) {
                        break;
                    }
                    do {
                        try {
                            int column = 0;

                            // 从Android 11开始，优先尝试使用_DATA路径，如果为空再尝试构造路径
                            String imagePath = getPathFromCursor(cursor);
                            if (ValidationUtils.isStringEmpty(imagePath)) {
                                // This continue also falls through to cursor.moveToNext(), so the
                                // skipped row is passed over rather than retried.
                                continue;
                            }

                            if (!new File(imagePath).exists()) {
                                continue;
                            }

                            column = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            long id = column >= 0 ? cursor.getLong(column) : 0;

                            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                            int imageSize = titleColumn >= 0 ? cursor.getInt(titleColumn) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                            String title = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                            String bucket = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                            long date = column >= 0 ? cursor.getLong(column) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                            int width = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                            int height = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                            double latitude = column >= 0 ? cursor.getDouble(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                            double longitude = column >= 0 ? cursor.getDouble(column) : 0;

                            column = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            int ori = column >= 0 ? cursor.getInt(column) : 0;

                            {
                                // GIFs skip the 200 px minimum. The suffix match ignores case, so
                                // ".GIF" files skip it too.
                                if (!imagePath.toLowerCase().endsWith("gif")) {
                                    if (width < 200 || height < 200) {
                                        continue;
                                    }
                                }

                                // A true result means the row is dropped. For example, a 20 KB
                                // .jpg is dropped, a 20 KB .gif is kept, and a .bmp of any size is
                                // dropped. A path ending in "gif" but not ".gif" skips the pixel
                                // check above yet is still dropped here.
                                if (isAllowedImage(imagePath, imageSize)) {
                                    continue;
                                }
                            }

                            // As in queryPhotos, the newest kept row sets firstBucketName after
                            // the reset at the top.
                            if (ValidationUtils.isStringEmpty(firstBucketName)) {
                                firstBucketName = bucket;
                            }

                            temp.add(new MediaInfo(id,
                                    imagePath,
                                    title,
                                    bucket,
                                    imageSize,
                                    width,
                                    height,
                                    new Date(date * 1000L),
                                    "type_photo",
                                    latitude,
                                    longitude,
                                    ori));
                        } catch (Exception e) {
                            // A row that throws is logged and skipped, and the loop moves on to
                            // the next row.
                            LogUtil.e(e);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();

                    if (count < pageSize) {
                        break;
                    }
                    offset += pageSize;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return temp;
    }

    /**
     * For every imageDirs entry under every search root, lists the top-level files that pass
     * isValidFile. Only path, name, parent-folder bucket, type and file time are set; id, size,
     * dimensions, location and EXIF are not read. An empty searchRoots gives an empty set.
     */
    public final Set<MediaInfo> scanFileDirs() {
        Set<MediaInfo> mediaList = new HashSet<>();

        if (ValidationUtils.isCollectionNotEmpty(searchRoots)) {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return isValidFile(file);
                }
            };

            for (int imageDirsI = 0; imageDirsI < imageDirs.length; imageDirsI++) {
                for (int i = 0; i < searchRoots.size(); i++) {
                    // A root of "/storage/emulated/0" with "DCIM/" gives
                    // "/storage/emulated/0/DCIM/".
                    File dir = new File(searchRoots.get(i) + "/" + imageDirs[imageDirsI]);
                    if (!dir.exists()) {
                        continue;
                    }

                    File[] files = dir.listFiles(fileFilter);
                    if (files == null) {
                        continue;
                    }

                    for (File f : files) {
                        MediaInfo info = new MediaInfo();
                        info.imagePath = f.getAbsolutePath();
                        info.name = f.getName();
                        info.bucket = f.getParentFile() == null ? "sdcard" : f.getParentFile().getName();
                        info.type = "type_photo";
                        // The file's last-modified time is the only date available for these
                        // entries, and it is what the sorts compare.
                        info.date_modified = new Date(f.lastModified());
                        mediaList.add(info);
                    }
                }
            }
        }

        return mediaList;
    }

    /**
     * Pages through MediaStore videos newest first. A row is kept when its path has one of the
     * extensions isVideoFile accepts and exists on disk, its duration reaches the minimum from
     * SlidePrivilegeHandler, it is not under 200 pixels on both sides, and it is not a known size
     * below maxVideoBytes.
     */
    public final Set<MediaInfo> queryVideos() {
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] COLUMN = getVideoProjection();

        ContentResolver cr = AppContext.INSTANCE.getContext().getContentResolver();
        int offset = 0;
        final String SORT = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = null;

        try {
            while (true) {
                cursor = queryWithPaging(cr, uri, COLUMN, SORT, offset, pageSize);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    if (count == 0) {
                        break;
                    }

                    do {
                        try {
                            int column = 0;
                            String videoPath = getVideoPathFromCursor(cursor);
                            if (ValidationUtils.isStringEmpty(videoPath)) {
                                continue;
                            }
                            // The extension check runs before the disk check, so files of other
                            // formats are rejected without touching the file system.
                            if (!isVideoFile(videoPath)) {
                                continue;
                            }
                            File file = new File(videoPath);
                            if (!file.exists()) {
                                continue;
                            }

                            column = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                            long id = column >= 0 ? cursor.getLong(column) : 0;
                            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                            // SIZE is read as a long and capped at Integer.MAX_VALUE, so a
                            // 3000000000-byte file keeps a large positive size (2147483647)
                            // instead of wrapping to a negative int.
                            int videoSize = titleColumn >= 0 ? (int) Math.min(cursor.getLong(titleColumn), Integer.MAX_VALUE) : 0;
                            column = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                            String title = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                            String bucket = column >= 0 ? cursor.getString(column) : "";
                            column = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                            long date = column >= 0 ? cursor.getLong(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                            int width = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                            int height = column >= 0 ? cursor.getInt(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                            double latitude = column >= 0 ? cursor.getDouble(column) : 0;
                            column = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                            double longitude = column >= 0 ? cursor.getDouble(column) : 0;

                            column = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                            // DURATION is in milliseconds and is turned into seconds: 15500
                            // becomes 15.5. A missing column gives 0, which is below any positive
                            // minimum, so the row is dropped.
                            float dd = column >= 0 ? (cursor.getInt(column) * 1.0f / 1000) : 0f;
                            if (dd < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                                continue;
                            }

                            // Unlike the photo queries, a video is dropped only when both sides
                            // are known and both are under 200. For example, 150 by 150 is
                            // dropped, while 640 by 150 and 0 by 0 are kept.
                            if (width > 0 && height > 0 && width < 200 && height < 200) {
                                continue;
                            }
                            // A size of 0 (unknown) is kept. A 102400-byte file is dropped because
                            // it is under 204800.
                            if (videoSize > 0 && videoSize < maxVideoBytes) {
                                continue;
                            }

                            // Videos get orientation 0 because getVideoProjection does not ask for
                            // ORIENTATION.
                            MediaInfo info = new MediaInfo(id,
                                    videoPath,
                                    title,
                                    bucket,
                                    videoSize,
                                    width,
                                    height,
                                    new Date(date * 1000L),
                                    "type_video",
                                    latitude,
                                    longitude,
                                    0);
                            // A missing or zero DATE_MODIFIED would give a 1970 date. The file's
                            // own time replaces it so the newest-first sorts still place the video
                            // sensibly.
                            if (date == 0) {
                                info.date_modified = new Date(file.lastModified());
                            }
                            // Duration is set after construction, in seconds, as computed above.
                            info.duration = dd;

                            temp.add(info);
                        } catch (Exception e) {
                            // A failing row is logged and skipped without stopping the page.
                            LogUtil.e(e);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();

                    if (count < pageSize) {
                        break;
                    }
                    offset += pageSize;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // As in the photo queries, this covers a loop left early by an exception; on normal exit
        // the cursor was already closed per page.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return temp;
    }

    /**
     * 查询MediaStore（Android 11兼容）
     */
    public final Cursor queryWithPaging(ContentResolver cr, Uri uri, String[] projection, String sortOrder, int offset, int limit) {
        Cursor cursor = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 使用新的查询方式
            Bundle queryArgs = new Bundle();

            // 设置排序
            String[] sortParts = sortOrder.split(" ");
            String sortColumn = sortParts[0];
            String sortDirection = sortParts.length >= 2 ? sortParts[1] : "ASC";
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{sortColumn});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    "DESC".equalsIgnoreCase(sortDirection) ?
                            ContentResolver.QUERY_SORT_DIRECTION_DESCENDING :
                            ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);

            // 设置分页
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);

            try {
                // The Bundle form carries sort, offset and limit as query arguments, so no
                // selection string or cancellation signal is passed.
                cursor = cr.query(uri, projection, queryArgs, null);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            // 旧版本系统查询
            try {
                String limitClause = " LIMIT " + limit + " OFFSET " + offset;
                // On older versions the LIMIT and OFFSET ride inside the sortOrder argument, so
                // the sort string must not already contain a LIMIT clause.
                cursor = cr.query(uri, projection, null, null, sortOrder + limitClause);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return cursor;
    }

    /**
     * Groups items by the day string DateUtils gives for the pattern "yyyy-MM-dd" and returns one
     * MediaSelectInfo per day, newest day first. Days that match today or yesterday are labelled
     * "今天" or "昨天". Items in each group keep the input order, and an empty input gives an empty
     * list. Every item needs a date.
     */
    public List<MediaSelectInfo> groupByDate(List<MediaInfo> mis) {
        Map<String, List<MediaInfo>> datePhotos = new HashMap<String, List<MediaInfo>>();
        List<MediaSelectInfo> result = new ArrayList<MediaSelectInfo>();
        // The current day and year are read first, because c is then reused for each item's date.
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_YEAR);
        int thisYear = c.get(Calendar.YEAR);
        Calendar yc = Calendar.getInstance();
        // Subtracting one day lets Calendar roll over month and year ends. On the first of
        // January, yesterday is the last day of the previous year, which is why yesterdayYear is
        // kept apart from thisYear.
        yc.add(Calendar.DAY_OF_YEAR, -1);
        int yesterdayDay = yc.get(Calendar.DAY_OF_YEAR);
        int yesterdayYear = yc.get(Calendar.YEAR);
        String todayStr = null;
        String yesToday = null;
        for (int i = 0; i < mis.size(); i++) {
            MediaInfo item = mis.get(i);
            Date d = item.date_modified;
            c.setTime(d);
            int day = c.get(Calendar.DAY_OF_YEAR);
            boolean sameYear = c.get(Calendar.YEAR) == thisYear;
            String date = DateUtils.formatDateWithPattern(d, "yyyy-MM-dd");
            // todayStr and yesToday are set only if some item falls on that day, so the labels are
            // applied only to groups that exist.
            if (sameYear && day == today) {
                todayStr = date;
            } else if (c.get(Calendar.YEAR) == yesterdayYear && day == yesterdayDay) {
                yesToday = date;
            }
            List<MediaInfo> minfos;
            // A new list is created the first time a day string appears; later items with the same
            // string join it.
            if (datePhotos.get(date) != null) {
                minfos = datePhotos.get(date);
            } else {
                minfos = new ArrayList<MediaInfo>();
                datePhotos.put(date, minfos);
            }

            minfos.add(item);
        }

        List<String> dates = new ArrayList<>();
        dates.addAll(datePhotos.keySet());
        // Reverse string order. Zero-padded year-month-day strings sort the same way as the dates
        // they name, so the newest day comes first.
        Collections.sort(dates, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        for (int i = 0; i < dates.size(); i++) {
            MediaSelectInfo msi = new MediaSelectInfo();
            String date = dates.get(i);
            // Only the group whose key equals the recorded today or yesterday string gets the word
            // label; every other group shows its date string.
            if (ValidationUtils.isStringNotEmpty(todayStr) && date.equals(todayStr)) {
                msi.date = "今天";
            } else if (ValidationUtils.isStringNotEmpty(yesToday) && date.equals(yesToday)) {
                msi.date = "昨天";
            } else {
                msi.date = date;
            }
            msi.mediaInfos = datePhotos.get(date);
            result.add(msi);
        }
        return result;
    }

    /**
     * Same grouping as groupLoadedByBucket but on a list the caller supplies. A null list gives an
     * empty map, and items with an empty bucket are left out.
     */
    public Map<String, List<MediaInfo>> groupByBucket(List<MediaInfo> mis) {
        Map<String, List<MediaInfo>> buckets = new HashMap<String, List<MediaInfo>>();
        if (mis != null) {
            for (MediaInfo mediaInfo : mis) {
                String bucket = mediaInfo.bucket;
                if (ValidationUtils.isStringEmpty(bucket)) {
                    continue;
                }

                List<MediaInfo> bucketInfos;
                if (buckets.containsKey(bucket)) {
                    bucketInfos = buckets.get(bucket);
                } else {
                    bucketInfos = new ArrayList<MediaInfo>();
                    buckets.put(bucket, bucketInfos);
                }
                bucketInfos.add(mediaInfo);
            }
        }
        return buckets;
    }

    //线程池
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());// 队列满时丢弃新任务

    /**
     * 异步加载媒体缩略图
     */
    public void loadAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadAllMedia();
            }
        });
    }

    /**
     * On Android 11 and later the projection adds VOLUME_NAME and RELATIVE_PATH, which
     * getPathFromCursor reads only on those versions when DATA is empty. Every value the photo
     * readers look up is in both arrays.
     */
    public final String[] getPhotoProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.VOLUME_NAME,
                    MediaStore.Images.Media.RELATIVE_PATH,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.ORIENTATION
            };
        } else {
            return new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.ORIENTATION
            };
        }
    }

    /**
     * 从Cursor获取图片路径（适配Android 11+）
     */
    public final String getPathFromCursor(Cursor cursor) {
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String imagePath = column >= 0 ? cursor.getString(column) : null;

        // 优先使用_DATA路径
        if (imagePath != null && !imagePath.isEmpty()) {
            return imagePath;
        }

        // 如果_DATA为空，尝试使用VOLUME_NAME和RELATIVE_PATH构造路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            column = cursor.getColumnIndex(MediaStore.Images.Media.VOLUME_NAME);
            String volumeName = column >= 0 ? cursor.getString(column) : null;

            column = cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH);
            String relativePath = column >= 0 ? cursor.getString(column) : null;

            column = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            String title = column >= 0 ? cursor.getString(column) : null;

            if (volumeName != null && relativePath != null && title != null) {
                // 构造路径: /storage/<volume_name>/<relative_path><display_name>
                String storagePath;
                // relativePath and title are joined directly, relying on RELATIVE_PATH ending with
                // a slash.
                if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volumeName)) {
                    // 外部存储主卷
                    storagePath = new File(Environment.getExternalStorageDirectory(),
                            relativePath + title).getAbsolutePath();
                } else {
                    // 其他卷（如SD卡）
                    storagePath = "/storage/" + volumeName + "/" + relativePath + title;
                }
                return storagePath;
            }
        }
        return imagePath;
    }

    /**
     * A true result means the file is dropped. That happens for any extension other than png, jpg,
     * jpeg, heic and webp (GIF included), and for a listed format at 30 * 1024 = 30720 bytes or
     * less. A 30720-byte .png is dropped, a 30721-byte one is kept, and a size of 0 counts as
     * small.
     */
    public final boolean isSmallImage(String filePath, int fileSizeBytes) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".png")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".heic")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".webp")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    // 返回 true 表示该图片应被过滤掉（过小或不支持的格式，GIF 除外）
    public final boolean isAllowedImage(String filePath, int fileSizeBytes) {
        filePath = filePath.toLowerCase();

        if (filePath.endsWith(".png")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".heic")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".webp")) {
            if (fileSizeBytes <= 30 * 1024) {
                return true;
            }
        } else if (filePath.endsWith(".gif")) {
            return false;
        } else {
            return true;
        }

        return false;
    }

    /**
     * 从Cursor获取视频路径（适配Android 11+）
     */
    public final String getVideoPathFromCursor(Cursor cursor) {
        int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        String videoPath = column >= 0 ? cursor.getString(column) : null;

        // 先尝试使用_DATA路径
        if (videoPath != null && !videoPath.isEmpty()) {
            return videoPath;
        }

        // 如果_DATA为空，尝试使用其他字段构造路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            column = cursor.getColumnIndex(MediaStore.Video.Media.VOLUME_NAME);
            String volumeName = column >= 0 ? cursor.getString(column) : null;

            column = cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH);
            String relativePath = column >= 0 ? cursor.getString(column) : null;

            column = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            String title = column >= 0 ? cursor.getString(column) : null;

            if (volumeName != null && relativePath != null && title != null) {
                // 构造路径: /storage/<volume_name>/<relative_path><display_name>
                String storagePath;
                if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volumeName)) {
                    storagePath = new File(Environment.getExternalStorageDirectory(),
                            relativePath + title).getAbsolutePath();
                } else {
                    storagePath = "/storage/" + volumeName + "/" + relativePath + title;
                }
                return storagePath;
            }
        }

        return videoPath;
    }

    /**
     * 获取视频投影（包含Android 11需要的字段）
     */
    public final String[] getVideoProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.VOLUME_NAME,
                    MediaStore.Video.Media.RELATIVE_PATH,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.LATITUDE,
                    MediaStore.Video.Media.LONGITUDE
            };
        } else {
            return new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.LATITUDE,
                    MediaStore.Video.Media.LONGITUDE
            };
        }
    }

    /**
     * 加载所有MediaStore图片
     */
    public final List<MediaInfo> loadMediaStoreImages() {
        List<MediaInfo> images = new ArrayList<>();
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        temp.addAll(queryPhotos());
        images.addAll(temp);
        return images;
    }

    // 按文件夹分类（从最新到最旧）
    public Map<String, List<MediaInfo>> groupAllByBucket() {
        Map<String, List<MediaInfo>> buckets = new HashMap<String, List<MediaInfo>>();
        for (MediaInfo mediaInfo : loadSortedImages()) {
            String bucket;

            bucket = mediaInfo.bucket;
            if (ValidationUtils.isStringEmpty(bucket)) {
                continue;
            }

            List<MediaInfo> bucketInfos;
            if (buckets.containsKey(bucket)) {
                bucketInfos = buckets.get(bucket);
            } else {
                bucketInfos = new ArrayList<MediaInfo>();
                buckets.put(bucket, bucketInfos);
            }

            bucketInfos.add(mediaInfo);
        }

        return buckets;
    }

    /**
     * 加载排序后的图片（从最新到最旧）
     */
    public List<MediaInfo> loadSortedImages() {
        List<MediaInfo> images = loadMediaStoreImages();

        // 按修改时间倒序排列
        Collections.sort(images, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                return m2.date_modified.compareTo(m1.date_modified);
            }
        });

        return images;
    }

    /**
     * Returns the DCIM/Camera scan as a list sorted newest first, dated by EXIF time or, failing
     * that, by file time.
     */
    public List<MediaInfo> getCameraImages() {
        List<MediaInfo> images = new ArrayList<>();
        HashSet<MediaInfo> temp = new HashSet<>(scanCameraDir());
        images.addAll(temp);
        Collections.sort(images, (x, y) -> compareByDateDesc(x, y));
        return images;
    }

    /**
     * Accepts an existing regular file that isSmallImage does not reject. Folders therefore never
     * pass, and file size comes from File.length rather than MediaStore.
     */
    private boolean isValidFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }

        if (isSmallImage(file.getAbsolutePath(), (int) file.length())) {
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive suffix check: "CLIP.MP4" passes, while ".mkv" or ".3gp" files fail and are
     * skipped by queryVideos.
     */
    public final boolean isVideoFile(String path) {
        String lp = path.toLowerCase();

        if (lp.endsWith(".mp4") || lp.endsWith(".mov") || lp.endsWith(".flv") || lp.endsWith(".f4v")) {
            return true;
        }
        return false;
    }

    // 加载视频文件
    public final List<MediaInfo> loadVideos() {
        List<MediaInfo> videos = new ArrayList<>();
        Set<MediaInfo> temp = new HashSet<MediaInfo>();
        temp.addAll(queryVideos());
        videos.addAll(temp);
        return videos;
    }
}
