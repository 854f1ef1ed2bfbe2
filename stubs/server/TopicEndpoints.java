// Part of the stand-in for the app's backend server, which cannot be had here: the topics (group2
// part). It keeps seed.json's "topics" (name, description, how many take part, whether it holds a
// vote) and answers the topic list a page at a time (SelectTopicActivity), each topic with the route
// that opens it. handle() returns null for every other path.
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
            return null;
        }
    }

    /** "length" topics from "start", each with its route (topic_all_detail, the topic's page). */
    private JsonObject list(int start, int length) {
        JsonArray page = new JsonArray();
        for (int i = start; i < topics.size() && page.size() < length; i++) {
            JsonObject t = topics.get(i).deepCopy();
            t.addProperty("seq", String.valueOf(i));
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

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
