package cn.galvivo.modules.im.model.bean;

import java.util.List;
import java.util.Map;

/**
 * A page of a group's works (GET /v2/group/{group_id}/zone/works, GroupWorkFragment): the works grouped
 * by the day they were added, how many came, and the asker's role. The role and the group's notice
 * the work rows read are kept for the whole list (GroupWorkAdapter reads them statically). No file
 * held this class; written from its callers.
 */
public class GroupWorkList {
    /** "400" the owner, "300" an admin, else a member. */
    public static String role = "";
    public static String group_notice;

    public int item_count;
    public List<TimeItem> obs;

    /** The works added on one day. */
    public static class TimeItem {
        public String created_at;
        public List<Item> items;
    }

    /** One row: a work, or (target_type "time_text") the day header. */
    public static class Item {
        public String item_id;
        public String target_type;
        public String show_create_time;
        public Work target;
    }

    public static class Work {
        public User user;
        public Map<?, ?> route;
        public String logo_url;
        public int logo_width;
        public int logo_height;
        public String tag_url;
        public String desc;
        public String time;
        public String play_count;
        public String can_recommend;
        public int reject_count;
        public boolean is_owner;
        /** Whether the work came from the recommended list. */
        public boolean recommend;
    }

    public static class User {
        public String id;
        public String name;
        public String icon_url;
        public int vip;
    }
}
