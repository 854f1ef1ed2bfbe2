/*
 * Identifies one config file by path, etag and cloud code.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudConfInfo {
    public String path;
    public String etag;
    public String cloud_code;

    /**
     * The no-arg form leaves path and etag null but gives cloud_code a non-null value.
     */
    public CloudConfInfo() {
        this.cloud_code = "";
    }

    public CloudConfInfo(String path, String etag, String cloud_code) {
        this.path = path;
        this.etag = etag;
        this.cloud_code = cloud_code;
    }
}
