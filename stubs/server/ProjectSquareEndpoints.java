// Part of the stand-in for the app's backend server, which cannot be had here: the project
// square's lists over the cooperations CourseEndpoints keeps (seed.json's "cooperations", with the members
// who joined since), and the 发现 page's category tabs of seed.json's "project_tabs" (id, name, the ids of
// the projects each lists).
// GET /workroom/material/synergy_project/tabs: the tabs. GET .../discover?id=&start=&length=: a page of a
// tab's projects (an unknown tab lists none). GET .../my_project?start=&length=: a page of the projects
// the signed-in user started or joined (401 when signed out). Each project as its card shows it: id, name,
// icon, region, member count, the first three members, no unread messages (read_msg keeps none), and a
// route to its page (synergy_project). Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ProjectSquareEndpoints {
    private static final String PREFIX = "/workroom/material/synergy_project/";
    private static final Map<BackendStandIn, ProjectSquareEndpoints> BY_SERVER = new WeakHashMap<>();

    private final CourseEndpoints cooperations;
    private final List<Integer> projectIds = new ArrayList<>();
    private final JsonArray tabs;

    /** Made with the server (its seed is read only then); of() finds it again for each request. */
    static synchronized void install(BackendStandIn server, CourseEndpoints cooperations, JsonObject seed) {
        BY_SERVER.put(server, new ProjectSquareEndpoints(cooperations, seed));
    }

    static synchronized ProjectSquareEndpoints of(BackendStandIn server) {
        return BY_SERVER.get(server);
    }

    private ProjectSquareEndpoints(CourseEndpoints cooperations, JsonObject seed) {
        this.cooperations = cooperations;
        if (seed.has("cooperations")) {
            for (JsonElement e : seed.getAsJsonArray("cooperations")) projectIds.add(e.getAsJsonObject().get("id").getAsInt());
        }
        tabs = seed.has("project_tabs") ? seed.getAsJsonArray("project_tabs") : new JsonArray();
    }

    /** The whole JSON answer for the path (p: the query values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.startsWith(PREFIX)) return null;
        switch (path.substring(PREFIX.length())) {
            case "tabs": {
                JsonArray list = new JsonArray();
                for (JsonElement e : tabs) {
                    JsonObject t = new JsonObject();
                    t.add("id", e.getAsJsonObject().get("id"));
                    t.add("name", e.getAsJsonObject().get("name"));
                    list.add(t);
                }
                JsonObject d = new JsonObject();
                d.add("tabs", list);
                return ok(d);
            }
            case "discover": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : tabs) {
                    if (!String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(p.get("id"))) continue;
                    for (JsonElement id : e.getAsJsonObject().getAsJsonArray("projects")) {
                        JsonObject project = project(id.getAsInt(), me);
                        if (project != null) {
                            project.remove("joined");
                            found.add(project);
                        }
                    }
                }
                return ok(page(found, p));
            }
            case "my_project": {
                if (me == null) return error(401, "请先登录");
                List<JsonObject> mine = new ArrayList<>();
                for (int id : projectIds) {
                    JsonObject project = project(id, me);
                    if (project != null && project.remove("joined").getAsBoolean()) mine.add(project);
                }
                return ok(page(mine, p));
            }
            default:
                return null;
        }
    }

    /** The project's card, with "joined" (whether me is a member) for my_project; null for no such project. */
    private JsonObject project(int id, Integer me) {
        Map<String, String> q = new HashMap<>();
        q.put("project_id", String.valueOf(id));
        q.put("start", "0");
        q.put("length", "3");
        JsonObject info = JsonParser.parseString(cooperations.handle(PREFIX + "project_info_whit_user", q, me)).getAsJsonObject();
        if (info.get("state").getAsInt() != 200) return null;
        JsonObject c = info.getAsJsonObject("data");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("project_name", c.get("project_name"));
        if (c.has("region")) o.add("region", c.get("region"));
        if (c.has("icon")) o.add("icon_url", c.get("icon"));
        o.add("user_count", c.get("user_count"));
        o.addProperty("msg_num", 0);
        JsonArray users = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("user_list")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject u = new JsonObject();
            u.add("id", m.get("id"));
            u.add("name", m.get("name"));
            u.add("iconUrl", m.get("icon_url"));  // the card's users are the app's User beans (iconUrl)
            users.add(u);
        }
        o.add("user_list", users);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        JsonObject route = new JsonObject();
        route.addProperty("page", "synergy_project");
        route.add("data", data);
        o.add("route", route);
        o.add("joined", c.get("is_joinded"));
        return o;
    }

    private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int start = intOf(p.get("start"), 0), length = intOf(p.get("length"), 20);
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && list.size() < length; i++) list.add(all.get(i));
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    private static int intOf(String v, int otherwise) {
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
