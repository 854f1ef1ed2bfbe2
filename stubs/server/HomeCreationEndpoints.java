// Part of the stand-in for the app's backend server, which cannot be had here: the home tab's create
// page. Its classes are the template categories of seed.json's "template_categories", each
// one theme of the same id holding the category's templates ("templates"; their covers are the small
// PNGs MakerEndpoints serves under /files/cover/ID.png).
// - GET /v2/creation/recommend (class_id, init_flag, start, length): with init_flag 1 the classes as
//   the page's tabs; the class's themes from the row start on, each with its templates as demos.
// - GET /creation/demo_list (class_id, demo_id, theme_id): the theme's demos in order, and the index of
//   the asked one.
// - GET /v1/creation/theme_template (theme_id, class_id, page, length): a theme's page, its info
//   ("theme_info": name, cover, the category's "desc") and its templates after the one whose page is
//   the asked page (each template's page is its place in the theme, from 1).
// - GET /v5/station/quan (seq, length; signed in): the follow page, the works of the users the
//   signed-in user follows, newest first, as "obs" from before the work seq on, each marked with its seq.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Templates from seed.json are indexed by template_id once, in the constructor, and each category
 * also serves as the single theme with its own id, so class_id and theme_id name the same entry.
 * Ids listed in a category but absent from the templates map are skipped everywhere. The follow
 * page reads the posts, users, follows and likes collections handed in from outside, under the
 * shared lock, while the other paths read only the seed data. number() turns a missing or
 * non-numeric value into 0, so a request without class_id or theme_id looks for the category with
 * id 0. recommend() returns the theme only when start is 0, since each class yields just one
 * theme. On the follow page, likes are counted by scanning every key that ends in ":post:" and the
 * id, and follow_status is fixed at 1 because only the works of followed authors are listed.
 */
public class HomeCreationEndpoints {
    private final JsonArray categories;
    private final Map<Integer, JsonObject> templates = new LinkedHashMap<>();
    private final Supplier<String> baseUrl;
    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;  // "userId:targetId"
    private final Set<String> likes;    // "userId:post:id"

    public HomeCreationEndpoints(JsonObject seed, Supplier<String> baseUrl, Object lock, Map<Integer, JsonObject> posts,
                           Map<Integer, JsonObject> users, Set<String> follows, Set<String> likes) {
        this.lock = lock;
        this.posts = posts;
        this.users = users;
        this.follows = follows;
        this.likes = likes;
        this.categories = seed.has("template_categories") ? seed.getAsJsonArray("template_categories") : new JsonArray();
        if (seed.has("templates")) {
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                templates.put(e.getAsJsonObject().get("template_id").getAsInt(), e.getAsJsonObject());
            }
        }
        this.baseUrl = baseUrl;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        switch (path) {
            case "/v5/station/quan":
                if (me == null) return "{\"state\":401,\"msg\":\"请先登录\"}";
                synchronized (lock) {
                    return ok(quan(me, p.containsKey("seq") ? number(p, "seq") : Integer.MAX_VALUE, p.containsKey("length") ? number(p, "length") : 10));
                }
            case "/v2/creation/recommend":
                return ok(recommend(number(p, "class_id"), number(p, "init_flag"), number(p, "start")));
            case "/v1/creation/theme_template":
                return ok(themeTemplates(number(p, "theme_id"), number(p, "page"), p.containsKey("length") ? number(p, "length") : 20));
            case "/creation/demo_list":
                return ok(demoList(number(p, "theme_id"), number(p, "demo_id")));
            default:
                return null;
        }
    }

    private JsonObject recommend(int classId, int initFlag, int start) {
        JsonObject data = new JsonObject();
        JsonArray tabs = new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject cat = e.getAsJsonObject();
            int id = cat.get("category_id").getAsInt();
            if (initFlag == 1) {
                JsonObject tab = new JsonObject();
                tab.addProperty("name", cat.get("name").getAsString());
                tab.addProperty("type", "class");
                tab.addProperty("class_id", id);
                tabs.add(tab);
            }
            if (id == classId && start == 0) {
                JsonObject theme = new JsonObject();
                theme.addProperty("name", cat.get("name").getAsString());
                theme.addProperty("theme_id", id);
                theme.addProperty("class_id", id);
                JsonArray demos = new JsonArray();
                for (JsonElement t : cat.getAsJsonArray("templates")) {
                    JsonObject template = templates.get(t.getAsInt());
                    if (template != null) demos.add(demo(template, cat));
                }
                theme.add("templates", demos);
                items.add(theme);
            }
        }
        data.add("banners", new JsonArray());
        data.add("blockages", new JsonArray());
        data.add("tabs", tabs);
        data.add("items", items);
        return data;
    }

    private JsonObject demo(JsonObject template, JsonObject cat) {
        int id = template.get("template_id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("template_id", id);
        d.addProperty("name", template.get("name").getAsString());
        d.addProperty("template_name", template.get("name").getAsString());
        d.addProperty("logo_url", baseUrl.get() + "/files/cover/" + id + ".png");
        d.addProperty("is_vip", template.has("vip_only") && template.get("vip_only").getAsBoolean());
        d.addProperty("type", 0);
        d.addProperty("theme_id", cat.get("category_id").getAsInt());
        d.addProperty("class_id", cat.get("category_id").getAsInt());
        d.addProperty("classify_name", cat.get("name").getAsString());
        d.addProperty("theme_name", cat.get("name").getAsString());
        return d;
    }

    private JsonObject themeTemplates(int themeId, int page, int length) {
        JsonObject info = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject cat = e.getAsJsonObject();
            if (cat.get("category_id").getAsInt() != themeId) continue;
            info.addProperty("id", themeId);
            info.addProperty("theme_id", themeId);
            info.addProperty("name", cat.get("name").getAsString());
            info.addProperty("text_desc", cat.has("desc") ? cat.get("desc").getAsString() : "");
            int place = 0;
            for (JsonElement t : cat.getAsJsonArray("templates")) {
                JsonObject template = templates.get(t.getAsInt());
                if (template == null) continue;
                place++;
                if (place == 1) info.addProperty("logo_url", baseUrl.get() + "/files/cover/" + template.get("template_id").getAsInt() + ".png");
                if (place <= page || list.size() >= length) continue;
                JsonObject d = demo(template, cat);
                d.addProperty("page", place);
                list.add(d);
            }
        }
        JsonObject data = new JsonObject();
        data.add("templates", list);
        data.add("theme_info", info);
        return data;
    }

    private JsonObject demoList(int themeId, int demoId) {
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement e : categories) {
            JsonObject cat = e.getAsJsonObject();
            if (cat.get("category_id").getAsInt() != themeId) continue;
            for (JsonElement t : cat.getAsJsonArray("templates")) {
                JsonObject template = templates.get(t.getAsInt());
                if (template == null) continue;
                int id = template.get("template_id").getAsInt();
                if (id == demoId) index = list.size();
                JsonObject d = new JsonObject();
                d.addProperty("demo_id", id);
                d.addProperty("title", template.get("name").getAsString());
                d.addProperty("desc", template.has("template_desc") ? template.get("template_desc").getAsString() : "");
                d.addProperty("button_text", "做同款");
                d.addProperty("race", "album");
                d.addProperty("template_vip", template.has("vip_only") && template.get("vip_only").getAsBoolean());
                d.addProperty("audio_name", template.has("audio") ? template.getAsJsonObject("audio").get("name").getAsString() : "");
                d.addProperty("classify_name", cat.get("name").getAsString());
                d.addProperty("theme_name", cat.get("name").getAsString());
                list.add(d);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_index", index);
        data.add("demo_list", list);
        return data;
    }

    private JsonObject quan(int me, int seq, int length) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            int author = post.get("user_id").getAsInt();
            if (follows.contains(me + ":" + author) && post.get("id").getAsInt() < seq) works.add(post);
        }
        Collections.sort(works, (a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        JsonArray obs = new JsonArray();
        for (JsonObject post : works.subList(0, Math.min(length, works.size()))) {
            int id = post.get("id").getAsInt();
            int likeCount = 0;
            for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
            JsonObject ob = new JsonObject();
            ob.addProperty("target_type", post.has("kind") ? post.get("kind").getAsString() : "video");
            ob.addProperty("quan_id", id);
            ob.addProperty("seq", String.valueOf(id));
            ob.addProperty("like_count", likeCount);
            ob.addProperty("liked", likes.contains(me + ":post:" + id) ? 1 : 0);
            ob.addProperty("follow_status", 1);
            JsonObject author = users.get(post.get("user_id").getAsInt());
            if (author != null) {
                JsonObject u = new JsonObject();
                u.addProperty("id", author.get("user_id").getAsInt());
                u.addProperty("name", author.has("name") ? author.get("name").getAsString() : "");
                u.addProperty("icon", author.has("icon") ? author.get("icon").getAsString() : "");
                ob.add("user", u);
            }
            JsonObject target = new JsonObject();
            target.addProperty("id", id);
            target.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
            target.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
            ob.add("target", target);
            obs.add(ob);
        }
        JsonObject data = new JsonObject();
        data.add("obs", obs);
        return data;
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }
}
