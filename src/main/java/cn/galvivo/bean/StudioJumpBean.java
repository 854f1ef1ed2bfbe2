package cn.galvivo.bean;

import java.util.Map;

/**
 * The make page's jump settings from the server (ApiService checkWorkroom / getStudioJumpConfig).
 * The old-photo sheet's texts (the photo_fix_tick_info of the settings).
 */
public class StudioJumpBean {

    // The older make screen's entries (Make3Activity): each entry's check type (1 hides it, 2 opens its route
    // instead), route, logo, title and corner tag; the old-photo repair's free tag, bubble and poll seconds
    public int photo_check_type;
    public Map<?, ?> photo_pop_route;
    public OldPhotoDialogInfoBean photo_ticket_info;
    public int photo_fix_free;
    public String photo_fix_tag_url;
    public int photo_fix_flotage;
    public int photo_fix_polling;
    public int matting_check_type;
    public Map<?, ?> matting_pop_route;
    public int essay_check_type;
    public Map<?, ?> essay_pop_route;
    public String essay_logo_url;
    public String essay_title;
    public String essay_tag_url;
    public int animation_check_type;
    public Map<?, ?> animation_pop_route;
    public String animation_logo_url;
    public String animation_title;
    public int old_friend_check_type;
    public Map<?, ?> old_friend_pop_route;
    public String old_friend_logo_url;
    public String old_friend_title;
    public String old_friend_tag_url;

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
