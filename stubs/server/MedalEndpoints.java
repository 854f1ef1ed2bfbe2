// Part of the stand-in for the app's backend server, which cannot be had here: the medal page.
// GET /v1/user/my_medals: the signed-in user's medals for the page's head, from seed.json's
// "medals" (each with its "owners"): the first three medals on show, each owned or not; the number the
// user owns (active_count); the progress bar's milestones (seed "medal_progress": the medals it takes,
// count, at pos percent of the bar) and how far the user has come on it; the help line (seed
// "medal_help"). Signed out: 401. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MedalEndpoints {
    private final JsonObject seed;

    public MedalEndpoints(JsonObject seed) {
        this.seed = seed;
    }

    /** The whole JSON answer for this path (me: the signed-in user or null), else null. */
    public String handle(String path, Integer me) {
        if (!path.equals("/v1/user/my_medals")) return null;
        if (me == null) return error(401, "请先登录");
        JsonArray medals = seed.has("medals") ? seed.getAsJsonArray("medals") : new JsonArray();
        JsonArray shown = new JsonArray();
        int owned = 0;
        for (JsonElement e : medals) {
            JsonObject m = e.getAsJsonObject();
            boolean mine = false;
            for (JsonElement o : m.getAsJsonArray("owners")) mine |= o.getAsInt() == me;
            if (mine) owned++;
            if (shown.size() < 3) {
                JsonObject r = new JsonObject();
                r.addProperty("medal_id", m.get("medal_id").getAsString());
                r.addProperty("logo_url", m.get("logo_url").getAsString());
                r.addProperty("owned", mine);
                shown.add(r);
            }
        }
        JsonArray marks = seed.has("medal_progress") ? seed.getAsJsonArray("medal_progress") : new JsonArray();
        // The bar runs from 0 at pos 0 through each milestone; between two it moves in proportion.
        int progress = 0, lastCount = 0, lastPos = 0;
        for (JsonElement e : marks) {
            int count = e.getAsJsonObject().get("count").getAsInt();
            int pos = e.getAsJsonObject().get("pos").getAsInt();
            if (owned >= count) progress = pos;
            else if (owned > lastCount) progress = lastPos + (pos - lastPos) * (owned - lastCount) / (count - lastCount);
            if (owned < count) break;
            lastCount = count;
            lastPos = pos;
        }
        JsonObject d = new JsonObject();
        d.add("help_info", seed.has("medal_help") ? seed.get("medal_help") : new JsonObject());
        d.addProperty("active_count", owned);
        d.addProperty("progress", progress);
        d.add("progress_count_pos", marks);
        d.add("my_medals", shown);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", d);
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
