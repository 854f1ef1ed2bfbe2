/*
 * Describes one gallery item, photo or video, with the edit state collected for it. That state
 * covers rotation, trimming, crop mode, crop rectangles and matrix, temp files with their etags,
 * and selection positions. The constructor stores the given path as imagePath for photos and as
 * videoPath for videos. equals and hashCode compare that path without regard to case. transToPhoto
 * turns the item into an AlbumBean for upload: it swaps width and height when the item is turned
 * by 90 degrees and builds etag-based upload paths.
 */
package cn.galvivo.module_publish.model.bean;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import cn.galvivo.module_publish.utils.SerObjects;

import java.io.Serializable;
import java.util.Date;

import cn.galvivo.util.QETag;
import app.util2.JsonUtils;
import app.util2.StringUtils;

public class MediaInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1915651470274048475L;

    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";

    public long id;
    public String imagePath;
    public String videoPath;
    public String name;
    public String bucket;
    public int size;
    public int width;
    public int height;
    public Date date_modified;
    public String type;
    public double latitude;
    public double longitude;
    public String imageTempPath;
    public String videoTempPath;
    public String imageTempEtag;
    public String videoTempEtag;
    public int imageTempSize;
    public String uploadPath;
    public int selectNum;
    public float duration;
    public float cropDuration;//裁剪后的视频时长
    public String md5;
    public float volume = -1f;

    public int picRotateDegree;
    public int picRotateCount;
    public int videoDegree;
    public String dateStr;
    public int videoTop = -1;

    public float videoClipStart;
    public float videoClipEnd;
    public LocalVideoJSONBean.Rect rect;
    public Rect imageRect;
    public String subText;


    /**
     * 视频是否可用
     */
    public boolean videoAvaiable = true;


    /**
     * 横向位置
     */
    public int innerPos;
    /**
     * 竖向位置
     */
    public int outerPos;

    public MediaInfo() {}

    public int orientation;

    public String logoPath;
    public String logoEtag;
    public int logoWidth;
    public int logoHeight;


    public int secondEditPosition;

    /**
     * 视频编辑参数
     */
    public float videoBitRate;
    public float videoFrameRate;

    public int viewRotateDegree;
    public SerObjects.SerMatrix imageCropMatrix;
    public String imageCropPath;

    /**
     * 是否正在处理 true 处理中 false 处理完成
     */
    public transient boolean isRunning;

    public boolean videoCrop;
    /**
     * Crop mode values for videoCropMode, which starts at VIDEO_CROP_ORIGIN.
     */
    public static final int VIDEO_CROP_ORIGIN = -1;
    public static final int VIDEO_CROP_RECT = -2;
    public static final int VIDEO_CROP_16_9 = -3;

    public int videoCropMode = VIDEO_CROP_ORIGIN;

    public int picTop;
    public int picLeft;
    public int picBottom;
    public int picRight;

    /**
     * type must not be null, because equals is called on it. A type other than photo or video
     * leaves both paths null.
     */
    public MediaInfo(long id, String imagePath, String name, String bucket, int size, int width, int height, Date date_modified, String type, double latitude, double longitude, int orientation) {
        this.id = id;
        if (type.equals(TYPE_PHOTO)) {
            this.imagePath = imagePath;
        } else if (type.equals(TYPE_VIDEO)) {
            this.videoPath = imagePath;
        }
        this.name = name;
        this.bucket = bucket;
        this.size = size;
        this.width = width;
        this.height = height;
        this.date_modified = date_modified;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
    }

    /**
     * Photos match on the image path, ignoring case. Videos also need an equal imageTempPath, where
     * two null values count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MediaInfo) {
            MediaInfo media = (MediaInfo) o;
            String path = "";
            // Only this item's type decides which path is compared; the other item's type is not
            // checked.
            if (type.equals(TYPE_PHOTO)) {
                path = imagePath != null ? imagePath : "";
            } else if (type.equals(TYPE_VIDEO)) {
                path = videoPath != null ? videoPath : "";
            }
            if (type.equals(TYPE_PHOTO)) {
                return path.equalsIgnoreCase(media.imagePath);
            }else if (type.equals(TYPE_VIDEO)) {
                return path.equalsIgnoreCase(media.videoPath) && (imageTempPath == null ? media.imageTempPath == null : imageTempPath.equals(media.imageTempPath));
            }
            // For a type that is neither photo nor video, Object.equals is an identity test that
            // already failed above, so the result is false.
            return super.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lower-casing the path matches the case-insensitive equals, so equal items hash alike. A
        // null or empty path hashes to 0.
        String path = type.equals(TYPE_PHOTO) ? imagePath : videoPath;
        if (StringUtils.isNotEmpty(path)) {
            return path.toLowerCase().hashCode();
        }
        return 0;
    }

    /**
     * Copies type, size and orientation, then fills the pixel size, the local path and the upload
     * paths in a different way for each type.
     */
    public AlbumBean transToPhoto() {
        AlbumBean photo = new AlbumBean();
        photo.type = type;
        photo.size = size;
        photo.orientation = orientation;
        if(TYPE_PHOTO.equals(type)){
            // orientation % 180 == 90 is true for 90 and 270. For example, a 4000x3000 file at 90
            // gives width_pixel 3000 and height_pixel 4000.
            photo.width_pixel = orientation % 180 == 90 ? height : width;
            photo.height_pixel = orientation % 180 == 90 ? width : height;
            photo.absolute_path = imagePath;
            String[] split = photo.absolute_path.split("\\.");
            // The upload path is set only when the path contains a dot. For example, "x/a.jpg"
            // becomes "caiyou/photos/" + etag + ".jpg".
            if(split.length > 1)
                photo.path = "caiyou/photos/" + QETag.INS.calcETag(imagePath) + "." + split[split.length - 1];
        }else {
            // Videos decide the swap by videoDegree, not by orientation.
            if(videoDegree % 180 == 0) {
                photo.width_pixel = width;
                photo.height_pixel = height;
            }else {
                photo.width_pixel = height;
                photo.height_pixel = width;
            }
            photo.absolute_path = videoPath;
            photo.bit_rate = videoBitRate;
            photo.frame_rate = videoFrameRate;
            photo.duration = duration;
            photo.photo_absolute_path = imageTempPath;
            // The cover etag is computed from imageTempPath before anything checks it.
            photo.photo_etag = QETag.INS.calcETag(photo.photo_absolute_path);
            photo.photo_size = imageTempSize;

            String[] split = photo.absolute_path.split("\\.");
            if(split.length > 1)
                photo.path = "caiyou/videos/" + QETag.INS.calcETag(videoPath) + "." + split[split.length - 1];

            // The extension and the etag both come from imageTempPath. For a video, imageTempPath
            // must be non-null or this throws.
            split = imageTempPath.split("\\.");
            if(split.length > 1)
                photo.photo_path = "caiyou/photos/" + QETag.INS.calcETag(imageTempPath) + "." + split[split.length - 1];
        }
        // Both types take the main etag from absolute_path, which is imagePath for a photo and
        // videoPath for a video.
        photo.etag = QETag.INS.calcETag(photo.absolute_path);
        return photo;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
