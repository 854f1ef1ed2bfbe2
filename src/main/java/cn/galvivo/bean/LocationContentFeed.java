/*
 * Gson reads the feed item's "data" object into content, while the target_type comes from
 * NewFindBean.
 */
package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** An album of the same-city feed (target_type "content"): its cover, text, photos, maker and distance. */
public class LocationContentFeed extends NewFindBean {
    @SerializedName("data")
    public ContentData content;

    public static class ContentData implements java.io.Serializable {
        public String id;
        public String desc;
        public String distance;
        @SerializedName("photo_count")
        public int photoCount;
        /**
         * Here logo_url is an object holding a path, not a URL string as in LocationVideoFeed.
         */
        public Logo logo_url;
        public FeedUser user;
        public Map route;
        @SerializedName("user_route")
        public Map userRoute;
    }

    public static class Logo implements java.io.Serializable {
        public String logo_path;
    }

    /**
     * Also holds the video feed's maker, through LocationVideoFeed.VideoData.user.
     */
    public static class FeedUser implements java.io.Serializable {
        public String id;
        public String name;
        public String icon_url;
        public Map route;
    }
}
