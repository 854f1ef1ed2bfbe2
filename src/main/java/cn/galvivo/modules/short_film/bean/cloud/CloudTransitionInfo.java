/*
 * Plain holder for a transition's path, etag and cloud_code strings, each null until assigned.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudTransitionInfo {
    public String path;
    public String etag;
    public String cloud_code;
}
