// Part of the stand-in for the app's backend server, which cannot be had here: a group's
// member list as its managers use it. It works on the groups FindEndpoints keeps (seed.json's "groups")
// and GroupEndpoints' roles ("400" the owner, "300" an admin, "100" a member): the members whose name
// holds a text, a page at a time (kind "shutup": the members the asker may silence); removing members
// (the owner any but himself, an admin the plain members; with black they are kept on the group's
// "black_ids" and may not join again through FindEndpoints' apply); silencing members for a number of
// minutes (kept per group as the time it ends) and the minutes offered. Also a group's announcements
// (kept on the group, newest first): the owner and admins publish one (a title and a text needed), anyone
// reads the list a page at a time with the asker's role (0 owner, 1 admin, 2 member, 3 none) and one
// announcement (each read counted), the owner deletes one. And the notices of the applications to join
// the groups the asker owns or administers (FindEndpoints keeps them on the group), which the asker
// agrees to (the applicant becomes a member, unless the group is full) or refuses, once each.
// Whether the asker may start creating a group (/v1/group_create/apply: not while an application of
// the asker's waits, GroupEndpoints keeps them). handle() returns null for every other path.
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

public class GroupMemberEndpoints {
    private static final Pattern SEARCH = Pattern.compile("/v1/group/(\\w+)/search_members");
    private static final Pattern KICK = Pattern.compile("/v1/group/kick/(\\w+)");
    private static final Pattern SHUTUP = Pattern.compile("/v1/group/class/(\\w+)/timed_shutup");
    private static final Pattern ANNOUNCE_LIST = Pattern.compile("/v1/group/(\\w+)/announce_list");
    private static final Pattern ANNOUNCE_CREATE = Pattern.compile("/v1/group/(\\w+)/announce_create");
    private static final Pattern ANNOUNCE = Pattern.compile("/v1/group/(\\w+)/announce");
    private static final Pattern ANNOUNCE_DELETE = Pattern.compile("/v1/group/(\\w+)/announce_delete");
    private static final Pattern APPLY_DEAL = Pattern.compile("/v1/group/apply_deal/(\\w+)/(\\d+)");
    private static final java.util.concurrent.atomic.AtomicInteger ANNOUNCE_IDS = new java.util.concurrent.atomic.AtomicInteger(7000);
    /** The silence lengths offered, in minutes. */
    private static final int[] SHUTUP_MINUTES = {10, 60, 720, 1440};

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final FindEndpoints find;
    private final GroupEndpoints groups;

    public GroupMemberEndpoints(Object lock, Map<Integer, JsonObject> users, FindEndpoints find) {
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
            if ((m = ANNOUNCE_LIST.matcher(path)).matches()) {
                return announceList(m.group(1), number(p.get("start"), 0), number(p.get("length"), 20), me).toString();
            }
            if ((m = ANNOUNCE_CREATE.matcher(path)).matches()) {
                return announceCreate(m.group(1), body, me).toString();
            }
            if ((m = ANNOUNCE.matcher(path)).matches()) {
                return announce(m.group(1), me).toString();
            }
            if ((m = ANNOUNCE_DELETE.matcher(path)).matches()) {
                return announceDelete(m.group(1), me).toString();
            }
            if (path.equals("/v1/group_create/apply")) {
                return createApply(me).toString();
            }
            if (path.equals("/v1/group/apply_invite_list")) {
                return notices(number(p.get("start"), 0), number(p.get("length"), 20), me).toString();
            }
            if ((m = APPLY_DEAL.matcher(path)).matches()) {
                return applyDeal(m.group(1), Integer.parseInt(m.group(2)), p.getOrDefault("kind", ""), me).toString();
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

    /** The asker's role as the announcement pages read it: 0 the owner, 1 an admin, 2 a member, 3 none. */
    private static int pageRole(JsonObject g, Integer me) {
        String r = GroupEndpoints.role(g, me);
        return r == null ? 3 : r.equals("400") ? 0 : r.equals("300") ? 1 : 2;
    }

    private JsonObject author(int userId) {
        JsonObject u = users.get(userId);
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(userId));
        a.addProperty("name", u != null ? str(u, "name") : "");
        a.addProperty("icon_url", u != null ? str(u, "icon") : "");
        return a;
    }

    /** A page of the group's announcements, newest first, with the asker's role. */
    private JsonObject announceList(String groupId, int start, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        JsonArray all = array(g, "announces");
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1 - start; i >= 0 && list.size() < length; i--) {
            JsonObject a = all.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", str(a, "id"));
            row.add("user", author(a.get("user_id").getAsInt()));
            row.addProperty("title", str(a, "title"));
            JsonArray images = array(a, "images");
            if (images.size() > 0) row.addProperty("pre_image_url", images.get(0).getAsString());
            row.addProperty("pv_count", a.get("pv").getAsInt() + "人已读");
            row.addProperty("time", str(a, "time"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("role", pageRole(g, me));
        data.add("list", list);
        return ok(data);
    }

    /** Keeps a new announcement of the owner or an admin: a title and a text are needed. */
    private JsonObject announceCreate(String groupId, String body, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (pageRole(g, me) > 1) return error(403, "managers only", "只有群主和管理员可以发公告");
        JsonObject b = body != null && body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (str(b, "title").trim().isEmpty()) return error(400, "no title", "请输入标题");
        if (str(b, "desc").trim().isEmpty()) return error(400, "no text", "请输入内容");
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(ANNOUNCE_IDS.incrementAndGet()));
        a.addProperty("user_id", me);
        a.addProperty("title", str(b, "title"));
        a.addProperty("desc", str(b, "desc"));
        a.add("images", array(b, "images"));
        a.addProperty("storage", str(b, "storage"));
        a.addProperty("pv", 0);
        a.addProperty("time", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()));
        if (!g.has("announces")) g.add("announces", new JsonArray());
        g.getAsJsonArray("announces").add(a);
        JsonObject o = ok(new JsonObject());
        o.addProperty("msg", "发布成功");
        return o;
    }

    /** The group holding the announcement and the announcement, or null. */
    private JsonObject[] findAnnounce(String announceId) {
        for (JsonObject g : find.byMembers()) {
            for (JsonElement e : array(g, "announces")) {
                if (str(e.getAsJsonObject(), "id").equals(announceId)) return new JsonObject[]{g, e.getAsJsonObject()};
            }
        }
        return null;
    }

    /** One announcement, counted as read once more, with the asker's role in its group. */
    private JsonObject announce(String announceId, Integer me) {
        JsonObject[] found = findAnnounce(announceId);
        if (found == null) return error(404, "announcement not found", "公告不存在");
        JsonObject a = found[1];
        a.addProperty("pv", a.get("pv").getAsInt() + 1);
        JsonObject d = new JsonObject();
        d.addProperty("id", str(a, "id"));
        d.addProperty("role", pageRole(found[0], me));
        d.add("user", author(a.get("user_id").getAsInt()));
        d.addProperty("title", str(a, "title"));
        d.addProperty("desc", str(a, "desc"));
        d.add("images", array(a, "images"));
        d.addProperty("time", str(a, "time"));
        d.addProperty("pv_count", a.get("pv").getAsInt() + "人已读");
        return ok(d);
    }

    /** The owner of the group deletes one of its announcements. */
    private JsonObject announceDelete(String announceId, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject[] found = findAnnounce(announceId);
        if (found == null) return error(404, "announcement not found", "公告不存在");
        if (pageRole(found[0], me) != 0) return error(403, "owner only", "只有群主可以删除公告");
        JsonArray next = new JsonArray();
        for (JsonElement e : array(found[0], "announces")) if (e.getAsJsonObject() != found[1]) next.add(e);
        found[0].add("announces", next);
        JsonObject o = ok(new JsonObject());
        o.addProperty("msg", "删除成功");
        return o;
    }

    /** Whether the asker may start an application to create a group: not while one of the asker's waits. */
    private JsonObject createApply(Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject data = new JsonObject();
        for (JsonElement e : find.createApplications) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("user_id").getAsInt() == me && "checking".equals(str(a, "status"))) {
                data.addProperty("create_flag", false);
                data.addProperty("desc", "你的建群申请「" + str(a, "group_name") + "」正在审核中");
                return ok(data);
            }
        }
        data.addProperty("create_flag", true);
        data.addProperty("info_url", "");
        return ok(data);
    }

    /** The applications to the groups the asker owns or administers, newest first, a page at a time. */
    private JsonObject notices(int start, int length, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : find.byMembers()) {
            if (pageRole(g, me) > 1) continue;
            for (JsonElement e : array(g, "applications")) {
                JsonObject a = e.getAsJsonObject();
                int userId = a.get("user_id").getAsInt();
                JsonObject u = users.get(userId);
                JsonObject row = new JsonObject();
                row.addProperty("id", userId);
                row.addProperty("name", u != null ? str(u, "name") : "");
                row.addProperty("logo_url", u != null ? str(u, "icon") : "");
                row.addProperty("msg", "申请加入" + str(g, "name"));
                row.addProperty("info", str(a, "info"));
                row.addProperty("time", str(a, "time"));
                row.addProperty("status", a.has("status") ? a.get("status").getAsInt() : 0);
                row.addProperty("msg_type", "apply");
                row.addProperty("group_id", str(g, "group_id"));
                rows.add(0, row);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < rows.size() && list.size() < length; i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("ai_list", list);
        return ok(data);
    }

    /** The owner or an admin agrees to ("agree") or refuses an application not yet dealt with. */
    private JsonObject applyDeal(String groupId, int userId, String kind, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (pageRole(g, me) > 1) return error(403, "managers only", "只有群主和管理员可以处理申请");
        JsonObject application = null;
        for (JsonElement e : array(g, "applications")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) application = e.getAsJsonObject();
        }
        if (application == null) return error(404, "no application", "申请不存在");
        if (application.has("status") && application.get("status").getAsInt() != 0) return error(400, "dealt with", "该申请已处理");
        JsonObject data = new JsonObject();
        if (kind.equals("agree")) {
            if (!FindEndpoints.members(g).contains(userId)) {
                if (g.has("max_members") && FindEndpoints.members(g).size() >= g.get("max_members").getAsInt()) {
                    return error(400, "group full", "群组已满员");
                }
                g.getAsJsonArray("member_ids").add(userId);
            }
            application.addProperty("status", 1);
            data.addProperty("msg", "已同意入群申请");
        } else {
            application.addProperty("status", -1);
            data.addProperty("msg", "已拒绝入群申请");
        }
        return ok(data);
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
