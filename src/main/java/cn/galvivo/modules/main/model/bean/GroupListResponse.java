package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/**
 * The group list (GET /v3/group_list, /v1/group_search_list): the categories that make the pages of
 * the group list screen, its banners and shortcut buttons, and one page of groups.
 */
public class GroupListResponse {
    public List<BannerData> banners;
    public List<GroupCatItem> cats;
    public List<Button> buttons;
    public List<GroupListItem> list;
    /** Groups the search offers when it found none. */
    public List<GroupListItem> recommend_list;

    public static class BannerData {
        public String logo_url;
        public Map route;
    }

    public static class GroupCatItem {
        public String cat_id;
        public String title;
    }

    public static class Button {
        public String name;
        public String image_url;
        public Map route;
    }

    public static class GroupListItem {
        public String group_id;
        public String im_group_id;
        public String name;
        public String icon_url;
        public String desc;
        public List<GroupTagItem> tags;
        public boolean is_member;
        public boolean is_apply;
        public boolean full_flag;
        /** The page to ask for after this item. */
        public int page;
        public Map route;
    }

    public static class GroupTagItem {
        public String desc;
        public String background_color;
        public String foreground_color;
        public String left_icon_url;
    }
}
