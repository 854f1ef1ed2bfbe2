// Part of the stand-in for the app's backend server, which cannot be had here: the live
// channel page (NewLiveFragment and its NewSubLiveFragment pages).
// - POST /v8/station/live_tabs {type, seq, length}: the page's tabs (seed.json's "live_channel_tabs",
//   each a title and the type of rooms it lists), the type answered (the one asked, or the first
//   tab's for none) and a page of its living rooms from seq, as the live hall lists them
//   (LiveEndpoints' GET /v8/station/hots in the first of seed.json's "live_categories": hot the most
//   watched first, new the newest first, pk the rooms in a PK).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class LiveChannelEndpoints {
    private final LiveEndpoints live;
    private final JsonArray tabs;
    private final String category;

    public LiveChannelEndpoints(LiveEndpoints live, JsonObject seed) {
        this.live = live;
        this.tabs = seed.has("live_channel_tabs") ? seed.getAsJsonArray("live_channel_tabs") : new JsonArray();
        JsonArray categories = seed.has("live_categories") ? seed.getAsJsonArray("live_categories") : new JsonArray();
        this.category = categories.size() > 0 ? categories.get(0).getAsString() : "";
    }

    public String handle(String path, String body) {
        if (!path.equals("/v8/station/live_tabs")) {
            return null;
        }
        JsonObject sent = body != null && body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String type = sent.has("type") ? sent.get("type").getAsString() : "";
        if (type.isEmpty() && tabs.size() > 0) {
            type = tabs.get(0).getAsJsonObject().get("type").getAsString();
        }
        Map<String, String> p = new HashMap<>();
        p.put("category_id", category);
        p.put("type", type);
        p.put("seq", sent.has("seq") ? sent.get("seq").getAsString() : "0");
        p.put("length", sent.has("length") ? sent.get("length").getAsString() : "20");
        String hall = live.handle("/v8/station/hots", p, null);
        JsonArray items = new JsonArray();
        if (hall != null) {
            JsonElement data = JsonParser.parseString(hall).getAsJsonObject().get("data");
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("hot_items")) {
                items = data.getAsJsonObject().getAsJsonArray("hot_items");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.add("hot_items", items);
        data.add("live_tabs", tabs.deepCopy());
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }
}
