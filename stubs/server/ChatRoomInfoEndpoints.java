// Part of the stand-in for the app's backend server, which cannot be had here: a group chat room's detail
// and the chat's work picker.
// GET /chatroom/all_info {group_id (the group's id or IM id), kind}: for a member of the group, the chat
//   room as ChatDetailActivity hands it to ChatDetailView: other_info {role (0 owner, 1 admin, 2 member),
//   class_role 0, is_all_shutup (the IM group's all-members mute), is_shutup, is_notify, group_owner_id},
//   all_chatroom_buttons (none: the pages such buttons open have no route name in the app),
//   all_function_availability {multi_select, save_note} (messages may be chosen for a note) and
//   recall_msg_list (none kept). 401 signed out, 404 for no such group, 403 for who is no member.
// GET /user/{id}/materials {seq, count}: the materials the user published (MusicEndpoints' publishes, a
//   file each), newest first, in the older lists' form (id, name, logo, seq).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRoomInfoEndpoints {
    private static final Pattern MATERIALS = Pattern.compile("/user/(\\d+)/materials");
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Function<String, JsonObject> groups;
    private final ImEndpoints im;

    public ChatRoomInfoEndpoints(Object lock, Map<Integer, JsonObject> users, Function<String, JsonObject> groups, ImEndpoints im) {
        this.lock = lock;
        this.users = users;
        this.groups = groups;
        this.im = im;
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = MATERIALS.matcher(path);
        if (m.matches()) return materials(Integer.parseInt(m.group(1)), p);
        if (!path.equals("/chatroom/all_info")) return null;
        if (me == null || !users.containsKey(me)) return error(401, "请先登录");
        JsonObject g;
        synchronized (lock) {
            g = groups.apply(p.getOrDefault("group_id", ""));
        }
        if (g == null) return error(404, "群不存在");
        Set<Integer> members = FindEndpoints.members(g);
        if (!members.contains(me)) return error(403, "你不是该群成员");
        int groupId = g.get("group_id").getAsInt();
        String imGroupId = g.has("im_group_id") ? g.get("im_group_id").getAsString() : String.valueOf(groupId);
        int owner = g.has("owner_id") ? g.get("owner_id").getAsInt() : 0;
        boolean admin = false;
        if (g.has("admin_ids")) for (JsonElement id : g.getAsJsonArray("admin_ids")) admin |= id.getAsInt() == me;
        int role = owner == me ? 0 : admin ? 1 : 2;
        boolean allMuted = im.muted(imGroupId);

        JsonObject other = new JsonObject();
        other.addProperty("role", role);
        other.addProperty("class_role", 0);
        other.addProperty("is_all_shutup", allMuted);
        other.addProperty("is_shutup", allMuted && role == 2);
        other.addProperty("is_notify", false);
        other.addProperty("group_owner_id", owner);

        JsonArray buttons = new JsonArray();

        JsonObject functions = new JsonObject();
        functions.addProperty("multi_select", true);
        functions.addProperty("save_note", true);

        JsonObject data = new JsonObject();
        data.add("other_info", other);
        data.add("all_chatroom_buttons", buttons);
        data.add("all_function_availability", functions);
        data.add("recall_msg_list", new JsonArray());
        return ok(data);
    }

    private String materials(int user, Map<String, String> p) {
        synchronized (lock) {
            if (!users.containsKey(user)) return error(404, "no such user");
        }
        List<JsonObject> files = new ArrayList<>();  // oldest first
        for (JsonObject publish : MusicEndpoints.published()) {
            if (publish.get("user_id").getAsInt() != user) continue;
            String title = publish.has("title") && !publish.get("title").isJsonNull() ? publish.get("title").getAsString() : "";
            for (JsonElement e : publish.getAsJsonArray("materials")) {
                JsonObject file = e.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("id", files.size() + 1);
                v.addProperty("name", title);
                String logo = file.has("logo_path") ? file.get("logo_path").getAsString() : file.has("path") ? file.get("path").getAsString() : "";
                v.addProperty("logo", logo);
                files.add(v);
            }
        }
        int after = intParam(p, "seq", 0);
        int count = intParam(p, "count", 20);
        JsonArray list = new JsonArray();
        for (int i = files.size() - 1; i >= 0 && list.size() < count; i--) {
            int seq = i + 1;
            if (after > 0 && seq >= after) continue;
            JsonObject v = files.get(i).deepCopy();
            v.addProperty("seq", String.valueOf(seq));
            list.add(v);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", list);
        return answer.toString();
    }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(key, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String ok(JsonObject data) {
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
