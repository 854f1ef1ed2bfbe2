/*
 * Data for one video clip in a shot. It holds the trim range (start and end), volume and filter,
 * and file facts: size, etag, path, length, bit rate and pixel size. It also holds the logo,
 * placement (rotate, rect), overlay text, and the source material's ID, author names and code.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudVideoInfo {

    public float start;
    public float end;
    public float volume;
    public String filter;

    public float size;
    public String etag;
    public String path;
    public float length;
    public int bit_rate;
    public String scene_id;
    public int height_pixel;
    public int width_pixel;
    public String convertEtag;

    public String logo_etag;
    public String logo_url;
    public String logo_path;
    public int rotate;
    public CloudRect rect;
    public CloudBiliTextInfo text;

    /**
     * 视频素材的ID
     */
    public long material_id;
    /**
     * 视频素材的作者名称（中文）
     */
    public String material_user_name_zh;
    /**
     * 视频素材的作者名称（英文/拼音）
     */
    public String material_user_name_en;
    /**
     * 视频素材的Code
     */
    public String material_code;
}
