// Part of the stand-in for the app's backend server, which cannot be had here: the live rooms (part
// live). It keeps the rooms (seed.json's "live_rooms", each a host, title, cover and whether it is
// live, and the rooms hosts open), who watches each, and what the viewers send (chat and gifts).
// The live hall and its channels (GET /v8/station/hots with a live category of seed.json's
// "live_categories"): the living rooms, most watched first ("new": newest first; "pk": the rooms in
// a PK), a page at a time from the offset "seq", as the hall's hot items with the host and the route
// that opens the room. The followed hosts who are live (GET /live/followed_livings). handle()
// returns null for every other path (so the works' hot page stays the router's).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;  // "userId:targetId"
    private final Set<String> categories = new HashSet<>();
    /** room id -> {room_id, host_id, title, cover, living, pk, started} */
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<>();
    /** room id -> the users watching it */
    private final Map<Integer, Set<Integer>> audiences = new LinkedHashMap<>();

    public LiveEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        if (seed.has("live_categories")) {
            for (JsonElement e : seed.getAsJsonArray("live_categories")) categories.add(e.getAsString());
        }
        if (seed.has("live_rooms")) {
            long t = 0;
            for (JsonElement e : seed.getAsJsonArray("live_rooms")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("started", t++);
                rooms.put(r.get("room_id").getAsInt(), r);
                Set<Integer> watching = new HashSet<>();
                if (r.has("audience")) for (JsonElement a : r.getAsJsonArray("audience")) watching.add(a.getAsInt());
                audiences.put(r.get("room_id").getAsInt(), watching);
            }
        }
    }

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            if (path.equals("/v8/station/hots") && categories.contains(p.getOrDefault("category_id", ""))) {
                return ok(hall(p));
            }
            if (path.equals("/live/followed_livings")) {
                if (me == null) return error(401, "please log in");
                return ok(followedLivings(me));
            }
            return null;
        }
    }

    private JsonObject hall(Map<String, String> p) {
        String type = p.getOrDefault("type", "hot");
        List<JsonObject> living = new ArrayList<>();
        for (JsonObject r : rooms.values()) {
            if (!r.get("living").getAsBoolean()) continue;
            if ("pk".equals(type) && !(r.has("pk") && r.get("pk").getAsBoolean())) continue;
            living.add(r);
        }
        if ("new".equals(type)) {
            living.sort((a, b) -> Long.compare(b.get("started").getAsLong(), a.get("started").getAsLong()));
        } else {
            living.sort((a, b) -> Integer.compare(watching(b), watching(a)));
        }
        int from = intParam(p, "seq", 0);
        int length = intParam(p, "length", 20);
        JsonArray items = new JsonArray();
        for (int i = from; i < living.size() && items.size() < length; i++) {
            items.add(hotItem(living.get(i), i + 1));
        }
        JsonObject data = new JsonObject();
        data.add("hot_items", items);
        data.add("banner", new JsonArray());
        data.addProperty("q_text", "");
        return data;
    }

    /** A room as a hall item: its cover and title, its host, how many watch, and the route that opens it. */
    private JsonObject hotItem(JsonObject room, int seq) {
        int id = room.get("room_id").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("dm_item_id", String.valueOf(id));
        item.addProperty("target_type", "live");
        item.addProperty("seq", String.valueOf(seq));
        item.addProperty("logo_url", room.has("cover") ? room.get("cover").getAsString() : "");
        item.add("route", route(id));
        JsonObject target = new JsonObject();
        target.addProperty("id", String.valueOf(id));
        target.addProperty("title", room.get("title").getAsString());
        target.addProperty("info", watching(room) + "人在看");
        target.addProperty("seq", seq);
        target.add("route", route(id));
        JsonObject host = user(room.get("host_id").getAsInt());
        if (host != null) target.add("user", host);
        item.add("target", target);
        return item;
    }

    private JsonObject followedLivings(int me) {
        JsonArray hosts = new JsonArray();
        for (JsonObject r : rooms.values()) {
            int host = r.get("host_id").getAsInt();
            if (!r.get("living").getAsBoolean() || !follows.contains(me + ":" + host)) continue;
            JsonObject u = users.get(host);
            JsonObject h = new JsonObject();
            h.addProperty("id", host);
            h.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
            h.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
            h.addProperty("room_id", r.get("room_id").getAsInt());
            h.add("route", route(r.get("room_id").getAsInt()));
            hosts.add(h);
        }
        JsonObject data = new JsonObject();
        data.add("followed_livings", hosts);
        return data;
    }

    /** The user as the app's User reads it (its field names). */
    private JsonObject user(int id) {
        JsonObject u = users.get(id);
        if (u == null) return null;
        JsonObject d = new JsonObject();
        d.addProperty("idInServer", id);
        d.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
        d.addProperty("iconUrl", u.has("icon") ? u.get("icon").getAsString() : "");
        d.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
        return d;
    }

    private static JsonObject route(int roomId) {
        JsonObject route = new JsonObject();
        route.addProperty("page", "live");
        JsonObject data = new JsonObject();
        data.addProperty("id", roomId);
        route.add("data", data);
        return route;
    }

    private int watching(JsonObject room) {
        Set<Integer> a = audiences.get(room.get("room_id").getAsInt());
        return a == null ? 0 : a.size();
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String ok(JsonElement data) {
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
}
