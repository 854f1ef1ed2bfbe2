/*
 * Stand-in (part of server.BackendStandIn, the app's backend) for the paths of the newer video
 * page and the topic pages: a comment's replies a page at a time (GET
 * /comment/{id}/replies, after seq), the topic ranking (GET /topic/ranking: the works, most liked
 * first, start and length; /topic/ranking/{id}: one of them with its counts now), a topic's head
 * (GET /topic/{id}/info: seed.json's topic with whether the signed-in user follows it), its
 * follow (/topic/{id}/follow|unfollow, kept here) and its posts for the topic page's tab
 * (/v1/topic/{id}/contents: the posts TopicEndpoints keeps, as the tab's list items). It works on
 * the users, works, comments, likes and follows BackendStandIn keeps; the video page's list under a work
 * (/v2/video/{id}/recommend) is the other works, newest first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VideoTopicEndpoints {
    private static final Pattern REPLIES = Pattern.compile("/comment/(\\d+)/replies");
    private static final Pattern RANKING_ITEM = Pattern.compile("/topic/ranking/(\\d+)");
    private static final Pattern TOPIC_INFO = Pattern.compile("/topic/(\\d+)/info");
    private static final Pattern TOPIC_FOLLOW = Pattern.compile("/topic/(\\d+)/(follow|unfollow)");
    private static final Pattern TOPIC_CONTENTS = Pattern.compile("/v1/topic/(\\d+)/contents");
    private static final Pattern RECOMMEND = Pattern.compile("/v2/video/(\\d+)/recommend");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;
    private final Set<String> follows;
    private final TopicEndpoints topicEndpoints;
    private final List<JsonObject> topics = new ArrayList<>();

    VideoTopicEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                    Map<Integer, JsonObject> comments, Set<String> likes, Set<String> follows,
                    TopicEndpoints topicEndpoints, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
        this.topicEndpoints = topicEndpoints;
        if (seed.has("topics")) {
            for (JsonElement e : seed.getAsJsonArray("topics")) topics.add(e.getAsJsonObject());
        }
    }

    /** The whole answer for one of these paths, or null for a path that is not one. */
    String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if ((m = RECOMMEND.matcher(path)).matches()) {
                return ok(recommend(Integer.parseInt(m.group(1)), p));
            }
            if ((m = REPLIES.matcher(path)).matches()) {
                return ok(replies(Integer.parseInt(m.group(1)), p, me));
            }
            if (path.equals("/topic/ranking")) {
                return ok(ranking(number(p.get("start"), 0), number(p.get("length"), 20), me));
            }
            if ((m = RANKING_ITEM.matcher(path)).matches()) {
                JsonObject post = posts.get(Integer.parseInt(m.group(1)));
                return post == null ? error(404, "作品已删除") : ok(rankingItem(post, me));
            }
            if ((m = TOPIC_INFO.matcher(path)).matches()) {
                JsonObject topic = topic(Integer.parseInt(m.group(1)));
                return topic == null ? error(404, "话题不存在") : ok(info(topic, me));
            }
            if ((m = TOPIC_FOLLOW.matcher(path)).matches()) {
                if (me == null) return error(401, "请先登录");
                if (topic(Integer.parseInt(m.group(1))) == null) return error(404, "话题不存在");
                String key = me + ":topic:" + m.group(1);
                boolean follow = m.group(2).equals("follow");
                if (follow) follows.add(key); else follows.remove(key);
                JsonObject d = new JsonObject();
                d.addProperty("follow_state", follow ? 1 : 0);
                return ok(d);
            }
            if ((m = TOPIC_CONTENTS.matcher(path)).matches()) {
                String held = topicEndpoints.handle("/topic/" + m.group(1) + "/contents", p, me);
                JsonObject answer = JsonParser.parseString(held).getAsJsonObject();
                if (answer.get("state").getAsInt() != 200) return held;
                JsonArray items = new JsonArray();
                for (JsonElement e : answer.getAsJsonObject("data").getAsJsonArray("contents")) {
                    items.add(topicItem(e.getAsJsonObject(), me));
                }
                JsonObject d = new JsonObject();
                d.add("contents", items);
                return ok(d);
            }
            return null;
        }
    }

    /**
     * What the video page lists under a work: the other works, newest first, length at a time
     * after the one whose seq is given ("0": the first page), each with the route that opens it.
     */
    private JsonObject recommend(int workId, Map<String, String> p) {
        String seq = p.get("seq");
        int length = number(p.get("length"), 20);
        boolean after = seq == null || seq.isEmpty() || seq.equals("0");
        List<JsonObject> all = new ArrayList<>(posts.values());
        all.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        JsonArray page = new JsonArray();
        for (JsonObject post : all) {
            int id = post.get("id").getAsInt();
            if (id == workId) continue;
            if (after && page.size() < length) {
                JsonObject e = new JsonObject();
                e.addProperty("seq", String.valueOf(id));
                e.addProperty("type", "video");
                e.addProperty("item_id", String.valueOf(id));
                e.addProperty("place_type", "video");
                e.addProperty("title", post.has("title") ? post.get("title").getAsString() : "");
                e.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
                JsonObject author = users.get(post.get("user_id").getAsInt());
                e.addProperty("desc", author != null && author.has("name") ? author.get("name").getAsString() : "");
                JsonObject u = new JsonObject();
                u.addProperty("id", post.get("user_id").getAsInt());  // the row's code reads user.getId()
                u.addProperty("idInServer", post.get("user_id").getAsInt());
                u.addProperty("name", e.get("desc").getAsString());
                e.add("user", u);
                JsonObject route = new JsonObject();
                route.addProperty("page", "video");
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                route.add("data", data);
                e.add("route", route);
                page.add(e);
            }
            if (!after && String.valueOf(id).equals(seq)) after = true;
        }
        JsonObject d = new JsonObject();
        d.add("list", page);
        return d;
    }

    /** The replies under a top-level comment, oldest first, length at a time after the one whose seq is given. */
    private JsonObject replies(int rootId, Map<String, String> p, Integer me) {
        String seq = p.get("seq");
        int length = number(p.get("length"), 20);
        boolean after = seq == null || seq.isEmpty();
        JsonArray page = new JsonArray();
        for (JsonObject r : comments.values()) {
            if (!r.has("root_id") || r.get("root_id").getAsInt() != rootId) continue;
            if (after && page.size() < length) page.add(comment(r, me));
            if (!after && String.valueOf(seqOf(r)).equals(seq)) after = true;
        }
        JsonObject d = new JsonObject();
        d.add("replies", page);
        return d;
    }

    private JsonObject comment(JsonObject c, Integer me) {
        int id = c.get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(id));
        d.addProperty("union_id", c.has("union_id") ? c.get("union_id").getAsString() : "comment_" + id);
        d.addProperty("created_at", c.has("created_at") ? c.get("created_at").getAsString() : "");
        d.addProperty("content", c.get("content").getAsString());
        d.addProperty("seq", seqOf(c));
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":comment:" + id)) likeCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("liked", me != null && likes.contains(me + ":comment:" + id) ? 1 : 0);
        d.add("user", user(c.get("user_id").getAsInt()));
        if (c.has("reply_user_id")) d.add("reply_user", user(c.get("reply_user_id").getAsInt()));
        return d;
    }

    /** The works, most liked first (the newer first among equals), length from start. */
    private JsonObject ranking(int start, int length, Integer me) {
        List<JsonObject> all = new ArrayList<>(posts.values());
        all.sort((a, b) -> {
            int byLikes = Integer.compare(likeCount(b.get("id").getAsInt()), likeCount(a.get("id").getAsInt()));
            return byLikes != 0 ? byLikes : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
        });
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && page.size() < length; i++) page.add(rankingItem(all.get(i), me));
        JsonObject d = new JsonObject();
        d.add("contents", page);
        JsonObject help = new JsonObject();
        help.addProperty("page", "url_open");
        JsonObject share = new JsonObject();
        share.addProperty("page", "url_share");
        d.add("help_route", help);
        d.add("share_route", share);
        return d;
    }

    /** A work as a ranking entry: its counts, the signed-in user's like and follow, its author and the work. */
    private JsonObject rankingItem(JsonObject post, Integer me) {
        int id = post.get("id").getAsInt();
        int author = post.get("user_id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("target_type", "video");
        d.addProperty("quan_id", id);
        d.addProperty("item_id", String.valueOf(id));
        d.addProperty("seq", String.valueOf(id));
        d.addProperty("like_count", likeCount(id));
        d.addProperty("comments_count", commentCount(id));
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id));
        d.addProperty("follow_status", me == null ? 0 : MineEndpoints.followState(follows, me, author));
        d.add("user", user(author));
        JsonObject target = new JsonObject();
        target.addProperty("id", id);
        target.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
        target.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
        if (post.has("mp4_url")) target.addProperty("mp4_url", post.get("mp4_url").getAsString());
        target.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
        d.add("target", target);
        return d;
    }

    /** A topic's head: the seed topic with whether the signed-in user follows it and the topic page's one tab. */
    private JsonObject info(JsonObject topic, Integer me) {
        JsonObject d = topic.deepCopy();
        int id = topic.get("id").getAsInt();
        if (!d.has("desc") && d.has("description")) d.addProperty("desc", d.get("description").getAsString());
        d.addProperty("is_follow", me != null && follows.contains(me + ":topic:" + id) ? 1 : 0);
        JsonArray tabs = new JsonArray();
        JsonObject tab = new JsonObject();
        tab.addProperty("name", "最新");
        tab.addProperty("param", "new");
        tab.addProperty("type", "new");
        tabs.add(tab);
        d.add("tabs", tabs);
        return d;
    }

    /** A post TopicEndpoints keeps, as the topic tab lists it (a "content" item). */
    private JsonObject topicItem(JsonObject c, Integer me) {
        int id = c.get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("target_type", "content");
        d.addProperty("quan_id", id);
        d.addProperty("topic_id", c.get("topic_id").getAsInt());
        String created = c.get("created_at").getAsString();
        // A post published through TopicEndpoints keeps its time in seconds; the list reads a date and time.
        if (created.matches("\\d+")) created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(created) * 1000));
        d.addProperty("time", created);
        d.addProperty("info", c.get("detail").getAsString());
        d.addProperty("like_count", likeCount(id));
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
        d.add("user", user(c.getAsJsonObject("publisher").get("id").getAsInt()));
        JsonObject target = new JsonObject();
        target.addProperty("id", id);
        target.addProperty("content", c.get("detail").getAsString());
        target.add("photos", c.get("photos"));
        // The post's page (topic_content_detail) opens from the card and its comments
        JsonObject route = new JsonObject();
        route.addProperty("page", "topic_content_detail");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("content_id", id);
        route.add("data", routeData);
        target.add("route", route);
        target.add("comment_route", route);
        d.add("target", target);
        return d;
    }

    private int likeCount(int postId) {
        int n = 0;
        for (String l : likes) if (l.endsWith(":post:" + postId)) n++;
        return n;
    }

    private int commentCount(int postId) {
        int n = 0;
        for (JsonObject c : comments.values()) if (c.get("post_id").getAsInt() == postId) n++;
        return n;
    }

    private JsonObject topic(int id) {
        for (JsonObject t : topics) if (t.get("id").getAsInt() == id) return t;
        return null;
    }

    private JsonObject user(int userId) {
        JsonObject u = new JsonObject();
        JsonObject held = users.get(userId);
        u.addProperty("id", userId);
        u.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        u.addProperty("icon_url", held != null && held.has("icon_url") ? held.get("icon_url").getAsString() : "");
        return u;
    }

    private static long seqOf(JsonObject c) {
        return c.has("seq") ? c.get("seq").getAsLong() : c.get("id").getAsLong();
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
