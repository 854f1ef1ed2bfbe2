// Part of the stand-in for the app's backend server, which cannot be had here: the endpoints of the
// older screens of cn.galvivo.ui (part ui24). The search (POST /search/{user|post_bar}, JSON kw,
// page, length) looks the word up in what the stand-in holds: its users by name, and the post bars
// (the seed's "post_bars") by name or info; a page is 1-based, of length items. Other paths answer
// null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Ui24Endpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final List<JsonObject> postBars = new ArrayList<>();

    /** lock guards the router's users, which the router changes under it. */
    public Ui24Endpoints(Object lock, Map<Integer, JsonObject> users, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        if (seed.has("post_bars")) {
            for (JsonElement e : seed.getAsJsonArray("post_bars")) postBars.add(e.getAsJsonObject());
        }
    }

    public String handle(String path, String body) {
        if (!path.startsWith("/search/")) {
            return null;
        }
        JsonObject in = body == null || !body.startsWith("{") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String word = in.has("kw") ? in.get("kw").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        int page = in.has("page") ? in.get("page").getAsInt() : 1;
        int length = in.has("length") ? in.get("length").getAsInt() : 20;
        if (word.isEmpty()) {
            return error(400, "kw required");
        }
        List<JsonObject> found = new ArrayList<>();
        switch (path) {
            case "/search/user":
                synchronized (lock) {
                    for (JsonObject u : users.values()) {
                        if (holds(u, "name", word)) found.add(user(u));
                    }
                }
                break;
            case "/search/post_bar":
                for (JsonObject p : postBars) {
                    if (holds(p, "name", word) || holds(p, "info", word)) found.add(p);
                }
                break;
            default:
                return null;
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * length; i >= 0 && i < found.size() && i < page * length; i++) data.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static boolean holds(JsonObject o, String key, String word) {
        return o.has(key) && o.get(key).getAsString().toLowerCase(Locale.ROOT).contains(word);
    }

    /** A user as the lists read one: id, name, icon, info. */
    private static JsonObject user(JsonObject u) {
        JsonObject out = new JsonObject();
        out.addProperty("id", u.get("user_id").getAsInt());
        out.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
        out.addProperty("icon", u.has("icon") ? u.get("icon").getAsString() : "");
        if (u.has("info")) out.add("info", u.get("info"));
        return out;
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
