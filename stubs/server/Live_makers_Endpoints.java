// Part of the stand-in for the app's backend server, which cannot be had here:
// the make screen's entries (GET /cv_video/workroom/plus_info, Make4Activity's view model): the
// icon entries and grid entries of seed.json's "studio_entrance", each with its route as the seed
// gives it and its icon one of the cover PNGs MakerEndpoints serves by number ("icon": N), and vip,
// the signed-in user's VIP level (0 signed out); and one's favourite creations (MyFavoriteCreateActivity,
// Create2PreTemplateFragment's collect button): POST /creation/collection/collect (demo_id, a
// template of seed.json's "templates") collects it, or uncollects it when collected, and answers
// status 1 or 0; GET /creation/collection/list (page: 0, else the page of the last item had;
// count) the collections newest first, each as the create page shows a demo with its collect_id
// and page; POST /creation/collection/batch_cancel (batch_all 1 with exclude_ids, else collect_ids)
// drops them. These three need a signed-in user (401). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Live_makers_Endpoints {
    private final BackendStandIn server;
    private final Map<Integer, JsonObject> users;
    private final JsonObject entrance;
    private final Map<Integer, JsonObject> templates = new LinkedHashMap<>();
    /** user id -> (collect id -> demo id), in the order collected. */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> collections = new LinkedHashMap<>();
    private int nextCollectId = 1;

    public Live_makers_Endpoints(BackendStandIn server, Map<Integer, JsonObject> users, JsonObject seed) {
        this.server = server;
        this.users = users;
        this.entrance = seed.has("studio_entrance") ? seed.getAsJsonObject("studio_entrance") : new JsonObject();
        if (seed.has("templates")) {
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                templates.put(e.getAsJsonObject().get("template_id").getAsInt(), e.getAsJsonObject());
            }
        }
    }

    /** The whole JSON answer for one of these paths, else null. */
    public synchronized String handle(String path, Map<String, String> params, String body, Integer me) {
        switch (path) {
            case "/creation/collection/collect":
                return me == null ? error(401, "请先登录") : collect(me, number(params.get("demo_id"), 0));
            case "/creation/collection/list":
                return me == null ? error(401, "请先登录") : list(me, number(params.get("page"), 0), number(params.get("count"), 10));
            case "/creation/collection/batch_cancel":
                return me == null ? error(401, "请先登录") : batchCancel(me, body);
            default:
                break;
        }
        if (!path.equals("/cv_video/workroom/plus_info")) return null;
        JsonObject data = new JsonObject();
        data.add("icon_items", items("icon_items"));
        data.add("grid_items", items("grid_items"));
        JsonObject u = me == null ? null : users.get(me);
        data.addProperty("vip", u != null && u.has("vip") ? u.get("vip").getAsInt() : 0);
        return ok(data);
    }

    private String collect(int me, int demoId) {
        if (!templates.containsKey(demoId)) return error(404, "作品不存在");
        LinkedHashMap<Integer, Integer> mine = collections.computeIfAbsent(me, k -> new LinkedHashMap<>());
        Integer kept = null;
        for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
            if (e.getValue() == demoId) kept = e.getKey();
        }
        JsonObject data = new JsonObject();
        if (kept != null) {
            mine.remove(kept);
            data.addProperty("status", 0);
        } else {
            mine.put(nextCollectId++, demoId);
            data.addProperty("status", 1);
        }
        return ok(data);
    }

    private String list(int me, int page, int count) {
        List<Integer> ids = new ArrayList<>(collections.getOrDefault(me, new LinkedHashMap<>()).keySet());
        JsonArray items = new JsonArray();
        for (int i = ids.size() - 1; i >= 0 && items.size() < count; i--) {
            int collectId = ids.get(i);
            if (page > 0 && collectId >= page) continue;
            JsonObject template = templates.get(collections.get(me).get(collectId));
            int id = template.get("template_id").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("template_id", id);
            item.addProperty("name", template.get("name").getAsString());
            item.addProperty("template_name", template.get("name").getAsString());
            item.addProperty("logo_url", server.baseUrl() + "/files/cover/" + id + ".png");
            item.addProperty("is_vip", template.has("vip_only") && template.get("vip_only").getAsBoolean());
            item.addProperty("template_status", 1);
            item.addProperty("type", 0);
            item.addProperty("collect_id", collectId);
            item.addProperty("page", collectId);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("collections", items);
        return ok(data);
    }

    private String batchCancel(int me, String body) {
        JsonObject ask = body == null || !body.startsWith("{") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        LinkedHashMap<Integer, Integer> mine = collections.getOrDefault(me, new LinkedHashMap<>());
        boolean all = ask.has("batch_all") && ask.get("batch_all").getAsInt() == 1;
        Set<Integer> listed = new HashSet<>();
        JsonArray named = ask.has(all ? "exclude_ids" : "collect_ids") ? ask.getAsJsonArray(all ? "exclude_ids" : "collect_ids") : new JsonArray();
        for (JsonElement e : named) listed.add(e.getAsInt());
        mine.keySet().removeIf(collectId -> all != listed.contains(collectId));
        return ok(new JsonObject());
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The seed's entries of one kind, each with icon_url on this server and tag_url and properties as the app reads them. */
    private JsonArray items(String kind) {
        JsonArray out = new JsonArray();
        if (!entrance.has(kind)) return out;
        String base = server.baseUrl();
        for (JsonElement e : entrance.getAsJsonArray(kind)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", s.get("id"));
            item.add("name", s.get("name"));
            item.addProperty("enabled", s.has("enabled") ? s.get("enabled").getAsInt() : 1);
            item.addProperty("icon_url", base + "/files/cover/" + s.get("icon").getAsInt() + ".png");
            item.addProperty("tag_url", "");
            JsonObject properties = new JsonObject();
            properties.addProperty("photo_fix_flotage", 0);
            properties.addProperty("photo_fix_free", 0);
            properties.addProperty("photo_fix_polling", 0);
            item.add("properties", properties);
            if (s.has("route")) item.add("route", s.get("route"));
            out.add(item);
        }
        return out;
    }
}
