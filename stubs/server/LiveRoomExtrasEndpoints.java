// Part of the stand-in for the app's backend server, which cannot be had here: a live room's beauty settings, its
// lotteries and its activity pendants, answered from what the server keeps.
// - POST /live/beauty/config_set (JSON live_beauty, mirror_type): keeps the signed-in host's beauty level and mirror
//   setting (the beauty panel, LiveBeautyManager.uploadBeautyConfig).
// - GET /live/beauty/config_get: what the user kept there, the fields not kept left out (the panel keeps its own
//   presets); 401 signed out.
// - GET /live/lottery/dynamic/config: the rooms' egg and hat lotteries and the PK start effect; the server keeps
//   none, so neither lottery opens.
// - GET /qiniu/live/online_activity/{room_id}: the activities hung in a live room the server keeps, none (no pendant
//   shows); 404 for a room it does not keep.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomExtrasEndpoints {
    private static final Pattern PENDANTS = Pattern.compile("/qiniu/live/online_activity/(\\d{1,9})");

    private final Object lock;
    private final Map<Integer, JsonObject> beauty = new HashMap<>();  // user -> {live_beauty, mirror_type}

    public LiveRoomExtrasEndpoints(Object lock) {
        this.lock = lock;
    }

    /** The whole answer for one of these paths (roomKept: whether the server keeps a live room), else null. */
    public String handle(String path, String body, Integer me, IntPredicate roomKept) {
        Matcher m;
        switch (path) {
            case "/live/beauty/config_set": {
                if (me == null) return error(401, "请先登录");
                JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
                synchronized (lock) {
                    JsonObject kept = beauty.computeIfAbsent(me, k -> new JsonObject());
                    for (String key : new String[]{"live_beauty", "mirror_type"}) {
                        if (req.has(key) && !req.get(key).isJsonNull()) kept.add(key, req.get(key));
                    }
                }
                JsonObject done = new JsonObject();
                done.addProperty("state", 200);
                done.addProperty("msg", "ok");
                done.addProperty("data", "ok");  // the app reads a text here
                return done.toString();
            }
            case "/live/beauty/config_get": {
                if (me == null) return error(401, "请先登录");
                synchronized (lock) {
                    return ok(beauty.getOrDefault(me, new JsonObject()).deepCopy());
                }
            }
            case "/live/lottery/dynamic/config": {
                JsonObject data = new JsonObject();
                data.addProperty("live_pk_start", "");
                return ok(data);
            }
            default:
                if ((m = PENDANTS.matcher(path)).matches()) {
                    if (!roomKept.test(Integer.parseInt(m.group(1)))) return error(404, "直播间不存在");
                    JsonObject data = new JsonObject();
                    data.add("act_list", new JsonArray());
                    return ok(data);
                }
                return null;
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
