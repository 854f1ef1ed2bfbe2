// Part of the stand-in for the app's backend server, which cannot be had here: a material by its id,
// for the older chat's material card (CustomMessage: a tap opens the material's page).
// GET /material/{id}: the template of seed.json's "templates" with that template_id, in the form of
//   the search's materials (id, name, info, logo under /files/cover/, config_path, renderer); 404 for
//   no such material.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialCardEndpoints {
    private static final Pattern MATERIAL = Pattern.compile("/material/(\\d+)");
    private final JsonObject seed;
    private final Supplier<String> baseUrl;

    public MaterialCardEndpoints(JsonObject seed, Supplier<String> baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
    }

    public String handle(String path, String body) {
        Matcher m = MATERIAL.matcher(path);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(1));
        if (seed.has("templates")) {
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("template_id").getAsInt() != id) continue;
                JsonObject v = new JsonObject();
                v.addProperty("id", id);
                v.add("name", t.get("name"));
                if (t.has("template_desc")) v.add("info", t.get("template_desc"));
                v.addProperty("logo", baseUrl.get() + "/files/cover/" + id + ".png");
                v.addProperty("config_path", "template/" + id + "/config.json");
                v.addProperty("renderer", t.has("renderer") ? t.get("renderer").getAsInt() : 1);
                JsonObject o = new JsonObject();
                o.addProperty("state", 200);
                o.addProperty("msg", "ok");
                o.add("data", v);
                return o.toString();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", 404);
        o.addProperty("msg", "素材不存在");
        return o.toString();
    }
}
