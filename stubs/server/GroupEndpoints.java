// Part of the stand-in for the app's backend server, which cannot be had here: a group's members and
// their roles. It works on the groups FindEndpoints keeps (seed.json's "groups":
// "member_ids", "owner_id", "admin_ids", "admin_limit") and answers a group's members a page at a time
// (all, the plain members an owner may make admins, or the members the asker may remove), makes
// members admins (the owner only, up to the group's admin limit) and the words a group shows an
// applicant. Roles as the app reads them: "400" the owner, "300" an admin, "100" a member.
// Also a group's card with the asker's role, the group categories, the applications to create a group
// (kept per user) and whether a group name is free. handle() returns null for every other path.
// The categories' sub-categories, and an application passed by the review (when a test or
// -Dhost.review=pass says the review passes them) becomes a group of its applicant's.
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

public class GroupEndpoints {
    private static final Pattern MEMBERS = Pattern.compile("/v2/group/(\\w+)/members");
    private static final Pattern ADMIN_SET = Pattern.compile("/v1/group/edit_admin/batch/(\\w+)");
    private static final Pattern APPLY_DECLARE = Pattern.compile("/v1/group/class/(\\w+)/join_apply_declare");
    private static final Pattern INVITE = Pattern.compile("/v1/group/invite/(\\w+)/(\\d+)");
    private static final Pattern NAME_CHECK = Pattern.compile("/group/([^/]+)/check");
    private static final Pattern CARD = Pattern.compile("/v5/group/(\\w+)/card");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final FindEndpoints find;

    public GroupEndpoints(Object lock, Map<Integer, JsonObject> users, FindEndpoints find) {
        this.lock = lock;
        this.users = users;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (body: the request body, p: query and form values), else null. */
    public String handle(String path, String body, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = MEMBERS.matcher(path)).matches()) {
                return members(m.group(1), p.getOrDefault("kind", ""), number(p.get("start"), 0), number(p.get("length"), 20), me).toString();
            }
            if ((m = ADMIN_SET.matcher(path)).matches()) {
                return setAdmins(m.group(1), body, me).toString();
            }
            if ((m = APPLY_DECLARE.matcher(path)).matches()) {
                return applyDeclare(m.group(1)).toString();
            }
            if (path.equals("/station/q") && "user".equals(p.get("u"))) {
                return searchUsers(p.getOrDefault("w", ""), number(p.get("start"), 0), number(p.get("length"), 20), p.get("group_id")).toString();
            }
            if ((m = INVITE.matcher(path)).matches()) {
                return invite(m.group(1), Integer.parseInt(m.group(2)), me).toString();
            }
            if ((m = NAME_CHECK.matcher(path)).matches()) {
                return nameCheck(m.group(1)).toString();
            }
            if ((m = CARD.matcher(path)).matches()) {
                return card(m.group(1), me).toString();
            }
            if (path.equals("/v1/group_cat/list")) {
                return categories().toString();
            }
            if (path.equals("/v1/group_create/submit")) {
                return submitCreate(body, me).toString();
            }
            return null;
        }
    }

    /** "400" the owner, "300" an admin, "100" a member, null not a member. */
    static String role(JsonObject g, Integer userId) {
        if (userId == null || !FindEndpoints.members(g).contains(userId)) return null;
        if (g.has("owner_id") && g.get("owner_id").getAsInt() == userId) return "400";
        for (JsonElement e : array(g, "admin_ids")) if (e.getAsInt() == userId) return "300";
        return "100";
    }

    /**
     * A page of the group's members: kind "only_member" the plain members (those an owner may make
     * admins), "will_kick" those the asker may remove (an owner: all but the owner; an admin: the plain
     * members; anyone else: none), else all, the owner first.
     */
    private JsonObject members(String groupId, String kind, int start, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        String myRole = role(g, me);
        List<Integer> ids = new ArrayList<>();
        for (Integer id : FindEndpoints.members(g)) {
            String r = role(g, id);
            boolean take;
            if (kind.equals("only_member")) take = r.equals("100");
            else if (kind.equals("will_kick")) take = "400".equals(myRole) ? !r.equals("400") : "300".equals(myRole) && r.equals("100");
            else take = true;
            if (take) {
                if (r.equals("400")) ids.add(0, id); else ids.add(id);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < ids.size() && page.size() < length; i++) {
            page.add(member(g, ids.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("members", page);
        data.addProperty("admin_limit", g.has("admin_limit") ? g.get("admin_limit").getAsInt() : 0);
        data.addProperty("admin_count", array(g, "admin_ids").size());
        return ok(data);
    }

    JsonObject member(JsonObject g, int id) {
        JsonObject u = users.get(id);
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(id));
        r.addProperty("name", u != null ? str(u, "name") : "");
        r.addProperty("logo_url", u != null ? str(u, "icon") : "");
        if (u != null && u.has("gender")) r.addProperty("gender", str(u, "gender"));
        if (u != null && u.has("signature")) r.addProperty("summary", str(u, "signature"));
        String role = role(g, id);
        r.addProperty("role", role);
        JsonObject tag = new JsonObject();
        tag.addProperty("text", role.equals("400") ? "群主" : role.equals("300") ? "管理员" : "");
        tag.addProperty("text_color", "#FFFFFF");
        tag.addProperty("background_color", role.equals("100") ? "#CCCCCC" : "#F55A45");
        r.add("user_tag", tag);
        return r;
    }

    /** Makes the members of body's user_ids admins: the owner only, members only, up to the admin limit. */
    private JsonObject setAdmins(String groupId, String body, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (!"400".equals(role(g, me))) return error(403, "owner only", "只有群主可以设置管理员");
        JsonArray wanted = body.startsWith("{") ? array(JsonParser.parseString(body).getAsJsonObject(), "user_ids") : new JsonArray();
        if (wanted.size() == 0) return error(400, "no user", "请选择成员");
        JsonArray admins = array(g, "admin_ids");
        int limit = g.has("admin_limit") ? g.get("admin_limit").getAsInt() : 0;
        for (JsonElement e : wanted) {
            if (!"100".equals(role(g, e.getAsInt()))) return error(400, "not a plain member", "只能设置普通成员为管理员");
        }
        if (admins.size() + wanted.size() > limit) return error(400, "over the limit", "管理员人数已达上限");
        JsonArray next = admins.deepCopy();
        for (JsonElement e : wanted) next.add(e.getAsInt());
        g.add("admin_ids", next);
        JsonObject data = new JsonObject();
        data.addProperty("msg", "设置成功");
        return ok(data);
    }

    /** The words a group shows one who applies to join: its name, then its description. */
    private JsonObject applyDeclare(String groupId) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        JsonArray texts = new JsonArray();
        texts.add(str(g, "name"));
        if (!str(g, "desc").isEmpty()) texts.add(str(g, "desc"));
        JsonObject data = new JsonObject();
        data.add("texts", texts);
        data.addProperty("goods_id", 0);
        data.addProperty("goods_name", "");
        return ok(data);
    }

    /** Users whose name holds the text, a page at a time, each saying whether it is in the group. */
    private JsonObject searchUsers(String text, int start, int length, String groupId) {
        JsonObject g = groupId != null ? find.group(groupId) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (!text.isEmpty() && str(u, "name").contains(text)) found.add(u);
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && list.size() < length; i++) {
            JsonObject u = found.get(i);
            int id = u.get("user_id").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("name", str(u, "name"));
            r.addProperty("icon", str(u, "icon"));
            if (u.has("gender")) r.addProperty("gender", str(u, "gender"));
            r.addProperty("seq", i);
            r.addProperty("already_joined", g != null && FindEndpoints.members(g).contains(id) ? 1 : 0);
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("users", list);
        return ok(data);
    }

    /** A member invites a user, who joins the group; one already in it, or a full group, is refused. */
    private JsonObject invite(String groupId, int userId, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (role(g, me) == null) return error(403, "members only", "只有群成员可以邀请");
        if (!users.containsKey(userId)) return error(404, "user not found", "用户不存在");
        if (FindEndpoints.members(g).contains(userId)) return error(400, "already a member", "该用户已在群中");
        if (g.has("max_members") && FindEndpoints.members(g).size() >= g.get("max_members").getAsInt()) {
            return error(400, "group full", "群组已满员");
        }
        g.getAsJsonArray("member_ids").add(userId);
        JsonObject d = new JsonObject();
        d.addProperty("invite_state", 3);  // the invite-friends page's row now reads 已加入
        return ok(d);
    }

    // ---- helpers ----

    /**
     * A group's card (the group pages' GroupDetailBean): its name, logo, words, member count and the
     * first members (the owner first), its tags, and what the asker is in it: role 0 the owner, 1 an admin,
     * 2 a member, 3 not a member (is_joined false).
     */
    private JsonObject card(String groupId, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        JsonObject d = new JsonObject();
        d.addProperty("group_id_text", str(g, "group_id"));
        d.addProperty("im_group_id", str(g, "im_group_id"));
        d.addProperty("title", str(g, "name"));
        d.addProperty("logo_url", str(g, "icon_url"));
        d.addProperty("desc", str(g, "desc"));
        java.util.Set<Integer> ids = FindEndpoints.members(g);
        d.addProperty("count", ids.size());
        d.addProperty("full_flag", g.has("max_members") && ids.size() >= g.get("max_members").getAsInt());
        String mine = role(g, me);
        int role = mine == null ? 3 : mine.equals("400") ? 0 : mine.equals("300") ? 1 : 2;
        d.addProperty("role", role);
        d.addProperty("is_joined", mine != null);
        List<Integer> ordered = new ArrayList<>();
        for (Integer id : ids) if ("400".equals(role(g, id))) ordered.add(0, id); else ordered.add(id);
        JsonArray members = new JsonArray();
        for (Integer id : ordered) {
            if (members.size() == 10) break;
            JsonObject u = users.get(id);
            JsonObject mb = new JsonObject();
            mb.addProperty("id", id);
            mb.addProperty("name", u != null ? str(u, "name") : "");
            mb.addProperty("icon_url", u != null ? str(u, "icon") : "");
            String r = role(g, id);
            mb.addProperty("role", "400".equals(r) ? 0 : "300".equals(r) ? 1 : 2);
            mb.addProperty("role_text", "400".equals(r) ? "群主" : "300".equals(r) ? "管理员" : "");
            members.add(mb);
        }
        d.add("members", members);
        JsonArray tags = new JsonArray();
        for (JsonElement e : array(g, "tags")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject tag = new JsonObject();
            tag.addProperty("name", str(t, "desc"));
            tag.addProperty("desc", str(t, "desc"));
            tag.addProperty("desc_color", t.has("foreground_color") ? str(t, "foreground_color") : "#333333");
            tags.add(tag);
        }
        d.add("tags", tags);
        d.add("materials", array(g, "space_logos"));  // the newest materials of its space (GroupSpaceEndpoints)
        return ok(d);
    }

    /** Whether a group name is free: 403 with the words to show when a group or a waiting application has it. */
    private JsonObject nameCheck(String name) {
        boolean used = find.groupByName(name) != null;
        for (JsonElement e : find.createApplications) {
            if (str(e.getAsJsonObject(), "group_name").equals(name)) used = true;
        }
        return used ? error(403, "该群名称已被使用，请换一个", "该群名称已被使用，请换一个") : ok(new JsonObject());
    }

    /** The categories a new group is put in (the seed's "group_cats"), each with its sub-categories ("subs"). */
    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (JsonElement e : find.cats()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("id", str(c, "cat_id"));
            d.addProperty("name", str(c, "title"));
            d.add("sub_list", array(c, "subs").deepCopy());
            list.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("cat_list", list);
        return ok(data);
    }

    /**
     * An application to create a group (its category, name, logo, place and reason), kept as the
     * signed-in user's, waiting for review. A group name is needed, and one already a group's or in a
     * waiting application is refused; so is a reason under 30 characters (what the reason page asks for).
     */
    private JsonObject submitCreate(String body, Integer me) {
        if (me == null) return error(401, "not signed in", "请先登录");
        JsonObject b = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String name = str(b, "group_name").trim();
        if (name.isEmpty()) return error(400, "no group name", "群名称不能为空");
        if (str(b, "apply_reason").length() < 30) return error(400, "reason too short", "请您至少填写30个字作为申请理由");
        if (find.groupByName(name) != null) return error(400, "name used", "该群名称已被使用");
        for (JsonElement e : find.createApplications) {
            if (str(e.getAsJsonObject(), "group_name").equals(name)) return error(400, "name used", "该群名称已被使用");
        }
        JsonObject apply = b.deepCopy();
        apply.addProperty("apply_id", find.createApplications.size() + 1);
        apply.addProperty("user_id", me);
        apply.addProperty("status", "checking");
        find.createApplications.add(apply);
        JsonObject data = new JsonObject();
        if ("pass".equals(System.getProperty("host.review"))) {
            JsonObject g = pass(apply, me);
            data.addProperty("title", "建群成功");
            data.addProperty("desc", "「" + name + "」已建好，在群组列表的「" + catTitle(str(g, "cat_id")) + "」里");
            data.addProperty("info_url", "");
            data.addProperty("create_flag", true);
            return ok(data);
        }
        data.addProperty("title", "建群申请已提交");
        data.addProperty("desc", "我们会尽快审核「" + name + "」的建群申请，结果会通知你");
        data.addProperty("info_url", "");
        data.addProperty("create_flag", true);
        return ok(data);
    }

    /**
     * The review passes an application (the server's staff cannot be had here: a test, or
     * -Dhost.review=pass, says they pass each one as it comes): the group is made, its applicant the owner
     * and only member, in the category whose sub-category the applicant picked, and the application is done.
     */
    private JsonObject pass(JsonObject apply, int owner) {
        String catId = str(apply, "cat_id");
        for (JsonElement e : find.cats()) {
            for (JsonElement sub : array(e.getAsJsonObject(), "subs")) {
                if (str(sub.getAsJsonObject(), "id").equals(catId)) catId = str(e.getAsJsonObject(), "cat_id");
            }
        }
        String id = String.valueOf(find.nextGroupId());
        JsonObject g = new JsonObject();
        g.addProperty("group_id", id);
        g.addProperty("im_group_id", "im_" + id);
        g.addProperty("name", str(apply, "group_name").trim());
        g.addProperty("icon_url", str(apply, "logo_path"));
        g.addProperty("desc", "");
        g.addProperty("cat_id", catId);
        g.addProperty("state", str(apply, "state"));
        g.addProperty("city", str(apply, "city"));
        JsonArray members = new JsonArray();
        members.add(owner);
        g.add("member_ids", members);
        g.addProperty("max_members", 500);
        g.addProperty("owner_id", owner);
        g.add("admin_ids", new JsonArray());
        g.addProperty("admin_limit", 3);
        find.addGroup(g);
        apply.addProperty("status", "passed");
        apply.addProperty("group_id", id);
        return g;
    }

    private String catTitle(String catId) {
        for (JsonElement e : find.cats()) {
            if (str(e.getAsJsonObject(), "cat_id").equals(catId)) return str(e.getAsJsonObject(), "title");
        }
        return "";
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
