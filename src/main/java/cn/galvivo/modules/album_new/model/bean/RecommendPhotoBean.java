/*
 * One photo reference holding its path, storage value and etag.
 */
package cn.galvivo.modules.album_new.model.bean;

public class RecommendPhotoBean {
    public String path;
    public String storage;
    public String etag;
}
