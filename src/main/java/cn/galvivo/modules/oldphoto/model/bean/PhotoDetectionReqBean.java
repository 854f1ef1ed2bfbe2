/*
 * Groups a photo path and etag with an int src; the two-argument constructor leaves src at 0, and
 * neither constructor sets storage, which stays null.
 */
package cn.galvivo.modules.oldphoto.model.bean;

public class PhotoDetectionReqBean {
    public String photo_path;
    public String photo_etag;
    public int src;
    public String storage;

    public PhotoDetectionReqBean(String photo_path, String photo_etag) {
        this.photo_path = photo_path;
        this.photo_etag = photo_etag;
    }

    public PhotoDetectionReqBean(String photo_path, String photo_etag, int src) {
        this.photo_path = photo_path;
        this.photo_etag = photo_etag;
        this.src = src;
    }
}
