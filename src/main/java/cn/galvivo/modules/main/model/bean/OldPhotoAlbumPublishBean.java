package cn.galvivo.modules.main.model.bean;

/**
 * The answer to publishing a quick-rendered old-photo video: publish "true" when it became a work,
 * with the work's id.
 */
public class OldPhotoAlbumPublishBean {
    public String publish;
    public String video_id;
}
