/*
 * Parses a template JSON object into public fields through ParseInterface.parse. That method keeps
 * the whole JSONObject, copies named keys into typed fields and returns itself, so callers can use
 * the result directly.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.network.interfaces.ParseInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateDetailInfo implements ParseInterface {
    public String tail;
    public JSONObject header;
    public JSONArray photos;
    public String text_page;
    public String audio;
    public boolean allow_header_transition;
    public JSONObject size;
    public String code;
    public String template_id;
    public JSONArray source;
    public String marquee;
    public String video_transition;

    /**
     * Holds the exact JSONObject passed to parse, not a copy, so later changes to that object show
     * through this field.
     */
    public JSONObject templateJson;

    /**
     * Uses org.json opt getters. A missing String key yields an empty string, a missing object or
     * array yields null, and a missing boolean yields false, so absent keys never throw. A null
     * json throws NullPointerException right after templateJson is set.
     */
    @Override
    public Object parse(JSONObject json) {
        this.templateJson = json;
        this.header = json.optJSONObject("header");
        this.tail = json.optString("tail");
        this.photos = json.optJSONArray("photos");
        this.audio = json.optString("audio");
        this.allow_header_transition = json.optBoolean("allow_header_transition");
        this.size = json.optJSONObject("size");
        this.code = json.optString("code");
        this.template_id = json.optString("template_id");
        this.source = json.optJSONArray("source");
        this.marquee = json.optString("marquee");
        this.video_transition = json.optString("video_transition");
        this.text_page = json.optString("text_page");
        return this;
    }
}
