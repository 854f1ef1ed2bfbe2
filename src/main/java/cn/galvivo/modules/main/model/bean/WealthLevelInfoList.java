package cn.galvivo.modules.main.model.bean;

import java.util.Map;

/**
 * The wealth level page's data (GET /v1/user/rich_level_info): the level and background
 * animations, the level text with the span to colour (start_index, length), the current and
 * next level, the texts of the page's sections, the progress to the next level (0 to 1), the
 * routes of 成长记录 and the wealth list, the privileges and the levels.
 */
public class WealthLevelInfoList {
    public String bg_svga_url;
    public String icon_svga_url;
    public String level_desc;
    public int start_index;
    public int length;
    public String current_level;
    public String next_level;
    public String friend_rich_text;
    public String friend_rich_desc_icon;
    public String friend_rich_desc_text;
    public String privilege_text;
    public String level_text;
    public String upgrade_text;
    public String upgrade_desc_text;
    public float upgrade_progress;
    public Map growth_record_route;
    public Map wealth_list_route;
    public Privilege[] privileges;
    public Level[] levels;

    /** One privilege: its icon, name and the route a tap opens. */
    public static class Privilege {
        public String icon_url;
        public String icon_name;
        public Map route;
    }

    /** One level: its icon, title, the lock icon and text, and the route a tap opens. */
    public static class Level {
        public String icon_url;
        public String title;
        public String desc_icon;
        public String desc_text;
        public Map route;
    }
}
