/*
 * Points to a font file by path, etag and cloud code, with an empty constructor and a full one.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudFontInfo {

    public String etag;
    public String cloud_code;
    public String path;



    public CloudFontInfo() {
    }

    public CloudFontInfo(String path, String etag, String cloud_code) {
        this.path = path;
        this.etag = etag;
        this.cloud_code = cloud_code;
    }
}
