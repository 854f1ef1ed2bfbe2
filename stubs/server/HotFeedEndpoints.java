// Part of the stand-in for the app's backend server, which cannot be had here: the home tab's hot
// page (MainHot2Fragment's MainHotPresenter).
// - GET /v8/station/hots {category_id 8888, seq, page, length}: the works the stand-in holds, newest
//   first, a page at a time ("page" is the page number the last item of the previous page gave;
//   each item gives the next one), as the hot feed {dm_scene_id, dm_trace_id, activity {show 0},
//   banner [], hot_items [...]}: each item the work's kind as its target_type, whether the signed-in
//   user liked it and follows its author, its share count, its author {id, name, icon}, and its
//   target {id, name, logo_url, mp4_url, like_count, comments_count, play_count, duration, race,
//   route}. Likes and follows are the router's (/content/{id}/like, /user/{id}/follow).
// Other paths and categories answer null so the router goes on (the live hall's categories are
// LiveEndpoints').
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotFeedEndpoints {
    static final String HOT_CATEGORY = "8888";

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;
    private final Set<String> follows;

    /** lock guards the router's users, posts, comments, likes and follows. */
    public HotFeedEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                             Map<Integer, JsonObject> comments, Set<String> likes, Set<String> follows) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
    }

    /** The whole JSON answer for the hot page's feed (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v8/station/hots") || !HOT_CATEGORY.equals(p.get("category_id"))) return null;
        int page = number(p.get("page"), 0);
        int length = number(p.get("length"), 20);
        JsonArray items = new JsonArray();
        synchronized (lock) {
            List<JsonObject> list = new ArrayList<>(posts.values());
            Collections.reverse(list);  // newest first
            for (int i = page * length; i < list.size() && items.size() < length; i++) {
                JsonObject item = item(list.get(i), me);
                item.addProperty("seq", i);
                item.addProperty("page", page + 1);
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("dm_scene_id", "hot");
        data.addProperty("dm_trace_id", "hot-" + page);
        JsonObject activity = new JsonObject();
        activity.addProperty("show", 0);
        data.add("activity", activity);
        data.add("banner", new JsonArray());
        data.add("hot_items", items);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("data", data);
        return o.toString();
    }

    private JsonObject item(JsonObject post, Integer me) {
        int id = post.get("id").getAsInt();
        int authorId = post.get("user_id").getAsInt();
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        int commentCount = 0;
        for (JsonObject c : comments.values()) if (c.get("post_id").getAsInt() == id) commentCount++;
        String kind = post.has("kind") ? post.get("kind").getAsString() : "video";
        JsonObject item = new JsonObject();
        item.addProperty("target_type", kind);
        item.addProperty("dm_item_id", String.valueOf(id));
        item.addProperty("title", post.has("title") ? post.get("title").getAsString() : "");
        item.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
        item.addProperty("liked", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
        item.addProperty("is_follow", me != null && follows.contains(me + ":" + authorId) ? 1 : 0);
        item.addProperty("share_count", post.has("share_count") ? post.get("share_count").getAsInt() : 0);
        JsonObject user = new JsonObject();
        user.addProperty("id", authorId);
        JsonObject author = users.get(authorId);
        if (author != null) {
            if (author.has("name")) user.add("name", author.get("name"));
            if (author.has("icon")) user.add("icon", author.get("icon"));
        }
        item.add("user", user);
        JsonObject target = new JsonObject();
        target.addProperty("id", id);
        target.add("name", item.get("title"));
        target.add("logo_url", item.get("logo_url"));
        if (post.has("mp4_url")) target.add("mp4_url", post.get("mp4_url"));
        target.addProperty("like_count", likeCount);
        target.addProperty("comments_count", commentCount);
        target.addProperty("play_count", post.has("play_count") ? post.get("play_count").getAsInt() : 0);
        target.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
        target.addProperty("race", kind);
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", id);
        route.add("data", routeData);
        target.add("route", route);
        item.add("target", target);
        return item;
    }

    private static int number(String s, int orElse) {
        try {
            return s == null || s.isEmpty() ? orElse : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
