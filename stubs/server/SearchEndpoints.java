// Part of the stand-in for the app's backend server, which cannot be had here: the search screen's
// paths, answered from what the stand-in holds.
// - POST /search/video (JSON kw, page, length): the works the stand-in keeps whose title holds the
//   word, newest first, each with its author; a page is 1-based, of length items.
// - POST /search/material (JSON kw, page, length, cat_id): the templates of seed.json's "templates"
//   whose name or description holds the word, within the template category cat_id when given
//   (then a missing word means all of its templates); each with its cover served under /files/.
//   A blank word without a category is refused (400), as is a blank video search.
// - GET /search/hot_keys: the words the search screen offers: the titles of the most liked works,
//   the template names, and the template categories as scenes (each with its first template's
//   cover as logo).
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class SearchEndpoints {
    private static final int HOT_KEYS = 8;

    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> users;
    private final Set<String> likes;
    private final Supplier<String> baseUrl;
    private final Map<Integer, JsonObject> templates = new LinkedHashMap<>();
    private final JsonArray categories;

    /** lock guards the router's posts, users and likes, which the router changes under it. */
    public SearchEndpoints(Object lock, Map<Integer, JsonObject> posts, Map<Integer, JsonObject> users,
                           Set<String> likes, JsonObject seed, Supplier<String> baseUrl) {
        this.lock = lock;
        this.posts = posts;
        this.users = users;
        this.likes = likes;
        this.baseUrl = baseUrl;
        if (seed.has("templates")) {
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                templates.put(e.getAsJsonObject().get("template_id").getAsInt(), e.getAsJsonObject());
            }
        }
        categories = seed.has("template_categories") ? seed.getAsJsonArray("template_categories") : new JsonArray();
    }

    public String handle(String path, String body) {
        switch (path) {
            case "/search/video":
            case "/search/material":
                JsonObject p = body == null || !body.startsWith("{") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String word = p.has("kw") && !p.get("kw").isJsonNull() ? p.get("kw").getAsString().trim().toLowerCase(Locale.ROOT) : "";
                int page = p.has("page") ? p.get("page").getAsInt() : 1;
                int length = p.has("length") ? p.get("length").getAsInt() : 20;
                Integer cat = p.has("cat_id") ? p.get("cat_id").getAsInt() : null;
                if (word.isEmpty() && (cat == null || path.equals("/search/video"))) {
                    return error(400, "kw required");
                }
                List<JsonObject> found = path.equals("/search/video") ? works(word) : materials(word, cat);
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * length; i >= 0 && i < found.size() && i < page * length; i++) data.add(found.get(i));
                return ok(data);
            case "/search/hot_keys":
                return ok(hotKeys());
            default:
                return null;
        }
    }

    private List<JsonObject> works(String word) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (lock) {
            for (JsonObject post : posts.values()) {
                if (post.has("title") && post.get("title").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(work(post));
                }
            }
        }
        Collections.reverse(found);  // newest first
        return found;
    }

    /** A work as the app's lists read one. */
    private JsonObject work(JsonObject post) {
        JsonObject w = new JsonObject();
        int id = post.get("id").getAsInt();
        w.addProperty("id", id);
        w.addProperty("name", post.get("title").getAsString());
        if (post.has("cover")) w.addProperty("logo", post.get("cover").getAsString());
        w.addProperty("play_count", likeCount(id));
        JsonObject author = users.get(post.get("user_id").getAsInt());
        w.addProperty("user_id", post.get("user_id").getAsInt());
        if (author != null && author.has("icon")) w.addProperty("user_icon", author.get("icon").getAsString());
        w.addProperty("user_vip", author != null && author.has("vip") && author.get("vip").getAsInt() > 0 ? 1 : 0);
        return w;
    }

    private int likeCount(int postId) {
        int n = 0;
        for (String l : likes) if (l.endsWith(":post:" + postId)) n++;
        return n;
    }

    private List<JsonObject> materials(String word, Integer cat) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : templates.values()) {
            int id = t.get("template_id").getAsInt();
            if (cat != null && !categoryIds(id).contains(cat)) continue;
            if (!word.isEmpty() && !holds(t, "name", word) && !holds(t, "template_desc", word)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.add("name", t.get("name"));
            if (t.has("template_desc")) m.add("info", t.get("template_desc"));
            m.addProperty("logo", cover(id));
            m.addProperty("config_path", "template/" + id + "/config.json");
            m.addProperty("renderer", t.has("renderer") ? t.get("renderer").getAsInt() : 1);
            JsonArray tags = new JsonArray();
            for (JsonElement c : categories) {
                if (categoryIds(id).contains(c.getAsJsonObject().get("category_id").getAsInt())) tags.add(c.getAsJsonObject().get("name"));
            }
            m.add("tags", tags);
            found.add(m);
        }
        return found;
    }

    private List<Integer> categoryIds(int templateId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement c : categories) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("templates")) {
                if (t.getAsInt() == templateId) ids.add(c.getAsJsonObject().get("category_id").getAsInt());
            }
        }
        return ids;
    }

    private JsonObject hotKeys() {
        JsonArray video = new JsonArray();
        synchronized (lock) {
            List<JsonObject> works = new ArrayList<>(posts.values());
            works.sort((x, y) -> likeCount(y.get("id").getAsInt()) - likeCount(x.get("id").getAsInt()));
            for (JsonObject w : works) {
                if (video.size() < HOT_KEYS && w.has("title")) video.add(w.get("title"));
            }
        }
        JsonArray material = new JsonArray();
        for (JsonObject t : templates.values()) {
            if (material.size() < HOT_KEYS) material.add(t.get("name"));
        }
        JsonArray scenes = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            JsonObject scene = new JsonObject();
            scene.add("id", c.get("category_id"));
            scene.add("name", c.get("name"));
            JsonArray ids = c.getAsJsonArray("templates");
            if (ids.size() > 0) scene.addProperty("logo", cover(ids.get(0).getAsInt()));
            scenes.add(scene);
        }
        JsonObject data = new JsonObject();
        data.add("video", video);
        data.add("material", material);
        data.add("scenes", scenes);
        return data;
    }

    private String cover(int templateId) {
        return baseUrl.get() + "/files/cover/" + templateId + ".png";
    }

    private static boolean holds(JsonObject o, String key, String word) {
        return o.has(key) && o.get(key).getAsString().toLowerCase(Locale.ROOT).contains(word);
    }

    private static String ok(JsonElement data) {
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
