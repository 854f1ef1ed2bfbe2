/*
 * One album item (photo, video or text) together with what later steps attach to it: selection and
 * list positions, crop and rotation settings, temporary and processed file paths with their etags,
 * video clip and encode values, and analysis values such as blur. The type field decides identity.
 * equals and hashCode use imagePath for photos and videoPath for videos, ignoring case, so
 * collections treat two entries for one file as the same item.
 */
package cn.galvivo.modules.album_new.model.bean;

import androidx.annotation.NonNull;

import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.module_publish.utils.SerObjects;
import cn.galvivo.util.ValidationUtils;

import json.JsonUtil;

import java.io.Serializable;
import java.util.Date;

import businessPresenter.ListItem;

public class MediaInfo implements Serializable, ListItem {
    /**
     * Fixed, so serialized copies still load after compatible field changes instead of failing
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1915651470274048475L;
    public static final int VIDEO_CROP_ORIGIN = -1;
    public static final int VIDEO_CROP_RECT = -2;
    public static final int VIDEO_CROP_16_9 = -3;
    public long id;
    public String imagePath;
    public String videoPath;
    public String name;// 图片的名字
    public String bucket;// 文件夹的名字
    public int size;// 图片的小大
    public int width;// 图片的宽度
    public int height;// 图片的高度
    public Date date_modified;// 图片被修改的时间
    public String type;// 图片的类型
    public double latitude;// 纬度
    public double longitude;// 经度
    public int orientation;// 方向
    public boolean isselect;
    public String md5;// 图片的md5
    public String dateStr;
    public int outerPos;//最外层position
    public int innerPos;//照片在嵌套列表中的position
    public int secondEditPosition;//二次编辑打开时保存当前position，返回时更新

    public int picLeft;
    public int picRight;
    public int picTop;
    public int picBottom;
    public CloudRect rect;

    public SerObjects.SerMatrix imageCropMatrix;

    public int picRotateCount;
    public int picRotateDegree;
    public int viewRotateDegree;

    public String imageTempPath;
    public String imageTempEtag;
    public CloudRect imageRect;
    public int imageTempSize;
    public String logoPath;
    public String logoEtag;
    public int logoWidth;
    public int logoHeight;
    public String imageCropPath;
    public float duration;

    public float volume = -1f;
    public boolean videoCrop;
    public float videoClipStart;
    public float videoClipEnd;
    public float videoBitRate;
    public float videoFrameRate;
    public static final String TYPE_PHOTO = "type_photo";
    public static final String TYPE_VIDEO = "type_video";
    public static final String TYPE_TEXT = "type_text";
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy reads false.
     */
    public transient boolean isRunning;
    public String subText;
    public double gray_distribution_var;
    public double equa_gray_distribution_var;
    public double gray_py;
    public double blur;
    public int videoCropMode = VIDEO_CROP_ORIGIN;//裁切模式
    public long dhash;//视频关键帧图片dhash
    public String videoTempPath; //视频的处理（裁切、转码）文件路径
    public String videoTempEtag;
    public float cropDuration;

    public int videoTop = -1;
    public int videoDegree;

    public boolean videoAvaiable = true;

    public String uploadPath; // 用来把视图相关文件上传的成功的本地文件路径保存下来, 本地回滚拿到该路径的上传信息再回滚

    public int selectNum; // 选择当前图片时的总数
    public String material_user_name_zh;
    public String material_user_name_en;
    public String material_code;
    public long material_id;

    public MediaInfo() {
    }

    /**
     * Only this object's type picks which path is compared. A null own path becomes "", which
     * never equals a null other path, so two items with no path are unequal. Example:
     * "/sdcard/A.JPG" equals "/sdcard/a.jpg".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MediaInfo) {
            MediaInfo mediaInfo = (MediaInfo) o;
            if ("type_photo".equals(type)) {
                return (imagePath != null ? imagePath : "").equalsIgnoreCase(mediaInfo.imagePath);
            } else if ("type_video".equals(type)) {
                return (videoPath != null ? videoPath : "").equalsIgnoreCase(mediaInfo.videoPath);
            }
        }

        // Reached for other types, including TYPE_TEXT and null, and for a non-MediaInfo argument.
        // Object.equals is identity, which the first check already ruled out, so this yields
        // false.
        return super.equals(o);
    }

    /**
     * Lowercasing keeps the hash in step with equalsIgnoreCase, so "/DCIM/A.JPG" and "/dcim/a.jpg"
     * hash alike. type must be non-null here. Every type except TYPE_PHOTO hashes videoPath, and a
     * path rejected by isStringNotEmpty hashes to 0.
     */
    @Override
    public int hashCode() {
        String s = type.equals(TYPE_PHOTO) ? imagePath : videoPath;
        return ValidationUtils.isStringNotEmpty(s) ? s.toLowerCase().hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * filepath goes to imagePath for TYPE_PHOTO or to videoPath for TYPE_VIDEO, and is dropped for
     * any other type. type must be non-null, since type.equals runs first.
     */
    public MediaInfo(long id, String filepath, String name, String bucket, int size, int width,
                     int height, Date date_modified, String type, double latitude, double longitude,
                     int orientation) {
        this.id = id;
        if (type.equals(TYPE_PHOTO)) {
            this.imagePath = filepath;
        } else if (type.equals(TYPE_VIDEO)) {
            this.videoPath = filepath;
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
}
