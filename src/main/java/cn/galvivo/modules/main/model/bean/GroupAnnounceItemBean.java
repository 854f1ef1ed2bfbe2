package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

import cn.galvivo.modules.im.model.bean.SimpleUser;

/**
 * A page of a group's announcements (GET /v1/group/{group_id}/announce_list) and the asker's role in
 * the group (0 the owner, 1 an admin: they may publish).
 */
public class GroupAnnounceItemBean {
    public int role;
    public List<GroupAnnounceItem> list;

    public static class GroupAnnounceItem {
        public String id;
        public SimpleUser user;
        /** A tag picture shown by the author's name (none: no tag). */
        public String tag_url;
        public String title;
        /** The first photo, shown beside the title (none: no photo). */
        public String pre_image_url;
        /** How many have read it, as shown. */
        public String pv_count;
        public String time;
        /** Where a tap leads (the announcement's detail page). */
        public Map<String, Object> route;
    }
}
