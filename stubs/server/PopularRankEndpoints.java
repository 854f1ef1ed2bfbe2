// Part of the stand-in for the app's backend server, which cannot be had here: the two rankings of
// the discover page (SlidePopularActivity and PostPopularActivity).
// - GET /slide/popular {kind, start, length}: the works the stand-in holds, most liked first (likes
//   as the router keeps them), then most played (a work's "play_count", 0 without), as data [{id,
//   name, logo_url, like_count, play_count, user {id, name}}].
// - GET /post/explore {kind, channel_id, start, length}: the post bars of seed.json's "post_bars", as
//   the post bar page (PostBarEndpoints) gives them, most members first, as data {posts: [...]}.
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PopularRankEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Set<String> likes;
    private final JsonArray postBars;
    private final PostBarEndpoints barPage;

    /** lock guards the router's users, posts and likes. */
    public PopularRankEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> likes,
                               JsonArray postBars, PostBarEndpoints barPage) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.likes = likes;
        this.postBars = postBars;
        this.barPage = barPage;
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        switch (path) {
            case "/slide/popular":
                return ok(page(works(), p));
            case "/post/explore": {
                JsonObject data = new JsonObject();
                data.add("posts", page(bars(me), p));
                return ok(data);
            }
            default:
                return null;
        }
    }

    private List<JsonObject> works() {
        List<JsonObject> list = new ArrayList<>();
        synchronized (lock) {
            for (JsonObject post : posts.values()) {
                int id = post.get("id").getAsInt();
                JsonObject w = new JsonObject();
                w.addProperty("id", id);
                w.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
                if (post.has("cover")) w.addProperty("logo_url", post.get("cover").getAsString());
                int likeCount = 0;
                for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
                w.addProperty("like_count", likeCount);
                w.addProperty("play_count", post.has("play_count") ? post.get("play_count").getAsInt() : 0);
                JsonObject author = users.get(post.get("user_id").getAsInt());
                JsonObject u = new JsonObject();
                u.addProperty("id", post.get("user_id").getAsInt());
                if (author != null && author.has("name")) u.add("name", author.get("name"));
                w.add("user", u);
                list.add(w);
            }
        }
        list.sort((x, y) -> x.get("like_count").getAsInt() != y.get("like_count").getAsInt()
                ? y.get("like_count").getAsInt() - x.get("like_count").getAsInt()
                : y.get("play_count").getAsInt() - x.get("play_count").getAsInt());
        return list;
    }

    private List<JsonObject> bars(Integer me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : postBars) {
            String info = barPage.handle("/v2/postx/" + e.getAsJsonObject().get("id").getAsInt() + "/info", Collections.emptyMap(), me);
            JsonObject answer = info == null ? null : JsonParser.parseString(info).getAsJsonObject();
            if (answer != null && answer.has("data")) list.add(answer.getAsJsonObject("data").getAsJsonObject("post"));
        }
        list.sort((x, y) -> y.get("followers_count").getAsInt() - x.get("followers_count").getAsInt());
        return list;
    }

    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int start = number(p.get("start"), 0);
        int length = number(p.get("length"), 20);
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size() && out.size() < length; i++) out.add(list.get(i));
        return out;
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("data", data);
        return o.toString();
    }

    private static int number(String s, int orElse) {
        try {
            return s == null || s.isEmpty() ? orElse : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
