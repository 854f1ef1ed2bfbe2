/*
 * Request built from a photo list, plus a nested response with error fields and a task id.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.renderer.renderer.album.AlbumRenderContext;

import java.util.ArrayList;

public class RecommendCreateRequest {
    public ArrayList<RecommendPhotoBean> photo_list;
    public String old_code;
    public String code;
    public String task_id;
    public String position;
    public String render_version;

    /**
     * render_version is read from AlbumRenderContext at construction; old_code, code, task_id and
     * position start null.
     */
    public RecommendCreateRequest(ArrayList<RecommendPhotoBean> photo_list) {
        this.photo_list = photo_list;
        this.render_version = AlbumRenderContext.getRenderVersion();
    }

    public static class RecommendCreateResponse {
        public int error_code;
        public String error_msg;
        public int task_id;
    }
}
