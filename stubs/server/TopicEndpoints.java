// Part of the stand-in for the app's backend server, which cannot be had here: the topics.
// It keeps seed.json's "topics" (name, description, how many take part, whether it holds a
// vote) and answers the topic list a page at a time (SelectTopicActivity), each topic with the route
// that opens it; the place picker's search finds no places (no map service here). It
// keeps the posts published into a topic (its posts list, newest first) and each user's one vote on
// a PK topic's side, and answers a topic's publish rule and place. handle() returns null for every
// other path. Also a post's page (GET /v1/content/{id}/detail: the post with its author,
// topic, likes and whether the signed-in user follows the author) and the comments on a post
// (POST /v4/content/{id}/comment, kept with the other comments BackendStandIn holds, so the comment
// tree answers them), a comment's menu (GET /comment/{union_id}/action_list: delete for one's own,
// report for another's); seed.json's "topic_contents" are the first posts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicEndpoints {
    private final Object lock;
    private final List<JsonObject> topics = new ArrayList<>();
    /** Posts published into the topics, oldest first. */
    private final List<JsonObject> contents = new ArrayList<>();
    /** Each PK topic's votes: topic id -> user id -> side (0 red, 1 blue). */
    private final Map<Integer, Map<Integer, Integer>> votes = new java.util.HashMap<>();
    /** The users, comments, likes and follows BackendStandIn keeps. */
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> comments;
    private final java.util.Set<String> likes;
    private final java.util.Set<String> follows;
    private int nextCommentId = 60000;
    private static final java.util.regex.Pattern CONTENT_DETAIL = java.util.regex.Pattern.compile("/v1/content/(\\d+)/detail");
    private static final java.util.regex.Pattern CONTENT_COMMENT = java.util.regex.Pattern.compile("/v4/content/(\\d+)/comment");
    private static final java.util.regex.Pattern COMMENT_ACTIONS = java.util.regex.Pattern.compile("/comment/([\\w]+)/action_list");
    private static final java.util.regex.Pattern TOPIC_PATH = java.util.regex.Pattern.compile("/topic/(\\d+)/(contents|vote|rule|location)");

    public TopicEndpoints(Object lock, JsonObject seed, Map<Integer, JsonObject> users, Map<Integer, JsonObject> comments,
                          java.util.Set<String> likes, java.util.Set<String> follows) {
        this.lock = lock;
        this.users = users;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
        if (seed.has("topics")) {
            for (JsonElement e : seed.getAsJsonArray("topics")) topics.add(e.getAsJsonObject().deepCopy());
        }
        if (seed.has("topic_contents")) {
            for (JsonElement e : seed.getAsJsonArray("topic_contents")) contents.add(e.getAsJsonObject().deepCopy());
        }
    }

    /** The whole JSON answer for one of these paths (p: the query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            if (path.equals("/topic/base_info/list")) {
                return list(number(p.get("start"), 0), number(p.get("length"), 20)).toString();
            }
            if (path.equals("/search_location")) {
                return places().toString();
            }
            if (path.equals("/topic/content/publish")) {
                return publish(p, me).toString();
            }
            java.util.regex.Matcher m = CONTENT_DETAIL.matcher(path);
            if (m.matches()) {
                JsonObject c = content(Integer.parseInt(m.group(1)));
                if (c == null) return answer(404, "帖子不存在或已删除", null).toString();
                return answer(200, "ok", detail(c, me)).toString();
            }
            m = CONTENT_COMMENT.matcher(path);
            if (m.matches()) {
                if (me == null) return answer(401, "请先登录", null).toString();
                JsonObject c = content(Integer.parseInt(m.group(1)));
                if (c == null) return answer(404, "帖子不存在或已删除", null).toString();
                return comment(c, p, me).toString();
            }
            m = COMMENT_ACTIONS.matcher(path);
            if (m.matches()) {
                if (me == null) return answer(401, "请先登录", null).toString();
                return actions(m.group(1), me).toString();
            }
            m = TOPIC_PATH.matcher(path);
            if (m.matches()) {
                JsonObject topic = topic(Integer.parseInt(m.group(1)));
                if (topic == null) return answer(404, "话题不存在", null).toString();
                switch (m.group(2)) {
                    case "contents":
                        return contents(topic, number(p.get("start"), 0), number(p.get("length"), 20)).toString();
                    case "vote":
                        return vote(topic, number(p.get("status"), -1), me).toString();
                    case "rule":
                        return rule(topic).toString();
                    case "location":
                        return answer(200, "ok", topic.has("location") ? topic.getAsJsonObject("location") : new JsonObject()).toString();
                }
            }
            return null;
        }
    }

    /** "length" topics from "start", each with its route (topic_all_detail, the topic's page). */
    private JsonObject list(int start, int length) {
        JsonArray page = new JsonArray();
        for (int i = start; i < topics.size() && page.size() < length; i++) {
            JsonObject t = topics.get(i).deepCopy();
            t.addProperty("seq", String.valueOf(i));
            Map<Integer, Integer> byUser = votes.get(t.get("id").getAsInt());
            if (byUser != null) {
                int red = 0;
                for (int side : byUser.values()) if (side == 0) red++;
                t.addProperty("support_count", red);
                t.addProperty("against_count", byUser.size() - red);
            }
            JsonObject route = new JsonObject();
            route.addProperty("page", "topic_all_detail");
            JsonObject data = new JsonObject();
            data.addProperty("topic_id", t.get("id").getAsInt());
            route.add("data", data);
            t.add("route", route);
            page.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("topics", page);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    /**
     * The places near a position (the place picker): the server asks the map service
     * (the "sdk" value, Tencent's), which cannot be had here, so no place is ever found.
     */
    private JsonObject places() {
        JsonObject data = new JsonObject();
        data.add("pois", new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    /**
     * Keeps a post the signed-in user publishes into a topic (topic_id, desc, title, photos, location)
     * and answers its id; the topic's posts list shows it. Signed out, or with no text and no photo, it
     * is refused.
     */
    private JsonObject publish(Map<String, String> p, Integer me) {
        if (me == null) return answer(401, "请先登录", null);
        String desc = p.getOrDefault("desc", "");
        JsonArray photos = p.containsKey("photos") ? com.google.gson.JsonParser.parseString(p.get("photos")).getAsJsonArray() : new JsonArray();
        if (desc.trim().isEmpty() && photos.size() == 0) return answer(400, "内容不能为空", null);
        int topicId = number(p.get("topic_id"), 0);
        if (topicId != 0 && topic(topicId) == null) return answer(404, "话题不存在", null);
        JsonObject c = new JsonObject();
        c.addProperty("id", 9001 + contents.size());
        c.addProperty("topic_id", topicId);
        c.addProperty("title", p.getOrDefault("title", ""));
        c.addProperty("detail", desc);
        c.add("photos", photos);
        if (p.containsKey("location")) c.add("location", com.google.gson.JsonParser.parseString(p.get("location")));
        c.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject publisher = new JsonObject();
        publisher.addProperty("id", me);
        c.add("publisher", publisher);
        Integer side = topicId == 0 || !votes.containsKey(topicId) ? null : votes.get(topicId).get(me);
        if (side != null) c.addProperty("support_status", side);
        contents.add(c);
        JsonObject data = new JsonObject();
        data.addProperty("id", c.get("id").getAsInt());
        return answer(200, "发布成功", data);
    }

    // The posts kept, for the user page's 帖子 tab (UserPageTabEndpoints)
    List<JsonObject> contents() {
        return contents;
    }

    /** A topic's posts, newest first, "length" from "start". */
    private JsonObject contents(JsonObject topic, int start, int length) {
        int id = topic.get("id").getAsInt();
        JsonArray page = new JsonArray();
        int seen = 0;
        for (int i = contents.size() - 1; i >= 0 && page.size() < length; i--) {
            JsonObject c = contents.get(i);
            if (c.get("topic_id").getAsInt() != id) continue;
            if (seen++ >= start) page.add(c.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("contents", page);
        return answer(200, "ok", data);
    }

    /**
     * The signed-in user's vote on a PK topic: status 0 the red side, 1 the blue side, -1 takes the
     * vote back. A user holds one vote per topic; voting again moves it. Answers both sides' counts.
     */
    private JsonObject vote(JsonObject topic, int status, Integer me) {
        if (me == null) return answer(401, "请先登录", null);
        int id = topic.get("id").getAsInt();
        if (!topic.has("vote_flg") || topic.get("vote_flg").getAsInt() != 1) return answer(400, "该话题没有投票", null);
        Map<Integer, Integer> byUser = votes.computeIfAbsent(id, k -> new java.util.HashMap<>());
        if (status == 0 || status == 1) byUser.put(me, status);
        else if (status == -1) byUser.remove(me);
        else return answer(400, "观点不存在", null);
        int red = 0;
        for (int side : byUser.values()) if (side == 0) red++;
        JsonObject data = new JsonObject();
        data.addProperty("support_count", red);
        data.addProperty("against_count", byUser.size() - red);
        return answer(200, "ok", data);
    }

    /** A topic's publish rule (its "rule", when the seed gives one) and the route to the topic's page. */
    private JsonObject rule(JsonObject topic) {
        JsonObject data = new JsonObject();
        if (topic.has("rule")) data.addProperty("rule", topic.get("rule").getAsString());
        JsonObject route = new JsonObject();
        route.addProperty("page", "topic_all_detail");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("topic_id", topic.get("id").getAsInt());
        route.add("data", routeData);
        data.addProperty("route", route.toString());
        return answer(200, "ok", data);
    }

    /** A post as its page reads it (TopicContentBean). */
    private JsonObject detail(JsonObject c, Integer me) {
        int id = c.get("id").getAsInt();
        int author = c.getAsJsonObject("publisher").get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("user_id", author);
        d.addProperty("topic_id", c.get("topic_id").getAsInt());
        d.addProperty("title", c.get("title").getAsString());
        d.addProperty("text", c.get("detail").getAsString());
        d.addProperty("detail", c.get("detail").getAsString());
        String created = c.get("created_at").getAsString();
        // A post published here keeps its time in seconds; the page reads a date and time.
        if (created.matches("\\d+")) created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(created) * 1000));
        d.addProperty("created_at", created);
        JsonArray photos = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("photos")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("img_url", e.getAsString());
            photo.addProperty("thumb_img_url", e.getAsString());
            photo.addProperty("download_img_url", e.getAsString());
            photos.add(photo);
        }
        d.add("photos", photos);
        JsonObject held = users.get(author);
        JsonObject publisher = new JsonObject();
        publisher.addProperty("id", author);
        publisher.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        publisher.addProperty("icon_url", held != null && held.has("icon_url") ? held.get("icon_url").getAsString() : "");
        d.add("publisher", publisher);
        JsonObject topic = topic(c.get("topic_id").getAsInt());
        if (topic != null) {
            JsonObject t = new JsonObject();
            t.addProperty("id", topic.get("id").getAsInt());
            t.addProperty("name", topic.get("name").getAsString());
            d.add("topic", t);
            JsonObject route = new JsonObject();
            route.addProperty("page", "topic_all_detail");
            JsonObject data = new JsonObject();
            data.addProperty("topic_id", topic.get("id").getAsInt());
            route.add("data", data);
            d.add("topic_route", route);
        }
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("is_like", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
        int commentCount = 0;
        for (JsonObject o : comments.values()) if (o.get("post_id").getAsInt() == id) commentCount++;
        d.addProperty("comment_count", commentCount);
        d.addProperty("follow_state", me == null ? 0 : MineEndpoints.followState(follows, me, author));
        d.addProperty("owner", me != null && me == author);
        return d;
    }

    /**
     * Keeps a comment on a post (content; reply_comment_id names the comment it answers, by id or
     * union id) as BackendStandIn keeps the others, so the post's comment tree lists it.
     */
    private JsonObject comment(JsonObject post, Map<String, String> p, int me) {
        String text = p.getOrDefault("content", "");
        if (text.trim().isEmpty()) return answer(400, "评论不能为空", null);
        int id = nextCommentId++;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("union_id", "comment_" + id);
        c.addProperty("seq", id);
        c.addProperty("post_id", post.get("id").getAsInt());
        c.addProperty("user_id", me);
        c.addProperty("content", text);
        c.addProperty("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        String replyTo = p.get("reply_comment_id");
        if (replyTo != null && !replyTo.isEmpty() && !"null".equals(replyTo)) {
            JsonObject parent = replyTo.matches("\\d+") ? comments.get(Integer.parseInt(replyTo)) : null;
            for (JsonObject o : comments.values()) {
                if (parent == null && o.has("union_id") && o.get("union_id").getAsString().equals(replyTo)) parent = o;
            }
            if (parent == null) return answer(404, "评论已删除", null);
            c.addProperty("reply_comment_id", parent.get("id").getAsInt());
            c.addProperty("reply_user_id", parent.get("user_id").getAsInt());
            c.addProperty("root_id", parent.has("root_id") ? parent.get("root_id").getAsInt() : parent.get("id").getAsInt());
        }
        comments.put(id, c);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("union_id", "comment_" + id);
        d.addProperty("created_at", c.get("created_at").getAsString());
        d.addProperty("content", text);
        return answer(200, "评论成功", d);
    }

    /** A comment's menu for the signed-in user: delete for one's own comment, report for another's. */
    private JsonObject actions(String unionId, int me) {
        JsonObject found = null;
        for (JsonObject o : comments.values()) {
            String u = o.has("union_id") ? o.get("union_id").getAsString() : "comment_" + o.get("id").getAsInt();
            if (u.equals(unionId) || o.get("id").getAsString().equals(unionId)) found = o;
        }
        if (found == null) return answer(404, "评论已删除", null);
        JsonArray list = new JsonArray();
        JsonObject item = new JsonObject();
        boolean mine = found.get("user_id").getAsInt() == me;
        item.addProperty("action", mine ? "delete" : "report");
        item.addProperty("name", mine ? "删除" : "举报");
        item.addProperty("icon", "");
        list.add(item);
        JsonObject d = new JsonObject();
        d.add("action_list", list);
        return answer(200, "ok", d);
    }

    private JsonObject content(int id) {
        for (JsonObject c : contents) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    private JsonObject topic(int id) {
        for (JsonObject t : topics) if (t.get("id").getAsInt() == id) return t;
        return null;
    }

    private static JsonObject answer(int state, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
