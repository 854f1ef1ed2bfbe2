// Part of the stand-in for the app's backend server, which cannot be had here: the album maker's
// template preview lists (PreTemplateActivity, AlbumPreTemplateActivity through
// templates.TemplateRepository). GET /newalbum/topic_template/table answers the seed's templates
// (MakerEndpoints' "templates") as preview entries: with topic_id, the templates of the category of
// that id (seed "template_categories"); with template_id (a poetry entry), every template, the asked
// one first; else (source=make_album, landing_page) every template. GET /newalbum/photo_template/table
// (old_photo_move) answers the same list. Each entry carries its template as the category table
// does (config, cover and music served by MakerEndpoints under /files/), the template's music as the
// entry's own, and a demo video whose cover is the template's cover (no demo film is served: the
// stand-in makes no video). handle() returns null for every
// other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumTemplateTableEndpoints {
    private final MakerEndpoints maker;
    private final BackendStandIn server;

    public AlbumTemplateTableEndpoints(BackendStandIn server, MakerEndpoints maker) {
        this.server = server;
        this.maker = maker;
    }

    /** The whole JSON answer for one of these paths, else null. */
    public String handle(String path, Map<String, String> params) {
        if (!path.equals("/newalbum/topic_template/table") && !path.equals("/newalbum/photo_template/table")) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        int topicId = parse(params.get("topic_id"));
        int firstId = parse(params.get("template_id"));
        if (topicId > 0) {
            for (JsonElement e : maker.categories) {
                JsonObject cat = e.getAsJsonObject();
                if (cat.get("category_id").getAsInt() == topicId) {
                    for (JsonElement id : cat.getAsJsonArray("templates")) ids.add(id.getAsInt());
                }
            }
        } else {
            if (maker.templates.containsKey(firstId)) ids.add(firstId);
            for (int id : maker.templates.keySet()) if (id != firstId) ids.add(id);
        }
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject t = maker.templates.get(id);
            if (t == null) continue;
            JsonObject table = maker.template(t);
            // fetched as the app does, from the template's cdn: the gzipped config (MakerEndpoints)
            table.addProperty("cdn", server.baseUrl() + "/files");
            table.addProperty("config_path", "template/" + id + "/config.json.gz");
            JsonObject entry = new JsonObject();
            entry.addProperty("id", "pre" + id);
            entry.addProperty("title", t.get("name").getAsString());
            entry.addProperty("desc", t.has("template_desc") ? t.get("template_desc").getAsString() : "");
            entry.addProperty("demo_id", id);
            entry.addProperty("template_id", id);
            entry.addProperty("topic_id", categoryOf(id));
            entry.addProperty("template_type", "album");
            entry.add("table", table);
            if (table.has("audio")) entry.add("audio", table.get("audio").deepCopy());
            JsonObject video = new JsonObject();
            video.addProperty("id", 0);
            video.addProperty("logo_url", server.baseUrl() + "/files/cover/" + id + ".png");
            video.addProperty("duration", t.has("audio") ? t.getAsJsonObject("audio").get("duration").getAsInt() : 0);
            video.addProperty("mute", 1);
            video.addProperty("mp4_width", t.has("mp4_width") ? t.get("mp4_width").getAsInt() : 720);
            video.addProperty("mp4_height", t.has("mp4_height") ? t.get("mp4_height").getAsInt() : 1280);
            video.addProperty("name", t.get("name").getAsString());
            entry.add("video", video);
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("mute", 1);
        data.add("list", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    /** The first category that holds the template; 0 when none does. */
    private int categoryOf(int templateId) {
        for (JsonElement e : maker.categories) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("templates")) {
                if (id.getAsInt() == templateId) return e.getAsJsonObject().get("category_id").getAsInt();
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
