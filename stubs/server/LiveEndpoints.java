// Part of the stand-in for the app's backend server, which cannot be had here: the live rooms (part
// live). It keeps the rooms (seed.json's "live_rooms", each a host, title, cover and whether it is
// live, and the rooms hosts open), who watches each, and what the viewers send (chat and gifts).
// The live hall and its channels (GET /v8/station/hots with a live category of seed.json's
// "live_categories"): the living rooms, most watched first ("new": newest first; "pk": the rooms in
// a PK), a page at a time from the offset "seq", as the hall's hot items with the host and the route
// that opens the room. The followed hosts who are live (GET /live/followed_livings). The live
// dynamics (GET /live/recommend_list): the hosts the signed-in user follows, living first, then those
// whose live ended, then those not live (urged once by the user: POST /live/urge/{host}), a page
// from "start"; and each user's notice settings for it (GET /live/recommend_settings, POST
// /live/recommend_set, kept per user). handle()
// returns null for every other path (so the works' hot page stays the router's).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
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
    /** "userId:hostId": the user urged the host to go live */
    private final Set<String> urged = new HashSet<>();
    /** user id -> the live dynamics notice settings the user sent */
    private final Map<Integer, JsonArray> dynamicSettings = new HashMap<>();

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
            if (path.equals("/live/recommend_list")) {
                if (me == null) return error(401, "please log in");
                return ok(dynamics(me, intParam(p, "start", 0), 20));
            }
            if (path.startsWith("/live/urge/")) {
                if (me == null) return error(401, "please log in");
                int host;
                try {
                    host = Integer.parseInt(path.substring("/live/urge/".length()));
                } catch (NumberFormatException e) {
                    return error(404, "no such host");
                }
                if (!users.containsKey(host)) return error(404, "no such host");
                if (!urged.add(me + ":" + host)) return error(400, "已催播过了");
                return ok(new JsonObject(), "催播成功");
            }
            if (path.equals("/live/recommend_settings")) {
                if (me == null) return error(401, "please log in");
                JsonObject data = new JsonObject();
                data.add("settings", settingsOf(me).deepCopy());
                return ok(data);
            }
            if (path.equals("/live/recommend_set")) {
                if (me == null) return error(401, "please log in");
                JsonArray kept = settingsOf(me);
                JsonArray sent = JsonParser.parseString(p.getOrDefault("settings", "[]")).getAsJsonArray();
                for (JsonElement e : sent) {
                    JsonObject one = e.getAsJsonObject();
                    for (JsonElement k : kept) {
                        JsonObject mine = k.getAsJsonObject();
                        if (mine.get("id").getAsString().equals(one.get("id").getAsString())) {
                            mine.addProperty("open", one.get("open").getAsBoolean());
                        }
                    }
                }
                return ok(new JsonObject());
            }
            return null;
        }
    }

    /** The user's notice settings: each on until the user turns it off. */
    private JsonArray settingsOf(int me) {
        return dynamicSettings.computeIfAbsent(me, k -> {
            JsonArray list = new JsonArray();
            list.add(setting("live_start", "关注的主播开播时提醒我"));
            list.add(setting("live_urge_reply", "催播的主播开播时提醒我"));
            return list;
        });
    }

    private static JsonObject setting(String id, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("text", text);
        o.addProperty("open", true);
        return o;
    }

    /** The followed hosts: living (0), live ended (1), not live (2, or 3 once urged); a page from start. */
    private JsonObject dynamics(int me, int start, int length) {
        List<JsonObject> rows = new ArrayList<>();
        for (int status = 0; status <= 2; status++) {
            for (Map.Entry<Integer, JsonObject> u : users.entrySet()) {
                int host = u.getKey();
                if (!follows.contains(me + ":" + host)) continue;
                JsonObject room = null;
                for (JsonObject r : rooms.values()) {
                    if (r.get("host_id").getAsInt() == host && (room == null || r.get("living").getAsBoolean())) room = r;
                }
                int has = room == null ? 2 : room.get("living").getAsBoolean() ? 0 : 1;
                if (has != status) continue;
                JsonObject row = new JsonObject();
                JsonObject user = new JsonObject();
                user.addProperty("id", String.valueOf(host));
                user.addProperty("name", u.getValue().has("name") ? u.getValue().get("name").getAsString() : "");
                user.addProperty("icon_url", u.getValue().has("icon") ? u.getValue().get("icon").getAsString() : "");
                user.addProperty("vip", u.getValue().has("vip") ? u.getValue().get("vip").getAsInt() : 0);
                row.add("user", user);
                row.addProperty("status", status == 2 && urged.contains(me + ":" + host) ? 3 : status);
                row.addProperty("recommend_title", user.get("name").getAsString());
                if (status == 0) {
                    row.addProperty("recommend_desc", room.get("title").getAsString() + " · " + watching(room) + "人在看");
                    row.add("route", route(room.get("room_id").getAsInt()));
                } else {
                    row.addProperty("recommend_desc", status == 1 ? room.get("title").getAsString() : "还没有开播");
                    JsonObject route = new JsonObject();
                    route.addProperty("page", "user");
                    JsonObject data = new JsonObject();
                    data.addProperty("id", host);
                    route.add("data", data);
                    row.add("route", route);
                }
                if (status == 1) row.addProperty("end_desc", "直播已结束");
                rows.add(row);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < rows.size() && list.size() < length; i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("recommend_list", list);
        return data;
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

    /** A copy of the room as kept ({room_id, host_id, title, cover, living, ...}); null for no such room. */
    public JsonObject room(int roomId) {
        synchronized (lock) {
            JsonObject room = rooms.get(roomId);
            return room == null ? null : room.deepCopy();
        }
    }

    /** Whether the room is live; null for no such room. */
    public Boolean living(int roomId) {
        synchronized (lock) {
            JsonObject room = rooms.get(roomId);
            return room == null ? null : room.get("living").getAsBoolean();
        }
    }

    /** The users watching the room, in the order kept; null for no such room. */
    public List<Integer> audienceOf(int roomId) {
        synchronized (lock) {
            Set<Integer> watching = audiences.get(roomId);
            return watching == null ? null : new ArrayList<>(watching);
        }
    }

    private int watching(JsonObject room) {
        Set<Integer> a = audiences.get(room.get("room_id").getAsInt());
        return a == null ? 0 : a.size();
    }

    /**
     * The rooms the host opened, oldest first, each as the user page's live tab shows it: its
     * id, title, cover, "live" or "playback" (ended), how many watch, and the route that opens it.
     */
    public List<JsonObject> roomsOf(int host) {
        synchronized (lock) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : rooms.values()) {
                if (r.get("host_id").getAsInt() != host) continue;
                int id = r.get("room_id").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("room_id", id);
                item.addProperty("title", r.has("title") ? r.get("title").getAsString() : "");
                item.addProperty("logo_url", r.has("cover") ? r.get("cover").getAsString() : "");
                item.addProperty("kind", r.get("living").getAsBoolean() ? "live" : "playback");
                item.addProperty("watch_count", String.valueOf(audiences.get(id).size()));
                item.add("route", route(id));
                if (!r.get("living").getAsBoolean()) item.getAsJsonObject("route").addProperty("page", "live_playback");  // an ended live opens its playback
                list.add(item);
            }
            return list;
        }
    }

    // The rooms hosts open and close (stubs/server/LiveRoomEndpoints), and who enters and leaves a room
    /** The host's living room, else the host's room opened last; a new room (not live) when the host has none. */
    public int roomOfHost(int host) {
        synchronized (lock) {
            Integer found = null;
            int last = 0;
            for (JsonObject r : rooms.values()) {
                int id = r.get("room_id").getAsInt();
                last = Math.max(last, id);
                if (r.get("host_id").getAsInt() != host) continue;
                if (found == null || r.get("living").getAsBoolean() || !rooms.get(found).get("living").getAsBoolean()) found = id;
            }
            if (found != null) return found;
            JsonObject r = new JsonObject();
            r.addProperty("room_id", last + 1);
            r.addProperty("host_id", host);
            r.addProperty("title", "");
            r.addProperty("cover", "");
            r.addProperty("living", false);
            r.addProperty("started", System.currentTimeMillis());
            rooms.put(last + 1, r);
            audiences.put(last + 1, new java.util.LinkedHashSet<>());
            return last + 1;
        }
    }

    /** The room goes live (living true) with this title and cover, its audience empty; false for no such room. */
    public boolean startLive(int roomId, String title, String cover) {
        synchronized (lock) {
            JsonObject r = rooms.get(roomId);
            if (r == null) return false;
            r.addProperty("title", title == null ? "" : title);
            if (cover != null && !cover.isEmpty()) r.addProperty("cover", cover);
            r.addProperty("living", true);
            r.addProperty("started", System.currentTimeMillis());
            audiences.get(roomId).clear();
            return true;
        }
    }

    /** The room's live ends (living false). */
    public void endLive(int roomId) {
        synchronized (lock) {
            JsonObject r = rooms.get(roomId);
            if (r != null) r.addProperty("living", false);
        }
    }

    /** The user watches the room (true when the user was not watching it); false for no such room. */
    public boolean enter(int roomId, int user) {
        synchronized (lock) {
            Set<Integer> watching = audiences.get(roomId);
            return watching != null && watching.add(user);
        }
    }

    /** The user stops watching the room (true when the user was watching it). */
    public boolean leave(int roomId, int user) {
        synchronized (lock) {
            Set<Integer> watching = audiences.get(roomId);
            return watching != null && watching.remove(user);
        }
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String ok(JsonElement data) {
        return ok(data, "ok");
    }

    private static String ok(JsonElement data, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", msg);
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
