/*
 * Maps one user to a row of table "user" through ORMLite, and the same object also holds user data
 * read from JSON. Fields marked @DatabaseField are the stored columns. The many public fields and
 * the unannotated private ones live only in memory and, unless they are transient, travel with
 * Java serialization. UserList subclasses it to store the same columns in its own table with a
 * list type added. parseUser1 fills a small subset of fields from a JSONObject, and three nested
 * Serializable classes hold the per-user config, the popularity badge and the name tag.
 */
package cn.galvivo.ormlite.model;

import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.Level;
import cn.galvivo.modules.main.ui.views.MineHeaderView;
import cn.galvivo.ormlite.OrmliteUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.List;
import java.util.Map;

/**
 * User row (table "user").
 */
@DatabaseTable(tableName = "user")
public class User implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local key that the database assigns on insert. It stays null on a freshly built User until
     * the row is created, and parseUser1 never writes it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Filled by parseUser1 from the JSON key "id" and indexed for lookups. It is a separate column
     * from both the local id and userId, and each of the three is set on its own.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "address")
    private String address;
    @DatabaseField(columnName = "age")
    private String age;
    @DatabaseField(columnName = "albums_count")
    private Integer albumsCount;
    /**
     * One of the three indexed columns in this class, together with id_in_server and open_id.
     */
    @DatabaseField(columnName = "atk", index = true)
    private String atk;
    /**
     * Kept as text, not as a date. Nothing here parses it, so it holds exactly what the setter was
     * given.
     */
    @DatabaseField(columnName = "created_at")
    private String createdAt;
    @DatabaseField(columnName = "fav_count")
    private Integer favCount;
    @DatabaseField(columnName = "follow_state")
    private Integer followState;
    @DatabaseField(columnName = "followers_count")
    private Integer followersCount;
    /**
     * A separate column from followers_count. Setting one never updates the other, and the same
     * holds for the followings pair.
     */
    @DatabaseField(columnName = "followers_count_v2")
    private Integer followers_count_v2;
    @DatabaseField(columnName = "followings_count")
    private Integer followingsCount;
    @DatabaseField(columnName = "followings_count_v2")
    private Integer followings_count_v2;
    @DatabaseField(columnName = "friends_count")
    private Integer friendsCount;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "icon")
    private String icon;
    @DatabaseField(columnName = "icon_url")
    private String iconUrl;
    @DatabaseField(columnName = "im_id")
    private String imId;
    @DatabaseField(columnName = "info")
    private String info;
    @DatabaseField(columnName = "intimacy")
    private String intimacy;
    @DatabaseField(columnName = "invite_state")
    private Integer inviteState;
    /**
     * With DataType.SERIALIZABLE, ORMLite stores the whole Level object as serialized bytes in one
     * column. Level must stay Serializable and compatible with bytes already stored, or reading
     * older rows fails.
     */
    @DatabaseField(columnName = "level", dataType = DataType.SERIALIZABLE)
    private Level level;
    @DatabaseField(columnName = "like_count")
    private Integer likeCount;
    @DatabaseField(columnName = "like_videos_count")
    private Integer likeVideosCount;
    /**
     * The transient route maps (member, play and visitor) have no column and are skipped by Java
     * serialization, so they are null on a User loaded from the database or restored from a
     * serialized copy.
     */
    private transient Map member_route;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "open_id", index = true)
    private String openId;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;
    @DatabaseField(columnName = "platform")
    private String platform;
    @DatabaseField(columnName = "play_count")
    private Integer playCount;
    private transient Map play_route;
    @DatabaseField(columnName = "rank")
    private String rank;
    @DatabaseField(columnName = "recommendation")
    private String recommendation;
    @DatabaseField(columnName = "scenes_count")
    private Integer scenesCount;
    /**
     * No column and not transient: the selection survives Java serialization but is never saved to
     * the table.
     */
    private Boolean selected;
    @DatabaseField(columnName = "seq")
    private String seq;
    /**
     * Public and also reached through getStorage and setStorage; both paths write the same stored
     * column.
     */
    @DatabaseField(columnName = "storage")
    public String storage;
    @DatabaseField(columnName = "unread_play")
    private Integer unread_play;
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    @DatabaseField(columnName = "videos_count")
    private Integer videosCount;
    @DatabaseField(columnName = "vip")
    private Integer vip;
    @DatabaseField(columnName = "vip_remaining")
    private Integer vipRemaining;
    @DatabaseField(columnName = "visit_time")
    private String visitTime;
    @DatabaseField(columnName = "integral")
    private String integral;
    @DatabaseField(columnName = "integral_time")
    private String integralTime;
    @DatabaseField(columnName = "large_icon")
    private String largeIcon;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "rank_num")
    private Integer rankNum;
    @DatabaseField(columnName = "sign")
    private String sign;
    @DatabaseField(columnName = "unread_visitor")
    private Integer unread_visitor;
    @DatabaseField(columnName = "user_type")
    private Integer userType;
    private transient Map visitor_route;
    @DatabaseField(columnName = "interest")
    private String interest;
    public Integer beans_count;
    /**
     * Non-transient maps such as beans_route and route are written when a User is serialized, so
     * any value put in them must itself be serializable, or writeObject throws
     * NotSerializableException.
     */
    public Map beans_route;
    /** The user's page route (a material card's author, MaterialSquareUserPageFragAdapter). */
    public Map route;
    public Boolean bind_telephone;
    /** A third-party sign-in whose account still needs a phone bound (ServerHandler.parseUser). */
    public boolean need_bind_phone;
    /**
     * Primitive ints such as crown, role and visitor_total read 0 when unset, so a 0 cannot be
     * told apart from a value that never arrived.
     */
    public int crown;
    public String cur_level;
    public String desc_text;
    public Integer discount_amount = 0;  // No column keeps it, so a row read back holds 0, as the parser reads a missing key (MineHeaderView.bindUser)
    public Map discount_route;
    public Map followers_route;
    public Map followings_route;
    public Map friends_route;
    public Integer has_signed = 0;  // No column keeps it, so a row read back holds 0, as the parser reads a missing key (MineHeaderView.bindUser)
    public int host_level;
    public Boolean in_black_list;
    public Boolean is_default_signature;
    public String level_head_img_url;
    public String level_top_img_url;
    public Integer live_manager;
    public boolean live_mute;
    public int new_user_task_done;
    public int new_user_total_task;
    public String pendant_path;
    public Map pendant_route;
    public String pendant_url;
    /**
     * Has no column, unlike phoneNumber, which is stored as phone_number and has its own getter
     * and setter. The two fields are independent, and only phoneNumber is saved.
     */
    public String phone_number;
    public List<Photo> photos;
    /**
     * Popular and Tag are nested Serializable classes, so they travel with a serialized User, but
     * neither has a column.
     */
    public Popular popular;
    public int role;
    public Map sign_route;
    public Integer sign_style = 0;  // No column keeps it, so a row read back holds 0, as the parser reads a missing key (MineHeaderView.bindUser)
    public String stamp_url;
    public String summary;
    public Tag tag;
    public String task_url;
    public String user_receive_cm_count;
    public String user_receive_diamond_count;
    public String user_send_diamond_count;
    public String vip_remind;
    public int visitor_total;
    public String wealth_level_bg_url;
    public String wealth_level_icon;
    public String wealth_level_icon_live;
    public String wealth_level_icon_url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Integer getAlbumsCount() {
        return albumsCount;
    }

    public void setAlbumsCount(Integer albumsCount) {
        this.albumsCount = albumsCount;
    }

    public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getFavCount() {
        return favCount;
    }

    public void setFavCount(Integer favCount) {
        this.favCount = favCount;
    }

    public Integer getFollowState() {
        return followState;
    }

    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public void setFollowers_count_v2(Integer followers_count_v2) {
        this.followers_count_v2 = followers_count_v2;
    }

    public Integer getFollowers_count_v2() {
        return followers_count_v2;
    }

    public Integer getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(Integer followingsCount) {
        this.followingsCount = followingsCount;
    }

    public void setFollowings_count_v2(Integer followings_count_v2) {
        this.followings_count_v2 = followings_count_v2;
    }

    public Integer getFollowings_count_v2() {
        return followings_count_v2;
    }

    public void setFriendsCount(Integer friendsCount) {
        this.friendsCount = friendsCount;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(String intimacy) {
        this.intimacy = intimacy;
    }

    public void setInviteState(Integer inviteState) {
        this.inviteState = inviteState;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getLikeVideosCount() {
        return likeVideosCount;
    }

    public void setLikeVideosCount(Integer likeVideosCount) {
        this.likeVideosCount = likeVideosCount;
    }

    public void setMember_route(Map member_route) {
        this.member_route = member_route;
    }

    public Map getMember_route() {
        return member_route;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public void setPlay_route(Map play_route) {
        this.play_route = play_route;
    }

    public Map getPlay_route() {
        return play_route;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /** The user's rank in a post bar ("30" creator, "20" manager, "10" member). */
    public String getRank() {
        return rank;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    // RecommendFriendsAdapter's description line
    public String getRecommendation() {
        return recommendation;
    }

    public void setScenesCount(Integer scenesCount) {
        this.scenesCount = scenesCount;
    }

    // PostMemberFragment's rows (a row never picked is not selected)
    public Boolean getSelected() {
        // Returns false, never null, when selected was never set, because the null check
        // short-circuits: null gives false and Boolean.TRUE gives true. The primitive result is
        // boxed again on return.
        return selected != null && selected;
    }

    public Integer getScenesCount() {
        return scenesCount;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setUnread_play(Integer unread_play) {
        this.unread_play = unread_play;
    }

    public Integer getUnread_play() {
        return unread_play;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIntegralTime(String integralTime) {
        this.integralTime = integralTime;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setRankNum(Integer rankNum) {
        this.rankNum = rankNum;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUnread_visitor(Integer unread_visitor) {
        this.unread_visitor = unread_visitor;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setVisitor_route(Map visitor_route) {
        this.visitor_route = visitor_route;
    }

    public String getInterest() {
        return interest;
    }

    /** The "mine" page's grid, banners and list as the server configures them for this user. */
    public transient UserConfig userConfig;

    /**
     * The profile fields of a user in a list (senders, producers): no privileges are saved and
     * no settings change, unlike ServerHandler.parseUser.
     */
    public void parseUser1(org.json.JSONObject json) {
        // The JSON "id" goes to idInServer, not to the generated local id, so parsing never
        // changes the row key.
        setIdInServer(OrmliteUtils.getInteger(json, "id"));
        setName(OrmliteUtils.getString(json, "name"));
        setIcon(OrmliteUtils.getString(json, "icon"));
        setIconUrl(OrmliteUtils.getString(json, "icon_url"));
        setGender(OrmliteUtils.getString(json, "gender"));
        setVip(OrmliteUtils.getInteger(json, "vip"));
        setFollowState(OrmliteUtils.getInteger(json, "follow_state"));
        // org.json's optString gives an empty string rather than null when "pendant_url" is
        // absent. Only these eight fields change; every other field keeps whatever value it
        // already had.
        pendant_url = json.optString("pendant_url");
    }

    /**
     * Serializable, but the userConfig field above is transient and has no column, so it is null
     * on a User restored from either a serialized copy or the database.
     */
    public static class UserConfig implements java.io.Serializable {
        public List<MineHeaderView.MineItem> gridItems;
        public List<DigestBanner> banners;
        public List<MineHeaderView.MineItem> listItems;
    }

    /** Popularity badge sent with a user. */
    public static class Popular implements java.io.Serializable {
        public String count;
        public String desc;
        public boolean show;
    }

    /** Coloured tag shown next to a user's name. */
    public static class Tag implements java.io.Serializable {
        /**
         * A primitive int, so a Tag built without an id holds 0. The two colours are plain
         * strings, and nothing here parses them.
         */
        public int id;
        public String text;
        public String text_color;
        public String background_color;
    }

    /** Sets the interest (LoginActivity calls it by this name). */
    public void setinterest(String interest) {
        // interest has a column, so a value set here is written the next time this row is saved.
        this.interest = interest;
    }
}
