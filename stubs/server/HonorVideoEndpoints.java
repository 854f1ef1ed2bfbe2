/*
 * Stand-in (part of server.BackendStandIn, the app's backend) for the honor pieces of a work:
 * the header shown before a feed video plays and the tail shown after it ends (GET
 * /cv_flow_card/user_honor_video/honor_video_detail?video_id=N). A work carries them when its maker owns an
 * honour the stand-in keeps (seed "honours", each with its "owners"): the header names the maker and the
 * honour, the tail lists the maker's honours; the feeds mark such works with honor_header/honor_tail
 * (markHonor), and each work with cover_play 1 (a tap on its cover plays it in its row). A work whose maker
 * owns none answers no pieces. Works are marked when the stand-in starts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HonorVideoEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final JsonArray honours;

    static void install(HttpServer http, JsonObject seed, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Object lock) {
        HonorVideoEndpoints e = new HonorVideoEndpoints(lock, users, posts, seed);
        http.createContext("/cv_flow_card/user_honor_video/honor_video_detail", e::serve);
    }

    HonorVideoEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.honours = seed.has("honours") ? seed.getAsJsonArray("honours") : new JsonArray();
        synchronized (lock) {
            for (JsonObject post : posts.values()) markHonor(post, post);
        }
    }

    /** Sets honor_header and honor_tail (1 or 0) on {@code into} from the work {@code post}'s maker, and cover_play. */
    void markHonor(JsonObject into, JsonObject post) {
        int flag = post.has("user_id") && !owned(post.get("user_id").getAsInt()).isEmpty() ? 1 : 0;
        into.addProperty("honor_header", flag);
        into.addProperty("honor_tail", flag);
        into.addProperty("cover_play", 1);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String text = handle(ex.getRequestURI().getPath(), p);
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + text);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    String handle(String path, Map<String, String> p) {
        if (!path.equals("/cv_flow_card/user_honor_video/honor_video_detail")) return null;
        synchronized (lock) {
            int id;
            try {
                id = Integer.parseInt(p.getOrDefault("video_id", ""));
            } catch (NumberFormatException e) {
                return answer(400, "video_id", null);
            }
            JsonObject post = posts.get(id);
            if (post == null) return answer(404, "作品不存在", null);
            int maker = post.get("user_id").getAsInt();
            List<JsonObject> own = owned(maker);
            JsonObject data = new JsonObject();
            if (!own.isEmpty()) {
                JsonObject user = users.get(maker);
                String name = user != null && user.has("name") ? user.get("name").getAsString() : "";
                JsonObject first = own.get(0);
                data.add("header", piece("header", name, first.get("name").getAsString(), first, new ArrayList<>()));
                data.add("tail", piece("tail", name, own.size() + " 项荣誉", first, own));
            }
            data.addProperty("cdn", "");
            return answer(200, "ok", data);
        }
    }

    private List<JsonObject> owned(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : honours) {
            JsonObject h = e.getAsJsonObject();
            if (!h.has("owners")) continue;
            for (JsonElement o : h.getAsJsonArray("owners")) {
                if (o.getAsInt() == userId) list.add(h);
            }
        }
        return list;
    }

    /** One piece: its background (the honour's logo, 2 s at 20 frames a second), the maker's name, a line and stickers. */
    private static JsonObject piece(String type, String name, String line, JsonObject honour, List<JsonObject> stickers) {
        JsonObject size = new JsonObject();
        size.addProperty("w", 720);
        size.addProperty("h", 1280);
        JsonObject param = new JsonObject();
        param.addProperty("frame_count", 40);
        param.add("size", size);
        param.addProperty("background_image_url", honour.has("logo_url") ? honour.get("logo_url").getAsString() : "");
        param.addProperty("background_overlay", "");
        JsonObject conf = new JsonObject();
        conf.addProperty("name", type);
        conf.add("param", param);
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("name", name);
        data.add("name_frame", frame(60, 520, 600, 80));
        data.addProperty("name_font_size", 40);
        data.addProperty("play", line);
        data.add("play_frame", frame(60, 620, 600, 60));
        data.addProperty("play_font_size", 32);
        JsonArray list = new JsonArray();
        int y = 720;
        for (JsonObject h : stickers) {
            JsonObject sd = new JsonObject();
            sd.add("frame", frame(60, y, 600, 80));
            sd.addProperty("title", h.get("name").getAsString());
            sd.addProperty("subtitle", h.has("desc") ? h.get("desc").getAsString() : "");
            JsonObject s = new JsonObject();
            s.add("data", sd);
            list.add(s);
            y += 100;
        }
        data.add("stickers", list);
        JsonObject background = new JsonObject();
        background.add("json_conf", conf);
        background.add("data", data);
        JsonObject piece = new JsonObject();
        piece.add("background", background);
        piece.add("resource", new JsonArray());
        return piece;
    }

    private static JsonObject frame(int x, int y, int w, int h) {
        JsonObject f = new JsonObject();
        f.addProperty("x", x);
        f.addProperty("y", y);
        f.addProperty("w", w);
        f.addProperty("h", h);
        return f;
    }

    private static String answer(int state, String msg, JsonObject data) {
        JsonObject a = new JsonObject();
        a.addProperty("state", state);
        a.addProperty("msg", msg);
        if (data != null) a.add("data", data);
        return a.toString();
    }
}
