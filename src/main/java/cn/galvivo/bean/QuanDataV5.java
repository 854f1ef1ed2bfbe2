package cn.galvivo.bean;

import json.JsonUtil;
import org.json.JSONObject;
import cn.galvivo.ormlite.model.LabelBean;

/**
 * One item of a square/topic feed (the "obs" list) as ServerHandler.parseQuanDataV5 reads it: the
 * feed item of UserDynamicData (its first-commit readers, TaskRecommendAdapter, QuanRecUserAdapter and
 * GroupBasicSettingActivity, name its User, User.RecUser, Topic, Live and Video) plus the live flag
 * and honour label. UserVideoData extends it.
 */
public class QuanDataV5 extends UserDynamicData implements java.io.Serializable {
    private Integer is_on_live;
    private JSONObject live_route;
    private LabelBean honourLabel;
    private User user;

    public void setIs_on_live(Integer is_on_live) {
        this.is_on_live = is_on_live;
    }

    public void setLive_route(JSONObject live_route) {
        this.live_route = live_route;
    }

    public void setHonourLabel(LabelBean honourLabel) {
        this.honourLabel = honourLabel;
    }

    /** The maker, in the type the readers name (QuanDataV5.User, UserVideoData.User). */
    @Override
    public void setUser(JSONObject object) {
        if (object != null) {
            this.user = JsonUtil.fromJson(object, User.class);
        }
    }

    @Override
    public User getUser() {
        return user;
    }

    /** A feed item's maker; the group settings list their admins and members with it too. */
    public static class User extends UserDynamicData.User {
    }

    /** The video an item's target holds, with the action banners UserVideoAdapter shows under it. */
    public static class Video extends UserDynamicData.Video {
        public Actions actions;
        /** The frame drawn over the work's player (TaskRecommendAdapter). */
        public String border_image_url;
    }

    /** The action banners under a video: a picture of width x height, or a row of buttons. */
    public static class Actions {
        public String logo_url;
        public int width;
        public int height;
        public JSONObject route;
        public java.util.List<Banner> list;
    }

    public static class Banner {
        public String icon_url;
        public int width;
        public int height;
        public int button_type;
        public JSONObject route;
    }

    /** The living users the follow page's top row shows (QuanLiveAdapter): a null id is its 更多 tile. */
    public static class RecLives implements java.io.Serializable {
        public static class Live implements java.io.Serializable {
            public String id;
            public String icon;
            public java.util.Map live_route;
        }
    }
}
