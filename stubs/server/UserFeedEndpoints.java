// Part of the stand-in for the app's backend server, which cannot be had here: the user page's 动态 tab.
// GET /v2/user/{id}/feeds (seq, length): the works the user posted (the posts the stand-in
// keeps), newest first, as "obs" from before the work seq on, each with its seq, its like and comment counts,
// the asker's like and follow state, its author and the work. GET /quan/{id}: one of these items again.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserFeedEndpoints {
    private static final Pattern FEEDS = Pattern.compile("/v2/user/(\\d+)/feeds");
    private static final Pattern QUAN = Pattern.compile("/quan/(\\d+)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;    // "userId:post:id"
    private final Set<String> follows;

    public UserFeedEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                              Map<Integer, JsonObject> comments, Set<String> likes, Set<String> follows) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = FEEDS.matcher(path)).matches()) {
                return feeds(Integer.parseInt(m.group(1)), number(p, "seq", Integer.MAX_VALUE), number(p, "length", 10), me);
            }
            if ((m = QUAN.matcher(path)).matches()) {
                JsonObject post = posts.get(Integer.parseInt(m.group(1)));
                if (post == null) return error(404, "not found");
                return ok(item(post, me));
            }
            return null;
        }
    }

    private String feeds(int userId, int seq, int length, Integer me) {
        if (!users.containsKey(userId)) return error(404, "user not found");
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (post.get("user_id").getAsInt() == userId && post.get("id").getAsInt() < seq) works.add(post);
        }
        works.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        JsonArray obs = new JsonArray();
        for (JsonObject post : works.subList(0, Math.min(Math.max(length, 0), works.size()))) obs.add(item(post, me));
        JsonObject data = new JsonObject();
        data.add("obs", obs);
        return ok(data);
    }

    private JsonObject item(JsonObject post, Integer me) {
        int id = post.get("id").getAsInt();
        int author = post.get("user_id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("target_type", post.has("kind") ? post.get("kind").getAsString() : "video");
        d.addProperty("quan_id", id);
        d.addProperty("item_id", String.valueOf(id));
        d.addProperty("seq", String.valueOf(id));
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        int commentCount = 0;
        for (JsonObject c : comments.values()) if (c.get("post_id").getAsInt() == id) commentCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("comments_count", commentCount);
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id));
        d.addProperty("follow_status", me == null ? 0 : MineEndpoints.followState(follows, me, author));
        JsonObject held = users.get(author);
        JsonObject u = new JsonObject();
        u.addProperty("id", author);
        u.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        u.addProperty("icon_url", held != null && held.has("icon_url") ? held.get("icon_url").getAsString() : "");
        d.add("user", u);
        JsonObject target = new JsonObject();
        target.addProperty("id", id);
        target.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
        target.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
        if (post.has("mp4_url")) target.addProperty("mp4_url", post.get("mp4_url").getAsString());
        target.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", id);
        route.add("data", routeData);
        target.add("video_route", route);
        d.add("target", target);
        return d;
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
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
