// Part of the stand-in for the app's backend server, which cannot be had here (r7 live7).
// GET /live/host_options: the older host option dialog's grid (LiveOptionDialog), seed.json's
// "live_host_options" (kind, title, logo_url) as {options: [...]}. Invented path: no file declares
// where the dialog's getHostOptions goes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class R7_live7_Endpoints {
    private final JsonArray hostOptions;

    public R7_live7_Endpoints(JsonObject seed) {
        this.hostOptions = seed.has("live_host_options") ? seed.getAsJsonArray("live_host_options") : new JsonArray();
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/live/host_options")) {
            JsonObject data = new JsonObject();
            data.add("options", hostOptions.deepCopy());
            return answer(data);
        }
        return null;
    }

    private static String answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }
}
