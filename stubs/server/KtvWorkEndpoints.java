// Part of the stand-in for the app's backend server, which cannot be had here: the KTV works
// (a song sung in a KTV room, kept as a video work) and the gifts lately sent to a work.
// - The seed's "ktv_works" make works BackendStandIn holds KTV works (the song sung, "playing", added to the
//   work), which a work's detail (/v2/video/{id}/info, VideoEndpoints) then carries.
// - GET /v1/video/{id}/gift/flow: the gifts sent to the work (GET /v1/video/gift/send, kept by
//   VideoGiftEndpoints), newest first, each with its sender's icon, the gift's icon and how many.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KtvWorkEndpoints {
    private static final Pattern FLOW = Pattern.compile("/v1/video/(\\d+)/gift/flow");

    private final Map<Integer, JsonObject> users;
    private final VideoGiftEndpoints gifts;

    KtvWorkEndpoints(Map<Integer, JsonObject> posts, Map<Integer, JsonObject> users, VideoGiftEndpoints gifts, JsonObject seed) {
        this.users = users;
        this.gifts = gifts;
        if (seed.has("ktv_works")) {
            // Each names a work the stand-in holds and gives what makes it a KTV work (the song sung);
            // the work's other fields stay, and no list gains a work.
            for (JsonElement e : seed.getAsJsonArray("ktv_works")) {
                JsonObject post = posts.get(e.getAsJsonObject().get("id").getAsInt());
                if (post == null) continue;
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    if (!post.has(f.getKey())) post.add(f.getKey(), f.getValue());
                }
            }
        }
    }

    /** The whole JSON answer for one of these paths, else null (the body is not read). */
    public String handle(String path, String body) {
        Matcher m = FLOW.matcher(path);
        if (!m.matches()) return null;
        int work = Integer.parseInt(m.group(1));
        JsonArray list = new JsonArray();
        synchronized (gifts) {
            for (Object[] send : gifts.sends) {
                if ((Integer) send[0] != work) continue;
                JsonObject sender = users.get((Integer) send[1]);
                JsonObject g = new JsonObject();
                g.addProperty("user_icon", sender != null && sender.has("icon") ? sender.get("icon").getAsString() : "");
                g.addProperty("gift_icon", "");  // the gift list (VideoGiftEndpoints) gives every gift an empty icon
                g.addProperty("number", (Integer) send[3]);
                list.add(g);
            }
        }
        JsonObject d = new JsonObject();
        d.add("gifts", list);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", d);
        return o.toString();
    }
}
