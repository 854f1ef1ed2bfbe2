/*
 * Models a group's detail reply as a Gson-bound bean: private fields take their values from JSON
 * keys of the same name, except the two marked @SerializedName. Every field has a plain getter and
 * setter, except name_desc, feeds_route and feeds_icon, which are public fields with no accessors.
 * Nested static classes describe the list and object parts of the reply: members, tags,
 * activities, fund help lines, level info, auth info and hot videos. Nothing is computed; the only
 * behaviour beyond storage is toString, which chains into the nested classes' own toString output.
 */
package cn.galvivo.modules.group.model.bean;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class GroupDetailBean {
    /**
     * Plain int codes; setRole and Gson accept any int, so an unknown value such as 7 matches none
     * of these constants.
     */
    public static final int ROLE_HOST = 0;
    public static final int ROLE_MANAGER = 1;
    public static final int ROLE_MEMBER = 2;
    public static final int ROLE_WATCHER = 3;

    /**
     * Same values as those listed in the class_role comment; the gaps between them (5, 10, 17, 18,
     * 19, 30) mean they cannot serve as array indices, and the declaration order differs from the
     * numeric order, since LECTURE 18 comes after ADMIN 19.
     */
    public static final int CLASS_ROLE_UNGROUP_MEMBER = 5;
    public static final int CLASS_ROLE_NORMAL_MEMBER = 10;
    public static final int CLASS_ROLE_ADMIN = 19;
    public static final int CLASS_ROLE_LECTURE = 18;
    public static final int CLASS_ROLE_ASSITANT = 17;
    public static final int CLASS_ROLE_CREATER = 30;

    /**
     * Left at 0 when the reply omits it, because Gson only sets the keys it finds; read through
     * getJoinedSkipCensor, whose name differs from the JSON key joined_skip_censor.
     */
    private int joined_skip_censor;
    /**
     * 群内角色
     * 30:创建人 19:管理员 18:讲师 17:助教 10:普通群员 5:非群员
     */
    private int class_role;
    /**
     * Like every int and boolean field here, this stays 0 or false when its key is missing, so a
     * missing key and a real zero look the same.
     */
    private int count;
    private int friend_count;
    /**
     * Kept as the raw string from the reply; nothing here parses it into a date or checks its
     * format.
     */
    private String created_time;
    private String desc;
    private boolean full_flag;
    private String group_id_text;
    /**
     * Untyped JSON objects land in Map<?, ?> fields; under Gson's default settings nested objects
     * become maps, arrays become lists and every number becomes a Double, so a value of 3 reads
     * back as 3.0.
     */
    private Map<?, ?> help_page;
    private String im_group_id;
    private String option_text;
    /**
     * Independent of class_role; each is filled from its own JSON key and nothing here keeps the
     * two consistent.
     */
    private int role;
    /**
     * A string, not a number, so whatever formatting the reply gives is kept as is.
     */
    private String group_fund;
    /**
     * 群活动
     */
    private GroupActivityBean group_activities;
    /**
     * List of text pieces, each a GroupFundHelpBean with its own color, font and bold values; null
     * when the key is absent, so callers must check before iterating.
     */
    private List<GroupFundHelpBean> group_fund_help;
    private boolean is_joined;

    public String kind_str; //固定不变的标签
    public String name_desc; //用户改的标签
    public Map<?, ?> feeds_route;
    /**
     * A list of plain strings; a JSON array of objects under this key would make Gson throw during
     * parsing.
     */
    public List<String> feeds_icon;
    private LevelInfoBean level_info;
    private Map<?, ?> class_route;
    /**
     * 群名称
     */
    private String title;
    /**
     * Each element becomes a MembersBean; an empty JSON array gives an empty list, while a missing
     * key leaves null, and callers must handle both.
     */
    private List<MembersBean> members;
    private List<TagsBean> tags;
    /**
     * Binds the JSON key newly_tags; the Java name new_tags alone would not match it, and toString
     * prints the field as new_tags.
     */
    @SerializedName("newly_tags")
    private List<TagsBean> new_tags;

    private List<String> wall_pics;
    /**
     * 群打卡墙
     */
    private List<String> zone_icons;
    /**
     * Binds the singular JSON key material to this plural field; changing the annotation string
     * breaks the mapping without any error and leaves the list null.
     */
    @SerializedName("material")
    private List<String> materials;
    private List<HotVideo> hot_videos;

    private String logo_url;

    private String group_pendant;
    /**
     * 群认证
     */
    private GroupTagBean group_auth_groups_info;

    private String guest_msg;

    private Map<?, ?> invite_route;

    /**
     * The accessor comes before its field, which Java allows; the JSON key is is_bind_ID_card with
     * exactly this mixed case, since Gson matches field names case by case.
     */
    public boolean isIs_bind_ID_card() {
        return is_bind_ID_card;
    }

    public void setIs_bind_ID_card(boolean is_bind_ID_card) {
        this.is_bind_ID_card = is_bind_ID_card;
    }

    /**
     * 是否绑定身份证
     */
    private boolean is_bind_ID_card;

    public Map<?, ?> getInvite_route() {
        return invite_route;
    }

    public void setInvite_route(Map<?, ?> invite_route) {
        this.invite_route = invite_route;
    }

    public int getClass_role() {
        return class_role;
    }

    public void setClass_role(int class_role) {
        this.class_role = class_role;
    }

    public int getJoinedSkipCensor() {
        return joined_skip_censor;
    }

    public void setJoinedSkipCensor(int joined_skip_censor) {
        this.joined_skip_censor = joined_skip_censor;
    }

    public List<TagsBean> getNew_tags() {
        return new_tags;
    }

    public void setNew_tags(List<TagsBean> new_tags) {
        this.new_tags = new_tags;
    }

    public String getGuest_msg() {
        return guest_msg;
    }

    public void setGuest_msg(String guest_msg) {
        this.guest_msg = guest_msg;
    }

    public GroupTagBean getGroup_auth_groups_info() {
        return group_auth_groups_info;
    }

    public void setGroup_auth_groups_info(GroupTagBean group_auth_groups_info) {
        this.group_auth_groups_info = group_auth_groups_info;
    }

    public String getGroup_pendant() {
        return group_pendant;
    }

    public void setGroup_pendant(String group_pendant) {
        this.group_pendant = group_pendant;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public List<HotVideo> getHot_videos() {
        return hot_videos;
    }

    public void setHot_videos(List<HotVideo> hot_videos) {
        this.hot_videos = hot_videos;
    }

    public List<String> getMaterials() {
        return materials;
    }

    public void setMaterials(List<String> materials) {
        this.materials = materials;
    }

    public List<String> getWall_pics() {
        return wall_pics;
    }

    public void setWall_pics(List<String> wall_pics) {
        this.wall_pics = wall_pics;
    }

    public List<String> getZone_icons() {
        return zone_icons;
    }

    public void setZone_icons(List<String> zone_icons) {
        this.zone_icons = zone_icons;
    }

    public Map<?, ?> getClass_route() {
        return class_route;
    }

    public void setClass_route(Map<?, ?> class_route) {
        this.class_route = class_route;
    }

    public String getKind_str() {
        return kind_str;
    }

    public void setKind_str(String kind_str) {
        this.kind_str = kind_str;
    }

    public GroupActivityBean getGroup_activities() {
        return group_activities;
    }

    public void setGroup_activities(GroupActivityBean group_activities) {
        this.group_activities = group_activities;
    }

    public List<GroupFundHelpBean> getGroup_fund_help() {
        return group_fund_help;
    }

    public void setGroup_fund_help(List<GroupFundHelpBean> group_fund_help) {
        this.group_fund_help = group_fund_help;
    }

    public LevelInfoBean getLevel_info() {
        return level_info;
    }

    public void setLevel_info(LevelInfoBean level_info) {
        this.level_info = level_info;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGroup_fund() {
        return group_fund;
    }

    public void setGroup_fund(String group_fund) {
        this.group_fund = group_fund;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFull_flag() {
        return full_flag;
    }

    public void setFull_flag(boolean full_flag) {
        this.full_flag = full_flag;
    }

    public Map<?, ?> getHelp_page() {
        return help_page;
    }

    public void setHelp_page(Map<?, ?> help_page) {
        this.help_page = help_page;
    }

    public String getIm_group_id() {
        return im_group_id;
    }

    public void setIm_group_id(String im_group_id) {
        this.im_group_id = im_group_id;
    }

    public String getOption_text() {
        return option_text;
    }

    public void setOption_text(String option_text) {
        this.option_text = option_text;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isIsJoined() {
        return is_joined;
    }

    public void setIsJoined(boolean is_joined) {
        this.is_joined = is_joined;
    }

    public String getGroup_id_text() {
        return group_id_text;
    }

    public void setGroup_id_text(String group_id_text) {
        this.group_id_text = group_id_text;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this bean
     * and in toString.
     */
    public List<MembersBean> getMembers() {
        return members;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    /**
     * Builds one line naming every field except is_bind_ID_card; strings are wrapped in single
     * quotes, null prints as null, and lists and maps print through their own toString, which for
     * nested beans calls the overrides below, so large member or video lists make the result long.
     */
    @Override
    public String toString() {
        return "GroupDetailBean{" +
                "joined_skip_censor=" + joined_skip_censor +
                ", class_role=" + class_role +
                ", count=" + count +
                ", friend_count=" + friend_count +
                ", created_time='" + created_time + '\'' +
                ", desc='" + desc + '\'' +
                ", full_flag=" + full_flag +
                ", group_id_text='" + group_id_text + '\'' +
                ", help_page=" + help_page +
                ", im_group_id='" + im_group_id + '\'' +
                ", option_text='" + option_text + '\'' +
                ", role=" + role +
                ", group_fund='" + group_fund + '\'' +
                ", group_activities=" + group_activities +
                ", group_fund_help=" + group_fund_help +
                ", is_joined=" + is_joined +
                ", kind_str='" + kind_str + '\'' +
                ", name_desc='" + name_desc + '\'' +
                ", feeds_route=" + feeds_route +
                ", feeds_icon=" + feeds_icon +
                ", level_info=" + level_info +
                ", guest_msg='" + guest_msg + '\'' +
                ", class_route=" + class_route +
                ", title='" + title + '\'' +
                ", members=" + members +
                ", tags=" + tags +
                ", new_tags=" + new_tags +
                ", wall_pics=" + wall_pics +
                ", zone_icons=" + zone_icons +
                ", materials=" + materials +
                ", hot_videos=" + hot_videos +
                ", logo_url='" + logo_url + '\'' +
                ", group_pendant='" + group_pendant + '\'' +
                ", group_auth_groups_info=" + group_auth_groups_info +
                ", invite_route=" + invite_route +
                '}';
    }

    /**
     * One entry of the members array; id is an int, so a JSON id outside the int range or with a
     * fraction makes Gson fail the whole parse.
     */
    public static class MembersBean {
        private String cert_icon_url;
        private String icon;
        private String icon_url;
        private int id;
        /**
         * A member-level role code, separate from the group-level role and class_role, stored
         * beside role_text; nothing here links the number to the text.
         */
        private int role;
        private String name;
        private String role_text;
        private Map<?, ?> route;

        private String signature;
        private int vip;

        public String getCert_icon_url() {
            return cert_icon_url;
        }

        public void setCert_icon_url(String cert_icon_url) {
            this.cert_icon_url = cert_icon_url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRole_text() {
            return role_text;
        }

        public void setRole_text(String role_text) {
            this.role_text = role_text;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        /**
         * Quotes the string fields and prints route through the map's toString; the outer bean's
         * toString reaches this through the members list.
         */
        @Override
        public String toString() {
            return "MembersBean{" +
                    "cert_icon_url='" + cert_icon_url + '\'' +
                    ", icon='" + icon + '\'' +
                    ", icon_url='" + icon_url + '\'' +
                    ", id=" + id +
                    ", role=" + role +
                    ", name='" + name + '\'' +
                    ", role_text='" + role_text + '\'' +
                    ", route=" + route +
                    ", signature='" + signature + '\'' +
                    ", vip=" + vip +
                    '}';
        }
    }

    /**
     * Object form of group_activities: a list of ActivityBean entries plus a single untyped map,
     * more_route, held beside the list rather than in each entry.
     */
    public static class GroupActivityBean {
        private Map<?, ?> more_route;
        private List<ActivityBean> activities;

        public Map<?, ?> getMore_route() {
            return more_route;
        }

        public void setMore_route(Map<?, ?> more_route) {
            this.more_route = more_route;
        }

        public List<ActivityBean> getActivities() {
            return activities;
        }

        public void setActivities(List<ActivityBean> activities) {
            this.activities = activities;
        }

        /**
         * Prints activities through the list's toString, which nests each ActivityBean's own
         * output.
         */
        @Override
        public String toString() {
            return "GroupActivityBean{" +
                    "more_route=" + more_route +
                    ", activities=" + activities +
                    '}';
        }
    }


    /**
     * One entry of GroupActivityBean.activities, with two image strings, a name, an int count and
     * its own route map; count stays 0 when the key is missing.
     */
    public static class ActivityBean {
        private String logo_url;
        private String left_icon_url;
        private String name;
        private int count;
        private Map<?, ?> route;

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getLeft_icon_url() {
            return left_icon_url;
        }

        public void setLeft_icon_url(String left_icon_url) {
            this.left_icon_url = left_icon_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        @Override
        public String toString() {
            return "ActivityBean{" +
                    "logo_url='" + logo_url + '\'' +
                    ", left_icon_url='" + left_icon_url + '\'' +
                    ", name='" + name + '\'' +
                    ", count=" + count +
                    ", route=" + route +
                    '}';
        }
    }


    /**
     * Three fields are public and one is private, yet all four have accessors, so code can reach
     * color, content and font either way, while bold is reachable only through getBold and
     * setBold.
     */
    public static class GroupFundHelpBean {
        public String color;
        public String content;
        /**
         * An int, so a fractional JSON value such as 14.5 fails Gson's int parsing.
         */
        public int font;
        private int bold;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getFont() {
            return font;
        }

        public void setFont(int font) {
            this.font = font;
        }

        public int getBold() {
            return bold;
        }

        public void setBold(int bold) {
            this.bold = bold;
        }

        @Override
        public String toString() {
            return "GroupFundHelpBean{" +
                    "color='" + color + '\'' +
                    ", content='" + content + '\'' +
                    ", font=" + font +
                    ", bold=" + bold +
                    '}';
        }
    }

    /**
     * Level block with text, an untyped route map and an int progress; nothing here checks the
     * range of progress, so any int, negative included, is stored as given.
     */
    public static class LevelInfoBean {
        private String desc;
        private Map<?, ?> route;
        private int progress;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Prints progress before route, which differs from the field order; only the output order
         * is affected.
         */
        @Override
        public String toString() {
            return "LevelInfoBean{" +
                    "desc='" + desc + '\'' +
                    ", progress=" + progress +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * Used by both tags and newly_tags, so the two lists have the same shape; name_head and
     * name_tail are separate strings beside name, and nothing here joins them.
     */
    public static class TagsBean {
        private String desc;
        private String desc_color;
        private String name;
        private Map<?, ?> route;
        private String name_head;
        private String name_tail;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc_color() {
            return desc_color;
        }

        public void setDesc_color(String desc_color) {
            this.desc_color = desc_color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public String getName_head() {
            return name_head;
        }

        public void setName_head(String name_head) {
            this.name_head = name_head;
        }

        public String getName_tail() {
            return name_tail;
        }

        public void setName_tail(String name_tail) {
            this.name_tail = name_tail;
        }

        @Override
        public String toString() {
            return "TagsBean{" +
                    "desc='" + desc + '\'' +
                    ", desc_color='" + desc_color + '\'' +
                    ", name='" + name + '\'' +
                    ", route=" + route +
                    ", name_head='" + name_head + '\'' +
                    ", name_tail='" + name_tail + '\'' +
                    '}';
        }
    }

    /**
     * Bound from group_auth_groups_info as a single object, not a list; a JSON array under that
     * key would make the parse fail.
     */
    public static class GroupTagBean {
        /**
         * A missing key leaves 0, which this class cannot tell apart from a real id of 0.
         */
        private int auth_group_id;
        private String content;
        private Map<?, ?> route;

        public int getAuth_group_id() {
            return auth_group_id;
        }

        public void setAuth_group_id(int auth_group_id) {
            this.auth_group_id = auth_group_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        @Override
        public String toString() {
            return "GroupTagBean{" +
                    "auth_group_id=" + auth_group_id +
                    ", content='" + content + '\'' +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * One entry of hot_videos, with logo_url, mp4_url and user_icon held as plain strings that
     * nothing here checks or parses.
     */
    public static class HotVideo {
        private String logo_url;
        private String mp4_url;
        private String user_icon;
        private String name;
        private Map<?, ?> route;

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getMp4_url() {
            return mp4_url;
        }

        public void setMp4_url(String mp4_url) {
            this.mp4_url = mp4_url;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        /**
         * Prints all five fields, with route last through the map's own toString.
         */
        @Override
        public String toString() {
            return "HotVideo{" +
                    "logo_url='" + logo_url + '\'' +
                    ", mp4_url='" + mp4_url + '\'' +
                    ", user_icon='" + user_icon + '\'' +
                    ", name='" + name + '\'' +
                    ", route=" + route +
                    '}';
        }
    }
}
