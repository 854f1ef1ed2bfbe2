package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** A video of the same-city feed (target_type "video"): its cover and size, text, maker and distance. */
public class LocationVideoFeed extends NewFindBean {
    @SerializedName("data")
    public VideoData video;

    public static class VideoData implements java.io.Serializable {
        public String id;
        public String desc;
        public String distance;
        public int width;
        public int height;
        @SerializedName("logo_url")
        public String logoUrl;
        public LocationContentFeed.FeedUser user;
        @SerializedName("route")
        public Map videoRoute;
    }
}
