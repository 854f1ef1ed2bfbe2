/*
 * Request body pairing photo-creation user_data with an integer duration.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class PhotoAskBean {
    public CloudPhotoCreateData user_data;
    public int duration;
}
