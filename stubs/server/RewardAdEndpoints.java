// Part of the stand-in for the app's backend server, which cannot be had here: the reward ad
// place's two requests (AdVideoUtil). POST /cv_common/csj/reward_config answers the reward ad code the
// ad operator sets (seed.json's "reward_ad_code": placement, scene, load mode) and keeps each ask with
// the page's parameters; POST /cv_common/csj/reward_track keeps each reward state the app sends
// (placement, status, the ad's info or error, the page's parameters). The ad SDK stand-ins fill no
// reward ad, so what reaches the track is the load failure.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class RewardAdEndpoints {
    private final JsonObject adCode;
    public final List<JsonObject> asks = new ArrayList<>();
    public final List<JsonObject> tracks = new ArrayList<>();

    public RewardAdEndpoints(JsonObject seed) {
        this.adCode = seed.has("reward_ad_code") ? seed.getAsJsonObject("reward_ad_code") : new JsonObject();
    }

    public synchronized String handle(String path, String body) {
        if (path.equals("/cv_common/csj/reward_config")) {
            asks.add(parse(body));
            return ok(adCode.deepCopy());
        }
        if (path.equals("/cv_common/csj/reward_track")) {
            tracks.add(parse(body));
            return ok(new JsonObject());
        }
        return null;
    }

    private static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}
