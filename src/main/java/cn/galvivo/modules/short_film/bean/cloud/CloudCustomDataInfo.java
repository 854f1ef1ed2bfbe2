/*
 * Data for a custom scene: background video, mask and text videos with their etags, filter, and
 * logo path, etag and URL.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudCustomDataInfo {
    public CloudBgVideo background_video;
    public String mask_video;
    public String mask_video_etag;
    public String text_video;
    public String text_video_etag;
    public String filter;
    public String logo_path;
    public String logo_etag;
    public String logo_url;
}
