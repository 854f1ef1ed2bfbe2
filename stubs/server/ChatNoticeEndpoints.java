// Part of the stand-in for the app's backend server, which cannot be had here: the newer chat screen's
// server paths (ChatDetailView).
// GET /v1/im/chat_notice {target_id, chat_type}: whether the signed-in user may chat there: show_message (empty
//   when the user may send), need_bind_phone (1 when the user has no phone), follow_pending (a one-to-one chat
//   with a user the signed-in user does not follow).
// POST /v1/im/clear_red_point {btn_id}: the chat button's red point is read; kept on the user (read_red_points).
// GET /v1/post/room_info {post_id}: the chat room of a post bar (room_id), or error_msg when it has none.
// Signed in only. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;

public class ChatNoticeEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Set<String> follows;

    public ChatNoticeEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> follows) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.follows = follows;
    }

    /** The whole JSON answer for one of these paths (p: the query or body values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v1/im/chat_notice") && !path.equals("/v1/im/clear_red_point") && !path.equals("/v1/post/room_info")) return null;
        if (me == null || !users.containsKey(me)) return error(401, "请先登录");
        synchronized (lock) {
            JsonObject user = users.get(me);
            JsonObject data = new JsonObject();
            if (path.equals("/v1/im/chat_notice")) {
                String target = p.getOrDefault("target_id", "");
                boolean c2c = !"Group".equals(p.get("chat_type"));
                String phone = user.has("phone") && !user.get("phone").isJsonNull() ? user.get("phone").getAsString() : "";
                data.addProperty("show_message", "");
                data.addProperty("need_bind_phone", phone.isEmpty() ? 1 : 0);
                data.addProperty("follow_pending", c2c && !follows.contains(me + ":" + target));
                return ok(data);
            }
            if (path.equals("/v1/im/clear_red_point")) {
                String id = p.get("btn_id");
                if (id == null || id.isEmpty()) return error(400, "btn_id required");
                if (!user.has("read_red_points")) user.add("read_red_points", new JsonArray());
                JsonArray read = user.getAsJsonArray("read_red_points");
                if (!read.contains(new JsonPrimitive(id))) read.add(id);
                return ok(data);
            }
            JsonObject post = null;
            try {
                post = posts.get(Integer.parseInt(p.getOrDefault("post_id", "")));
            } catch (NumberFormatException e) {
                // no such post
            }
            if (post == null) return error(404, "帖子不存在");
            if (post.has("room_id")) data.addProperty("room_id", post.get("room_id").getAsString());
            else data.addProperty("error_msg", "该帖子没有聊天室");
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
