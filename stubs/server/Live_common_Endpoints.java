// Part of the stand-in for the app's backend server, which cannot be had here: the chat rooms of the
// live and KTV rooms (IM groups of the Tencent IM replacement). A chat room is made
// by the first user who joins it (any user may join, as a live room's chat room lets every viewer in).
// - POST /im/group/join {sig, group_id}: the user joins (10013 when already in it, as the SDK answers;
//   10010 when no live or song room has that id and no chat room was opened under it).
// - POST /im/group/quit {sig, group_id}: the user leaves (10007 when not in it).
// - POST /im/group/member/set_info {sig, group_id, user_id, name_card}: keeps the member's name card
//   (only the user's own; 10007 when that user is not in the room).
// - POST /im/group/joined {sig}: the chat rooms the user is in [{group_id, member_count}].
// A chat room is an IM group for ImEndpoints too (over()): its members' messages to it reach the others.
// IM calls without a valid signature answer 70001; other paths answer null.
// The room's heartbeat (GET /v1/live/heart_beat, room_id): {living} as the live rooms keep it (10010 for
// no such room). A page of the room's audience (GET /v1/live/get_live_members, room_id, start, length):
// {users: [{id, name, icon_url}], member_count}, the watching users in the order the rooms keep them
// (no contributions are kept, so "top" orders nothing).
// The real-name check a host needs to go live: POST /v1/live/authenticate_id_card
// {name, id_card_num} keeps the signed-in user's name and ID number and answers {info}; 401 without a
// login, 400 {error_msg} when either is missing or the number is not an ID number (18 characters, the
// last a digit or X, or 15 digits).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Function;

public class Live_common_Endpoints {
    private final ImEndpoints im;
    private LiveEndpoints liveRooms;
    private final Map<Integer, JsonObject> users;
    /** IM group id -> {im_group_id, member_ids, name_cards} */
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** user id -> {name, id_card_num} the user sent for the real-name check */
    private final Map<Integer, JsonObject> realNames = new HashMap<>();

    private String handleSignedIn(String path, Map<String, String> params, Integer me) {
        if (path.equals("/v1/live/heart_beat")) {
            Boolean living = liveRooms.living(intParam(params, "room_id", -1));
            if (living == null) return error(10010, "no such room");
            JsonObject data = new JsonObject();
            data.addProperty("living", living);
            data.addProperty("msg", "");
            return ok(data);
        }
        if (path.equals("/v1/live/get_live_members")) {
            List<Integer> audience = liveRooms.audienceOf(intParam(params, "room_id", -1));
            if (audience == null) return error(10010, "no such room");
            int start = Math.max(0, intParam(params, "start", 0));
            int length = Math.max(0, intParam(params, "length", 20));
            JsonArray page = new JsonArray();
            synchronized (lock) {
                for (int i = start; i < audience.size() && i < start + length; i++) {
                    JsonObject user = users.get(audience.get(i));
                    JsonObject info = new JsonObject();
                    info.addProperty("id", String.valueOf(audience.get(i)));
                    if (user != null) {
                        info.addProperty("name", user.has("name") ? user.get("name").getAsString() : "");
                        info.addProperty("icon_url", user.has("icon") ? user.get("icon").getAsString() : "");
                    }
                    page.add(info);
                }
            }
            JsonObject data = new JsonObject();
            data.add("users", page);
            data.addProperty("member_count", audience.size());
            return ok(data);
        }
        if (!path.equals("/v1/live/authenticate_id_card")) {
            return null;
        }
        // Only this path keeps state here; the two above read the rooms under the router's lock,
        // which is never taken while this object's lock is held (ImEndpoints takes them the other way).
        synchronized (this) {
            return authenticate(params, me);
        }
    }

    private String authenticate(Map<String, String> params, Integer me) {
        if (me == null) return error(401, "please log in");
        String name = params.getOrDefault("name", "").trim();
        String number = params.getOrDefault("id_card_num", "").trim();
        if (name.isEmpty() || number.isEmpty()) return refused("请填写真实姓名和身份证号");
        if (!number.matches("\\d{17}[\\dXx]|\\d{15}")) return refused("身份证号格式不正确");
        JsonObject kept = new JsonObject();
        kept.addProperty("name", name);
        kept.addProperty("id_card_num", number);
        realNames.put(me, kept);
        JsonObject data = new JsonObject();
        data.addProperty("info", "实名信息已提交：" + name);
        return ok(data);
    }

    // Whether the user sent the real-name check (a host needs it to go live)
    public synchronized boolean realNamed(int user) {
        return realNames.containsKey(user);
    }
    // The name the user gave the real-name check (a bank card must be the same holder's), null when none
    public synchronized String realName(int user) {
        return realNames.containsKey(user) ? realNames.get(user).get("name").getAsString() : null;
    }

    private static String refused(String errorMsg) {
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", errorMsg);
        JsonObject o = new JsonObject();
        o.addProperty("state", 400);
        o.addProperty("msg", errorMsg);
        o.add("data", data);
        return o.toString();
    }

    /** users: the router's users, read under lock. */
    public Live_common_Endpoints(ImEndpoints im, Map<Integer, JsonObject> users, Object lock) {
        this.im = im;
        this.users = users;
        this.lock = lock;
    }

    /**
     * Makes the room's chat room with its host in it, as the server makes a live room's group when
     * the host opens the room (the host's app joins none); for the live room endpoints to call.
     */
    public synchronized void openChatRoom(String imGroupId, int host) {
        JsonObject room = room(imGroupId);
        if (!isMember(room, host)) room.getAsJsonArray("member_ids").add(host);
    }

    private JsonObject room(String imGroupId) {
        return rooms.computeIfAbsent(imGroupId, id -> {
            JsonObject r = new JsonObject();
            r.addProperty("im_group_id", id);
            r.add("member_ids", new JsonArray());
            r.add("name_cards", new JsonObject());
            return r;
        });
    }

    /** The live rooms whose heartbeat and audience are answered (the router makes them after this). */
    public void liveRooms(LiveEndpoints liveRooms) {
        this.liveRooms = liveRooms;
    }

    private final Object lock;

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

    /** The paths above (me: the user of the request's login token, or null), else null. */
    public String handle(String path, String body, Map<String, String> params, Integer me) {
        String text = handleIm(path, body);
        return text != null ? text : handleSignedIn(path, params, me);
    }

    private String handleIm(String path, String body) {
        if (!path.equals("/im/group/join") && !path.equals("/im/group/quit")
                && !path.equals("/im/group/member/set_info") && !path.equals("/im/group/joined")) {
            return null;
        }
        JsonObject p = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        // Asked before this object's lock is taken: ImEndpoints takes its own lock, then (through
        // over()) this one.
        Integer user = im.userOfSig(str(p, "sig"));
        if (user == null) return error(70001, "UserSig is invalid");
        // Asked before this object's lock too: the rooms are read under the router's lock.
        boolean kept = path.equals("/im/group/join") && str(p, "group_id") != null && roomExists.test(str(p, "group_id"));
        synchronized (this) {
            return handle(path, p, user, kept);
        }
    }

    /** Whether a live or song room has this id (its chat room's IM group id); the router sets it. */
    public java.util.function.Predicate<String> roomExists = id -> false;

    private String handle(String path, JsonObject p, int user, boolean kept) {
        String groupId = str(p, "group_id");
        switch (path) {
            case "/im/group/join": {
                if (groupId == null || groupId.isEmpty()) return error(10015, "group id required");
                if (!kept && !rooms.containsKey(groupId)) return error(10010, "no such group");
                JsonObject room = room(groupId);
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

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
