// Part of the stand-in for the app's backend server, which cannot be had here (r7 group7): the group staff
// page (GroupManagerSettingListActivity, HireToggleClickListener) and the admin recall page
// (GroupAdminRecallActivity). GET /v1/group/edit_admin/{group_id}/{user_id} {kind}: "hire" makes a plain
// member an admin (while the group's admin_limit is not reached), "fire" makes an admin a plain member
// again; the owner only (GroupEndpoints' roles: "400" the owner, "300" an admin, "100" a member), kept on
// the group FindEndpoints keeps ("admin_ids"). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class R7_group7_Endpoints {
    private static final Pattern EDIT_ADMIN = Pattern.compile("/v1/group/edit_admin/(\\w+)/(\\d+)");

    private final Object lock;
    private final FindEndpoints find;

    public R7_group7_Endpoints(Object lock, FindEndpoints find) {
        this.lock = lock;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (p: query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = EDIT_ADMIN.matcher(path);
        if (!m.matches()) return null;
        synchronized (lock) {
            return editAdmin(m.group(1), Integer.parseInt(m.group(2)), p.getOrDefault("kind", ""), me).toString();
        }
    }

    private JsonObject editAdmin(String groupId, int userId, String kind, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (!"400".equals(GroupEndpoints.role(g, me))) return error(403, "owner only", "只有群主可以设置副群主");
        String role = GroupEndpoints.role(g, userId);
        JsonArray admins = g.has("admin_ids") ? g.getAsJsonArray("admin_ids") : new JsonArray();
        JsonArray next = new JsonArray();
        JsonObject data = new JsonObject();
        if (kind.equals("hire")) {
            if (!"100".equals(role)) return error(400, "not a plain member", "只能设置普通成员");
            int limit = g.has("admin_limit") ? g.get("admin_limit").getAsInt() : 0;
            if (admins.size() >= limit) return error(400, "over the limit", "副群主人数已达上限");
            next.addAll(admins);
            next.add(userId);
            data.addProperty("msg", "设置成功");
        } else if (kind.equals("fire")) {
            if (!"300".equals(role)) return error(400, "not an admin", "该成员不是副群主");
            for (JsonElement e : admins) if (e.getAsInt() != userId) next.add(e);
            data.addProperty("msg", "已撤销");
        } else {
            return error(400, "unknown kind", "参数错误");
        }
        g.add("admin_ids", next);
        return ok(data);
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg, String errorMsg) {
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", errorMsg);
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}
