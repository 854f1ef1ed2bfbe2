// Part of the stand-in for the app's backend server, which cannot be had here: the message tab's pinned
// chats. GET /v1/sticky_chats_list: the signed-in user's pinned chats (chat_ids: the other
// user's or the group's id, the latest pinned first). POST /v1/stick_to_top {target_id, activate}: pins the
// chat (first) or unpins it. Signed in only. The pinned ids are kept on the user (pinned_chats). handle()
// returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class PinnedChatEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;

    public PinnedChatEndpoints(Object lock, Map<Integer, JsonObject> users) {
        this.lock = lock;
        this.users = users;
    }

    /** The whole JSON answer for one of these paths (p: the query or body values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v1/sticky_chats_list") && !path.equals("/v1/stick_to_top")) return null;
        if (me == null || !users.containsKey(me)) return error(401, "请先登录");
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (!user.has("pinned_chats")) user.add("pinned_chats", new JsonArray());
            JsonArray mine = user.getAsJsonArray("pinned_chats");  // the latest pinned first
            if (path.equals("/v1/stick_to_top")) {
                String target = p.get("target_id");
                if (target == null || target.isEmpty()) return error(400, "target_id required");
                mine.remove(new JsonPrimitive(target));
                if (Boolean.parseBoolean(p.getOrDefault("activate", "false"))) {
                    JsonArray first = new JsonArray();
                    first.add(target);
                    for (JsonElement id : mine) first.add(id);
                    user.add("pinned_chats", first);
                }
                return ok(new JsonObject());
            }
            JsonObject data = new JsonObject();
            data.add("chat_ids", mine.deepCopy());
            return ok(data);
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
