// Part of the stand-in for the app's backend server, which cannot be had here: a group's space,
// the photo albums of a group and the materials its members put in them. It works on the groups
// FindEndpoints keeps (members and roles as GroupEndpoints reads them) and keeps what the app sends:
// albums (created by the group's owner or admins; a name unique in the group, not empty), feeds (one
// upload of photos and videos into an album by a member, with its words), their materials, likes.
// It answers the album list, an album's feeds page by page (newest first, grouped by day), the group's
// feeds, a feed's detail, and deletes albums (empty ones, by the owner, an admin or the creator), feeds
// and materials (by the owner, an admin or the uploader). Roles as the group pages read them: 0 the
// owner, 1 an admin, 2 a member, 3 not a member. A group's card shows its newest materials
// (kept on the group as space_logos). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSpaceEndpoints {
    private static final Pattern NAME_USED = Pattern.compile("/group/space/(\\w+)/is_name_used");
    private static final Pattern ALBUMS = Pattern.compile("/group/space/(\\w+)/albums");
    private static final Pattern ALBUM_EXISTS = Pattern.compile("/group/space/album/(\\d+)/is_exist");
    private static final Pattern ALBUM_FEEDS = Pattern.compile("/group/space/(\\d+)/album_feeds");
    private static final Pattern GROUP_FEEDS = Pattern.compile("/v2/group/space/(\\w+)/feeds");
    private static final Pattern FEED_DETAIL = Pattern.compile("/group/space/(\\d+)/feed_detail");
    private static final Pattern LIKE = Pattern.compile("/group/space/(\\d+)/(like|unlike)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final FindEndpoints find;
    private final Supplier<String> baseUrl;
    private final Map<Integer, JsonObject> albums = new LinkedHashMap<>();   // album id -> album
    private final Map<Integer, JsonObject> feeds = new LinkedHashMap<>();    // feed id -> feed (its materials inside)
    private final Map<Integer, Set<Integer>> likes = new LinkedHashMap<>();  // feed id -> users who liked it
    private int nextId = 1;
    private int seq = 1;

    public GroupSpaceEndpoints(Object lock, Map<Integer, JsonObject> users, FindEndpoints find, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.find = find;
        this.baseUrl = baseUrl;
    }

    /** The feeds kept, for the ranking of last week's active groups (GroupRankEndpoints). */
    java.util.Collection<JsonObject> feeds() {
        return feeds.values();
    }

    /** The whole JSON answer for one of these paths (body: the request body, p: query values), else null. */
    public String handle(String path, String body, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = NAME_USED.matcher(path)).matches()) return nameUsed(m.group(1), p.getOrDefault("name", "")).toString();
            if (path.equals("/group/space/create_album")) return createAlbum(json(body), me).toString();
            if ((m = ALBUMS.matcher(path)).matches()) {
                return albums(m.group(1), number(p.get("seq"), 0), number(p.get("length"), 100), me).toString();
            }
            if ((m = ALBUM_EXISTS.matcher(path)).matches()) {
                return albums.containsKey(Integer.parseInt(m.group(1))) ? ok(new JsonObject()).toString()
                        : error(404, "相册已被删除").toString();
            }
            if ((m = ALBUM_FEEDS.matcher(path)).matches()) {
                return albumFeeds(Integer.parseInt(m.group(1)), p.getOrDefault("only_feed_id", ""),
                        number(p.get("seq"), 0), number(p.get("length"), 20), me).toString();
            }
            if (path.equals("/group/space/create_feed")) return createFeed(json(body), me).toString();
            if (path.equals("/group/space/delete_album")) return deleteAlbum(json(body), me).toString();
            if (path.equals("/group/space/delete_feed")) return deleteFeed(json(body), me).toString();
            if (path.equals("/group/space/delete_material")) return deleteMaterials(json(body), me).toString();
            if ((m = GROUP_FEEDS.matcher(path)).matches()) {
                return groupFeeds(m.group(1), number(p.get("seq"), 0), number(p.get("length"), 20), me).toString();
            }
            if ((m = FEED_DETAIL.matcher(path)).matches()) {
                JsonObject f = feeds.get(Integer.parseInt(m.group(1)));
                return f == null ? error(404, "动态已被删除").toString() : ok(feedOut(f, me)).toString();
            }
            if ((m = LIKE.matcher(path)).matches()) {
                int feedId = Integer.parseInt(m.group(1));
                if (me == null) return error(401, "please log in").toString();
                if (!feeds.containsKey(feedId)) return error(404, "动态已被删除").toString();
                Set<Integer> who = likes.computeIfAbsent(feedId, k -> new HashSet<>());
                if (m.group(2).equals("like")) who.add(me); else who.remove(me);
                return ok(new JsonObject()).toString();
            }
            return null;
        }
    }

    /** Keeps the group's newest material pictures on the group, where its card (GroupEndpoints) reads them. */
    private void refreshLogos(String groupId) {
        JsonObject g = find.group(groupId);
        if (g != null) g.add("space_logos", materialLogos(groupId));
    }

    /** The newest material pictures of the group (at most three), as its card shows them. */
    JsonArray materialLogos(String groupId) {
        {
            JsonArray out = new JsonArray();
            List<JsonObject> list = new ArrayList<>(feeds.values());
            for (int i = list.size() - 1; i >= 0 && out.size() < 3; i--) {
                JsonObject f = list.get(i);
                if (!groupId.equals(str(f, "group_id"))) continue;
                for (JsonElement e : f.getAsJsonArray("materials")) {
                    if (out.size() < 3) out.add(url(str(e.getAsJsonObject(), "logo_path")));
                }
            }
            return out;
        }
    }

    /** 0 the owner, 1 an admin, 2 a member, 3 not a member. */
    private int role(JsonObject g, Integer me) {
        String r = GroupEndpoints.role(g, me);
        return r == null ? 3 : r.equals("400") ? 0 : r.equals("300") ? 1 : 2;
    }

    private JsonObject nameUsed(String groupId, String name) {
        if (name.trim().isEmpty()) return error(400, "相册名不能为空");
        for (JsonObject a : albums.values()) {
            if (groupId.equals(str(a, "group_id")) && name.trim().equals(str(a, "name"))) return error(403, "相册名已存在");
        }
        return ok(new JsonObject());
    }

    private JsonObject createAlbum(JsonObject req, Integer me) {
        if (me == null) return error(401, "please log in");
        String groupId = str(req, "group_id");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "群组不存在");
        int role = role(g, me);
        if (role != 0 && role != 1) return error(403, "只有群主和管理员可以创建相册");
        String name = str(req, "name").trim();
        JsonObject used = nameUsed(groupId, name);
        if (used.get("state").getAsInt() != 200) return used;
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.addProperty("seq", seq++);
        a.addProperty("group_id", groupId);
        a.addProperty("name", name);
        a.addProperty("creator", me);
        albums.put(a.get("id").getAsInt(), a);
        JsonObject d = new JsonObject();
        d.addProperty("id", a.get("id").getAsInt());
        d.addProperty("name", name);
        d.addProperty("group_id", groupId);
        return ok(d);
    }

    /** The group's albums after seq (0: from the first), with the asker's role. */
    private JsonObject albums(String groupId, int after, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "群组不存在");
        int role = role(g, me);
        JsonArray list = new JsonArray();
        if (after == 0) {
            // the list's first cell is 新建相册 (type 0); the page shows it to members and tells the rest no
            JsonObject create = new JsonObject();
            create.addProperty("id", 0);
            create.addProperty("type", 0);
            create.addProperty("role", role);
            create.addProperty("name", "新建相册");
            list.add(create);
        }
        for (JsonObject a : albums.values()) {
            if (!groupId.equals(str(a, "group_id")) || a.get("seq").getAsInt() <= after || list.size() >= length) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.get("id").getAsInt());
            o.addProperty("seq", a.get("seq").getAsInt());
            o.addProperty("name", str(a, "name"));
            o.addProperty("role", role);
            o.addProperty("type", 1);
            int count = 0;
            String logo = "";
            for (JsonObject f : feeds.values()) {
                if (f.get("album_id").getAsInt() != a.get("id").getAsInt()) continue;
                for (JsonElement e : f.getAsJsonArray("materials")) {
                    count++;
                    logo = url(str(e.getAsJsonObject(), "logo_path"));
                }
            }
            o.addProperty("count", count);
            o.addProperty("logo_url", logo);
            o.addProperty("has_new", false);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("role", role);
        d.add("albums", list);
        return ok(d);
    }

    private JsonObject createFeed(JsonObject req, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject a = albums.get(req.has("album_id") ? req.get("album_id").getAsInt() : -1);
        if (a == null) return error(404, "相册已被删除");
        JsonObject g = find.group(str(a, "group_id"));
        if (g == null || role(g, me) == 3) return error(403, "请先加入群组");
        JsonArray files = req.has("files") && req.get("files").isJsonArray() ? req.getAsJsonArray("files") : new JsonArray();
        if (files.size() == 0) return error(400, "请选择素材");
        JsonObject f = new JsonObject();
        f.addProperty("feed_id", nextId++);
        f.addProperty("seq", seq++);
        f.addProperty("group_id", str(a, "group_id"));
        f.addProperty("album_id", a.get("id").getAsInt());
        f.addProperty("user_id", me);
        f.addProperty("desc", str(req, "desc"));
        f.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        JsonArray materials = new JsonArray();
        for (JsonElement e : files) {
            JsonObject in = e.getAsJsonObject();
            JsonObject mt = new JsonObject();
            mt.addProperty("material_id", nextId++);
            boolean video = in.has("type") && in.get("type").getAsInt() == 2;
            mt.addProperty("type", video ? "video" : "photo");
            mt.addProperty("logo_path", str(in, "logo_path"));
            mt.addProperty("logo_etag", str(in, "logo_etag"));
            mt.addProperty("logo_size", in.has("logo_size") ? in.get("logo_size").getAsInt() : 0);
            mt.addProperty("video_path", str(in, "file_path"));
            mt.addProperty("video_etag", str(in, "file_etag"));
            mt.addProperty("video_size", in.has("file_size") ? in.get("file_size").getAsLong() : 0);
            mt.addProperty("duration", in.has("duration") ? in.get("duration").getAsInt() : 0);
            mt.addProperty("width", in.has("width") ? in.get("width").getAsInt() : 0);
            mt.addProperty("height", in.has("height") ? in.get("height").getAsInt() : 0);
            mt.addProperty("user_id", me);
            materials.add(mt);
        }
        f.add("materials", materials);
        feeds.put(f.get("feed_id").getAsInt(), f);
        refreshLogos(str(a, "group_id"));
        return ok(new JsonObject());
    }

    /** An album's feeds after seq (0: the newest), newest first, grouped by day; only_feed_id narrows them to one uploader. */
    private JsonObject albumFeeds(int albumId, String uploader, int after, int length, Integer me) {
        JsonObject a = albums.get(albumId);
        if (a == null) return error(404, "相册已被删除");
        JsonObject g = find.group(str(a, "group_id"));
        int role = g == null ? 3 : role(g, me);
        List<JsonObject> page = new ArrayList<>();
        int count = 0;
        List<JsonObject> all = new ArrayList<>(feeds.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i);
            if (f.get("album_id").getAsInt() != albumId) continue;
            if (!uploader.isEmpty() && !uploader.equals(str(f, "user_id"))) continue;
            count += f.getAsJsonArray("materials").size();
            if ((after == 0 || f.get("seq").getAsInt() < after) && page.size() < length) page.add(f);
        }
        JsonObject d = new JsonObject();
        d.addProperty("album_name", str(a, "name"));
        d.addProperty("role", role);
        d.addProperty("material_count", count);
        d.addProperty("can_update", role != 3);
        d.add("groups", byDay(page, me));
        return ok(d);
    }

    /** The group's feeds after seq (0: the newest), newest first, grouped by day. */
    private JsonObject groupFeeds(String groupId, int after, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "群组不存在");
        List<JsonObject> page = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(feeds.values());
        for (int i = all.size() - 1; i >= 0 && page.size() < length; i--) {
            JsonObject f = all.get(i);
            if (groupId.equals(str(f, "group_id")) && (after == 0 || f.get("seq").getAsInt() < after)) page.add(f);
        }
        JsonObject d = new JsonObject();
        d.addProperty("role", role(g, me));
        d.addProperty("has_new", false);
        d.add("groups", byDay(page, me));
        return ok(d);
    }

    private JsonArray byDay(List<JsonObject> page, Integer me) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject f : page) days.computeIfAbsent(str(f, "created_at"), k -> new JsonArray()).add(feedOut(f, me));
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> e : days.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("created_at", e.getKey());
            day.add("feeds", e.getValue());
            groups.add(day);
        }
        return groups;
    }

    private JsonObject feedOut(JsonObject f, Integer me) {
        int feedId = f.get("feed_id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("feed_id", feedId);
        o.addProperty("seq", f.get("seq").getAsInt());
        o.addProperty("desc", str(f, "desc"));
        o.addProperty("created_at", str(f, "created_at"));
        JsonObject a = albums.get(f.get("album_id").getAsInt());
        o.addProperty("album_name", a == null ? "" : str(a, "name"));
        Set<Integer> who = likes.getOrDefault(feedId, new HashSet<>());
        o.addProperty("liked_count", who.size());
        o.addProperty("is_liked", me != null && who.contains(me) ? 1 : 0);
        JsonObject g = find.group(str(f, "group_id"));
        int role = g == null ? 3 : role(g, me);
        o.addProperty("is_admin", role == 0 || role == 1 ? 1 : 0);
        int uid = f.get("user_id").getAsInt();
        JsonObject u = users.get(uid);
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        user.addProperty("name", u == null ? "" : str(u, "name"));
        user.addProperty("icon_url", u == null ? "" : str(u, "icon"));
        o.add("user", user);
        o.addProperty("name", u == null ? "" : str(u, "name"));
        JsonArray materials = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("materials")) {
            JsonObject mt = e.getAsJsonObject().deepCopy();
            mt.addProperty("logo_url", url(str(mt, "logo_path")));
            mt.addProperty("display_url", url(str(mt, "logo_path")));
            mt.addProperty("video_url", url(str(mt, "video_path")));
            materials.add(mt);
        }
        o.add("materials", materials);
        o.addProperty("material_count", materials.size());
        o.addProperty("material_total_count", materials.size());
        return o;
    }

    private JsonObject deleteAlbum(JsonObject req, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject a = albums.get(req.has("album_id") ? req.get("album_id").getAsInt() : -1);
        if (a == null) return error(404, "相册已被删除");
        JsonObject g = find.group(str(a, "group_id"));
        int role = g == null ? 3 : role(g, me);
        if (role != 0 && role != 1 && a.get("creator").getAsInt() != me) return error(403, "没有删除权限");
        for (JsonObject f : feeds.values()) {
            if (f.get("album_id").getAsInt() == a.get("id").getAsInt()) return error(403, "相册中还有素材，不能删除");
        }
        albums.remove(a.get("id").getAsInt());
        return ok(new JsonObject());
    }

    private JsonObject deleteFeed(JsonObject req, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject f = feeds.get(req.has("feed_id") ? req.get("feed_id").getAsInt() : -1);
        if (f == null) return error(404, "动态已被删除");
        if (!mayManage(f, me)) return error(403, "没有删除权限");
        feeds.remove(f.get("feed_id").getAsInt());
        refreshLogos(str(f, "group_id"));
        return ok(new JsonObject());
    }

    /** All the listed materials go, or none (one the asker may not delete refuses the whole list). */
    private JsonObject deleteMaterials(JsonObject req, Integer me) {
        if (me == null) return error(401, "please log in");
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : req.has("material_ids") ? req.getAsJsonArray("material_ids") : new JsonArray()) ids.add(e.getAsInt());
        if (ids.isEmpty()) return error(400, "请选择素材");
        int found = 0;
        for (JsonObject f : feeds.values()) {
            for (JsonElement e : f.getAsJsonArray("materials")) {
                if (ids.contains(e.getAsJsonObject().get("material_id").getAsInt())) {
                    if (!mayManage(f, me)) return error(403, "没有删除权限");
                    found++;
                }
            }
        }
        if (found != ids.size()) return error(404, "素材已被删除");
        for (JsonObject f : new ArrayList<>(feeds.values())) {
            JsonArray left = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("materials")) {
                if (!ids.contains(e.getAsJsonObject().get("material_id").getAsInt())) left.add(e);
            }
            f.add("materials", left);
            if (left.size() == 0) feeds.remove(f.get("feed_id").getAsInt());
            refreshLogos(str(f, "group_id"));
        }
        return ok(new JsonObject());
    }

    /** The group's owner, an admin, or the one who uploaded the feed. */
    private boolean mayManage(JsonObject f, int me) {
        JsonObject g = find.group(str(f, "group_id"));
        int role = g == null ? 3 : role(g, me);
        return role == 0 || role == 1 || f.get("user_id").getAsInt() == me;
    }

    private String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return baseUrl.get() + "/galvivo-media/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static JsonObject json(String body) {
        return body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    /** An error with the words the app shows (msg, and data.error_msg). */
    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", msg);
        o.add("data", data);
        return o;
    }
}
