/*
 * Points to an mv file by path, etag and cloud code.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudMVInfo {
    public String path;
    public String etag;
    public String cloud_code;
}
