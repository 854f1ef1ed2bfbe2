// Part of the stand-in for the app's backend server, which cannot be had here: the user page's 资料 and 荣誉
// pages. GET /v1/user/{id}/user_page/detail: the user's info rows (with the asker's remark name
// for another user), the tags the user picked, the medals the user owns (seed.json's "medals", each with its
// "owners"), the groups the user is a member of (the find page's groups; those the user hid are left out for
// other askers) and the account's id. GET /cv_video/creation_honor_log/{id}/count: the honours (seed "honours",
// with "owners") and, with with_medal, the medals of the user. GET /v2/medal/{id}/info: a medal and whether the
// user of user_id owns it. POST /user/edit_remark: the asker's remark name for a user, kept on the asker.
// GET /v1/user/{id}/visible_groups and POST /v1/group/{id}/set_visibility: the user's groups a page at a time and
// a member's choice (status) to show a group on the page (0) or hide it (1), kept on the member.
// GET /v1/user/{id}/pgc_recommend_course: the courses (seed "courses") the user created, each with its classroom
// route. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserPageDetailEndpoints {
    private static final Pattern DETAIL = Pattern.compile("/v1/user/(\\d+)/user_page/detail");
    private static final Pattern HONOR = Pattern.compile("/cv_video/creation_honor_log/(\\d+)/count");
    private static final Pattern MEDAL = Pattern.compile("/v2/medal/(\\d+)/info");
    private static final Pattern GROUPS = Pattern.compile("/v1/user/(\\d+)/visible_groups");
    private static final Pattern VISIBILITY = Pattern.compile("/v1/group/(\\w+)/set_visibility");
    private static final Pattern COURSES = Pattern.compile("/v1/user/(\\d+)/pgc_recommend_course");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final FindEndpoints find;
    private final JsonArray medals;
    private final JsonArray honours;
    private final JsonArray groupIds = new JsonArray();
    private final JsonArray courses;

    public UserPageDetailEndpoints(Object lock, Map<Integer, JsonObject> users, FindEndpoints find, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.find = find;
        this.medals = seed.has("medals") ? seed.getAsJsonArray("medals") : new JsonArray();
        this.honours = seed.has("honours") ? seed.getAsJsonArray("honours") : new JsonArray();
        this.courses = seed.has("courses") ? seed.getAsJsonArray("courses") : new JsonArray();
        if (seed.has("groups")) for (JsonElement g : seed.getAsJsonArray("groups")) groupIds.add(g.getAsJsonObject().get("group_id"));
    }

    /** The whole JSON answer for one of these paths (p: the query and form values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = DETAIL.matcher(path)).matches()) return detail(Integer.parseInt(m.group(1)), me);
            if ((m = HONOR.matcher(path)).matches()) return honor(Integer.parseInt(m.group(1)), "true".equals(p.get("with_medal")));
            if ((m = MEDAL.matcher(path)).matches()) return medal(Integer.parseInt(m.group(1)), intParam(p, "user_id", 0));
            if ((m = GROUPS.matcher(path)).matches()) return groups(Integer.parseInt(m.group(1)), intParam(p, "start", 0), intParam(p, "length", 20), me);
            if ((m = VISIBILITY.matcher(path)).matches()) return setVisibility(m.group(1), p.get("status"), me);
            if ((m = COURSES.matcher(path)).matches()) return courses(Integer.parseInt(m.group(1)));
            if (path.equals("/user/edit_remark")) return editRemark(p.get("user_id"), p.get("remark"), me);
            return null;
        }
    }

    private String detail(int userId, Integer me) {
        JsonObject u = users.get(userId);
        if (u == null) return error(404, "user not found");
        JsonObject d = new JsonObject();
        JsonObject account = new JsonObject();
        account.addProperty("user_id", String.valueOf(userId));
        account.addProperty("register_date", text(u, "register_date"));
        d.add("account_info", account);
        JsonArray info = new JsonArray();
        if (me != null && me != userId) info.add(row("备注名", remarkOf(me, userId)));
        info.add(row("昵称", text(u, "name")));
        if (!text(u, "gender").isEmpty()) info.add(row("性别", text(u, "gender")));
        if (!text(u, "location").isEmpty()) info.add(row("地区", text(u, "location")));
        if (!text(u, "signature").isEmpty()) info.add(row("签名", text(u, "signature")));
        d.add("user_info", info);
        JsonArray tags = new JsonArray();
        if (u.has("tags")) for (JsonElement t : u.getAsJsonArray("tags")) tags.add(t.deepCopy());
        d.add("tags", tags);
        JsonArray owned = new JsonArray();
        for (JsonObject medal : ownedBy(medals, userId)) {
            JsonObject r = new JsonObject();
            r.addProperty("medal_id", medal.get("medal_id").getAsInt());
            r.addProperty("desc", text(medal, "name"));
            r.addProperty("logo_url", text(medal, "logo_url"));
            r.addProperty("owned", true);
            owned.add(r);
        }
        d.add("medals", owned);
        d.addProperty("medals_count", owned.size());
        List<JsonObject> shown = groupsOf(userId, me);
        JsonArray groups = new JsonArray();
        for (int i = 0; i < shown.size() && i < 3; i++) {
            JsonObject g = shown.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("id", g.get("group_id").getAsInt());
            r.addProperty("title", text(g, "name"));
            r.addProperty("desc", text(g, "desc"));
            r.addProperty("logo_url", text(g, "icon_url"));
            r.addProperty("visible", hidden(userId, g) ? 1 : 0);
            r.addProperty("own_page", me != null && me == userId ? 1 : 0);
            r.add("route", FindEndpoints.groupRoute(g));
            r.add("icon_route", FindEndpoints.groupRoute(g));
            groups.add(r);
        }
        d.add("groups", groups);
        d.addProperty("groups_count", shown.size());
        d.addProperty("normal_groups_count", shown.size());
        d.add("levels", new JsonArray());
        return ok(d);
    }

    private String honor(int userId, boolean withMedal) {
        if (!users.containsKey(userId)) return error(404, "user not found");
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject h : ownedBy(honours, userId)) {
            JsonObject r = new JsonObject();
            r.addProperty("honour_id", h.get("honour_id").getAsInt());
            r.addProperty("name", text(h, "name"));
            r.addProperty("desc", text(h, "desc"));
            r.addProperty("logo_url", text(h, "logo_url"));
            list.add(r);
        }
        d.add("honours", list);
        d.addProperty("honours_count", list.size());
        JsonArray owned = new JsonArray();
        if (withMedal) {
            for (JsonObject medal : ownedBy(medals, userId)) {
                JsonObject r = new JsonObject();
                r.addProperty("medal_id", medal.get("medal_id").getAsInt());
                r.addProperty("desc", text(medal, "name"));
                r.addProperty("logo_url", text(medal, "logo_url"));
                owned.add(r);
            }
        }
        d.add("medals", owned);
        d.addProperty("medals_count", owned.size());
        d.add("honor_title_dtos", new JsonArray());
        d.addProperty("honor_title_count", 0);
        d.addProperty("honor_score", list.size());
        d.addProperty("honor_level_name", "");
        d.addProperty("province", text(users.get(userId), "location"));
        return ok(d);
    }

    private String medal(int medalId, int userId) {
        for (JsonElement e : medals) {
            JsonObject medal = e.getAsJsonObject();
            if (medal.get("medal_id").getAsInt() != medalId) continue;
            JsonObject r = new JsonObject();
            r.addProperty("medal_id", medalId);
            r.addProperty("name", text(medal, "name"));
            r.addProperty("desc", text(medal, "desc"));
            r.addProperty("logo_url", text(medal, "logo_url"));
            r.addProperty("owned", owners(medal).contains(userId));
            return ok(r);
        }
        return error(404, "no such medal");
    }

    private String editRemark(String userId, String remark, Integer me) {
        if (me == null) return error(401, "please log in");
        int target;
        try {
            target = Integer.parseInt(userId == null ? "" : userId);
        } catch (NumberFormatException e) {
            return error(400, "user_id missing");
        }
        if (!users.containsKey(target)) return error(404, "user not found");
        JsonObject mine = users.get(me);
        if (!mine.has("remarks")) mine.add("remarks", new JsonObject());
        mine.getAsJsonObject("remarks").addProperty(String.valueOf(target), remark == null ? "" : remark);
        return okMsg("备注名已修改");
    }

    private String groups(int userId, int start, int length, Integer me) {
        if (!users.containsKey(userId)) return error(404, "user not found");
        List<JsonObject> shown = groupsOf(userId, me);
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < shown.size() && page.size() < length; i++) {
            JsonObject g = shown.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("group_id", g.get("group_id").getAsInt());
            r.addProperty("title", text(g, "name"));
            r.addProperty("desc", text(g, "desc"));
            r.addProperty("logo_url", text(g, "icon_url"));
            r.addProperty("logo_path", text(g, "icon_url"));
            r.addProperty("member_count", FindEndpoints.members(g).size());
            r.add("tags", g.has("tags") ? g.get("tags").deepCopy() : new JsonArray());
            r.add("icon_route", FindEndpoints.groupRoute(g));
            r.addProperty("visible", hidden(userId, g) ? 1 : 0);
            page.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("groups", page);
        d.addProperty("own_page", me != null && me == userId);
        return ok(d);
    }

    private String setVisibility(String groupId, String visible, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "no such group");
        if (!FindEndpoints.members(g).contains(me)) return error(403, "not a member");
        if (!"0".equals(visible) && !"1".equals(visible)) return error(400, "status must be 0 or 1");
        JsonObject mine = users.get(me);
        if (!mine.has("hidden_groups")) mine.add("hidden_groups", new JsonArray());
        JsonArray hiddenGroups = mine.getAsJsonArray("hidden_groups");
        hiddenGroups.remove(g.get("group_id"));
        if (visible.equals("1")) hiddenGroups.add(g.get("group_id"));
        return ok(new JsonObject());
    }

    private String courses(int userId) {
        if (!users.containsKey(userId)) return error(404, "user not found");
        JsonArray list = new JsonArray();
        for (JsonElement e : courses) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("creator_id") || c.get("creator_id").getAsInt() != userId) continue;
            JsonObject r = new JsonObject();
            r.addProperty("title", text(c, "room_name"));
            r.addProperty("signed_count", c.has("students") ? c.getAsJsonArray("students").size() : 0);
            r.addProperty("crs_goods_id", c.has("skd_id") ? c.get("skd_id").getAsInt() : 0);
            r.addProperty("user_icon_url", text(users.get(userId), "icon"));
            if (c.has("skd_id")) r.add("route", CourseEndpoints.route(c));  // a tap opens the course's classroom
            list.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("pgc_courses", list);
        return ok(d);
    }

    /** The groups the user is a member of, in the seed's order; another asker does not see those the user hid. */
    private List<JsonObject> groupsOf(int userId, Integer me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : groupIds) {
            JsonObject g = find.group(id.getAsString());
            if (g == null || !FindEndpoints.members(g).contains(userId)) continue;
            if ((me == null || me != userId) && hidden(userId, g)) continue;
            list.add(g);
        }
        return list;
    }

    private boolean hidden(int userId, JsonObject g) {
        JsonObject u = users.get(userId);
        return u != null && u.has("hidden_groups") && u.getAsJsonArray("hidden_groups").contains(g.get("group_id"));
    }

    private String remarkOf(int me, int userId) {
        JsonObject mine = users.get(me);
        if (mine == null || !mine.has("remarks")) return "";
        JsonObject remarks = mine.getAsJsonObject("remarks");
        return remarks.has(String.valueOf(userId)) ? remarks.get(String.valueOf(userId)).getAsString() : "";
    }

    private static List<JsonObject> ownedBy(JsonArray items, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            if (owners(e.getAsJsonObject()).contains(userId)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<Integer> owners(JsonObject item) {
        List<Integer> ids = new ArrayList<>();
        if (item.has("owners")) for (JsonElement e : item.getAsJsonArray("owners")) ids.add(e.getAsInt());
        return ids;
    }

    private static JsonObject row(String name, String tail) {
        JsonObject r = new JsonObject();
        r.addProperty("name", name);
        r.addProperty("tail", tail);
        return r;
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String okMsg(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", msg);
        answer.add("data", new JsonObject());
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
