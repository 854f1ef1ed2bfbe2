/*
 * Text scene data: background video, scenario text, font, untyped colour map, logo path, etag and
 * URL, and filter.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.Map;

public class CloudTextInfo {
    public CloudBgVideo background_video;
    public String scenario_text;
    public CloudFontInfo font;
    public Map<?, ?> text_color;
    public String logo_path;
    public String logo_etag;
    public String logo_url;
    public String filter;
}
