/*
 * Models a coloured barrage message and fills itself from a JSON object through parse. The
 * object's "u" block becomes realUserInfo, "color" becomes color, "hide" becomes hideUserInfo, and
 * "text" is copied straight across. Each nested class has its own toString that delegates to
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.util.ValidationUtils;

import json.JsonUtil;

import org.json.JSONObject;

public class ColorBarrageIM {

    public String text;
    public ColorBarrageIM.RealUserInfo realUserInfo;
    public ColorBarrageIM.SummaryColor color;
    public ColorBarrageIM.HideUserInfo hideUserInfo;

    public static class RealUserInfo {
        public String id, name, icon, tag, pendant_path;
        public int vip;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    public static class SummaryColor {
        public String name, text, back1, back2;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    public static class HideUserInfo {
        public String hide_name;
        public String hide_icon;
        public String hide_location;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    /**
     * A null object returns at once and leaves every field as it was. A block that is absent from
     * the object also leaves its field unchanged rather than clearing it. So parsing into a reused
     * instance can keep an earlier sender, colour or hidden identity.
     */
    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }

        // optJSONObject returns null when "u" is missing or not an object, and the block is then
        // skipped.
        if (obj.optJSONObject("u") != null) {
            realUserInfo = new ColorBarrageIM.RealUserInfo();
            JSONObject uO = obj.optJSONObject("u");
            realUserInfo.id = uO.optString("id");
            realUserInfo.icon = uO.optString("icon");
            realUserInfo.name = uO.optString("name");
            // optInt yields 0 when vip is missing or not numeric.
            realUserInfo.vip = uO.optInt("vip");
            realUserInfo.tag = uO.optString("tag");
            realUserInfo.pendant_path = uO.optString("pendant_path");
        }

        // text is always reassigned, and optString gives an empty string when the key is absent.
        text = obj.optString("text");

        if (obj.optJSONObject("color") != null) {
            JSONObject colorO = obj.optJSONObject("color");
            color = new ColorBarrageIM.SummaryColor();
            color.name = colorO.optString("name");
            color.text = colorO.optString("text");
            color.back1 = colorO.optString("back1");
            color.back2 = colorO.optString("back2");
        }

        if (obj.optJSONObject("hide") != null) {
            JSONObject hideUserO = obj.optJSONObject("hide");
            hideUserInfo = new ColorBarrageIM.HideUserInfo();
            hideUserInfo.hide_name = hideUserO.optString("hide_name");
            hideUserInfo.hide_icon = hideUserO.optString("hide_icon");
            hideUserInfo.hide_location = hideUserO.optString("hide_location");
            // A hide block that fails the hide_name check is dropped and hideUserInfo goes back to
            // null. So any non-null hideUserInfo left after parse passed this check.
            if (ValidationUtils.isStringEmpty(hideUserInfo.hide_name)) {
                hideUserInfo = null;
            }
        }
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
