// Part of the stand-in for the app's backend server, which cannot be had here: a signed-out user's
// visitor identity for watching a live room.
// GET /v1/live/visitor_user {room_id, id, atk}: the visitor {id, atk, name}. A visitor the stand-in
//   issued before (its id with its atk) gets itself back; anyone else gets a new visitor, kept, whose
//   atk is taken as its login token, so POST /im/user_sig with it issues the visitor's IM signature.
// GET /v2/settings: the app's full settings as the main screen's launch takes them (consts.Settings
//   updateFromJson): seed.json's "app_settings" (work_room_option and the like), with this server
//   named as every domain so the app keeps talking to it, and the server time.
// Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class VisitorSettingsEndpoints {
    private final Object lock;
    private final Map<String, Integer> tokens;
    private final JsonObject settings;
    private final Supplier<String> baseUrl;
    /** visitor id -> {id, atk, name} */
    private final Map<Integer, JsonObject> visitors = new LinkedHashMap<>();
    private int nextVisitor = 900001;

    /** lock guards tokens, the router's login tokens (atk -> user id). */
    public VisitorSettingsEndpoints(Object lock, Map<String, Integer> tokens, JsonObject seed, Supplier<String> baseUrl) {
        this.lock = lock;
        this.tokens = tokens;
        this.settings = seed.has("app_settings") ? seed.getAsJsonObject("app_settings") : new JsonObject();
        this.baseUrl = baseUrl;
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
        if (path.equals("/v2/settings")) return ok(settings());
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
        return ok(kept.deepCopy());
    }

    private JsonObject settings() {
        JsonObject o = settings.deepCopy();
        for (String key : new String[]{"colorv_domain", "web_domain", "cdn_url", "cdn_bj_url"}) {
            o.addProperty(key, baseUrl.get());
        }
        JsonArray domains = new JsonArray();
        domains.add(baseUrl.get());
        o.add("colorv_domains", domains);
        o.addProperty("server_time", System.currentTimeMillis());
        return o;
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }
}
