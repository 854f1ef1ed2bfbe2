// Part of the stand-in for the app's backend server, which cannot be had here: the slide material
// library (MaterialActivity, MaterialRecommendFragment, MaterialSubCatActivity,
// MaterialCatActivity, MaterialSearchActivity over MaterialFragment), from seed.json's
// "slide_materials": its parent categories with their sub-categories, the hot words, the categories
// shown above a list, and the materials (each with its category, sub-category and whether it is
// recommended).
// - GET /material_v3/parent_cats: {cat_list: [{id, name, logo_url}], hot_list} in BaseResponse.
// - GET /material_v3/{parent_id}/sub_cats: {cat_list, more_cat_list} ([{id, name}]) in BaseResponse.
// - the lists ({cats, material_list} as data: the app's converter takes a bare type from there), paged
//   by start and length:
//   GET /material_v3/{sub_cat}/list (a sub-category's), /material_v2/{cat_id}/list (a category's),
//   /material_v2/list (all), /material_v2/recommend/list (the recommended ones),
//   /material_v2/search_result/list (w: the materials whose name holds the word). Each material
//   carries whether the signed-in user collected it (faved), its cover and its file (mp4_url,
//   mp4_path), which the stand-in serves under /files/slide_material/: a 16x16 PNG cover and a few
//   bytes standing for the clip (the stand-in makes no video).
// - GET /material_v2/{id}/fav, /unfav: the signed-in user's collection (401 signed out, 404 an unknown
//   material).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlideMaterialEndpoints {
    private static final Pattern SUB_CATS = Pattern.compile("/material_v3/([^/]+)/sub_cats");
    private static final Pattern V3_LIST = Pattern.compile("/material_v3/([^/]+)/list");
    private static final Pattern V2_LIST = Pattern.compile("/material_v2/([^/]+)/list");
    private static final Pattern FAV = Pattern.compile("/material_v2/(\\d+)/(fav|unfav)");
    private static final Pattern FILE = Pattern.compile("/files/slide_material/(\\d+)\\.(png|mp4)");

    private final JsonObject lib;
    private final Map<String, Integer> tokens;
    private final Object lock;
    private final Supplier<String> baseUrl;
    /** "userId:materialId" of each collected material. */
    private final Set<String> favs = new HashSet<>();

    public static void install(HttpServer http, JsonObject seed, Map<String, Integer> tokens, Object lock, Supplier<String> baseUrl) {
        SlideMaterialEndpoints e = new SlideMaterialEndpoints(seed, tokens, lock, baseUrl);
        http.createContext("/material_v2/", e::api);
        http.createContext("/material_v3/", e::api);
        http.createContext("/files/slide_material/", e::file);
    }

    SlideMaterialEndpoints(JsonObject seed, Map<String, Integer> tokens, Object lock, Supplier<String> baseUrl) {
        this.lib = seed.has("slide_materials") ? seed.getAsJsonObject("slide_materials") : new JsonObject();
        this.tokens = tokens;
        this.lock = lock;
        this.baseUrl = baseUrl;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if (path.equals("/material_v3/parent_cats")) {
            JsonArray cats = new JsonArray();
            for (JsonElement e : array("parent_cats")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject cat = new JsonObject();
                cat.add("id", c.get("id"));
                cat.add("name", c.get("name"));
                cat.addProperty("logo_url", c.has("logo_url") ? c.get("logo_url").getAsString() : "");
                cats.add(cat);
            }
            JsonObject data = new JsonObject();
            data.add("cat_list", cats);
            data.add("hot_list", array("hot_words"));
            return ok(data);
        }
        if ((m = SUB_CATS.matcher(path)).matches()) {
            for (JsonElement e : array("parent_cats")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(m.group(1))) {
                    JsonObject data = new JsonObject();
                    data.add("cat_list", c.getAsJsonArray("sub_cats"));
                    data.add("more_cat_list", c.getAsJsonArray("more_sub_cats"));
                    return ok(data);
                }
            }
            return error(404, "没有这个分类");
        }
        if ((m = FAV.matcher(path)).matches()) {
            if (me == null) return error(401, "请先登录");
            if (material(Integer.parseInt(m.group(1))) == null) return error(404, "素材不存在");
            String key = me + ":" + m.group(1);
            if (m.group(2).equals("fav")) {
                favs.add(key);
                return ok("收藏成功");
            }
            favs.remove(key);
            return ok("已取消收藏");
        }
        String field = null, value = null;
        if (path.equals("/material_v2/list")) {
            field = "";
        } else if (path.equals("/material_v2/recommend/list")) {
            field = "recommended";
        } else if (path.equals("/material_v2/search_result/list")) {
            field = "name";
            value = p.getOrDefault("w", "");
        } else if ((m = V3_LIST.matcher(path)).matches()) {
            field = "sub_cat";
            value = m.group(1);
        } else if ((m = V2_LIST.matcher(path)).matches()) {
            field = "cat_id";
            value = m.group(1);
        }
        if (field == null) return null;
        int start = parse(p.get("start"), 0);
        int length = parse(p.get("length"), 20);
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement e : array("materials")) {
            JsonObject mat = e.getAsJsonObject();
            boolean match = field.isEmpty()
                    || field.equals("recommended") && mat.get("recommended").getAsBoolean()
                    || field.equals("name") && !value.isEmpty() && mat.get("name").getAsString().contains(value)
                    || (field.equals("sub_cat") || field.equals("cat_id")) && mat.get(field).getAsString().equals(value);
            if (!match) continue;
            if (index++ >= start && list.size() < length) list.add(material(mat, me));
        }
        JsonObject data = new JsonObject();
        data.add("cats", start == 0 ? array("cats") : new JsonArray());
        data.add("material_list", list);
        return ok(data);
    }

    private JsonObject material(int id) {
        for (JsonElement e : array("materials")) {
            if (e.getAsJsonObject().get("idInServer").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A material as the app's Material model reads it. */
    private JsonObject material(JsonObject seedMaterial, Integer me) {
        int id = seedMaterial.get("idInServer").getAsInt();
        JsonObject m = new JsonObject();
        m.addProperty("idInServer", id);
        m.addProperty("materialCode", String.valueOf(id));  // the library keeps a material by its code (MaterialDao)
        m.add("name", seedMaterial.get("name"));
        m.add("duration", seedMaterial.get("duration"));
        m.add("createdAt", seedMaterial.get("created_at"));
        m.addProperty("logo_url", baseUrl.get() + "/files/slide_material/" + id + ".png");
        m.addProperty("mp4_url", baseUrl.get() + "/files/slide_material/" + id + ".mp4");
        m.addProperty("mp4_path", "material/" + id + ".mp4");
        m.addProperty("logoPath", "material/" + id + ".png");
        m.addProperty("faved", me != null && favs.contains(me + ":" + id));
        return m;
    }

    private JsonArray array(String key) {
        return lib.has(key) ? lib.getAsJsonArray(key) : new JsonArray();
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        String text;
        synchronized (lock) {
            String t = token(ex);
            text = handle(path, p, t == null ? null : tokens.get(t));
        }
        if (text == null) text = error(404, "no such path");
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> " + text);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        if (!m.matches() || material(Integer.parseInt(m.group(1))) == null) {
            send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id = Integer.parseInt(m.group(1));
        if (m.group(2).equals("png")) {
            send(ex, 200, "image/png", MakerEndpoints.png(id));
        } else {
            send(ex, 200, "video/mp4", ("slide material " + id).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        if (data instanceof JsonElement) {
            answer.addProperty("msg", "ok");
            answer.add("data", (JsonElement) data);
        } else {
            answer.addProperty("msg", String.valueOf(data));
            answer.add("data", new JsonObject());
        }
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        }
        String utk = ex.getRequestHeaders().getFirst("utk");  // the app's {"udid":..., "atk":...}
        if (t == null && utk != null && utk.startsWith("{")) {
            JsonElement atk = JsonParser.parseString(utk).getAsJsonObject().get("atk");
            t = atk == null ? null : atk.getAsString();
        }
        return t;
    }
}
