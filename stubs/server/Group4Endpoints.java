// Part of the stand-in for the app's backend server, which cannot be had here (group4 part): a group's
// member list as its managers use it. It works on the groups FindEndpoints keeps (seed.json's "groups")
// and GroupEndpoints' roles ("400" the owner, "300" an admin, "100" a member): the members whose name
// holds a text, a page at a time (kind "shutup": the members the asker may silence); removing members
// (the owner any but himself, an admin the plain members; with black they are kept on the group's
// "black_ids" and may not join again through FindEndpoints' apply); silencing members for a number of
// minutes (kept per group as the time it ends) and the minutes offered. handle() returns null for every
// other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Group4Endpoints {
    private static final Pattern SEARCH = Pattern.compile("/v1/group/(\\w+)/search_members");
    private static final Pattern KICK = Pattern.compile("/v1/group/kick/(\\w+)");
    private static final Pattern SHUTUP = Pattern.compile("/v1/group/class/(\\w+)/timed_shutup");
    /** The silence lengths offered, in minutes. */
    private static final int[] SHUTUP_MINUTES = {10, 60, 720, 1440};

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final FindEndpoints find;
    private final GroupEndpoints groups;

    public Group4Endpoints(Object lock, Map<Integer, JsonObject> users, FindEndpoints find) {
        this.lock = lock;
        this.users = users;
        this.find = find;
        this.groups = new GroupEndpoints(lock, users, find);
    }

    /** The whole JSON answer for one of these paths (body: the request body, p: query and form values), else null. */
    public String handle(String path, String body, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = SEARCH.matcher(path)).matches()) {
                return search(m.group(1), p.getOrDefault("keywords", ""), p.getOrDefault("kind", ""),
                        number(p.get("start"), 0), number(p.get("length"), 20), me).toString();
            }
            if ((m = KICK.matcher(path)).matches()) {
                return kick(m.group(1), body, me).toString();
            }
            if ((m = SHUTUP.matcher(path)).matches()) {
                return shutup(m.group(1), body, me).toString();
            }
            if (path.equals("/v1/group/class/mute_info")) {
                JsonObject data = new JsonObject();
                JsonArray minutes = new JsonArray();
                for (int minute : SHUTUP_MINUTES) minutes.add(minute);
                data.add("minute", minutes);
                return ok(data).toString();
            }
            return null;
        }
    }

    /** Whether the asker (role r) may remove or silence a member of role target. */
    static boolean mayManage(String r, String target) {
        if ("400".equals(r)) return !"400".equals(target);
        return "300".equals(r) && "100".equals(target);
    }

    /** The members whose name holds the text (all for none), the owner first; kind "shutup": only those the asker may silence. */
    private JsonObject search(String groupId, String text, String kind, int start, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        String myRole = GroupEndpoints.role(g, me);
        List<Integer> ids = new ArrayList<>();
        for (Integer id : FindEndpoints.members(g)) {
            JsonObject u = users.get(id);
            String name = u != null ? str(u, "name") : "";
            String r = GroupEndpoints.role(g, id);
            if (!text.isEmpty() && !name.contains(text)) continue;
            if (kind.equals("shutup") && !mayManage(myRole, r)) continue;
            if (r.equals("400")) ids.add(0, id); else ids.add(id);
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < ids.size() && page.size() < length; i++) {
            JsonObject row = groups.member(g, ids.get(i));
            row.addProperty("shutup_min", shutupMinutes(g, ids.get(i)));
            page.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("members", page);
        return ok(data);
    }

    /** Removes the members of body's user_ids the asker may remove; with black also keeps them out. */
    private JsonObject kick(String groupId, String body, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        JsonObject b = body != null && body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonArray wanted = array(b, "user_ids");
        if (wanted.size() == 0) return error(400, "no user", "请选择成员");
        String myRole = GroupEndpoints.role(g, me);
        for (JsonElement e : wanted) {
            String r = GroupEndpoints.role(g, e.getAsInt());
            if (r == null) return error(400, "not a member", "该用户不在群中");
            if (!mayManage(myRole, r)) return error(403, "may not remove", "你没有权限移除该成员");
        }
        boolean black = b.has("black") && b.get("black").getAsBoolean();
        for (JsonElement e : wanted) {
            int id = e.getAsInt();
            remove(g, "member_ids", id);
            remove(g, "admin_ids", id);
            if (black) {
                if (!g.has("black_ids")) g.add("black_ids", new JsonArray());
                g.getAsJsonArray("black_ids").add(id);
            }
        }
        return ok(new JsonObject());
    }

    /** Silences the members of body's user_ids for shutup_min minutes: the owner or an admin, members it may manage. */
    private JsonObject shutup(String groupId, String body, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        JsonObject b = body != null && body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        int minutes = b.has("shutup_min") ? b.get("shutup_min").getAsInt() : 0;
        if (minutes <= 0) return error(400, "no time", "请选择禁言时间");
        JsonArray wanted = array(b, "user_ids");
        if (wanted.size() == 0) return error(400, "no user", "请选择禁言成员");
        String myRole = GroupEndpoints.role(g, me);
        for (JsonElement e : wanted) {
            if (!mayManage(myRole, GroupEndpoints.role(g, e.getAsInt()))) return error(403, "may not silence", "你没有权限禁言该成员");
        }
        if (!g.has("shutup_until")) g.add("shutup_until", new JsonObject());
        long until = System.currentTimeMillis() + minutes * 60_000L;
        for (JsonElement e : wanted) g.getAsJsonObject("shutup_until").addProperty(e.getAsString(), until);
        return ok(new JsonObject());
    }

    /** The minutes the member stays silenced (0: may speak). */
    private static int shutupMinutes(JsonObject g, int id) {
        if (!g.has("shutup_until") || !g.getAsJsonObject("shutup_until").has(String.valueOf(id))) return 0;
        long left = g.getAsJsonObject("shutup_until").get(String.valueOf(id)).getAsLong() - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 59_999) / 60_000);
    }

    private static void remove(JsonObject g, String key, int id) {
        JsonArray next = new JsonArray();
        for (JsonElement e : array(g, key)) if (e.getAsInt() != id) next.add(e);
        if (g.has(key)) g.add(key, next);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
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
