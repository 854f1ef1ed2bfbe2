/*
 * Reads photos and videos from the Android MediaStore external collections and turns each usable
 * row into a MediaInfo. queryPhotos and queryVideos page through the provider with queryPage,
 * pageSize rows at a time in newest-first order. For each row they resolve a file path, drop rows
 * whose file is absent or whose size or dimensions are too small, and collect the rest into sets.
 * getPhotoList and getVideoList copy those sets into lists, getAllMedia loads both on two threads
 * and sorts the merged list newest first, and the grouping methods split a list into per-album
 * lists keyed by bucket name. queryPhotos also records the first kept photo's album in the static
 * firstBucket.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.StringUtils;
import app.util2.LogUtils2;

/**
 * 加载图片和视频数据
 */
public class MediaPresenter {

    public String logTag = "MediaPresenter--";

    public static String[] imageDirs = {"DCIM/Camera/",
            "DCIM/",
            "Tencent/QQfile_recv/",
            "Tencent/QQ_Images/",
            "Tencent/MicroMsg/Weixin/",
    };
    public static String[] videoDirs = {"DCIM/Camera/",
            "DCIM/Video/",
            "Tencent/QQfile_recv/",
            "Tencent/MicroMsg/Weixin/",
    };
    /**
     * Used by queryVideos. The limit is 200 * 1024 = 204800 bytes, so a clip of 150 KB (153600
     * bytes) is dropped, while a row reporting size 0 is kept because the check requires a size
     * above zero.
     */
    public static int maxVideoBytes = 200 * 1024; //小于该字节数的视频文件不展示

    public Context context;
    public List<String> storagePaths;

    /**
     * Static, so every instance shares it. queryPhotos resets it to an empty string at the start
     * of each scan and sets it to the bucket of the first photo that passes its filters; because
     * pages come newest first, that is the album of the most recent kept photo. Under getAllMedia
     * it is written from the photo thread.
     */
    public static String firstBucket;

    /**
     * storagePaths receives the SDCardUtils path only when that path is non-null, so here it ends
     * up with zero or one entry.
     */
    public MediaPresenter(Context context) {
        this.context = context;
        storagePaths = new ArrayList<>();
        SDCardUtils utils = SDCardUtils.INS;
        if (utils.getSDPath() != null) storagePaths.add(utils.getSDPath());
    }

    /**
     * Rows requested per provider query. Both query loops stop once a page returns fewer rows than
     * this, and the offset advances by this amount after each full page.
     */
    public static int pageSize = 1000;

    /**
     * On API 30 and above the projection adds VOLUME_NAME and RELATIVE_PATH, which
     * resolveImagePath needs to rebuild a path when DATA is empty; older releases get the same
     * columns without those two.
     */
    public final String[] imageProjection() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.VOLUME_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.ORIENTATION
            };
        } else {
            return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.ORIENTATION
            };
        }
    }

    /**
     * Prefers the DATA column and rebuilds a path from volume, relative path and display name only
     * when DATA is null or empty. If DATA is empty and the pieces are unavailable, the null or
     * empty value from DATA is returned as is.
     */
    public final String resolveImagePath(Cursor cursor) {
        int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = (dataIdx >= 0) ? cursor.getString(dataIdx) : null;
        // The fallback is gated on API 30+, matching the columns imageProjection requests there;
        // on older releases those columns are not in the cursor.
        if ((path == null || path.isEmpty()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            int volumeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
            int relIdx = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
            int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (volumeIdx >= 0 && relIdx >= 0 && nameIdx >= 0) {
                String volume = cursor.getString(volumeIdx);
                String relPath = cursor.getString(relIdx);
                String displayName = cursor.getString(nameIdx);
                if (volume != null && relPath != null && displayName != null) {
                    if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume)) {
                        // The primary volume maps to the external storage root: volume
                        // "external_primary", relative path "DCIM/Camera/" and name "a.jpg" give
                        // that root plus "/DCIM/Camera/a.jpg". RELATIVE_PATH is concatenated
                        // directly with the name, so it must end with a slash.
                        return new File(Environment.getExternalStorageDirectory(), relPath + displayName).getAbsolutePath();
                    }
                    // Any other volume name is placed under /storage/, so volume "1234-5678" with
                    // the same path and name gives "/storage/1234-5678/DCIM/Camera/a.jpg".
                    return "/storage/" + volume + "/" + relPath + displayName;
                }
            }
        }
        return path;
    }

    /**
     * Same split as imageProjection: only the API 30+ array carries the volume and relative path
     * columns that resolveVideoPath falls back on.
     */
    public final String[] videoProjection() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.VOLUME_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.LATITUDE,
                MediaStore.Video.VideoColumns.LONGITUDE
            };
        } else {
            return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.LATITUDE,
                MediaStore.Video.VideoColumns.LONGITUDE
            };
        }
    }

    /**
     * Same steps as resolveImagePath applied to a video row; it depends on videoProjection
     * supplying the volume, relative path and name columns on API 30+.
     */
    public final String resolveVideoPath(Cursor cursor) {
        int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = (dataIdx >= 0) ? cursor.getString(dataIdx) : null;
        if ((path == null || path.isEmpty()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            int volumeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
            int relIdx = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
            int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (volumeIdx >= 0 && relIdx >= 0 && nameIdx >= 0) {
                String volume = cursor.getString(volumeIdx);
                String relPath = cursor.getString(relIdx);
                String displayName = cursor.getString(nameIdx);
                if (volume != null && relPath != null && displayName != null) {
                    if (MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume)) {
                        return new File(Environment.getExternalStorageDirectory(), relPath + displayName).getAbsolutePath();
                    }
                    return "/storage/" + volume + "/" + relPath + displayName;
                }
            }
        }
        return path;
    }

    /**
     * Case-insensitive suffix test: "CLIP.MP4" and "a.mov" pass, while "a.mkv" or "a.3gp" do not.
     * The path must be non-null; queryVideos checks it with StringUtils.isEmpty before calling.
     */
    public final boolean isVideoFile(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".flv") || p.endsWith(".f4v");
    }

    /**
     * Returns true when the image should be dropped. The png, jpg, jpeg, heic and webp extensions
     * are kept only above 30 * 1024 = 30720 bytes, so a 20 KB jpg is dropped and a 50 KB png is
     * kept. Any other extension, such as .gif or .bmp, is dropped whatever its size.
     */
    public final boolean shouldSkipImage(String path, int size) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return size <= 30 * 1024;
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return size <= 30 * 1024;
        if (p.endsWith(".heic")) return size <= 30 * 1024;
        if (p.endsWith(".webp")) return size <= 30 * 1024;
        return true;
    }

    /**
     * Static entry points called from the worker threads in getAllMedia; each delegates to the
     * given presenter.
     */
    public static List<MediaInfo> fetchPhotos(MediaPresenter presenter) {
        return presenter.getPhotoList();
    }

    public static List<MediaInfo> fetchVideos(MediaPresenter presenter) {
        return presenter.getVideoList();
    }

    /**
     * Copies the queryPhotos set into a new mutable list. The list follows the HashSet's iteration
     * order, not date order; callers that want newest first use getSortedPhotos or getAllMedia.
     */
    public final List<MediaInfo> getPhotoList() {
        List<MediaInfo> list = new ArrayList<>();
        Set<MediaInfo> result = new HashSet<>();
        result.addAll(queryPhotos());
        list.addAll(result);
        return list;
    }

    //按修改时间倒序排列照片
    public List<MediaInfo> getSortedPhotos() {
        // Sorts newest first by comparing rhs to lhs. Every entry needs a non-null date_modified
        // or the comparison throws; entries with equal dates keep their relative order because
        // Collections.sort is stable.
        List<MediaInfo> medias = getPhotoList();
        //重新按时间排序下
        Collections.sort(medias, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                return rhs.date_modified.compareTo(lhs.date_modified);
            }
        });
        return medias;
    }

    /**
     * Same as getPhotoList but over queryVideos, so the order is likewise unspecified.
     */
    public final List<MediaInfo> getVideoList() {
        List<MediaInfo> list = new ArrayList<>();
        Set<MediaInfo> result = new HashSet<>();
        result.addAll(queryVideos());
        list.addAll(result);
        return list;
    }

    /**
     * 把数据按照相册目录分组
     */
    public Map<String, List<MediaInfo>> groupMediaByBucket() {
        // Each call performs a full getAllMedia load, running both queries on two threads. Since
        // that list is newest first and entries are appended in order, each bucket's list stays
        // newest first; the map is a HashMap, so the order of the buckets is unspecified.
        Map<String, List<MediaInfo>> dateToMedias = new HashMap<>();
        List<MediaInfo> medias = getAllMedia();
        for (MediaInfo media : medias) {
            String bucket = media.bucket;
            // Media with an empty bucket name are left out of every group.
            if (StringUtils.isEmpty(bucket)) continue;
            List<MediaInfo> medias1;
            if (dateToMedias.containsKey(bucket)) {
                medias1 = dateToMedias.get(bucket);
            } else {
                medias1 = new ArrayList<>();
                dateToMedias.put(bucket, medias1);
            }
            medias1.add(media);
        }
        return dateToMedias;
    }

    /**
     * Photos and videos load on two threads into a synchronized list, then both threads are joined
     * before sorting. If the calling thread is interrupted while waiting, the interrupt is kept
     * and an empty list is returned.
     */
    public List<MediaInfo> getAllMedia() {
        // The synchronized wrapper lets the two threads call addAll at the same time without
        // corrupting the list.
        List<MediaInfo> medias = Collections.synchronizedList(new ArrayList<>());
        // start threads
        Thread photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                medias.addAll(fetchPhotos(MediaPresenter.this));
            }
        });
        photoThread.start();
        Thread videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                medias.addAll(fetchVideos(MediaPresenter.this));
            }
        });
        videoThread.start();
        try {
            // Both joins must complete before the sort; otherwise the sort could run while a
            // thread is still adding entries.
            photoThread.join();
            videoThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Catching InterruptedException clears the interrupt flag, so it is set again here to
            // keep the interruption visible to callers.
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }
        //重新按时间排序下
        Collections.sort(medias, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                return rhs.date_modified.compareTo(lhs.date_modified);
            }
        });
        return medias;
    }

    /**
     * Scans the image collection page by page and returns the photos that pass the file, dimension
     * and size checks. A failure on a single row is logged and skipped. A failure outside the row
     * loop ends the scan, but the rows collected so far are still returned.
     */
    @android.annotation.SuppressLint("Range")
    public final Set<MediaInfo> queryPhotos() {
        Set<MediaInfo> result = new HashSet<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = imageProjection();
        ContentResolver cr = context.getContentResolver();

        int offset = 0;
        Cursor cursor = null;
        // Reset before each scan so that firstBucket reflects only this run.
        firstBucket = "";
        try {
            while (true) {
                // Each page is requested newest first. With 2500 matching rows the pages hold
                // 1000, 1000 and 500 rows, and the short third page ends the loop.
                cursor = queryPage(cr, uri, projection, MediaStore.MediaColumns.DATE_MODIFIED + " DESC", offset, pageSize);
                int pageCount = 0;
                // A null cursor or an empty page leaves pageCount at 0, which ends the loop at the
                // pageSize check. This also happens when the total is an exact multiple such as
                // 2000, and any cursor still open is then closed in finally.
                if (cursor != null && cursor.moveToFirst()) {
                    pageCount = cursor.getCount();
                    if (pageCount == 0) break;
                    do {
                        // A continue inside this do-while still evaluates cursor.moveToNext(), so
                        // a skipped row advances the cursor like a kept one.
                        try {
                            String path = resolveImagePath(cursor);
                            if (StringUtils.isEmpty(path)) continue;
                            File file = new File(path);
                            // Rows whose file is not present on disk are skipped.
                            if (!file.exists()) continue;

                            // Each column is looked up by name; when it is absent the value falls
                            // back to 0, an empty string or 0.0 instead of failing.
                            int idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                            long id = (idIdx >= 0) ? cursor.getLong(idIdx) : 0L;
                            int sizeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            int size = (sizeIdx >= 0) ? cursor.getInt(sizeIdx) : 0;
                            int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                            String displayName = (nameIdx >= 0) ? cursor.getString(nameIdx) : "";
                            int bucketIdx = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                            String bucket = (bucketIdx >= 0) ? cursor.getString(bucketIdx) : "";
                            int dateIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                            long dateVal = (dateIdx >= 0) ? cursor.getLong(dateIdx) : 0L;
                            int widthIdx = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
                            int w = (widthIdx >= 0) ? cursor.getInt(widthIdx) : 0;
                            int heightIdx = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
                            int h = (heightIdx >= 0) ? cursor.getInt(heightIdx) : 0;
                            int latIdx = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                            double lat = (latIdx >= 0) ? cursor.getDouble(latIdx) : 0d;
                            int lngIdx = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                            double lng = (lngIdx >= 0) ? cursor.getDouble(lngIdx) : 0d;
                            int orientationIdx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            int orientation = (orientationIdx >= 0) ? cursor.getInt(orientationIdx) : 0;

                            // A photo is dropped if either side is under 200 px, including rows
                            // whose width or height is unknown and read as 0.
                            if (w < 200 || h < 200) continue;
                            if (shouldSkipImage(path, size)) continue;

                            if (StringUtils.isEmpty(firstBucket)) {
                                //记录第一个相册目录
                                firstBucket = bucket;
                            }

                            // DATE_MODIFIED is in seconds, hence the multiplication by 1000 for
                            // Date; a value of 0 gives the epoch, because photos have no fallback.
                            MediaInfo info = new MediaInfo(id, path, displayName, bucket, size, w, h, new Date(dateVal * 1000), "photo", lat, lng, orientation);
                            result.add(info);
                        } catch (Exception e) {
                            LogUtils2.logException(e);
                        }
                    } while (cursor.moveToNext());
                    // Closing and clearing here keeps finally from closing the same cursor a
                    // second time; finally then handles only a cursor left open by a break or an
                    // exception.
                    cursor.close();
                    cursor = null;
                }
                // A page shorter than pageSize means the end of the data has been reached.
                if (pageCount < pageSize) break;
                offset += pageSize;
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        } finally {
            if (cursor != null) {
                try { cursor.close(); } catch (Exception e2) { LogUtils2.logException(e2); }
            }
        }
        return result;
    }

    /**
     * Scans the video collection page by page with the same paging, cursor handling and per-row
     * error handling as queryPhotos, but with different filters. It sets each entry's duration and
     * does not touch firstBucket.
     */
    @android.annotation.SuppressLint("Range")
    public final Set<MediaInfo> queryVideos() {
        Set<MediaInfo> result = new HashSet<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = videoProjection();
        ContentResolver cr = context.getContentResolver();

        int offset = 0;
        Cursor cursor = null;
        try {
            while (true) {
                cursor = queryPage(cr, uri, projection, MediaStore.MediaColumns.DATE_MODIFIED + " DESC", offset, pageSize);
                int pageCount = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    pageCount = cursor.getCount();
                    if (pageCount == 0) break;
                    do {
                        try {
                            String path = resolveVideoPath(cursor);
                            // Besides a non-empty path, the file name must end in one of the
                            // extensions accepted by isVideoFile.
                            if (StringUtils.isEmpty(path) || !isVideoFile(path)) continue;
                            File file = new File(path);
                            if (!file.exists()) continue;

                            int idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                            long id = (idIdx >= 0) ? cursor.getLong(idIdx) : 0L;
                            int sizeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            int size = (sizeIdx >= 0) ? cursor.getInt(sizeIdx) : 0;
                            int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                            String displayName = (nameIdx >= 0) ? cursor.getString(nameIdx) : "";
                            int bucketIdx = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                            String bucket = (bucketIdx >= 0) ? cursor.getString(bucketIdx) : "";
                            int dateIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                            long dateVal = (dateIdx >= 0) ? cursor.getLong(dateIdx) : 0L;
                            int widthIdx = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
                            int w = (widthIdx >= 0) ? cursor.getInt(widthIdx) : 0;
                            int heightIdx = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
                            int h = (heightIdx >= 0) ? cursor.getInt(heightIdx) : 0;
                            int latIdx = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                            double lat = (latIdx >= 0) ? cursor.getDouble(latIdx) : 0d;
                            int lngIdx = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                            double lng = (lngIdx >= 0) ? cursor.getDouble(lngIdx) : 0d;
                            int durationIdx = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                            // DURATION is in milliseconds, so 15500 becomes 15.5 seconds; a
                            // missing column gives 0.
                            float duration = (durationIdx >= 0) ? cursor.getInt(durationIdx) * 1.0f / 1000f : 0f;

                            //宽高都过小或文件过小的视频不要
                            if ((w > 0 && h > 0 && w < 200 && h < 200) || (size > 0 && size < maxVideoBytes)) continue;

                            // Before this point, rows are dropped only when both known dimensions
                            // are under 200 px (for example 176x144) or when the known size is
                            // under maxVideoBytes. Unlike photos, a width, height or size of 0
                            // does not drop the row. Orientation is always passed as 0 for videos.
                            MediaInfo info = new MediaInfo(id, path, displayName, bucket, size, w, h, new Date(dateVal * 1000), "video", lat, lng, 0);
                            // A DATE_MODIFIED of 0 would otherwise give the epoch, so the file's
                            // own modification time on disk is used instead.
                            if (dateVal == 0) {
                                info.date_modified = new Date(file.lastModified());
                            }
                            info.duration = duration;
                            result.add(info);
                        } catch (Exception e) {
                            LogUtils2.logException(e);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    cursor = null;
                }
                if (pageCount < pageSize) break;
                offset += pageSize;
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        } finally {
            if (cursor != null) {
                try { cursor.close(); } catch (Exception e2) { LogUtils2.logException(e2); }
            }
        }
        return result;
    }

    /**
     * Returns one page of rows, or null when the provider throws. On API 30+ the SQL-like
     * sortOrder is split on spaces: "date_modified DESC" becomes column date_modified sorted
     * descending, and a missing second token means ascending. Offset and limit go in as query
     * arguments.
     */
    public final Cursor queryPage(ContentResolver resolver, Uri uri, String[] projection, String sortOrder, int offset, int limit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.os.Bundle args = new android.os.Bundle();
            String sortField = sortOrder.split(" ")[0];
            String sortDirection = sortOrder.split(" ").length >= 2 ? sortOrder.split(" ")[1] : "ASC";
            args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{sortField});
            args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, "DESC".equalsIgnoreCase(sortDirection) ? ContentResolver.QUERY_SORT_DIRECTION_DESCENDING : ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
            args.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            args.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            try {
                return resolver.query(uri, projection, args, null);
            } catch (Exception e) {
                LogUtils2.logException(e);
                return null;
            }
        } else {
            try {
                // On older releases paging rides on the sort-order string: with limit 1000 and
                // offset 2000 it becomes "date_modified DESC LIMIT 1000 OFFSET 2000".
                String limitOffset = " LIMIT " + limit + " OFFSET " + offset;
                return resolver.query(uri, projection, null, null, sortOrder + limitOffset);
            } catch (Exception e) {
                LogUtils2.logException(e);
                return null;
            }
        }
    }

    /**
     * 把给定的数据按照相册目录分组
     */
    public Map<String, List<MediaInfo>> groupListByBucket(List<MediaInfo> medias) {
        // Same grouping as groupMediaByBucket, but over the caller's list and without any query. A
        // null input gives an empty map, entries with an empty bucket are dropped, and each
        // bucket's list keeps the order of the input.
        Map<String, List<MediaInfo>> dateToMedias = new HashMap<>();
        if (medias != null) {
            for (MediaInfo media : medias) {
                String bucket = media.bucket;
                if (StringUtils.isEmpty(bucket)) continue;
                List<MediaInfo> medias1;
                if (dateToMedias.containsKey(bucket)) {
                    medias1 = dateToMedias.get(bucket);
                } else {
                    medias1 = new ArrayList<>();
                    dateToMedias.put(bucket, medias1);
                }
                medias1.add(media);
            }
        }
        return dateToMedias;
    }

}
