/*
 * Groups CloudAskRequest user and template data with a duration value.
 */
package cn.galvivo.modules.album_new.model.bean;

public class NewAlbumAskBean {
    public CloudAskRequest.UserData user_data;
    public CloudAskRequest.TemplateData template_data;

    public int duration;// 拍摄视频的时长
}
