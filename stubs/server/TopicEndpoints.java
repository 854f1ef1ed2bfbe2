// Part of the stand-in for the app's backend server, which cannot be had here: the topics (group2
// part). It keeps seed.json's "topics" (name, description, how many take part, whether it holds a
// vote) and answers the topic list a page at a time (SelectTopicActivity), each topic with the route
// that opens it; the place picker's search finds no places (no map service here). topic2 part: it
// keeps the posts published into a topic (its posts list, newest first) and each user's one vote on
// a PK topic's side, and answers a topic's publish rule and place. handle() returns null for every
// other path.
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
    /** Posts published into the topics (topic2 part), oldest first. */
    private final List<JsonObject> contents = new ArrayList<>();
    /** Each PK topic's votes: topic id -> user id -> side (0 red, 1 blue). */
    private final Map<Integer, Map<Integer, Integer>> votes = new java.util.HashMap<>();
    private static final java.util.regex.Pattern TOPIC_PATH = java.util.regex.Pattern.compile("/topic/(\\d+)/(contents|vote|rule|location)");

    public TopicEndpoints(Object lock, JsonObject seed) {
        this.lock = lock;
        if (seed.has("topics")) {
            for (JsonElement e : seed.getAsJsonArray("topics")) topics.add(e.getAsJsonObject().deepCopy());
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
            java.util.regex.Matcher m = TOPIC_PATH.matcher(path);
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
     * The places near a position (the place picker, topic2 part): the server asks the map service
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
