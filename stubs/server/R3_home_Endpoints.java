// Part of the stand-in for the app's backend server, which cannot be had here: (r3 home) the earlier
// recommend page (MainHot3Fragment, GET /v9/station/recommend): the recommend tabs and one tab's
// feed items in one answer, both from what HomeEndpoints answers for the newer page's tabs
// (/v11/station/recommend/tabs) and feeds (/v11/station/recommend/feeds). handle() returns null
// for every other path.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class R3_home_Endpoints {
    private final HomeEndpoints home;

    public R3_home_Endpoints(HomeEndpoints home) {
        this.home = home;
    }

    /** The whole JSON answer for one of these paths (p: the query values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v9/station/recommend")) return null;
        JsonObject tabs = JsonParser.parseString(home.handle("/v11/station/recommend/tabs", p, me)).getAsJsonObject();
        Map<String, String> asked = new HashMap<>(p);
        String type = p.getOrDefault("type", "");
        if (type.isEmpty()) {
            // no tab asked yet: the server's selected one
            asked.put("type", tabs.getAsJsonObject("data").get("selected_type").getAsString());
        }
        JsonObject feeds = JsonParser.parseString(home.handle("/v11/station/recommend/feeds", asked, me)).getAsJsonObject();
        JsonObject data = tabs.getAsJsonObject("data");
        data.add("items", feeds.getAsJsonObject("data").get("items"));
        return tabs.toString();
    }
}
