// Part of the stand-in for the app's backend server, which cannot be had here: a material's tags,
// over the materials MaterialSquareEndpoints keeps (each with its cat_list, empty at publish).
// - POST /workroom/material/custom_labels (JSON material_id, title, labels [{name}]): the owner's tags and
//   description for a material (MaterialTaggingActivity's 提交); another user's material is refused (403), an
//   unknown one 404. The tags become the material's cat_list, the description its name.
// - GET /workroom/material/label/drop_down_search (key_word): the tag names the kept materials carry that
//   hold the word, each once (TaggingSearchActivity's suggestions), in {text_list}.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class MaterialTagEndpoints {
    private final MaterialSquareEndpoints square;

    MaterialTagEndpoints(MaterialSquareEndpoints square) {
        this.square = square;
    }

    String handle(String path, String body, Map<String, String> p, Integer me) {
        if (path.equals("/workroom/material/custom_labels")) {
            if (me == null) return answer(401, "请先登录", null);
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            long id = req.has("material_id") ? req.get("material_id").getAsLong() : 0;
            JsonObject m = square.material(id);
            if (m == null) return answer(404, "素材不存在", null);
            if (m.get("owner").getAsInt() != me) return answer(403, "只能标记自己的素材", null);
            JsonArray cats = new JsonArray();
            Set<String> names = new LinkedHashSet<>();
            if (req.has("labels") && req.get("labels").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("labels")) {
                    JsonElement name = e.getAsJsonObject().get("name");
                    if (name != null && !name.isJsonNull() && !name.getAsString().isEmpty()) names.add(name.getAsString());
                }
            }
            for (String name : names) {
                JsonObject cat = new JsonObject();
                cat.addProperty("id", cats.size() + 1);
                cat.addProperty("name", name);
                cats.add(cat);
            }
            synchronized (square.lock()) {
                m.add("cat_list", cats);
                if (req.has("title") && !req.get("title").isJsonNull()) m.addProperty("name", req.get("title").getAsString());
            }
            return answer(200, "ok", new JsonObject());
        }
        if (path.equals("/workroom/material/label/drop_down_search")) {
            String word = p.getOrDefault("key_word", "");
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject m : square.all()) {
                if (!m.has("cat_list")) continue;
                for (JsonElement e : m.getAsJsonArray("cat_list")) {
                    String name = e.getAsJsonObject().get("name").getAsString();
                    if (name.contains(word)) found.add(name);
                }
            }
            JsonArray list = new JsonArray();
            for (String name : found) list.add(name);
            JsonObject data = new JsonObject();
            data.add("text_list", list);
            return answer(200, "ok", data);
        }
        return null;
    }

    private static String answer(int state, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o.toString();
    }
}
