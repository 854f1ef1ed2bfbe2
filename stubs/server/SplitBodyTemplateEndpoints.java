// Part of the stand-in for the app's backend server, which cannot be had here:
// the split-body template table (GET /matting/background/category_table: seed.json's
// "split_body_templates", categories of templates, each template with its 9:16 config, its cover
// and preview, the config served gzipped here at /files/split/ID/config.json.gz (handleFile),
// listing the cover PNG that MakerEndpoints serves under /files/ as its one resource; the built-in
// backgrounds m0 and m1 have no files; each template's preview, mp4_url, is /files/split/ID/preview.mp4,
// an MP4 header of 15 s served here as WorkVideoFileEndpoints makes them), and the story topics
// (GET /story/topic_list?start=&length=: seed.json's "story_topics",
// a page from start), and the old-photo guide's examples (GET /photo/old_photo_demo: seed.json's
// "old_photo_demo", each example's before, after and thumbnail pictures the cover PNGs MakerEndpoints
// serves by number) and the route its button opens (GET /photo/get_old_photo_route: the seed's
// "old_photo_route", none there). GET /v3/matting/background/normal/list {page}: the same templates as the
// split-body backgrounds, all on page 0; /motion/list: none (no moving background is kept). GET /matting/vip/check {temp_id, template_id} (the split-body share):
// whether the template is a VIP one (its vip_template) and, for a user without VIP (which only a paid
// order turns on), the alert with no uses left. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class SplitBodyTemplateEndpoints {
    private static final Pattern CONFIG = Pattern.compile("/files/split/(\\d+)/config\\.json\\.gz");
    private static final Pattern PREVIEW = Pattern.compile("/files/split/(\\w+)/preview\\.mp4");

    private final BackendStandIn server;
    private final JsonArray splitCategories;
    private final JsonArray storyTopics;
    private final JsonArray oldPhotoDemo;
    private final JsonObject oldPhotoRoute;
    private final Map<Integer, JsonObject> users;  // the router's users, read under its lock (server)

    public SplitBodyTemplateEndpoints(BackendStandIn server, JsonObject seed, Map<Integer, JsonObject> users) {
        this.server = server;
        this.users = users;
        this.splitCategories = seed.has("split_body_templates") ? seed.getAsJsonArray("split_body_templates") : new JsonArray();
        this.storyTopics = seed.has("story_topics") ? seed.getAsJsonArray("story_topics") : new JsonArray();
        this.oldPhotoDemo = seed.has("old_photo_demo") ? seed.getAsJsonArray("old_photo_demo") : new JsonArray();
        this.oldPhotoRoute = seed.has("old_photo_route") ? seed.getAsJsonObject("old_photo_route") : null;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> params, Integer me) {
        if (path.equals("/v3/matting/background/normal/list") || path.equals("/v3/matting/background/motion/list")) {
            JsonArray table = new JsonArray();
            if (path.contains("/normal/") && number(params.get("page"), 0) == 0) {
                for (JsonElement e : splitCategories) {
                    for (JsonElement t : e.getAsJsonObject().getAsJsonArray("templates")) table.add(template(t.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("table", table);
            data.addProperty("selected", 0);
            return ok(data);
        }
        if (path.equals("/matting/vip/check")) {
            JsonObject template = null;
            for (JsonElement e : splitCategories) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("templates")) {
                    if (t.getAsJsonObject().get("template_id").getAsString().equals(params.get("template_id"))) template = t.getAsJsonObject();
                }
            }
            boolean vipBackground = template != null && template.has("vip_template") && template.get("vip_template").getAsInt() == 1;
            boolean vip;
            synchronized (server) {
                JsonObject user = me == null ? null : users.get(me);
                vip = user != null && user.has("vip") && user.get("vip").getAsInt() == 1;
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_vip_background", vipBackground);
            data.addProperty("show_alert", vipBackground && !vip);
            data.addProperty("available_count", 0);
            return ok(data);
        }
        if (path.equals("/matting/background/category_table")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : splitCategories) {
                JsonObject seedCat = e.getAsJsonObject();
                JsonObject cat = new JsonObject();
                cat.add("category_id", seedCat.get("category_id"));
                cat.add("name", seedCat.get("name"));
                cat.addProperty("rank", seedCat.has("rank") ? seedCat.get("rank").getAsInt() : 0);
                JsonArray table = new JsonArray();
                for (JsonElement t : seedCat.getAsJsonArray("templates")) {
                    table.add(template(t.getAsJsonObject()));
                }
                cat.add("table_list", table);
                list.add(cat);
            }
            JsonObject data = new JsonObject();
            data.add("category_list", list);
            return ok(data);
        }
        if (path.equals("/photo/old_photo_demo")) {
            String base = server.baseUrl();
            JsonArray styles = new JsonArray();
            for (JsonElement e : oldPhotoDemo) {
                JsonObject seedStyle = e.getAsJsonObject();
                JsonObject style = new JsonObject();
                style.add("name", seedStyle.get("name"));
                style.addProperty("thumbnail", base + "/files/cover/" + seedStyle.get("after").getAsInt() + ".png");
                style.addProperty("before_photo", base + "/files/cover/" + seedStyle.get("before").getAsInt() + ".png");
                style.addProperty("after_photo", base + "/files/cover/" + seedStyle.get("after").getAsInt() + ".png");
                styles.add(style);
            }
            JsonObject data = new JsonObject();
            data.add("photo_list", styles);
            return ok(data);
        }
        if (path.equals("/photo/get_old_photo_route")) {
            JsonObject data = new JsonObject();
            if (oldPhotoRoute != null) {
                data.add("route", oldPhotoRoute);
            }
            return ok(data);
        }
        if (path.equals("/story/topic_list")) {
            int start = number(params.get("start"), 0);
            int length = number(params.get("length"), 20);
            JsonArray topics = new JsonArray();
            for (int i = start; i < storyTopics.size() && i < start + length; i++) {
                topics.add(storyTopics.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("topics", topics);
            return ok(data);
        }
        return null;
    }

    /** A template as the app reads it; the built-in m0/m1 go as the seed gives them. */
    private JsonObject template(JsonObject seedTemplate) {
        JsonObject t = seedTemplate.deepCopy();
        String id = t.get("template_id").getAsString();
        String base = server.baseUrl();
        t.addProperty("mp4_url", base + "/files/split/" + id + "/preview.mp4");
        if (!id.matches("\\d+")) {
            return t;
        }
        t.addProperty("code", "split_" + id);
        t.addProperty("cdn", base + "/files/");
        t.addProperty("kind", "normal");
        t.addProperty("available", true);
        t.addProperty("logo_path", "cover/" + id + ".png");
        t.addProperty("logo_url", base + "/files/cover/" + id + ".png");
        t.addProperty("mp4_logo_url", base + "/files/cover/" + id + ".png");
        JsonObject config = new JsonObject();
        config.addProperty("config_path", "split/" + id + "/config.json");
        config.addProperty("config_url", base + "/files/split/" + id + "/config.json.gz");
        config.addProperty("config_etag", MakerEndpoints.md5(configJson(id).toString().getBytes(StandardCharsets.UTF_8)));
        config.addProperty("config_width", 720);
        config.addProperty("config_height", 1280);
        t.add("config_9_16", config);
        return t;
    }

    /** The template's config: its one resource, the cover PNG MakerEndpoints serves. */
    private JsonObject configJson(String id) {
        JsonObject config = new JsonObject();
        config.addProperty("template_id", id);
        JsonArray resource = new JsonArray();
        JsonObject cover = new JsonObject();
        cover.addProperty("path", "cover/" + id + ".png");
        cover.addProperty("url", server.baseUrl() + "/files/cover/" + id + ".png");
        cover.addProperty("etag", MakerEndpoints.md5(MakerEndpoints.png(Integer.parseInt(id))));
        resource.add(cover);
        config.add("resource", resource);
        return config;
    }

    /** Answers GET /files/split/ID/config.json.gz, a template's config, and /files/split/ID/preview.mp4; 404 for any other name. */
    public void handleFile(HttpExchange ex) throws IOException {
        Matcher m = CONFIG.matcher(ex.getRequestURI().getPath());
        Matcher preview = PREVIEW.matcher(ex.getRequestURI().getPath());
        byte[] out = null;
        if (preview.matches() && find(preview.group(1)) != null) {
            out = WorkVideoFileEndpoints.mp4(15000);
        } else if (m.matches() && find(m.group(1)) != null) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                z.write(configJson(m.group(1)).toString().getBytes(StandardCharsets.UTF_8));
            }
            out = gz.toByteArray();
        }
        System.out.println("[stand-in] GET " + ex.getRequestURI().getPath() + " -> " + (out == null ? 404 : 200));
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", preview.matches() ? "video/mp4" : "application/gzip");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject find(String id) {
        for (JsonElement e : splitCategories) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("templates")) {
                if (t.getAsJsonObject().get("template_id").getAsString().equals(id)) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
