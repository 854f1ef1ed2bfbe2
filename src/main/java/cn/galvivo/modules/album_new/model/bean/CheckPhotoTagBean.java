/*
 * Location of one checked photo: URL, storage and path.
 */
package cn.galvivo.modules.album_new.model.bean;

public class CheckPhotoTagBean {
    public String url;
    public String storage;
    public String path;
}
