// Part of the stand-in for the app's backend server, which cannot be had here: the paths of the older
// user page pieces. A user's live tab (GET /v1/user/{user_id}/user_page/lives): the rooms
// the user hosts, as the live endpoints keep them, newest first; a live one is "live", an ended one
// its "playback". Each carries a seq that falls from the newest; "seq" asks for the rooms after that
// one (0: from the newest), "length" of them. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class OldUiEndpoints {
    private final Map<Integer, JsonObject> users;
    private final LiveEndpoints live;

    public OldUiEndpoints(Map<Integer, JsonObject> users, LiveEndpoints live) {
        this.users = users;
        this.live = live;
    }

    /** The whole JSON answer for one of these paths (p: the query and form values), else null. */
    public String handle(String path, Map<String, String> p) {
        if (path.startsWith("/v1/user/") && path.endsWith("/user_page/lives")) {
            int user;
            try {
                user = Integer.parseInt(path.substring("/v1/user/".length(), path.length() - "/user_page/lives".length()));
            } catch (NumberFormatException e) {
                return error(404, "no such user");
            }
            if (!users.containsKey(user)) return error(404, "no such user");
            int after = intParam(p, "seq", 0);
            int length = intParam(p, "length", 20);
            List<JsonObject> rooms = live.roomsOf(user);  // oldest first
            JsonArray lives = new JsonArray();
            for (int i = rooms.size() - 1; i >= 0 && lives.size() < length; i--) {
                int seq = i + 1;
                if (after > 0 && seq >= after) continue;
                JsonObject room = rooms.get(i);
                room.addProperty("seq", seq);
                lives.add(room);
            }
            JsonObject data = new JsonObject();
            data.add("lives", lives);
            return ok(data);
        }
        return null;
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

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
