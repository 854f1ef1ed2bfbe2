// Part of the stand-in for the app's backend server, which cannot be had here: the splash ad
// settings the ad operator sets. With -Dhost.ads=on the server's answer to
// GET /cv_common/ad_settings says ad_show, so the start opens the splash ad page; the ad SDK stand-ins fill
// nothing, and the page goes on by its own no-fill path. Without it the seed's settings stand.
package server;

import com.google.gson.JsonObject;

public class AdSettingsEndpoints {
    private static final boolean adShow = "on".equals(System.getProperty("host.ads"));

    private final JsonObject adSettings;

    public AdSettingsEndpoints(JsonObject adSettings) {
        this.adSettings = adSettings;
    }

    public String handle(String path, String body) {
        if (!adShow || !path.equals("/cv_common/ad_settings")) {
            return null;
        }
        JsonObject data = adSettings.deepCopy();
        data.addProperty("ad_show", true);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}
