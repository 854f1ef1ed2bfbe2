/*
 * Holds one item of a live-room system message: option and content text, colour and style
 * settings, a route map and an image with its width and height, printed as JSON by toString.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.Map;

public class LiveSystemMsgBeanItem {
    public static final String OPTION_PROFILE = "profile";
    public static final String OPTION_FOLLOW = "follow";
    public static final String OPTION_SHARE = "share";
    public static final String OPTION_ROUTE = "route";
    
    public String kind;
    public String option;
    public String content;

    public String color;
    public int style;
    public int underline;

    public Map<Object, Object> route;

    public String img_url;
    public int img_w;
    public int img_h;

    @Override
    public String toString() {
        // Passes this whole object to JsonUtil.toJson, so the output follows that library's rules
        // for each public field.
        return JsonUtil.toJson(this);
    }
}
