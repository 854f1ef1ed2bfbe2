package cn.galvivo.modules.short_film.bean.cloud;

import java.util.List;

/**
 * Data for a photo scene: the photo list, background video, text block, logo path, etag and URL,
 * and filter.
 */
public class CloudPhotoDataInfo {
    public List<CloudPhotoInfo> photos;
    public CloudBgVideo background_video;
    public CloudBiliTextInfo text;
    public String logo_path;
    public String logo_etag;
    public String logo_url;
    public String filter;
}
