// Part of the stand-in for the app's backend server, which cannot be had here:
// the story recommend feed (GET /story/recommend?start=&length=): the video works the stand-in
// keeps, newest first, a page from `start`, each with its title, cover, the likes the stand-in
// holds for it and the route to its video page; video_total counts them all.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmallMakersEndpoints {

    private final Map<Integer, JsonObject> posts;
    private final Set<String> likes;

    public SmallMakersEndpoints(Map<Integer, JsonObject> posts, Set<String> likes) {
        this.posts = posts;
        this.likes = likes;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        if (path.equals("/story/recommend")) {
            return recommend(number(params.get("start"), 0), number(params.get("length"), 20));
        }
        return null;
    }

    private synchronized String recommend(int start, int length) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : posts.entrySet()) {
            JsonObject post = e.getValue();
            if (!post.has("kind") || post.get("kind").getAsString().equals("video")) {
                ids.add(e.getKey());
            }
        }
        Collections.sort(ids, Collections.reverseOrder());
        JsonArray videos = new JsonArray();
        for (int i = start; i < ids.size() && i < start + length; i++) {
            int id = ids.get(i);
            JsonObject post = posts.get(id);
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("seq", i + 1);
            v.addProperty("title", post.has("title") ? post.get("title").getAsString() : "");
            v.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
            v.addProperty("like_count", likeCount(id));
            JsonObject route = new JsonObject();
            route.addProperty("page", "video");
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            route.add("data", data);
            v.add("route", route);
            videos.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("video_total", ids.size());
        data.add("videos", videos);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private int likeCount(int id) {
        int n = 0;
        for (String like : likes) {
            if (like.endsWith(":post:" + id) || like.endsWith(":video:" + id)) {
                n++;
            }
        }
        return n;
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
