// Part of the stand-in for the app's backend server, which cannot be had here: the
// short-film head templates the template chooser ShortFilmTemplateCategoryActivity reads and
// downloads.
// - GET /video/template/category_table?render_version=&place=: the answer's data is the
//   ShortFilmTemplateCategoryEntity (its category_list) from seed.json's
//   "short_film_template_categories": each category's templates (table_list). A template with a
//   "cover" number gets that PNG (MakerEndpoints serves it under /files/cover/) as its cover,
//   preview picture and logo, and, unless it names its own config_path, a config made here:
//   cdn this server's /files, config_path shortfilm/ID/config.json.gz with its etag. The built-in
//   head template d0001 names the app's own head config. Each such template's preview (mp4_url) is
//   /files/shortfilm/ID/preview.mp4.
// - GET /files/shortfilm/ID/config.json.gz: that config, gzipped: the template's id and name and
//   its one resource, the cover PNG (path and etag as the downloaders check them); 404 for a
//   template the seed does not hold.
// - GET /files/shortfilm/ID/preview.mp4: the template's preview, an MP4 header of 15 s (no frames,
//   as WorkVideoFileEndpoints makes them); 404 for a template the seed does not hold.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ShortFilmTemplateEndpoints {
    private static final Pattern CONFIG = Pattern.compile("/files/shortfilm/(\\w+)/config\\.json\\.gz");
    private static final Pattern PREVIEW = Pattern.compile("/files/shortfilm/(\\w+)/preview\\.mp4");

    private final JsonArray categories;
    private final Supplier<String> baseUrl;
    /** template id -> its seed entry, for the templates with a cover. */
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();

    public ShortFilmTemplateEndpoints(JsonObject seed, Supplier<String> baseUrl) {
        this.categories = seed.has("short_film_template_categories")
                ? seed.getAsJsonArray("short_film_template_categories") : new JsonArray();
        this.baseUrl = baseUrl;
        for (JsonElement e : categories) {
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("templates")) {
                JsonObject template = t.getAsJsonObject();
                if (template.has("cover")) templates.put(template.get("template_id").getAsString(), template);
            }
        }
    }

    /** Plugs the table into the server's endpoints and serves the configs under /files/shortfilm/. */
    public static void install(HttpServer http, JsonObject seed, List<BiFunction<String, String, String>> endpoints, Supplier<String> baseUrl) {
        ShortFilmTemplateEndpoints shortFilm = new ShortFilmTemplateEndpoints(seed, baseUrl);
        endpoints.add(shortFilm::handle);
        http.createContext("/files/shortfilm/", shortFilm::handleFile);
    }

    public String handle(String path, String body) {
        if (!path.equals("/video/template/category_table")) return null;
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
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
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.add("data", data);
        return answer.toString();
    }

    private JsonObject template(JsonObject seedTemplate) {
        JsonObject template = seedTemplate.deepCopy();
        if (!template.has("cover")) return template;
        int cover = template.remove("cover").getAsInt();
        String coverUrl = baseUrl.get() + "/files/cover/" + cover + ".png";
        template.addProperty("logo_url", coverUrl);
        template.addProperty("mp4_logo_url", coverUrl);
        template.addProperty("mp4_url", baseUrl.get() + "/files/shortfilm/" + template.get("template_id").getAsString() + "/preview.mp4");
        if (!template.has("config_path")) {
            String id = template.get("template_id").getAsString();
            template.addProperty("cdn", baseUrl.get() + "/files");
            template.addProperty("config_path", "shortfilm/" + id + "/config.json.gz");
            template.addProperty("config_etag", MakerEndpoints.md5(configJson(id, cover)));
            template.addProperty("cloud_code", "shortfilm_" + id);
        }
        return template;
    }

    /** The template's config: its id and name and its one resource, the cover PNG. */
    private byte[] configJson(String id, int cover) {
        JsonObject config = new JsonObject();
        config.addProperty("template_id", id);
        config.addProperty("name", templates.get(id).get("name").getAsString());
        JsonArray resource = new JsonArray();
        JsonObject png = new JsonObject();
        png.addProperty("path", "cover/" + cover + ".png");
        png.addProperty("etag", MakerEndpoints.md5(MakerEndpoints.png(cover)));
        resource.add(png);
        config.add("resource", resource);
        return config.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Answers GET /files/shortfilm/ID/config.json.gz and /files/shortfilm/ID/preview.mp4; 404 for any other name. */
    public void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        Matcher m = CONFIG.matcher(path);
        Matcher preview = PREVIEW.matcher(path);
        if (preview.matches() && templates.containsKey(preview.group(1))) {
            out = WorkVideoFileEndpoints.mp4(15000);
        } else if (m.matches() && templates.containsKey(m.group(1))) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(z)) {
                gz.write(configJson(m.group(1), templates.get(m.group(1)).get("cover").getAsInt()));
            }
            out = z.toByteArray();
        }
        System.out.println("[stand-in] GET " + path + " -> " + (out == null ? 404 : 200));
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
}
