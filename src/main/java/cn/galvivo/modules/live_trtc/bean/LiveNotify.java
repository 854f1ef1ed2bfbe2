/*
 * Holds a live notice for the FlyBean path and fills itself from JSON in parse.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.util.LogUtil;

import json.JsonUtil;

import org.json.JSONObject;

public class LiveNotify implements FlyBean {

    public String text;
    public long ts;
    public double i;
    public String icon_url;
    public JSONObject route;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * A missing i defaults to 1 and a missing ts to 0, and route is null unless it is an object. A
     * null obj throws inside the try and is only logged, which leaves every field unchanged.
     */
    public void parse(JSONObject obj) {
        try {
            i = obj.optDouble("i", 1);
            ts = obj.optLong("ts", 0);
            text = obj.optString("text");
            icon_url = obj.optString("icon_url");
            route = obj.optJSONObject("route");
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }


}
