// Part of the stand-in for the app's backend server, which cannot be had here: a group's
// message management, the 发言管理 page's two switches, kept on the groups FindEndpoints keeps:
// "shutup_all" (only the owner and admins may speak) and "share_forbidding" (the plain members may not
// share into the group), each 0 or 1. Anyone reads them; the owner and admins ("400", "300" in
// GroupEndpoints' roles) change them. handle() returns null for every other path.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSpeechEndpoints {
    private static final Pattern INFO = Pattern.compile("/v1/group/class/(\\w+)/message_management_info");
    private static final Pattern EDIT = Pattern.compile("/v1/group/class/(\\w+)/edit_message_management");

    private final Object lock;
    private final FindEndpoints find;

    public GroupSpeechEndpoints(Object lock, FindEndpoints find) {
        this.lock = lock;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (body: the request body), else null. */
    public String handle(String path, String body, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = INFO.matcher(path)).matches()) {
                JsonObject g = find.group(m.group(1));
                if (g == null) return error(404, "group not found", "群组不存在").toString();
                JsonObject data = new JsonObject();
                data.addProperty("shutup_all", number(g, "shutup_all"));
                data.addProperty("share_forbidding", number(g, "share_forbidding"));
                return ok(data).toString();
            }
            if ((m = EDIT.matcher(path)).matches()) {
                return edit(m.group(1), body, me).toString();
            }
            return null;
        }
    }

    /** Sets one switch (body: {kind, value}): the owner and admins only, a known kind, 0 or 1. */
    private JsonObject edit(String groupId, String body, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        String role = GroupEndpoints.role(g, me);
        if (!"400".equals(role) && !"300".equals(role)) return error(403, "managers only", "只有群主和管理员可以设置");
        JsonObject b = body == null || !body.startsWith("{") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String kind = b.has("kind") ? b.get("kind").getAsString() : "";
        int value = b.has("value") ? b.get("value").getAsInt() : -1;
        if (!kind.equals("shutup_all") && !kind.equals("share_forbidding")) return error(400, "unknown kind", "不支持的设置");
        if (value != 0 && value != 1) return error(400, "bad value", "设置的值不对");
        g.addProperty(kind, value);
        return ok(new JsonObject());
    }

    private static int number(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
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
