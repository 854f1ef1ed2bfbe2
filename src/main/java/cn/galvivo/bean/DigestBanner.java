package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.Map;

/**
 * A banner on the "mine" page (user config "banners") and at the top of the live hall (the
 * station's "banner"). Gson fills it from the server's JSON; its fields come in with the screens
 * that read them.
 */
public class DigestBanner implements java.io.Serializable {
    public Integer id;
    @SerializedName("logo_url")
    public String logoUrl;
    /** The jump the banner opens. */
    public Map<?, ?> route;
    /** The same jump where a page holds it as JSON (not sent by the server). */
    public transient JSONObject routeObj;

    public Integer getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public JSONObject getRouteObj() {
        return routeObj;
    }
}
