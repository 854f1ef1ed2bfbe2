// Part of the stand-in for the app's backend server, which cannot be had here: the user page's tabs.
// GET /v1/user/{id}/user_page/info: the head MineEndpoints answers, with the counts that
// decide the page's tabs added (video_count: the works the user posted; live_count: the rooms the user
// hosts, as the live tab's list has them; content_count: the posts the user published in topics;
// is_pgc_account and rank_switch_status as kept on the user). GET /v1/user/{id}/user_page/videos (seq,
// length): the user's works, newest first, as "videos" before the work seq, with the user's followings
// and followers counts (follow_count, fans_count). GET /v1/user/{id}/user_page/courses: the courses the
// user teaches as "videos", with course_count and like_count (the likes on them). GET
// /v1/user/{id}/user_page/contents: the user's topic posts, newest first, as "contents". handle() returns
// null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserPageTabEndpoints {
    private static final Pattern PAGE = Pattern.compile("/v1/user/(\\d+)/user_page/(info|videos|courses|contents)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;    // "userId:kind:id"
    private final Set<String> follows;  // "userId:targetId"
    private final TopicEndpoints topics;
    private final CourseEndpoints courses;
    private final Function<String, String> head;   // MineEndpoints' answer for a path
    private final Function<String, String> lives;  // OldUiEndpoints' answer for a path

    public UserPageTabEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                              Map<Integer, JsonObject> comments, Set<String> likes, Set<String> follows,
                              TopicEndpoints topics, CourseEndpoints courses,
                              Function<String, String> head, Function<String, String> lives) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
        this.topics = topics;
        this.courses = courses;
        this.head = head;
        this.lives = lives;
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = PAGE.matcher(path);
        if (!m.matches()) return null;
        int userId = Integer.parseInt(m.group(1));
        if ("info".equals(m.group(2))) return info(path, userId);
        synchronized (lock) {
            if (!users.containsKey(userId)) return error(404, "user not found");
            int seq = number(p, "seq", Integer.MAX_VALUE);
            int length = Math.max(number(p, "length", 10), 0);
            switch (m.group(2)) {
                case "videos":
                    return videos(userId, seq, length, me);
                case "courses":
                    return courses(userId, seq, length, me);
                default:
                    return contents(userId, seq, length, me);
            }
        }
    }

    /** MineEndpoints' head with the counts of the user's tabs. */
    private String info(String path, int userId) {
        String text = head.apply(path);
        if (text == null) return null;
        JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
        if (answer.get("state").getAsInt() != 200 || !answer.has("data")) return text;
        JsonObject data = answer.getAsJsonObject("data");
        String livesText = lives.apply("/v1/user/" + userId + "/user_page/lives");
        synchronized (lock) {
            data.addProperty("video_count", works(userId, Integer.MAX_VALUE).size());
            data.addProperty("content_count", posted(userId, Integer.MAX_VALUE).size());
            JsonObject user = users.get(userId);
            data.addProperty("is_pgc_account", user != null && user.has("is_pgc_account") && user.get("is_pgc_account").getAsBoolean());
            data.addProperty("rank_switch_status", user != null && user.has("rank_switch_status") ? user.get("rank_switch_status").getAsInt() : 0);
        }
        int liveCount = 0;
        if (livesText != null) {
            JsonObject l = JsonParser.parseString(livesText).getAsJsonObject();
            if (l.has("data") && l.getAsJsonObject("data").has("lives")) liveCount = l.getAsJsonObject("data").getAsJsonArray("lives").size();
        }
        data.addProperty("live_count", liveCount);
        return answer.toString();
    }

    /** The works the user posted before seq, newest first. */
    private List<JsonObject> works(int userId, int seq) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (post.get("user_id").getAsInt() == userId && post.get("id").getAsInt() < seq) list.add(post);
        }
        list.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    /** The topic posts the user published before seq, newest first. */
    private List<JsonObject> posted(int userId, int seq) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : topics.contents()) {
            if (c.has("publisher") && c.getAsJsonObject("publisher").get("id").getAsInt() == userId
                    && c.get("id").getAsInt() < seq) list.add(c);
        }
        list.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    private String videos(int userId, int seq, int length, Integer me) {
        JsonArray videos = new JsonArray();
        List<JsonObject> works = works(userId, seq);
        for (JsonObject post : works.subList(0, Math.min(length, works.size()))) videos.add(work(post, me));
        long followings = 0, followers = 0;
        for (String f : follows) {
            String[] k = f.split(":");
            if (Integer.parseInt(k[0]) == userId) followings++;
            if (Integer.parseInt(k[1]) == userId) followers++;
        }
        JsonObject data = new JsonObject();
        data.add("videos", videos);
        data.addProperty("follow_count", followings);
        data.addProperty("fans_count", followers);
        return ok(data);
    }

    /** One work as the user page's list has it: counts, the asker's like and follow state, the author, the work. */
    private JsonObject work(JsonObject post, Integer me) {
        int id = post.get("id").getAsInt();
        int author = post.get("user_id").getAsInt();
        JsonObject d = item(post.has("kind") ? post.get("kind").getAsString() : "video", id, author, "post", me);
        d.addProperty("comments_count", commentsOn(id));
        JsonObject target = new JsonObject();
        target.addProperty("id", id);
        target.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
        target.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
        if (post.has("mp4_url")) target.addProperty("mp4_url", post.get("mp4_url").getAsString());
        target.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
        target.add("video_route", route("video", id));
        d.add("target", target);
        return d;
    }

    /** The comments kept on the work, course or topic post with this id. */
    private int commentsOn(int id) {
        int n = 0;
        for (JsonObject c : comments.values()) if (c.has("post_id") && c.get("post_id").getAsInt() == id) n++;
        return n;
    }

    private String courses(int userId, int seq, int length, Integer me) {
        List<JsonObject> taught = new ArrayList<>();
        for (JsonObject c : courses.courses()) {
            if (c.get("creator_id").getAsInt() == userId) taught.add(c);
        }
        taught.sort((a, b) -> b.get("skd_id").getAsInt() - a.get("skd_id").getAsInt());
        JsonArray videos = new JsonArray();
        int liked = 0;
        for (JsonObject c : taught) {
            int id = c.get("skd_id").getAsInt();
            for (String l : likes) if (l.endsWith(":post:" + id)) liked++;
            if (id >= seq || videos.size() >= length) continue;
            JsonObject d = item("video", id, userId, "post", me);
            d.addProperty("comments_count", commentsOn(id));
            JsonObject target = new JsonObject();
            target.addProperty("id", id);
            target.addProperty("room_id", c.get("room_id").getAsString());
            target.addProperty("name", c.get("room_name").getAsString());
            target.addProperty("logo_url", c.has("cover") ? c.get("cover").getAsString() : "");
            target.add("video_route", route("video", id));
            d.add("target", target);
            videos.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("videos", videos);
        data.addProperty("course_count", taught.size());
        data.addProperty("like_count", liked);
        return ok(data);
    }

    private String contents(int userId, int seq, int length, Integer me) {
        JsonArray list = new JsonArray();
        List<JsonObject> posted = posted(userId, seq);
        for (JsonObject c : posted.subList(0, Math.min(length, posted.size()))) {
            int id = c.get("id").getAsInt();
            JsonObject d = item("content", id, userId, "post", me);
            d.addProperty("topic_id", c.has("topic_id") ? c.get("topic_id").getAsInt() : 0);
            d.addProperty("comments_count", commentsOn(id));
            JsonObject target = new JsonObject();
            target.addProperty("id", id);
            target.addProperty("content", c.has("detail") ? c.get("detail").getAsString() : "");
            JsonArray photos = new JsonArray();
            if (c.has("photos")) {
                for (JsonElement ph : c.getAsJsonArray("photos")) {
                    JsonObject photo = new JsonObject();
                    String url = ph.isJsonPrimitive() ? ph.getAsString()
                            : ph.getAsJsonObject().has("photo_path") ? ph.getAsJsonObject().get("photo_path").getAsString() : "";
                    photo.addProperty("photo_path", url);
                    photo.addProperty("logo_path", url);
                    photos.add(photo);
                }
            }
            target.add("photos", photos);
            if (c.has("location") && c.get("location").isJsonObject()) target.add("location", c.get("location"));
            d.add("target", target);
            list.add(d);
        }
        JsonObject data = new JsonObject();
        data.add("contents", list);
        return ok(data);
    }

    /** The fields every item of the user page's lists has. */
    private JsonObject item(String targetType, int id, int author, String likeKind, Integer me) {
        JsonObject d = new JsonObject();
        d.addProperty("target_type", targetType);
        d.addProperty("quan_id", id);
        d.addProperty("item_id", String.valueOf(id));
        d.addProperty("seq", String.valueOf(id));
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":" + likeKind + ":" + id)) likeCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("liked", me != null && likes.contains(me + ":" + likeKind + ":" + id));
        d.addProperty("follow_status", me == null ? 0 : MineEndpoints.followState(follows, me, author));
        JsonObject held = users.get(author);
        JsonObject u = new JsonObject();
        u.addProperty("id", author);
        u.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        u.addProperty("icon_url", held != null && held.has("icon") ? held.get("icon").getAsString() : "");
        d.add("user", u);
        return d;
    }

    private static JsonObject route(String page, int id) {
        JsonObject route = new JsonObject();
        route.addProperty("page", page);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        route.add("data", data);
        return route;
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
