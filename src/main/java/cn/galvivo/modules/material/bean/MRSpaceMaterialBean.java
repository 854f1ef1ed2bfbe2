/*
 * Describes one media item, image or video, with its cover and file locations, etag strings,
 * sizes, duration, dimensions, selection index, description and album id; toString renders most of
 * these fields as one line.
 */
package cn.galvivo.modules.material.bean;

import java.io.Serializable;

/**
 * 上传的素材Bean
 */

public class MRSpaceMaterialBean implements Serializable {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";

    public String logo_path;        // 封面url (http)
    public String logo_etag;        // 封面base64
    public int logo_size;           // 封面文件大小
    public String file_path;       // 视频url
    public String file_etag;       // 视频base64
    public long file_size;          // 视频文件大小
    public int duration;            // 视频时长
    public int type;
    public int height;              // 高
    public int width;               // 宽
    public int selectIndex;         // 数据选择的位置
    public String desc;
    public int album_id;

    @Override
    public String toString() {
        // The output labels file_path, file_etag and file_size as video_path, video_etag and
        // video_size, and leaves out desc and album_id.
        return "MRSpaceMaterialBean{" +
                "logo_path='" + logo_path + '\'' +
                ", logo_etag='" + logo_etag + '\'' +
                ", logo_size=" + logo_size +
                ", video_path='" + file_path + '\'' +
                ", video_etag='" + file_etag + '\'' +
                ", video_size=" + file_size +
                ", duration=" + duration +
                ", type='" + type + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", selectIndex=" + selectIndex +
                '}';
    }
}
