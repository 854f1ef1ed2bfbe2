/*
 * Holds one user's profile as parsed from the server, for the screens that show a user card. No
 * field carries a mapping annotation, so under Gson's default naming each field name must equal
 * its JSON key, and renaming a field stops it being filled. Numbers and flags are boxed, so a
 * missing key leaves null rather than 0. Most getters pass that null on, while getHost_level,
 * getVip and isSecretUser turn it into 0. Java serialization of an instance needs every non-null
 * nested object (guardian, week user, tags, route map) to be Serializable as well.
 */
package cn.galvivo.bean;

/**
 * A user's profile page data (data of /v3/user/{id}/info), parsed by ServerHandler.parseColorUserInfo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them (the live
 * room's user card: counts, scores, week star, guardian, noble dress, tags, the room's mute/manager flags).
 */
public class ColorUserInfo implements java.io.Serializable {
    private String id;
    private String name;
    private String icon_url;
    private String location;
    private String signature;
    /**
     * Null when the server omits the count; unboxing it straight into an int throws
     * NullPointerException.
     */
    private Integer followers_count;
    private Integer followings_count;
    /**
     * Kept as a String, so the value is shown as sent and never parsed as a number.
     */
    private String accept_score_res;
    private String giving_score_res;
    private String level_head_img_url;
    /**
     * A nested object parsed with its own type; null when the key is missing, so the week star
     * part of a card must check it first.
     */
    private cn.galvivo.modules.live_trtc.bean.LiveUserInfo week_user_info;
    private TopGuardian top_guardian;
    private String noble_head_wear;
    private String noble_start_color;
    private String noble_end_color;
    private Integer follow_state;
    private java.util.List<LiveTagBean> live_tag;
    /**
     * Three states: true, false, or null when the key is absent; a caller writing if
     * (getLive_mute()) fails with NullPointerException on null.
     */
    private Boolean live_mute;
    private Integer live_manager;
    // The badges and host level the dress-up page's card preview shows
    private String wealth_level_icon_live;
    /**
     * The getter keeps this exact spelling, which is also the key that fills the field.
     */
    private String certifcation_icon;
    private String friended_url;
    private String noble_url;
    private String guardian_url;
    private Integer host_level;
    /** 1 for a mystery user, whose card shows no profile. */
    private Integer is_secret_user;

    public String getWealth_level_icon_live() {
        return wealth_level_icon_live;
    }

    public String getCertifcation_icon() {
        return certifcation_icon;
    }

    public String getFriended_url() {
        return friended_url;
    }

    public String getNoble_url() {
        return noble_url;
    }

    public String getGuardian_url() {
        return guardian_url;
    }

    /** 0 when the server sends none. */
    public int getHost_level() {
        // A missing level reads as 0. With no host_level key the field stays null and this returns
        // 0, so callers can use the result as an int directly.
        return host_level == null ? 0 : host_level;
    }

    /**
     * Returns an int rather than a boolean, so callers compare it with 1; a missing key yields 0
     * and the user is treated as ordinary.
     */
    public int isSecretUser() {
        return is_secret_user == null ? 0 : is_secret_user;
    }

    // What the fans group's user card (LiveFansGroupUserInfoDialog) shows: the dress-up card, VIP
    // level, diamonds given and received, the wealth card background, the level images and level
    private String card;
    private Integer vip;
    /**
     * Diamond totals arrive as Strings and are displayed as sent; any arithmetic needs parsing
     * first.
     */
    private String user_send_diamond_count;
    private String user_receive_diamond_count;
    private String wealth_level_bg_url;
    private String level_top_img_url;
    /**
     * Unlike vip and host_level, getCur_level hands this back boxed, so callers may get null.
     */
    private Integer cur_level;

    public String getCard() {
        return card;
    }

    /** 0 when the server sends none. */
    public int getVip() {
        return vip == null ? 0 : vip;
    }

    public String getUser_send_diamond_count() {
        return user_send_diamond_count;
    }

    public String getUser_receive_diamond_count() {
        return user_receive_diamond_count;
    }

    public String getWealth_level_bg_url() {
        return wealth_level_bg_url;
    }

    public String getLevel_top_img_url() {
        return level_top_img_url;
    }

    public Integer getCur_level() {
        return cur_level;
    }

    /** The card's name for icon_url. */
    public String getIcon() {
        // Reads the same field as getIcon_url, so setIcon_url changes what both return.
        return icon_url;
    }

    // A maker's place in a work's ranking (CreateRankAdapter: 1 to 3 wear a crown) and their page's route
    private Integer crown;
    /**
     * A raw Map; under Gson's default handling nested objects become maps and JSON numbers become
     * Double values.
     */
    private java.util.Map route;

    public Integer getCrown() {
        return crown;
    }

    /**
     * Returns the held map itself, so a caller that edits it also changes this profile's route.
     */
    public java.util.Map getRoute() {
        return route;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(Integer followers_count) {
        this.followers_count = followers_count;
    }

    public Integer getFollowings_count() {
        return followings_count;
    }

    public void setFollowings_count(Integer followings_count) {
        this.followings_count = followings_count;
    }

    public String getAccept_score_res() {
        return accept_score_res;
    }

    public void setAccept_score_res(String accept_score_res) {
        this.accept_score_res = accept_score_res;
    }

    public String getGiving_score_res() {
        return giving_score_res;
    }

    public void setGiving_score_res(String giving_score_res) {
        this.giving_score_res = giving_score_res;
    }

    public String getLevel_head_img_url() {
        return level_head_img_url;
    }

    public void setLevel_head_img_url(String level_head_img_url) {
        this.level_head_img_url = level_head_img_url;
    }

    public cn.galvivo.modules.live_trtc.bean.LiveUserInfo getWeek_user_info() {
        return week_user_info;
    }

    public void setWeek_user_info(cn.galvivo.modules.live_trtc.bean.LiveUserInfo week_user_info) {
        this.week_user_info = week_user_info;
    }

    public TopGuardian getTop_guardian() {
        return top_guardian;
    }

    public void setTop_guardian(TopGuardian top_guardian) {
        this.top_guardian = top_guardian;
    }

    public String getNoble_head_wear() {
        return noble_head_wear;
    }

    public void setNoble_head_wear(String noble_head_wear) {
        this.noble_head_wear = noble_head_wear;
    }

    public String getNoble_start_color() {
        return noble_start_color;
    }

    public void setNoble_start_color(String noble_start_color) {
        this.noble_start_color = noble_start_color;
    }

    public String getNoble_end_color() {
        return noble_end_color;
    }

    public void setNoble_end_color(String noble_end_color) {
        this.noble_end_color = noble_end_color;
    }

    public Integer getFollow_state() {
        return follow_state;
    }

    public void setFollow_state(Integer follow_state) {
        this.follow_state = follow_state;
    }

    /**
     * The list held by this object, or null when the profile has no tags; callers must check for
     * null before iterating.
     */
    public java.util.List<LiveTagBean> getLive_tag() {
        return live_tag;
    }

    public void setLive_tag(java.util.List<LiveTagBean> live_tag) {
        this.live_tag = live_tag;
    }

    public Boolean getLive_mute() {
        return live_mute;
    }

    public void setLive_mute(Boolean live_mute) {
        this.live_mute = live_mute;
    }

    public Integer getLive_manager() {
        return live_manager;
    }

    public void setLive_manager(Integer live_manager) {
        this.live_manager = live_manager;
    }
}
