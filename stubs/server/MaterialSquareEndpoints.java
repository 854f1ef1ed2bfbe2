// Part of the stand-in for the app's backend server, which cannot be had here: the material square.
// Materials are what users publish from the material upload pages (POST
// /workroom/material/publish, kept by MusicEndpoints): each file published (kind, path, etag,
// logo_path, logo_etag, width, height, duration) becomes a material of its publisher on the square,
// named by the publish's title.
// - POST /workroom/material/publish_check (JSON list of path, etag): the files of the list the
//   signed-in user has already published (by etag).
// - GET /workroom/material/list (kind 0 photo / 1 video / 2 music, or any, start, length): the
//   square's materials, newest first, with the viewer's faved state and the users' follow state.
// - GET /workroom/material/fav_list (start, length): the signed-in user's favourites, newest first.
// - POST /workroom/material/fav, /unfav (JSON id), /batch_unfav (JSON ids): the signed-in user's
//   favourites; an unknown material is refused; each material's fav_count follows.
// - GET /workroom/material/detail (code): one material.
// - GET /workroom/material/{user_id}/personal/info and .../personal/feeds (start, length): an
//   author's card (materials, how often they were faved) and materials.
// A material's user is written in the field names the app's ormlite User reads through Gson
// (userId, id, name, iconUrl, vip, followState).
// The signed-in user's own uploads (MaterialUploadListFragment): GET /workroom/material/upload_list
// (kind, start, length) a page of them, newest first, grouped by the day each was published (title, list;
// audit_status 1, passed, since the square shows them at once); POST /workroom/material/batch_delete (JSON
// ids) removes them from the square and from the favourites; a material of another user is refused. Paths become urls on this server's storage
// (/galvivo-media/PATH, where uploads are kept). handle() answers these paths, null for others.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MaterialSquareEndpoints {
    private static final Pattern PERSONAL = Pattern.compile("/workroom/material/(\\d+)/personal/(info|feeds)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;   // "userId:targetId", kept by BackendStandIn
    private final Supplier<String> baseUrl;
    private final Map<Long, JsonObject> materials = new LinkedHashMap<>();
    private final Set<String> faves = new LinkedHashSet<>();   // "userId:materialId", in the order faved
    private long nextId = 0;
    private int taken = 0;   // how many of MusicEndpoints' published materials are on the square

    MaterialSquareEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        this.baseUrl = baseUrl;
        this.taken = MusicEndpoints.published().size();  // what an earlier stand-in in this JVM (a test before) took is not this one's
    }

    String handle(String path, String body, Map<String, String> p, Integer me) {
        Matcher personal = PERSONAL.matcher(path);
        if (!path.startsWith("/workroom/material/") || !(personal.matches()
                || path.equals("/workroom/material/list") || path.equals("/workroom/material/fav_list")
                || path.equals("/workroom/material/fav") || path.equals("/workroom/material/unfav")
                || path.equals("/workroom/material/batch_unfav") || path.equals("/workroom/material/detail")
                || path.equals("/workroom/material/publish_check")
                || path.equals("/workroom/material/upload_list") || path.equals("/workroom/material/batch_delete"))) {
            return null;
        }
        synchronized (lock) {
            takePublished();
            if (personal.matches()) {
                int author = Integer.parseInt(personal.group(1));
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject m : newestFirst()) {
                    if (m.get("owner").getAsInt() == author) own.add(m);
                }
                if (personal.group(2).equals("feeds")) {
                    JsonObject data = new JsonObject();
                    data.add("items", page(own, p, me));
                    return ok(data);
                }
                JsonObject u = users.get(author);
                if (u == null) return error(404, "用户不存在");
                JsonObject info = new JsonObject();
                info.addProperty("id", author);
                info.addProperty("name", text(u, "name"));
                info.addProperty("icon_url", text(u, "icon_url"));
                info.addProperty("signature", text(u, "signature"));
                info.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
                info.addProperty("material_count", own.size());
                int faved = 0;
                for (JsonObject m : own) faved += favCount(m.get("id").getAsLong());
                info.addProperty("collected_count", faved);
                info.addProperty("follow_state", me != null && follows.contains(me + ":" + author) ? 1 : 0);
                JsonObject data = new JsonObject();
                JsonArray tabs = new JsonArray();
                JsonObject tab = new JsonObject();
                tab.addProperty("id", 0);
                tab.addProperty("name", "素材");
                tabs.add(tab);
                data.add("tabs", tabs);
                data.add("user_info", info);
                return ok(data);
            }
            if (path.equals("/workroom/material/list")) {
                List<JsonObject> shown = new ArrayList<>();
                String kind = p.get("kind");
                for (JsonObject m : newestFirst()) {
                    if (kind == null || !kind.matches("\\d+") || m.get("kind").getAsInt() == Integer.parseInt(kind)) shown.add(m);
                }
                JsonObject data = new JsonObject();
                data.add("cat_list", new JsonArray());
                data.add("material_list", page(shown, p, me));
                return ok(data);
            }
            if (path.equals("/workroom/material/detail")) {
                for (JsonObject m : materials.values()) {
                    if (m.get("code").getAsString().equals(p.get("code"))) return ok(item(m, me));
                }
                return error(404, "素材不存在");
            }
            if (me == null) return error(401, "请先登录");
            if (path.equals("/workroom/material/publish_check")) {
                JsonObject info = JsonParser.parseString(body).getAsJsonObject();
                JsonArray found = new JsonArray();
                if (info.has("list") && info.get("list").isJsonArray()) {
                    for (JsonElement e : info.getAsJsonArray("list")) {
                        String etag = text(e.getAsJsonObject(), "etag");
                        for (JsonObject m : materials.values()) {
                            if (m.get("owner").getAsInt() == me && !etag.isEmpty() && etag.equals(text(m, "etag"))) {
                                JsonObject item = new JsonObject();
                                item.addProperty("etag", etag);
                                found.add(item);
                                break;
                            }
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", found);
                return ok(data);
            }
            if (path.equals("/workroom/material/upload_list")) {
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject m : newestFirst()) {
                    if (m.get("owner").getAsInt() == me) own.add(m);
                }
                JsonArray groups = new JsonArray();
                JsonObject group = null;
                for (JsonElement e : page(own, p, me)) {
                    JsonObject m = e.getAsJsonObject();
                    m.addProperty("audit_status", 1);
                    String day = text(m, "created_at");
                    if (group == null || !day.equals(text(group, "title"))) {
                        group = new JsonObject();
                        group.addProperty("title", day);
                        group.add("list", new JsonArray());
                        groups.add(group);
                    }
                    group.getAsJsonArray("list").add(m);
                }
                JsonObject data = new JsonObject();
                data.add("material_list", groups);
                return ok(data);
            }
            if (path.equals("/workroom/material/batch_delete")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                List<Long> ids = new ArrayList<>();
                if (req.has("ids") && req.get("ids").isJsonArray()) {
                    for (JsonElement e : req.getAsJsonArray("ids")) ids.add(Long.parseLong(e.getAsString()));
                }
                if (ids.isEmpty()) return error(400, "没有素材");
                for (Long id : ids) {
                    JsonObject m = materials.get(id);
                    if (m == null) return error(404, "素材不存在");
                    if (m.get("owner").getAsInt() != me) return error(403, "只能删除自己的素材");
                }
                for (Long id : ids) {
                    materials.remove(id);
                    faves.removeIf(f -> f.endsWith(":" + id));
                }
                return ok(new JsonObject());
            }
            if (path.equals("/workroom/material/fav_list")) {
                List<JsonObject> mine = new ArrayList<>();
                List<String> order = new ArrayList<>(faves);
                for (int i = order.size() - 1; i >= 0; i--) {
                    String[] f = order.get(i).split(":");
                    if (f[0].equals(String.valueOf(me)) && materials.containsKey(Long.parseLong(f[1]))) {
                        mine.add(materials.get(Long.parseLong(f[1])));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("cat_list", new JsonArray());
                data.add("material_list", page(mine, p, me));
                return ok(data);
            }
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            List<Long> ids = new ArrayList<>();
            if (path.equals("/workroom/material/batch_unfav")) {
                if (req.has("ids") && req.get("ids").isJsonArray()) {
                    for (JsonElement e : req.getAsJsonArray("ids")) ids.add(Long.parseLong(e.getAsString()));
                }
            } else if (req.has("id")) {
                ids.add(Long.parseLong(req.get("id").getAsString()));
            }
            if (ids.isEmpty()) return error(400, "没有素材");
            for (Long id : ids) {
                if (!materials.containsKey(id)) return error(404, "素材不存在");
            }
            for (Long id : ids) {
                if (path.equals("/workroom/material/fav")) faves.add(me + ":" + id); else faves.remove(me + ":" + id);
            }
            return ok(new JsonObject());
        }
    }

    /** Each file of the materials published since the last request (MusicEndpoints keeps them) becomes a square material. */
    private void takePublished() {
        List<JsonObject> all = MusicEndpoints.published();
        for (; taken < all.size(); taken++) {
            JsonObject info = all.get(taken);
            int me = info.get("user_id").getAsInt();
            JsonArray files = info.has("materials") && info.get("materials").isJsonArray() ? info.getAsJsonArray("materials") : new JsonArray();
            String title = text(info, "title");
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                long id = ++nextId;
                JsonObject m = new JsonObject();
                m.addProperty("id", id);
                m.addProperty("code", "m" + id);
                m.addProperty("owner", me);
                m.addProperty("name", title);
                int kind = f.has("kind") ? f.get("kind").getAsInt() : 0;
                m.addProperty("kind", kind);
                m.addProperty("state", 1);
                m.addProperty("created_at", java.time.LocalDate.now().toString());
                m.addProperty("etag", text(f, "etag"));
                String path0 = text(f, "path");
                String logo = f.has("logo_path") && !f.get("logo_path").isJsonNull() ? text(f, "logo_path") : path0;
                m.addProperty("logo_path", logo);
                m.addProperty("logo_url", url(logo));
                m.addProperty("logo_etag", text(f, "logo_etag"));
                m.addProperty("photo_path", logo);
                m.addProperty("photo_url", url(logo));
                m.addProperty("photo_etag", text(f, "logo_etag"));
                for (String side : new String[]{"width", "height"}) {
                    int v = f.has(side) ? f.get(side).getAsInt() : 0;
                    m.addProperty("photo_" + side, v);
                    m.addProperty("logo_" + side, v);
                }
                if (kind == 1) {
                    m.addProperty("mp4_path", path0);
                    m.addProperty("mp4_url", url(path0));
                    m.addProperty("mp4_etag", text(f, "etag"));
                    m.addProperty("mp4_width", f.has("width") ? f.get("width").getAsInt() : 0);
                    m.addProperty("mp4_height", f.has("height") ? f.get("height").getAsInt() : 0);
                } else if (kind == 2) {
                    m.addProperty("audio_path", path0);
                    m.addProperty("audio_url", url(path0));
                    m.addProperty("audio_etag", text(f, "etag"));
                }
                m.addProperty("duration", f.has("duration") ? Math.round(f.get("duration").getAsFloat()) : 0);
                m.add("cat_list", new JsonArray());  // its tags (MaterialTagEndpoints), none at publish
                materials.put(id, m);
            }
        }
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> all = new ArrayList<>(materials.values());
        java.util.Collections.reverse(all);
        return all;
    }

    /** The kept material with that id (its tags are set on it), or null. */
    JsonObject material(long id) {
        synchronized (lock) {
            takePublished();
            return materials.get(id);
        }
    }

    /** A copy of the kept materials. */
    List<JsonObject> all() {
        synchronized (lock) {
            takePublished();
            return new ArrayList<>(materials.values());
        }
    }

    Object lock() {
        return lock;
    }

    private JsonArray page(List<JsonObject> list, Map<String, String> p, Integer me) {
        int start = p.containsKey("start") ? Integer.parseInt(p.get("start")) : 0;
        int length = p.containsKey("length") ? Integer.parseInt(p.get("length")) : 20;
        JsonArray a = new JsonArray();
        for (int i = start; i < list.size() && i < start + length; i++) a.add(item(list.get(i), me));
        return a;
    }

    /** A material as the viewer sees it: faved, the fav count and its author. */
    private JsonObject item(JsonObject m, Integer me) {
        JsonObject o = m.deepCopy();
        long id = m.get("id").getAsLong();
        o.addProperty("faved", me != null && faves.contains(me + ":" + id));
        o.addProperty("fav_count", favCount(id));
        int owner = m.get("owner").getAsInt();
        JsonObject u = users.get(owner);
        JsonObject user = new JsonObject();
        user.addProperty("userId", owner);
        user.addProperty("id", owner);
        user.addProperty("name", u == null ? "" : text(u, "name"));
        user.addProperty("iconUrl", u == null ? "" : text(u, "icon_url"));
        user.addProperty("vip", u != null && u.has("vip") ? u.get("vip").getAsInt() : 0);
        user.addProperty("followState", me != null && follows.contains(me + ":" + owner) ? 1 : 0);
        o.add("user", user);
        return o;
    }

    private int favCount(long id) {
        int n = 0;
        for (String f : faves) {
            if (f.endsWith(":" + id)) n++;
        }
        return n;
    }

    private String url(String path) {
        return path.isEmpty() ? "" : baseUrl.get() + "/galvivo-media/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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
