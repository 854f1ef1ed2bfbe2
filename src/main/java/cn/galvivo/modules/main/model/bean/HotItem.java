package cn.galvivo.modules.main.model.bean;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An item of the station's hot list (a live room, an activity, a rank...). target holds the
 * item's target as the adapter reads it: strings and lists as sent, "user" as a User, "users" as
 * a list of User, "banners" as a HotItemTargetLiveRankList.
 */
public class HotItem {
    public String dm_item_id;
    public String target_type;
    /** The item's place in the list; the next page starts after it. */
    public String seq;
    /** The search word the operators give. */
    public String q;
    public String logo_url;
    public String reward_logo_url;
    public String reward_logo_svga_url;
    public String tagImageUrl;
    public String tag_icon_url;
    public String cert_icon_url;
    public JSONObject route;
    public HashMap target;
}
