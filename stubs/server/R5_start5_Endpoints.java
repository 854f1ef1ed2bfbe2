// Part of the stand-in for the app's backend server, which cannot be had here: a signed-out user's
// visitor identity for watching a live room (r5 start5).
// GET /v1/live/visitor_user {room_id, id, atk}: the visitor {id, atk, name}. A visitor the stand-in
//   issued before (its id with its atk) gets itself back; anyone else gets a new visitor, kept, whose
//   atk is taken as its login token, so POST /im/user_sig with it issues the visitor's IM signature.
// Other paths answer null.
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class R5_start5_Endpoints {
    private final Object lock;
    private final Map<String, Integer> tokens;
    /** visitor id -> {id, atk, name} */
    private final Map<Integer, JsonObject> visitors = new LinkedHashMap<>();
    private int nextVisitor = 900001;

    /** lock guards tokens, the router's login tokens (atk -> user id). */
    public R5_start5_Endpoints(Object lock, Map<String, Integer> tokens) {
        this.lock = lock;
        this.tokens = tokens;
    }

    /** The visitor with this id, or null when the stand-in issued none. */
    public synchronized JsonObject visitor(String id) {
        try {
            JsonObject v = visitors.get(Integer.parseInt(id));
            return v == null ? null : v.deepCopy();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized String handle(String path, Map<String, String> params, Integer me) {
        if (!path.equals("/v1/live/visitor_user")) return null;
        JsonObject kept = visitor(params.get("id"));
        if (kept == null || !kept.get("atk").getAsString().equals(params.get("atk"))) {
            int id = nextVisitor++;
            kept = new JsonObject();
            kept.addProperty("id", String.valueOf(id));
            kept.addProperty("atk", UUID.randomUUID().toString());
            kept.addProperty("name", "游客" + id);
            visitors.put(id, kept);
            synchronized (lock) {
                tokens.put(kept.get("atk").getAsString(), id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", kept.deepCopy());
        return answer.toString();
    }
}
