// Part of the stand-in for the app's backend server, which cannot be had here: the mine tab's
// endpoints. The users recommended to follow (every user the stand-in keeps but the asker and
// those the asker follows already), the tags a user can pick (from seed.json's "user_tags")
// and the tags a user picked, kept on the user so the user's info carries them. handle() answers
// these paths for the user of the request's login token and returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

public class MineEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;   // "userId:targetId"
    private final JsonArray tags;        // [{id, name}]

    public MineEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, JsonArray tags) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        this.tags = tags;
    }

    /** 0 not following, 1 following, 2 following each other. */
    public static int followState(Set<String> follows, int me, int target) {
        if (!follows.contains(me + ":" + target)) return 0;
        return follows.contains(target + ":" + me) ? 2 : 1;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, String body, Integer me) {
        synchronized (lock) {
            if (path.equals("/user/recommend_for_new_user")) {
                return recommend(me).toString();
            }
            if (path.equals("/v3/user/tag_list")) {
                JsonObject data = new JsonObject();
                data.add("tags", tags.deepCopy());
                return ok(data).toString();
            }
            if (path.equals("/v2/user/edit_tags")) {
                return editTags(body, me).toString();
            }
            return null;
        }
    }

    private JsonObject recommend(Integer me) {
        if (me == null) return error(401, "please log in");
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            int id = u.get("user_id").getAsInt();
            if (id == me || follows.contains(me + ":" + id)) continue;  // not those already followed
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
            r.addProperty("icon_url", u.has("icon") ? u.get("icon").getAsString() : "");
            r.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
            r.addProperty("follow_state", followState(follows, me, id));
            list.add(r);
        }
        JsonObject group = new JsonObject();
        group.addProperty("desc", "为你推荐");
        group.add("users", list);
        JsonArray groups = new JsonArray();
        if (list.size() > 0) groups.add(group);
        JsonObject data = new JsonObject();
        data.add("recommend", groups);
        return ok(data);
    }

    /** Keeps the picked tags (those of the catalogue) on the user, in the catalogue's order. */
    private JsonObject editTags(String body, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject user = users.get(me);
        if (user == null) return error(404, "user not found");
        JsonArray picked = new JsonArray();
        JsonElement ids = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject().get("tag_ids") : null;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement tag : tags) {
                if (ids.getAsJsonArray().contains(tag.getAsJsonObject().get("id"))) picked.add(tag.deepCopy());
            }
        }
        user.add("tags", picked);
        return ok(new JsonObject());
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }
}
