// Part of the stand-in for the app's backend server, which cannot be had here: the paths
// the topic publish screen (TopicPublishActivity) and its openers ask, over what TopicEndpoints,
// VideoTopicEndpoints, FindEndpoints and VideoPublishEndpoints keep.
// - GET /v11/station/find (the find tab's page): FindEndpoints' page, and on the first page the topic
//   section ("topic_list"): the topics with their newest posts, each topic with the route to its page.
// - GET /topic/{id}/info (the topic page's head, VideoTopicEndpoints) with its two lists: 热门 (GET /v1/topic/{id}/contents with type hot: the most liked posts first) and 最新.
// - GET /v1/topic/publish_page/info: the publish screen's tips and the route of its topic row (the
//   topic's page; none without a topic).
// - GET /topic/publish_page/list (topic_id): the topics one may publish into, and the given one.
// - POST /topic/content/publish (TopicEndpoints keeps the post): a kept post is answered with the
//   route to its page (success_route), which the publish dialog's 去看看 opens.
// - POST /v2/video/create with the work under "video" (the topic screen's video post): the work as
//   VideoPublishEndpoints creates it; POST /video/{id}/share: the route to the shared work's page.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicPublishEndpoints {
    private static final Pattern TOPIC_INFO = Pattern.compile("/topic/(\\d+)/info");
    private static final Pattern SHARE = Pattern.compile("/video/(\\d+)/share");
    private static final Pattern TOPIC_CONTENTS = Pattern.compile("/v1/topic/(\\d+)/contents");

    private final Object lock;
    private final FindEndpoints find;
    private final TopicEndpoints topics;
    private final VideoTopicEndpoints videoTopics;
    private final Map<Integer, JsonObject> posts;
    private final BiFunction<String, Map<String, String>, String> videoPublish;

    public TopicPublishEndpoints(Object lock, FindEndpoints find, TopicEndpoints topics, VideoTopicEndpoints videoTopics,
                              Map<Integer, JsonObject> posts, BiFunction<String, Map<String, String>, String> videoPublish) {
        this.lock = lock;
        this.find = find;
        this.topics = topics;
        this.videoTopics = videoTopics;
        this.posts = posts;
        this.videoPublish = videoPublish;
    }

    /** The whole JSON answer for one of these paths (p: the query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if (path.equals("/v11/station/find")) {
            String page = find.handle(path, p, me);
            if (page == null || number(p.get("page"), 0) != 0) return page;
            JsonObject o = JsonParser.parseString(page).getAsJsonObject();
            JsonObject section = topicSection(me);
            if (section != null && o.has("data")) o.getAsJsonObject("data").getAsJsonArray("items").add(section);
            return o.toString();
        }
        if ((m = TOPIC_INFO.matcher(path)).matches()) {
            String info = videoTopics.handle(path, p, me);
            if (info == null) return null;
            JsonObject o = JsonParser.parseString(info).getAsJsonObject();
            if (o.get("state").getAsInt() != 200) return info;
            JsonObject d = o.getAsJsonObject("data");
            // the page's two lists, as it opens on its second ("latest", its default param): the most liked posts and the newest
            JsonArray tabs = new JsonArray();
            for (String[] t : new String[][]{{"热门", "hot"}, {"最新", "latest"}}) {
                JsonObject tab = new JsonObject();
                tab.addProperty("name", t[0]);
                tab.addProperty("param", t[1]);
                tab.addProperty("type", t[1]);
                tabs.add(tab);
            }
            d.add("tabs", tabs);
            return o.toString();
        }
        if ((m = TOPIC_CONTENTS.matcher(path)).matches() && "hot".equals(p.get("type"))) {
            // the most liked first (the newer first among equals), "length" from "start"
            Map<String, String> all = new HashMap<>(p);
            all.put("start", "0");
            all.put("length", "100000");
            String held = videoTopics.handle(path, all, me);
            JsonObject o = JsonParser.parseString(held).getAsJsonObject();
            if (o.get("state").getAsInt() != 200) return held;
            java.util.List<JsonObject> items = new java.util.ArrayList<>();
            for (JsonElement e : o.getAsJsonObject("data").getAsJsonArray("contents")) items.add(e.getAsJsonObject());
            items.sort((x, y) -> Integer.compare(y.get("like_count").getAsInt(), x.get("like_count").getAsInt()));
            JsonArray page = new JsonArray();
            int start = number(p.get("start"), 0), length = number(p.get("length"), 20);
            for (int i = start; i < items.size() && page.size() < length; i++) page.add(items.get(i));
            o.getAsJsonObject("data").add("contents", page);
            return o.toString();
        }
        if (path.equals("/v1/topic/publish_page/info")) {
            int topicId = number(p.get("topic_id"), 0);
            JsonObject topic = topicId > 0 ? topic(topicId, me) : null;
            JsonObject d = new JsonObject();
            d.addProperty("content_tips", "说说你的想法，配上图片会有更多人看到");
            d.addProperty("select_topic_tips", "选择合适的话题会有更多人看到");
            d.addProperty("preset_text", "");
            JsonObject data = new JsonObject();
            if (topic != null) data.addProperty("topic_id", topicId);
            d.add("route", topic != null ? route("topic_all_detail", data) : route("none", data));
            return answer(200, "ok", d).toString();
        }
        if (path.equals("/topic/publish_page/list")) {
            int topicId = number(p.get("topic_id"), 0);
            JsonObject d = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject t : allTopics(me)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", t.get("id").getAsInt());
                item.addProperty("name", t.get("name").getAsString());
                list.add(item);
                if (t.get("id").getAsInt() == topicId) {
                    d.addProperty("id", topicId);
                    d.addProperty("name", t.get("name").getAsString());
                }
            }
            d.addProperty("immutable", false);
            d.add("topics", list);
            return answer(200, "ok", d).toString();
        }
        if (path.equals("/topic/content/publish")) {
            String kept = topics.handle(path, p, me);
            if (kept == null) return null;
            JsonObject o = JsonParser.parseString(kept).getAsJsonObject();
            if (o.get("state").getAsInt() == 200 && o.has("data")) {
                JsonObject data = new JsonObject();
                data.addProperty("content_id", o.getAsJsonObject("data").get("id").getAsInt());
                o.getAsJsonObject("data").add("success_route", route("topic_content_detail", data));
            }
            return o.toString();
        }
        if (path.equals("/v2/video/create") && p.containsKey("video") && p.get("video").startsWith("{")) {
            Map<String, String> flat = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("video")).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                flat.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return videoPublish.apply(path, flat);
        }
        if ((m = SHARE.matcher(path)).matches()) {
            if (me == null) return answer(401, "请先登录", null).toString();
            int id = Integer.parseInt(m.group(1));
            synchronized (lock) {
                if (!posts.containsKey(id)) return answer(404, "作品不存在", null).toString();
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            JsonObject d = new JsonObject();
            d.add("route", route("video", data));
            return answer(200, "ok", d).toString();
        }
        return null;
    }

    /** The find page's topic section: each topic with its three newest posts (a topic with none shows no row). */
    private JsonObject topicSection(Integer me) {
        JsonArray data = new JsonArray();
        for (JsonObject t : allTopics(me)) {
            int id = t.get("id").getAsInt();
            JsonObject summary = new JsonObject();
            summary.addProperty("id", String.valueOf(id));
            summary.addProperty("name", t.get("name").getAsString());
            summary.addProperty("participant_count", String.valueOf(t.has("participant_count") ? t.get("participant_count").getAsInt() : 0));
            summary.add("route", t.get("route"));
            Map<String, String> q = new HashMap<>();
            q.put("start", "0");
            q.put("length", "3");
            JsonObject posts = JsonParser.parseString(topics.handle("/topic/" + id + "/contents", q, me)).getAsJsonObject();
            JsonArray contents = new JsonArray();
            for (JsonElement e : posts.getAsJsonObject("data").getAsJsonArray("contents")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                JsonArray photos = c.has("photos") ? c.getAsJsonArray("photos") : new JsonArray();
                item.addProperty("logo_url", photos.size() > 0 ? photos.get(0).getAsString() : "");
                item.addProperty("content_id", c.get("id").getAsInt());
                item.addProperty("type", "content");
                item.addProperty("title", c.get("detail").getAsString());
                JsonObject routeData = new JsonObject();
                routeData.addProperty("content_id", c.get("id").getAsInt());
                item.add("route", route("topic_content_detail", routeData));
                contents.add(item);
            }
            JsonObject topic = new JsonObject();
            topic.add("topic", summary);
            topic.add("contents", contents);
            data.add(topic);
        }
        if (data.size() == 0) return null;
        JsonObject section = new JsonObject();
        section.addProperty("target_type", "topic_list");
        section.add("data", data);
        section.add("route", route("none", new JsonObject()));
        return section;
    }

    private java.util.List<JsonObject> allTopics(Integer me) {
        Map<String, String> q = new HashMap<>();
        q.put("start", "0");
        q.put("length", "100");
        JsonObject o = JsonParser.parseString(topics.handle("/topic/base_info/list", q, me)).getAsJsonObject();
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : o.getAsJsonObject("data").getAsJsonArray("topics")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject topic(int id, Integer me) {
        for (JsonObject t : allTopics(me)) if (t.get("id").getAsInt() == id) return t;
        return null;
    }

    private static JsonObject route(String page, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("page", page);
        r.add("data", data);
        return r;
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
