package cn.galvivo.bean;

import java.util.Map;

/**
 * The make page's jump settings from the server (ApiService checkWorkroom / getStudioJumpConfig). No
 * file holds this class: written from its callers, with the member the build's files use: the
 * old-photo sheet's texts (the photo_fix_tick_info of the settings).
 */
public class StudioJumpBean {

    /** The old-photo sheet's texts: title and detail (with a keyword in its own colour), whether repair is free, the VIP page to open. */
    public static class OldPhotoDialogInfoBean {
        public String title;
        public String detail;
        public String detail_color;
        public String detail_keyword;
        public String detail_keyword_color;
        public boolean fix_status;
        public Map<?, ?> vip_route;
    }
}
