/*
 * Public-field model of a detail view: a header with an owner and a video, a visitor record, and
 * dated groups of feeds whose media items are MRSpaceMaterialBean objects. It implements ListItem,
 * so the whole object can be held wherever a ListItem is expected; no field is initialised, so
 * every reference starts null and every number 0.
 */
package cn.galvivo.modules.material.bean;

import java.util.List;
import java.util.Map;

import businessPresenter.ListItem;

public class MRSpaceDetailBean implements ListItem {

    public MRDetailHeader header;
    public MRVisitorInfo new_visitor_count;
    public List<MRGroup> groups;

    public static class MROwner {
        public int id;
        public String name;
        public String cert_icon_url;
        public String icon;
        public String signature;
        public Map<?,?> route;
        public String pendant_path;
        public int follow_state;
        public int vip;
        public String stamp_url;
    }

    public static class MRDetailHeader {
        public MROwner user;
        public MRVideo video;
        public int space_op_level;
        public String space_op_title;
        public int user_level;
        /**
         * An int, so it cannot hold values above Integer.MAX_VALUE.
         */
        public int total_size;
    }

    public static class MRVisitorInfo {
        /**
         * Package-private with no accessor, so only code in this package can read it, and it is a
         * String rather than a number.
         */
        String unread;
    }

    public static class MRVideo {
        public int id;
        public String name;
        public String race;
        public String mp4_path;
        public String mp4_url;
        public String mp4_etag;
        public String logo_path;
        public String logo_url;
        public String logo_etag;
        public int duration;
        public int mp4_width;
        public int mp4_height;
        public int renderer;
        public int shared;
        public int mobile_auto_play;
        public int wifi_auto_play;
        public int mute;
        public int iqiyi_cdn;
        public int hls;
        public int published;
        public int comments_count;
        public int play_count;
        public int share_count;
        public MROwner user;
        public Map<?,?> video_route;
    }

    public static class MRUser {
        /**
         * A String here, while MROwner.id is an int, so moving an id between the two user shapes
         * needs a parse or a conversion.
         */
        public String id;
        public String name;
        public String icon;
        public Map<?,?> route;
        public String pendant_path;
        public int vip;
    }

    public static class MRFeed {
        public int feed_id;
        public MRUser user;
        public List<MRSpaceMaterialBean> materials;
        /**
         * is_admin, is_liked and is_review are booleans here, but is_owner is an int.
         */
        public boolean is_admin;
        public boolean is_liked;
        public int liked_count;
        public boolean is_review;
        public int is_owner;
    }

    public static class MRGroup {
        public String created_at;
        public List<MRFeed> feeds;
    }
}
