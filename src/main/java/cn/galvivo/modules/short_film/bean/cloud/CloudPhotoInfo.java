/*
 * One photo in a photo scene: path and etag, crop rect, rotation, originPath, size and material
 * details.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudPhotoInfo {
    public String path;
    public String etag;
    public CloudRect rect;
    public int rotate;
    public String originPath;

    public double size;
    public long material_id;
    public String material_code;
    public String material_user_name_zh;
    public String material_user_name_en;
}
