// Part of the stand-in for the app's backend server, which cannot be had here: the chat rooms of the
// live and KTV rooms (IM groups of the Tencent IM replacement, part live-common). A chat room is made
// by the first user who joins it (any user may join, as a live room's chat room lets every viewer in).
// - POST /im/group/join {sig, group_id}: the user joins (10013 when already in it, as the SDK answers).
// - POST /im/group/quit {sig, group_id}: the user leaves (10007 when not in it).
// - POST /im/group/member/set_info {sig, group_id, user_id, name_card}: keeps the member's name card
//   (only the user's own; 10007 when that user is not in the room).
// - POST /im/group/joined {sig}: the chat rooms the user is in [{group_id, member_count}].
// A chat room is an IM group for ImEndpoints too (over()): its members' messages to it reach the others.
// IM calls without a valid signature answer 70001; other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class Live_common_Endpoints {
    private final ImEndpoints im;
    /** IM group id -> {im_group_id, member_ids, name_cards} */
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();

    public Live_common_Endpoints(ImEndpoints im) {
        this.im = im;
    }

    /** The IM groups: the given ones, and these chat rooms. */
    public Function<String, JsonObject> over(Function<String, JsonObject> groups) {
        return id -> {
            JsonObject g = groups.apply(id);
            if (g != null) return g;
            synchronized (this) {
                return rooms.get(id);
            }
        };
    }

    public String handle(String path, String body) {
        if (!path.equals("/im/group/join") && !path.equals("/im/group/quit")
                && !path.equals("/im/group/member/set_info") && !path.equals("/im/group/joined")) {
            return null;
        }
        JsonObject p = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        // Asked before this object's lock is taken: ImEndpoints takes its own lock, then (through
        // over()) this one.
        Integer user = im.userOfSig(str(p, "sig"));
        if (user == null) return error(70001, "UserSig is invalid");
        synchronized (this) {
            return handle(path, p, user);
        }
    }

    private String handle(String path, JsonObject p, int user) {
        String groupId = str(p, "group_id");
        switch (path) {
            case "/im/group/join": {
                if (groupId == null || groupId.isEmpty()) return error(10015, "group id required");
                JsonObject room = rooms.computeIfAbsent(groupId, id -> {
                    JsonObject r = new JsonObject();
                    r.addProperty("im_group_id", id);
                    r.add("member_ids", new JsonArray());
                    r.add("name_cards", new JsonObject());
                    return r;
                });
                if (isMember(room, user)) return error(10013, "already a member of the group");
                room.getAsJsonArray("member_ids").add(user);
                return ok(new JsonObject());
            }
            case "/im/group/quit": {
                JsonObject room = groupId == null ? null : rooms.get(groupId);
                if (room == null || !isMember(room, user)) return error(10007, "not a member of the group");
                JsonArray left = new JsonArray();
                for (JsonElement e : room.getAsJsonArray("member_ids")) if (e.getAsInt() != user) left.add(e);
                room.add("member_ids", left);
                room.getAsJsonObject("name_cards").remove(String.valueOf(user));
                return ok(new JsonObject());
            }
            case "/im/group/member/set_info": {
                JsonObject room = groupId == null ? null : rooms.get(groupId);
                if (room == null || !isMember(room, user) || !String.valueOf(user).equals(str(p, "user_id"))) {
                    return error(10007, "not a member of the group");
                }
                room.getAsJsonObject("name_cards").addProperty(String.valueOf(user), str(p, "name_card"));
                return ok(new JsonObject());
            }
            default: {  // /im/group/joined
                JsonArray list = new JsonArray();
                for (JsonObject room : rooms.values()) {
                    if (!isMember(room, user)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("group_id", room.get("im_group_id").getAsString());
                    o.addProperty("member_count", room.getAsJsonArray("member_ids").size());
                    list.add(o);
                }
                return ok(list);
            }
        }
    }

    private static boolean isMember(JsonObject room, int user) {
        for (JsonElement e : room.getAsJsonArray("member_ids")) if (e.getAsInt() == user) return true;
        return false;
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
    }

    private static String ok(JsonElement data) {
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
