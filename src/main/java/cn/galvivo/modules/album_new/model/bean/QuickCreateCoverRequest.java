package cn.galvivo.modules.album_new.model.bean;

/**
 * 快速成片  封面
 */
public class QuickCreateCoverRequest {

    /**
     * Request body for a quick-film cover, giving the cloud path and its etag.
     */
    public String photo_path;// "云空间中的路径"
    public String etag;// 云空间中的路径对应文件的etag
}
