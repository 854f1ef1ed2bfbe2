// Part of the stand-in for the app's backend server, which cannot be had here: the home tab's group
// page (GET /v11/station/group). On its first page it lists the groups the signed-in user is a member
// of ("my_groups", with how many) and the groups with most members ("hot_groups"), from the groups
// FindEndpoints keeps; every page holds the works the stand-in keeps, a page at a time, each marked
// with the page to ask for next. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final FindEndpoints find;

    public HomeEndpoints(Object lock, Map<Integer, JsonObject> posts, FindEndpoints find) {
        this.lock = lock;
        this.posts = posts;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v11/station/group")) {
            return null;
        }
        synchronized (lock) {
            int page = 0;
            try {
                page = Integer.parseInt(p.getOrDefault("page", "0"));
            } catch (NumberFormatException e) {
                // page 0
            }
            JsonArray items = new JsonArray();
            if (page == 0) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject g : find.byMembers()) {
                    if (me != null && FindEndpoints.members(g).contains(me)) mine.add(g);
                }
                if (!mine.isEmpty()) {
                    JsonObject section = groups("my_groups", mine);
                    section.addProperty("user_joined_count", mine.size());
                    items.add(section);
                }
                List<JsonObject> hot = find.byMembers();
                if (!hot.isEmpty()) items.add(groups("hot_groups", hot));
            }
            List<JsonObject> works = new ArrayList<>(posts.values());
            for (int i = page * FindEndpoints.PAGE; i < works.size() && i < (page + 1) * FindEndpoints.PAGE; i++) {
                JsonObject item = find.findItem(works.get(i), me);
                item.addProperty("page", page + 1);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", 200);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
            return answer.toString();
        }
    }

    private static JsonObject groups(String type, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject g : found) {
            JsonObject d = new JsonObject();
            d.addProperty("id", g.get("group_id").getAsString());
            d.addProperty("name", g.get("name").getAsString());
            d.addProperty("logo_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
            d.addProperty("member_count", FindEndpoints.members(g).size());
            d.add("route", FindEndpoints.groupRoute(g));
            list.add(d);
        }
        JsonObject section = new JsonObject();
        section.addProperty("target_type", type);
        section.add("data", list);
        return section;
    }
}
