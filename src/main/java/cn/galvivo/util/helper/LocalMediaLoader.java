/*
 * Reads images and videos from the Android MediaStore external-content tables, page by page, and
 * turns each cursor row into a LocalImageInfo or LocalVideoInfo, merged with lists from
 * MediaExtras. queryImages and queryVideos both call queryPage in a loop, rebuild each row's file
 * path through resolveImagePath or resolveVideoPath, drop rows under "/cn.galvivo/" or below the
 * size limits, and turn DATE_MODIFIED seconds into a Date. loadAllImages runs the MediaStore query
 * and the extra loader on two threads, joins both, drops duplicates with a LinkedHashSet and sorts
 * newest first; groupImagePathsByBucket and the path lookups build on the same cursor handling.
 * The only shared state is the static pageSize, read by both paged queries.
 */
package cn.galvivo.util.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.galvivo.bean.LocalImageInfo;
import cn.galvivo.bean.LocalMediaInfo;
import cn.galvivo.bean.LocalVideoInfo;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * All members are static; pageSize is public and not final, and it serves both as the LIMIT of
 * every page and as the count that ends each paging loop, so a change made while a query is
 * running alters where that run stops.
 */
public class LocalMediaLoader {

    //每页查询数量
    public static int pageSize = 1000;

    /**
     * On R and later, VOLUME_NAME and RELATIVE_PATH are added (11 columns instead of 9) so
     * resolveImagePath can rebuild a path when DATA is empty; the older projection lacks them, and
     * that fallback then finds no columns.
     */
    public static String[] getImageProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.VOLUME_NAME,
                    MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.ORIENTATION,
            };
        }
        return new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.ORIENTATION,
        };
    }

    /**
     * Prefers the DATA column and rebuilds the path from volume, relative path and display name
     * only when DATA is null or empty; returns null or empty when neither source gives a value,
     * which queryImages treats as a row to skip.
     */
    public static String resolveImagePath(Cursor cursor) {
        String path = null;
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // getColumnIndex returns -1 for a column missing from the cursor, so every read in this
        // class is guarded this way rather than risking an exception.
        if (dataColumn >= 0) {
            path = cursor.getString(dataColumn);
        }
        //DATA为空时使用卷名、相对路径和DISPLAY_NAME拼接path
        if ((path == null || path.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int volumeNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.VOLUME_NAME);
            int relativePathColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH);
            int displayNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            if (volumeNameColumn >= 0 && relativePathColumn >= 0 && displayNameColumn >= 0) {
                String volumeName = cursor.getString(volumeNameColumn);
                String relativePath = cursor.getString(relativePathColumn);
                String displayName = cursor.getString(displayNameColumn);
                // If any of the three parts is null the path keeps its earlier value (null or
                // empty), so the row is dropped later.
                if (volumeName != null && relativePath != null && displayName != null) {
                    if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volumeName)) {
                        File dir = Environment.getExternalStorageDirectory();
                        // No separator is inserted, so this relies on RELATIVE_PATH ending with
                        // "/": "DCIM/Camera/" plus "a.jpg" under the external storage directory
                        // yields ".../DCIM/Camera/a.jpg".
                        File file = new File(dir, relativePath + displayName);
                        path = file.getAbsolutePath();
                    } else {
                        // Other volumes are assumed to be mounted at /storage/<volume>/; for
                        // volume "abcd-1234" with "DCIM/" and "b.jpg" this gives
                        // "/storage/abcd-1234/DCIM/b.jpg".
                        path = "/storage/" + volumeName + "/" + relativePath + displayName;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Same split as getImageProjection, with DURATION added; the R-and-later list gives
     * resolveVideoPath the columns it needs for its fallback.
     */
    public static String[] getVideoProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.VOLUME_NAME,
                    MediaStore.Video.VideoColumns.RELATIVE_PATH,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.WIDTH,
                    MediaStore.Video.VideoColumns.HEIGHT,
            };
        }
        return new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT,
        };
    }

    /**
     * Same steps as resolveImagePath, but using the Video column names; the two methods have to
     * change together so images and videos resolve paths alike.
     */
    public static String resolveVideoPath(Cursor cursor) {
        String path = null;
        int dataColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
        if (dataColumn >= 0) {
            path = cursor.getString(dataColumn);
        }
        if ((path == null || path.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int volumeNameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.VOLUME_NAME);
            int relativePathColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RELATIVE_PATH);
            int displayNameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            if (volumeNameColumn >= 0 && relativePathColumn >= 0 && displayNameColumn >= 0) {
                String volumeName = cursor.getString(volumeNameColumn);
                String relativePath = cursor.getString(relativePathColumn);
                String displayName = cursor.getString(displayNameColumn);
                if (volumeName != null && relativePath != null && displayName != null) {
                    if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volumeName)) {
                        File dir = Environment.getExternalStorageDirectory();
                        File file = new File(dir, relativePath + displayName);
                        path = file.getAbsolutePath();
                    } else {
                        path = "/storage/" + volumeName + "/" + relativePath + displayName;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Runs on a worker thread from loadAllImages; it writes only to the list passed in, which no
     * other thread touches until join returns.
     */
    public static void addImages(ArrayList<LocalImageInfo> listSrc, Context context) {
        ArrayList<LocalImageInfo> list = queryImages(context);
        listSrc.addAll(list);
    }

    /**
     * Counterpart of addImages for the second thread; it appends whatever
     * MediaExtras.loadExtraImages returns.
     */
    public static void addExtraImages(ArrayList<LocalImageInfo> listSrc) {
        listSrc.addAll(MediaExtras.loadExtraImages());
    }

    /**
     * 加载全部图片
     */
    public static ArrayList<LocalImageInfo> loadAllImages(Context context) {
        // The MediaStore list and the extra list are filled on separate threads, then merged,
        // deduplicated and sorted; the result is a new list each call.
        ArrayList<LocalImageInfo> listAll = new ArrayList<>();
        LinkedHashSet<LocalImageInfo> setAll = new LinkedHashSet<>();
        ArrayList<LocalImageInfo> listBaidu = new ArrayList<>();
        ArrayList<LocalImageInfo> listExtra = new ArrayList<>();

        // Each thread fills its own list, so no locking is needed; the join calls below make the
        // threads' writes visible to this thread before the lists are read.
        Thread threadSys = new Thread(() -> addImages(listBaidu, context));
        threadSys.start();
        Thread threadExtra = new Thread(() -> addExtraImages(listExtra));
        threadExtra.start();

        try {
            threadSys.join();
            threadExtra.join();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and an empty list is returned, dropping
            // anything already loaded; the worker threads are not stopped and may keep running.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return listAll;
        }

        // MediaStore entries are added first, so when an extra entry equals one of them under
        // LocalImageInfo's own equality the MediaStore entry is the one kept, in its original
        // position.
        setAll.addAll(listBaidu);
        setAll.addAll(listExtra);
        listAll.addAll(setAll);

        // Sorting after the merge puts the extra images among the MediaStore ones by time, not
        // simply after them.
        sortByCreateTimeDesc(listAll);
        return listAll;
    }

    /**
     * Reads the image table pageSize rows at a time, newest DATE_MODIFIED first, and keeps going
     * until a page comes back short or empty; errors are logged and the rows gathered so far are
     * returned.
     */
    public static ArrayList<LocalImageInfo> queryImages(Context context) {
        ArrayList<LocalImageInfo> listImages = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = getImageProjection();
        String order = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

        ContentResolver resolver = context.getContentResolver();
        // offset moves forward by pageSize after each full page: 0, 1000, 2000 with the default
        // size.
        int offset = 0;
        Cursor cursor = null;
        try {
            while (true) {
                cursor = queryPage(resolver, uri, projection, order, offset, pageSize);
                // A null cursor (queryPage logs and returns null on failure) or an empty page ends
                // paging; an empty cursor left open here is closed by the cleanup after the loop.
                if (cursor == null || !cursor.moveToFirst()) {
                    break;
                }
                int pageCount = cursor.getCount();
                if (pageCount == 0) {
                    break;
                }
                // do-while is used because moveToFirst has already placed the cursor on the first
                // row; a continue inside jumps to moveToNext, so skipped rows still advance the
                // cursor.
                do {
                    // The try is per row, so a bad row is logged and skipped without losing the
                    // rest of the page.
                    try {
                        String path = resolveImagePath(cursor);
                        // Media under a "/cn.galvivo/" directory is left out, as are rows whose
                        // path cannot be resolved at all.
                        if (TextUtils.isEmpty(path) || path.contains("/cn.galvivo/"))
                            continue;

                        // Each column falls back to 0 or an empty string when it is missing from
                        // the cursor, so absent metadata never skips a row on its own.
                        long id = 0;
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        if (idColumn >= 0) {
                            id = cursor.getLong(idColumn);
                        }
                        String name = "";
                        int titleColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                        if (titleColumn >= 0) {
                            name = cursor.getString(titleColumn);
                        }

                        String bucket = "";
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                        int size = 0;
                        if (sizeColumn >= 0) {
                            size = cursor.getInt(sizeColumn);
                        }
                        int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                        if (bucketColumn >= 0) {
                            bucket = cursor.getString(bucketColumn);
                        }

                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                        // Despite its name this holds DATE_MODIFIED, which MediaStore stores in
                        // seconds since the epoch.
                        long dateAdded = 0;
                        if (dateColumn >= 0) {
                            dateAdded = cursor.getLong(dateColumn);
                        }

                        int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                        int width = 0;
                        if (widthColumn >= 0) {
                            width = cursor.getInt(widthColumn);
                        }
                        int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                        int height = 0;
                        if (heightColumn >= 0) {
                            height = cursor.getInt(heightColumn);
                        }

                        int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                        int orientation = 0;
                        if (orientationColumn >= 0) {
                            orientation = cursor.getInt(orientationColumn);
                        }

                        //过滤小于200px的图片,动态图除外
                        if (!path.endsWith(".gif") && width < 200 && height < 200)
                            continue;

                        // Only rows that passed the size filter above reach this point: a 150x150
                        // ".png" is skipped, a 150x300 one is kept because one side reaches 200,
                        // and a 50x50 ".gif" is kept; a row with unknown 0x0 size and no ".gif"
                        // suffix is skipped, and the suffix check is case-sensitive. Width and
                        // height are used only for that filter and are not stored.
                        LocalImageInfo localImageInfo = new LocalImageInfo();
                        localImageInfo.setId(id);
                        localImageInfo.setPath(path);
                        localImageInfo.setName(name);
                        localImageInfo.setSize(size);
                        localImageInfo.setBucket(bucket);
                        localImageInfo.setOrientation(orientation);
                        Date date = new Date();
                        // Seconds are converted to the milliseconds Date expects, e.g. 60 becomes
                        // 60000.
                        date.setTime(dateAdded * 1000L);
                        localImageInfo.setCreateTime(date);

                        listImages.add(localImageInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
                // Each page's cursor is closed before the next query, so at most one is open at a
                // time.
                cursor.close();

                // A short page is the last one: with 2350 matching rows and pageSize 1000 the
                // pages hold 1000, 1000 and 350 rows, and the loop stops after the third; with
                // exactly 2000 rows a third query runs and ends the loop at the empty-page check.
                if (pageCount < pageSize) {
                    // Clearing the reference stops the cleanup below from closing this cursor a
                    // second time.
                    cursor = null;
                    break;
                }
                offset += pageSize;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // Closes the cursor left open when the loop ended on an empty page or an exception was
        // thrown partway through a page.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return listImages;
    }

    /**
     * 将所有图片按照文件夹生成List<String>
     */
    public static Map<String, ArrayList<String>> groupImagePathsByBucket(Context context) {
        // Built on loadAllImages, so each bucket's paths come in newest-first order; images with
        // an empty bucket name are left out, and the HashMap gives no order among buckets.
        ArrayList<LocalImageInfo> images = loadAllImages(context);

        HashMap<String, ArrayList<String>> mapByBucket = new HashMap<>();
        ArrayList<String> listByBucket;
        for (LocalMediaInfo imageInfo : images) {
            // The cast always succeeds, since the list only holds LocalImageInfo objects.
            LocalImageInfo image = (LocalImageInfo) imageInfo;
            String bucket = image.getBucket();
            if (TextUtils.isEmpty(bucket))
                continue;
            // Reset on each pass so one bucket's list is never reused for another bucket.
            listByBucket = null;
            if (mapByBucket.containsKey(bucket))
                listByBucket = mapByBucket.get(bucket);
            if (listByBucket == null) {
                listByBucket = new ArrayList<>();
                mapByBucket.put(bucket, listByBucket);
            }
            listByBucket.add(image.getPath());
        }
        return mapByBucket;
    }

    /**
     * 所有视频
     */
    public static ArrayList<LocalVideoInfo> loadAllVideos(Context context) {
        // Unlike loadAllImages this runs its three loads one after another on the calling thread
        // and does not sort: the order is MediaStore rows newest first, then
        // MediaExtras.loadAppVideos, then MediaExtras.loadExtraVideos, and for equal entries the
        // first one seen is kept.
        ArrayList<LocalVideoInfo> listAll = new ArrayList<LocalVideoInfo>();

        LinkedHashSet<LocalVideoInfo> setAll = new LinkedHashSet<LocalVideoInfo>();
        ArrayList<LocalVideoInfo> listBaidu = queryVideos(context);
        ArrayList<LocalVideoInfo> listColorV = MediaExtras.loadAppVideos();
        ArrayList<LocalVideoInfo> listExt = MediaExtras.loadExtraVideos();
        setAll.addAll(listBaidu);
        setAll.addAll(listColorV);
        setAll.addAll(listExt);
        listAll.addAll(setAll);

        return listAll;
    }

    /**
     * 查询本地视频
     */
    public static ArrayList<LocalVideoInfo> queryVideos(Context context) {
        // Uses the same paging, cursor cleanup and error handling as queryImages; only the columns
        // read and the size filter differ.
        ArrayList<LocalVideoInfo> listVideos = new ArrayList<LocalVideoInfo>();

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = getVideoProjection();
        String order = MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        int offset = 0;
        try {
            while (true) {
                cursor = queryPage(contentResolver, uri, projection, order, offset, pageSize);
                if (cursor == null || !cursor.moveToFirst()) {
                    break;
                }
                int pageCount = cursor.getCount();
                if (pageCount == 0) {
                    break;
                }
                do {
                    try {
                        // Same exclusion as for images: rows with no resolvable path or under
                        // "/cn.galvivo/" are skipped.
                        String path = resolveVideoPath(cursor);
                        if (TextUtils.isEmpty(path) || path.contains("/cn.galvivo/"))
                            continue;

                        long id = 0;
                        int idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                        if (idColumn >= 0) {
                            id = cursor.getLong(idColumn);
                        }
                        String name = "";
                        int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                        if (nameColumn >= 0) {
                            name = cursor.getString(nameColumn);
                        }

                        String bucket = "";
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                        int size = 0;
                        if (sizeColumn >= 0) {
                            size = cursor.getInt(sizeColumn);
                        }
                        int bucketColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                        if (bucketColumn >= 0) {
                            bucket = cursor.getString(bucketColumn);
                        }
                        int dateColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                        long dateAdded = 0;
                        if (dateColumn >= 0) {
                            dateAdded = cursor.getLong(dateColumn);
                        }
                        int widthColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH);
                        int width = 0;
                        if (widthColumn >= 0) {
                            width = cursor.getInt(widthColumn);
                        }
                        int heightColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT);
                        int height = 0;
                        if (heightColumn >= 0) {
                            height = cursor.getInt(heightColumn);
                        }

                        //时长换算为秒
                        float duration = 0;
                        int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                        if (durationColumn >= 0) {
                            duration = cursor.getInt(durationColumn) * 1.0f / 1000;
                        }
                        //过滤宽高已知且均小于200px的视频
                        if (width > 0 && height > 0 && width < 200 && height < 200)
                            continue;

                        // Only videos whose width and height are both known and both below 200 get
                        // here skipped: 100x150 is dropped, while 0x0 and 100x300 are kept; this
                        // differs from the image filter, which drops unknown sizes.
                        LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                        localVideoInfo.setId(id);
                        localVideoInfo.setPath(path);
                        localVideoInfo.setDuration(duration);
                        localVideoInfo.setName(name);
                        localVideoInfo.setSize(size);
                        localVideoInfo.setBucket(bucket);
                        Date date = new Date();
                        // Same seconds-to-milliseconds conversion as for images.
                        date.setTime(dateAdded * 1000L);
                        localVideoInfo.setCreateTime(date);

                        listVideos.add(localVideoInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();

                // A short page ends paging; the worked numbers at the image loop apply here too.
                if (pageCount < pageSize) {
                    cursor = null;
                    break;
                }
                offset += pageSize;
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

        return listVideos;
    }

    /**
     * 根据视频文件路径找到视频
     */
    public static LocalVideoInfo findVideoByPath(Context context, String videoPath) {
        // Looks for a row whose DATA equals videoPath exactly and returns the first row that can
        // be read, or null when there is no match or the query fails; the returned path is the
        // argument, and no bucket or date is filled in.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
        };
        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                videoPath, // videoPath 代表要查询的视频文件路径 设置where
        };
        String order = MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        LocalVideoInfo videoInfo = null;
        try {
            // A failed query is logged and leaves cursor null, so the method then returns null.
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, order);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (cursor != null && cursor.moveToFirst()) {
            // The loop only moves on to a later row when reading the current one throws; the first
            // row read successfully ends it through the break.
            do {
                try {
                    long id = 0;
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    if (idColumn >= 0) {
                        id = cursor.getLong(idColumn);
                    }
                    String name = "";
                    int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    if (nameColumn >= 0) {
                        name = cursor.getString(nameColumn);
                    }

                    float duration = 0;
                    int sizeColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                    int size = 0;
                    if (sizeColumn >= 0) {
                        size = cursor.getInt(sizeColumn);
                    }
                    int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    if (durationColumn >= 0) {
                        duration = cursor.getInt(durationColumn) * 1.0f / 1000;
                    }

                    videoInfo = new LocalVideoInfo();
                    videoInfo.setId(id);
                    videoInfo.setPath(videoPath);
                    videoInfo.setSize(size);
                    videoInfo.setDuration(duration);
                    videoInfo.setName(name);
                    break;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return videoInfo;
    }

    /**
     * 根据视频文件路径找到视频,返回 MediaInfo
     */
    public static MediaInfo findMediaInfoByPath(Context context, String videoPath) {
        // Runs the same exact-DATA lookup as findVideoByPath but fills a MediaInfo with type
        // "type_video"; the result is null when nothing matches or the query fails.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DISPLAY_NAME
        };
        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                videoPath, // videoPath 代表要查询的视频文件路径 设置where
        };
        String order = MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        MediaInfo mediaInfo = null;

        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, order);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (cursor != null && cursor.moveToFirst()) {
            // As in findVideoByPath, later rows are tried only when the current one throws.
            do {
                try {
                    long id = 0;
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    if (idColumn >= 0) {
                        id = cursor.getLong(idColumn);
                    }
                    String name = "";
                    int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    if (nameColumn >= 0) {
                        name = cursor.getString(nameColumn);
                    }
                    float duration = 0;

                    int sizeColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                    int size = 0;
                    if (sizeColumn >= 0) {
                        size = cursor.getInt(sizeColumn);
                    }

                    int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    if (durationColumn >= 0) {
                        duration = cursor.getInt(durationColumn) * 1.0f / 1000;
                    }

                    mediaInfo = new MediaInfo();
                    mediaInfo.type = "type_video";//类型
                    mediaInfo.id = id;//ID
                    mediaInfo.videoPath = videoPath;//路径
                    mediaInfo.size = size;//大小
                    mediaInfo.duration = duration;//时长
                    mediaInfo.name = name;//名字
                    break;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            } while (cursor.moveToNext());
        }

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
     * 分页查询
     *
     * @param resolver 解析器
     * @param uri      uri
     * @param columns  列项
     * @param sort     排序字段
     * @param offset   偏移量
     * @param limit    查询数据量
     */
    public static Cursor queryPage(ContentResolver resolver, Uri uri, String[] columns,
                                   String sort, int offset, int limit) {
        // Takes the same "column direction" sort string on every version but passes it
        // differently: on R and later as Bundle query arguments, before that as a LIMIT/OFFSET
        // clause added to the sort order; a failed query returns null.
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            // "date_modified DESC" splits into field "date_modified" and direction "DESC"; a
            // string with no second token sorts ascending, and only a single sort column is
            // supported.
            String[] items = sort.split(" ");
            String field = items[0];
            String asc = "ASC";
            if (items.length >= 2) {
                asc = items[1];
            }
            queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{field});
            // Any direction other than "DESC" (case-insensitive) maps to ascending.
            queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    asc.equalsIgnoreCase("DESC") ? ContentResolver.QUERY_SORT_DIRECTION_DESCENDING : ContentResolver.QUERY_SORT_DIRECTION_ASCENDING
            );//排序方式
            queryArgs.putInt(
                    ContentResolver.QUERY_ARG_OFFSET,
                    offset);//偏移
            queryArgs.putInt(
                    ContentResolver.QUERY_ARG_LIMIT,
                    limit);//查询数量
            try {
                // The Bundle form carries offset and limit as query arguments instead of SQL text.
                cursor = resolver.query(uri, columns, queryArgs, null);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            try {
                // Before R, paging goes into the sort string: "date_modified DESC" with limit 1000
                // and offset 2000 becomes "date_modified DESC LIMIT 1000 OFFSET 2000".
                sort = sort + " LIMIT " + limit + " OFFSET " + offset;
                cursor = resolver.query(uri, columns, null, null, sort);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return cursor;
    }

    /**
     * Sorts in place, newest createTime first; null entries or null dates compare as equal to
     * anything, and because Collections.sort is stable, items with equal times keep their merge
     * order.
     */
    public static void sortByCreateTimeDesc(ArrayList<LocalImageInfo> numbers) {
        Collections.sort(numbers, new Comparator<LocalImageInfo>() {
            @Override
            public int compare(LocalImageInfo lhs, LocalImageInfo rhs) {
                if (lhs == null || rhs == null)
                    return 0;
                Date left = lhs.getCreateTime();
                Date right = rhs.getCreateTime();

                if (left == null || right == null) return 0;

                // An earlier left date returns a positive result, which places it after the later
                // one and so gives descending order.
                if (left.before(right)) {
                    return 1;
                }
                if (left.equals(right)) return 0;
                return -1;
            }
        });
    }

}
