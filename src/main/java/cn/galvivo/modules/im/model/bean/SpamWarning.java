package cn.galvivo.modules.im.model.bean;

import org.json.JSONObject;

/**
 * The chat's warning about a suspicious sender: title, text, icon and a route with its text.
 */
public class SpamWarning {
    public String title;
    public String content;
    public String icon_url;
    public String route_text;
    public JSONObject route;

    public void processData(JSONObject data) {
        title = data.optString("title");
        content = data.optString("content");
        icon_url = data.optString("icon_url");
        route_text = data.optString("route_text");
        route = data.optJSONObject("route");
    }
}
