// Part of the stand-in for the app's backend server, which cannot be had here (live makers part):
// the make screen's entries (GET /cv_video/workroom/plus_info, Make4Activity's view model): the
// icon entries and grid entries of seed.json's "studio_entrance", each with its route as the seed
// gives it and its icon one of the cover PNGs MakerEndpoints serves by number ("icon": N), and vip,
// the signed-in user's VIP level (0 signed out). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Live_makers_Endpoints {
    private final BackendStandIn server;
    private final Map<Integer, JsonObject> users;
    private final JsonObject entrance;

    public Live_makers_Endpoints(BackendStandIn server, Map<Integer, JsonObject> users, JsonObject seed) {
        this.server = server;
        this.users = users;
        this.entrance = seed.has("studio_entrance") ? seed.getAsJsonObject("studio_entrance") : new JsonObject();
    }

    /** The whole JSON answer for one of these paths, else null. */
    public String handle(String path, Integer me) {
        if (!path.equals("/cv_video/workroom/plus_info")) return null;
        JsonObject data = new JsonObject();
        data.add("icon_items", items("icon_items"));
        data.add("grid_items", items("grid_items"));
        JsonObject u = me == null ? null : users.get(me);
        data.addProperty("vip", u != null && u.has("vip") ? u.get("vip").getAsInt() : 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    /** The seed's entries of one kind, each with icon_url on this server and tag_url and properties as the app reads them. */
    private JsonArray items(String kind) {
        JsonArray out = new JsonArray();
        if (!entrance.has(kind)) return out;
        String base = server.baseUrl();
        for (JsonElement e : entrance.getAsJsonArray(kind)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", s.get("id"));
            item.add("name", s.get("name"));
            item.addProperty("enabled", s.has("enabled") ? s.get("enabled").getAsInt() : 1);
            item.addProperty("icon_url", base + "/files/cover/" + s.get("icon").getAsInt() + ".png");
            item.addProperty("tag_url", "");
            JsonObject properties = new JsonObject();
            properties.addProperty("photo_fix_flotage", 0);
            properties.addProperty("photo_fix_free", 0);
            properties.addProperty("photo_fix_polling", 0);
            item.add("properties", properties);
            if (s.has("route")) item.add("route", s.get("route"));
            out.add(item);
        }
        return out;
    }
}
