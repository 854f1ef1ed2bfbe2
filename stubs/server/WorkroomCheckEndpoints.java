// Part of the stand-in for the app's backend server, which cannot be had here: what the
// older make screen Make3Activity and the drafts page DraftFragment ask.
// - GET /workroom/check: the make screen's jump settings (StudioJumpBean): seed.json's "studio_jump"
//   (each entry's check type, route, logo and title; the old-photo sheet's texts).
// - POST /v2/video/delete_status (JSON: video_ids): the online state of one's uploaded works, as the
//   drafts page's 已发布 tab reads it at the answer's top: status_arr of {video_id, is_deleted}, a
//   work deleted when the stand-in no longer holds it.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class WorkroomCheckEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final JsonObject studioJump;

    public WorkroomCheckEndpoints(Object lock, Map<Integer, JsonObject> posts, JsonObject seed) {
        this.lock = lock;
        this.posts = posts;
        this.studioJump = seed.has("studio_jump") ? seed.getAsJsonObject("studio_jump") : new JsonObject();
    }

    public String handle(String path, String body) {
        switch (path) {
            case "/workroom/check": {
                JsonObject o = new JsonObject();
                o.addProperty("state", 200);
                o.addProperty("msg", "ok");
                o.add("data", studioJump.deepCopy());
                return o.toString();
            }
            case "/v2/video/delete_status":
                return deleteStatus(body);
            default:
                return null;
        }
    }

    private String deleteStatus(String body) {
        JsonArray ids = new JsonArray();
        if (body != null && body.trim().startsWith("{")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (req.has("video_ids") && req.get("video_ids").isJsonArray()) ids = req.getAsJsonArray("video_ids");
        }
        JsonArray states = new JsonArray();
        synchronized (lock) {
            for (JsonElement e : ids) {
                String id = e.getAsString();
                boolean held;
                try {
                    held = posts.containsKey(Integer.parseInt(id));
                } catch (NumberFormatException ex) {
                    held = false;
                }
                JsonObject s = new JsonObject();
                s.addProperty("video_id", id);
                s.addProperty("is_deleted", !held);
                states.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("status_arr", states);
        return o.toString();
    }
}
