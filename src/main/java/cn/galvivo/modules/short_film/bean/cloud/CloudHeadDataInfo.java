/*
 * Data for a header scene: logo path, etag and URL, titles, star and author names in two
 * languages, background video, filter, untyped text colour map and font.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.Map;

public class CloudHeadDataInfo {
    public String logo_etag;
    public String logo_path;
    public String logo_url;
    public String title;
    public String sub_title;
    public String star_zh;
    public String star_en;
    public String author_zh;
    public String author_en;
    public CloudBgVideo background_video;
    public String filter;
    public Map<?, ?> text_color;
    public CloudFontInfo font;
}
