// Part of the stand-in for the app's backend server, which cannot be had here: the earlier
// recommend page (MainHot3Fragment, GET /v9/station/recommend): the recommend tabs and one tab's
// feed items in one answer, both from what HomeEndpoints answers for the newer page's tabs
// (/v11/station/recommend/tabs) and feeds (/v11/station/recommend/feeds). handle() returns null
// for every other path. The interest groups (GET /v1/group/interest, InterestGroupFragment): the
// groups FindEndpoints keeps, most members first, a page from "start" of "length", each with the
// signed-in user's role in it (0 owner, 1 admin, 2 member, 3 none, as GroupMemberEndpoints counts it),
// its tags' words and the route that opens it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendPageEndpoints {
    private final Object lock;
    private final HomeEndpoints home;
    private final FindEndpoints find;

    public RecommendPageEndpoints(Object lock, HomeEndpoints home, FindEndpoints find) {
        this.lock = lock;
        this.home = home;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (p: the query values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/v1/group/interest")) return interestGroups(p, me);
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

    private String interestGroups(Map<String, String> p, Integer me) {
        int start = number(p.get("start"), 0);
        int length = number(p.get("length"), 20);
        JsonArray groups = new JsonArray();
        synchronized (lock) {
            List<JsonObject> all = find.byMembers();
            for (int i = start; i < all.size() && i < start + length; i++) {
                JsonObject g = all.get(i);
                JsonObject d = new JsonObject();
                d.addProperty("group_id", g.get("group_id").getAsString());
                d.addProperty("title", g.get("name").getAsString());
                if (g.has("desc")) d.addProperty("desc", g.get("desc").getAsString());
                d.addProperty("logo_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
                d.addProperty("kind", 1);  // an interest group (2: a class group, 4: a family group)
                d.addProperty("role", role(g, me));
                JsonArray tags = new JsonArray();
                if (g.has("tags")) {
                    for (JsonElement t : g.getAsJsonArray("tags")) tags.add(t.getAsJsonObject().get("desc").getAsString());
                }
                d.add("tag", tags);
                d.add("group_route", FindEndpoints.groupRoute(g));
                d.add("icon_route", FindEndpoints.groupRoute(g));
                groups.add(d);
            }
        }
        JsonObject data = new JsonObject();
        data.add("groups", groups);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer.toString();
    }

    private static int role(JsonObject g, Integer me) {
        if (me == null) return 3;
        if (g.has("owner_id") && g.get("owner_id").getAsInt() == me) return 0;
        if (g.has("admin_ids")) {
            for (JsonElement a : g.getAsJsonArray("admin_ids")) if (a.getAsInt() == me) return 1;
        }
        return FindEndpoints.members(g).contains(me) ? 2 : 3;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
