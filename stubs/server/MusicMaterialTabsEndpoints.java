// Part of the stand-in for the app's backend server, which cannot be had here: the music picker's 素材 tab
// (MultiMusicNewActivity's MusicMaterialFragment), over the music materials users published to the material square
// (MaterialSquareEndpoints, kind 2).
// - GET /workroom/material/audio_list (cat_id, start, length): without cat_id the tabs (cat_list): 广场, the square's
//   music, and, signed in, 收藏, the user's favourite music, with the first page of the square; with cat_id "square"
//   or "fav" a page of that tab's music (material_list, newest first), from start (the songs already shown);
//   another cat_id is refused (404), as is "fav" signed out (401).
// - GET /workroom/material/audio/search_list (key_word, start, length): a page of the square's music whose name
//   holds key_word; GET /workroom/material/audio/drop_down_search (key_word): those names as suggestions;
//   GET /workroom/material/audio/text_recommend: the names of the square's newest music (at most 10) as the
//   search screen's words.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class MusicMaterialTabsEndpoints {
    private final MaterialSquareEndpoints square;

    public MusicMaterialTabsEndpoints(MaterialSquareEndpoints square) {
        this.square = square;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        String word = p.getOrDefault("key_word", "");
        JsonObject data = new JsonObject();
        switch (path) {
            case "/workroom/material/audio_list": {
                String cat = p.get("cat_id");
                if (cat == null || cat.isEmpty()) {
                    JsonArray tabs = new JsonArray();
                    tabs.add(tab("square", "广场"));
                    if (me != null) tabs.add(tab("fav", "收藏"));
                    data.add("cat_list", tabs);
                    cat = "square";
                } else if (cat.equals("fav") && me == null) {
                    return error(401, "请先登录");
                } else if (!cat.equals("square") && !cat.equals("fav")) {
                    return error(404, "分类不存在");
                }
                data.add("material_list", page(music(cat, me, ""), p));
                break;
            }
            case "/workroom/material/audio/search_list":
                data.add("material_list", page(music("square", me, word), p));
                break;
            case "/workroom/material/audio/drop_down_search":
            case "/workroom/material/audio/text_recommend": {
                JsonArray names = new JsonArray();
                for (JsonElement e : music("square", me, word)) {
                    JsonElement name = e.getAsJsonObject().get("name");
                    if (name != null && !names.contains(name) && names.size() < 10) names.add(name);
                }
                if (path.endsWith("drop_down_search")) data.addProperty("original_word", word);
                data.add("text_list", names);
                break;
            }
            default:
                return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    /** The music of a tab ("square" or "fav"), newest first, whose names hold word, from the square's own lists. */
    private JsonArray music(String cat, Integer me, String word) {
        Map<String, String> all = new HashMap<>();
        all.put("kind", "2");
        all.put("start", "0");
        all.put("length", String.valueOf(Integer.MAX_VALUE));
        String list = square.handle(cat.equals("fav") ? "/workroom/material/fav_list" : "/workroom/material/list", "", all, me);
        JsonArray music = new JsonArray();
        for (JsonElement e : JsonParser.parseString(list).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("material_list")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("kind").getAsInt() == 2 && m.has("name") && m.get("name").getAsString().contains(word)) music.add(m);
        }
        return music;
    }

    /** The songs from start (the songs already shown), at most length. */
    private static JsonArray page(JsonArray music, Map<String, String> p) {
        int start = p.containsKey("start") && p.get("start").matches("\\d+") ? Integer.parseInt(p.get("start")) : 0;
        int length = p.containsKey("length") && p.get("length").matches("\\d+") ? Integer.parseInt(p.get("length")) : 20;
        JsonArray page = new JsonArray();
        for (int i = start; i < music.size() && i < start + length; i++) page.add(music.get(i));
        return page;
    }

    private static JsonObject tab(String id, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", name);
        return t;
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
