/*
 * Request keyed by a set of source etags. The nested response reports errors, a position, a task
 * id and a per-source check map.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.renderer.renderer.album.AlbumRenderContext;

import java.util.Map;
import java.util.Set;

public class RecommendRequest {
    public Set<String> source_etag;
    /**
     * code, old_code and place start as "" rather than null.
     */
    public String code = "";
    public String old_code = "";
    public String render_version;
    public String place = "";

    /**
     * Leaves source_etag and render_version null; only the other constructor sets render_version.
     */
    public RecommendRequest() {
    }

    public RecommendRequest(Set<String> source_etag) {
        this.source_etag = source_etag;
        this.render_version = AlbumRenderContext.getRenderVersion();
    }

    public static class RecommendResponse {
        public int error_code;
        public String error_msg;
        public String position;
        public String task_id;
        public Map<String, String> source_check;
    }
}
