// Part of the stand-in for the app's backend server, which cannot be had here: the music picker's 素材 tab
// (MultiMusicNewActivity's MusicMaterialFragment), over the music materials users published to the material square
// (MaterialSquareEndpoints, kind 2).
// - GET /workroom/material/audio_list (cat_id, start, length): without cat_id the tabs (cat_list): 广场, the square's
//   music, and, signed in, 收藏, the user's favourite music, with the first page of the square; with cat_id "square"
//   or "fav" a page of that tab's music (material_list, newest first), from start (the songs already shown);
//   another cat_id is refused (404), as is "fav" signed out (401).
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
        if (!path.equals("/workroom/material/audio_list")) return null;
        String cat = p.get("cat_id");
        int start = p.containsKey("start") && p.get("start").matches("\\d+") ? Integer.parseInt(p.get("start")) : 0;
        int length = p.containsKey("length") && p.get("length").matches("\\d+") ? Integer.parseInt(p.get("length")) : 20;
        JsonObject data = new JsonObject();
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
        // the tab's music, all of it, from the square's own lists
        Map<String, String> all = new HashMap<>();
        all.put("kind", "2");
        all.put("start", "0");
        all.put("length", String.valueOf(Integer.MAX_VALUE));
        String list = square.handle(cat.equals("fav") ? "/workroom/material/fav_list" : "/workroom/material/list", "", all, me);
        JsonArray music = new JsonArray();
        for (JsonElement e : JsonParser.parseString(list).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("material_list")) {
            if (e.getAsJsonObject().get("kind").getAsInt() == 2) music.add(e);
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < music.size() && i < start + length; i++) page.add(music.get(i));
        data.add("material_list", page);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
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
