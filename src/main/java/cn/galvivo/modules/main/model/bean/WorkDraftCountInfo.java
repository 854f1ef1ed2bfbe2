package cn.galvivo.modules.main.model.bean;

import java.util.Map;

/**
 * The works page's counts (GET /v2/user/workdraft/count): the works uploaded and the latest one's
 * cover and route, the repaired photos, materials and favourites, and whether the redesign tip
 * shows.
 */
public class WorkDraftCountInfo {
    public int uploadwork_count;
    public int photo_fixed_count;
    public int material_count;
    public int collection_count;
    public boolean show_redesign_state;
    public UploadWorkPreview uploadwork_preview;

    public static class UploadWorkPreview {
        public String logo_url;
        public Map<?, ?> video_route;
    }
}
