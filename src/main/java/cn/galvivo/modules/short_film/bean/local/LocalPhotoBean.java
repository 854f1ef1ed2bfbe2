/*
 * Local photo in a shot: working path plus original image path, etag, rotation (default 0) and
 * crop rect, with the photo material's ID, author names and code; toString delegates to
 * JsonUtils.toJson2.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.modules.short_film.bean.cloud.CloudRect;

import app.util2.JsonUtils;

public class LocalPhotoBean {

    public String path;
    public String originPath;//原始图片路径
    public String etag;
    public int rotate = 0;
    public CloudRect rect;
    /**
     * 照片素材的ID
     */
    public long material_id;
    /**
     * 照片素材的作者名称（中文）
     */
    public String material_user_name_zh;
    /**
     * 照片素材的作者名称（英文/拼音）
     */
    public String material_user_name_en;
    /**
     * 照片素材的Code
     */
    public String material_code;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

}
