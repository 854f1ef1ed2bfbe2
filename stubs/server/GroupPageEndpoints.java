// Part of the stand-in for the app's backend server, which cannot be had here: what the
// general group page (GeneralGroupDetailActivity) reads of a group beyond the card GroupEndpoints answers,
// and leaving a group. On GET /v5/group/{id}/card it adds to that card the picture wall (the group's logo,
// then the newest pictures of its space), the members' pages (each member's user route), the tags in the
// page's form (newly_tags: the tag's words as its head), the material pictures under the name the page reads ("material") and the
// group's hot videos: the works its members posted, newest first, at most six, each with its cover, its
// maker's icon and the route that opens it. GET /v1/group/quit/{id}: the signed-in member leaves the group
// (its owner may not; one not in it is told so). The group settings (GroupBasicSettingActivity): GET
// /v1/group/{id}/config answers its managers (the admins), whether joining and invitations wait for a
// check (kept on the group as "joined_censor" and "invite_join_audit", 0 off, 1 on), and POST
// /v1/group/user_joined_censor/{id}/config and /v1/group/invite_join_audit/{id}/config set them, the
// owner and admins only. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupPageEndpoints {
    private static final Pattern CARD = Pattern.compile("/v5/group/(\\w+)/card");
    private static final Pattern QUIT = Pattern.compile("/v1/group/quit/(\\w+)");
    private static final Pattern CONFIG = Pattern.compile("/v1/group/(\\w+)/config");
    private static final Pattern SET_CONFIG = Pattern.compile("/v1/group/(user_joined_censor|invite_join_audit)/(\\w+)/config");
    /** How many hot videos the page shows. */
    private static final int HOT_VIDEOS = 6;

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final FindEndpoints find;
    private final GroupEndpoints groups;

    public GroupPageEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, FindEndpoints find) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.find = find;
        this.groups = new GroupEndpoints(lock, users, find);
    }

    /** The whole JSON answer for one of these paths (body: the request body, p: query and form values), else null. */
    public String handle(String path, String body, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = CARD.matcher(path)).matches()) {
                String base = groups.handle(path, body, p, me);
                JsonObject answer = JsonParser.parseString(base).getAsJsonObject();
                JsonObject g = find.group(m.group(1));
                if (g != null && answer.get("state").getAsInt() == 200) general(g, answer.getAsJsonObject("data"));
                return answer.toString();
            }
            if ((m = QUIT.matcher(path)).matches()) {
                return quit(m.group(1), me).toString();
            }
            if ((m = SET_CONFIG.matcher(path)).matches()) {
                return setConfig(m.group(2), m.group(1).equals("user_joined_censor") ? "joined_censor" : "invite_join_audit", body, me).toString();
            }
            if ((m = CONFIG.matcher(path)).matches()) {
                return config(m.group(1), me).toString();
            }
            return null;
        }
    }

    /** Adds what the general group page reads to a group's card. */
    private void general(JsonObject g, JsonObject d) {
        JsonArray wall = new JsonArray();
        if (!str(g, "icon_url").isEmpty()) wall.add(str(g, "icon_url"));
        JsonArray logos = d.has("materials") && d.get("materials").isJsonArray() ? d.getAsJsonArray("materials") : new JsonArray();
        for (JsonElement e : logos) wall.add(e.getAsString());
        d.add("wall_pics", wall);
        d.add("material", logos.deepCopy());

        for (JsonElement e : d.getAsJsonArray("members")) {
            JsonObject mb = e.getAsJsonObject();
            mb.add("route", route("user", "id", mb.get("id").getAsInt()));
        }

        JsonArray tags = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject tag = new JsonObject();
            tag.addProperty("name_head", str(t, "name"));
            tag.addProperty("name_tail", "");
            tag.addProperty("desc", "");
            tag.addProperty("desc_color", str(t, "desc_color"));
            tags.add(tag);
        }
        d.add("newly_tags", tags);

        Set<Integer> members = FindEndpoints.members(g);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (post.has("user_id") && members.contains(post.get("user_id").getAsInt())) works.add(post);
        }
        works.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        JsonArray hot = new JsonArray();
        for (JsonObject post : works) {
            if (hot.size() == HOT_VIDEOS) break;
            JsonObject v = new JsonObject();
            v.addProperty("name", str(post, "title"));
            v.addProperty("logo_url", str(post, "cover"));
            JsonObject maker = users.get(post.get("user_id").getAsInt());
            v.addProperty("user_icon", maker != null ? str(maker, "icon") : "");
            v.add("route", route("video", "id", post.get("id").getAsInt()));
            hot.add(v);
        }
        d.add("hot_videos", hot);
    }

    /** The signed-in member leaves the group: off its members and admins. */
    private JsonObject quit(String groupId, Integer me) {
        if (me == null) return error(401, "not signed in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        String role = GroupEndpoints.role(g, me);
        if (role == null) return error(400, "not a member", "你不在该群组中");
        if (role.equals("400")) return error(403, "owner", "群主不能退出群组");
        g.add("member_ids", without(g, "member_ids", me));
        g.add("admin_ids", without(g, "admin_ids", me));
        return ok(new JsonObject());
    }

    /** The group settings page: its managers and its two checks. */
    private JsonObject config(String groupId, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (GroupEndpoints.role(g, me) == null) return error(403, "not a member", "你不在该群组中");
        JsonObject d = new JsonObject();
        JsonObject admins = new JsonObject();
        admins.addProperty("content", "管理员设置");
        JsonArray list = new JsonArray();
        if (g.has("admin_ids") && g.get("admin_ids").isJsonArray()) {
            for (JsonElement e : g.getAsJsonArray("admin_ids")) {
                JsonObject u = users.get(e.getAsInt());
                JsonObject a = new JsonObject();
                a.addProperty("id", String.valueOf(e.getAsInt()));
                a.addProperty("name", u != null ? str(u, "name") : "");
                a.addProperty("icon_url", u != null ? str(u, "icon") : "");
                list.add(a);
            }
        }
        admins.add("users", list);
        d.add("edit_admin", admins);
        d.add("joined_censor", check("进群审核", g, "joined_censor"));
        d.add("invite_join_audit", check("邀请进群审核", g, "invite_join_audit"));
        return ok(d);
    }

    private static JsonObject check(String words, JsonObject g, String key) {
        JsonObject c = new JsonObject();
        c.addProperty("content", words);
        c.addProperty("status", g.has(key) ? g.get(key).getAsInt() : 0);
        return c;
    }

    /** Turns one of the group's checks on (1) or off (0); the owner and admins only. */
    private JsonObject setConfig(String groupId, String key, String body, Integer me) {
        if (me == null) return error(401, "not signed in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        String role = GroupEndpoints.role(g, me);
        if (!"400".equals(role) && !"300".equals(role)) return error(403, "not a manager", "只有群主和管理员可以设置");
        JsonObject b = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        g.addProperty(key, b.has("status") && b.get("status").getAsInt() == 1 ? 1 : 0);
        return ok(new JsonObject());
    }

    private static JsonArray without(JsonObject g, String key, int id) {
        JsonArray out = new JsonArray();
        if (g.has(key) && g.get(key).isJsonArray()) {
            for (JsonElement e : g.getAsJsonArray(key)) if (e.getAsInt() != id) out.add(e.getAsInt());
        }
        return out;
    }

    private static JsonObject route(String page, String key, int id) {
        JsonObject route = new JsonObject();
        route.addProperty("page", page);
        JsonObject data = new JsonObject();
        data.addProperty(key, id);
        route.add("data", data);
        return route;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    /** An error; errorMsg is the words the app shows (data.error_msg). */
    private static JsonObject error(int state, String msg, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", errorMsg);
        o.add("data", data);
        return o;
    }
}
