/*
 * Upload request body with a photo list, millisecond timestamp, temp id, display name, place and
 * position.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.List;

public class QuickUploadRequest {

    public List<RecommendPhotoBean> photo_list;
    public long time;// 毫秒级时间戳
    public String temp_id ;// 小分享的id
    public String display_name; // 素材名字
    public String place;//地点
    public String position;//经纬度
}
