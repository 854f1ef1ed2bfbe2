// Part of the stand-in for the app's backend server, which cannot be had here: the tables and asks the makers read
// before they make, answered from what the server keeps.
// - GET /video/template/table (type, template_id, topic_id, place): the short-film templates of a type. Type "head":
//   the head templates of seed.json's "short_film_template_categories", as the head chooser's category table gives
//   them (ShortFilmTemplateEndpoints), for the head screen (SelectFilmHeadActivity). The seed holds no templates of the other
//   types (photo, filter, transition, the MV font styles), so their tables are empty and the editors keep their own.
// - GET /v1/newalbum/template/table (page): the album editor's 模板 list (TemplateFragment): the album templates of
//   seed.json's "templates" as the category table gives them (MakerEndpoints), 20 a page from page 0.
// - GET /newalbum/text/style/table, /newalbum/text/color/table, /video/text/color/table: the seed holds no subtitle
//   styles or colours, so the tables are empty. GET /video/config: the short-film editor's add items' logos, none
//   held (the editor's own icons show). GET /matting/sticker/list: the split-body stickers, none held.
// - GET /matting/template/tips, /newalbum/template/tips: the editor's guide tip, given to each signed-in user once
//   (kind "guide"), then none.
// - GET /topic/{id}/info with id 0 or below (no topic chosen on a publish screen): the empty topic head {id}, so the
//   screen shows its add-topic button; a topic the server keeps is answered by VideoTopicEndpoints.
// - POST /v3/video/cloud/ask, /v1/story/cloud/ask: the server makes no short film or story in the cloud (it makes
//   photo and split-body videos, MediaEndpoints): cloud false, and the app makes the video on the device.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakerSettingsEndpoints {
    private static final Pattern NO_TOPIC = Pattern.compile("/topic/(-\\d+|0)/info");
    private static final int PAGE = 20;

    private final Object lock;
    private final MakerEndpoints albumTemplates;
    private final ShortFilmTemplateEndpoints headTemplates;
    private final Set<String> tipsGiven = new HashSet<>();  // "path|userId"

    public MakerSettingsEndpoints(Object lock, MakerEndpoints albumTemplates, JsonObject seed, Supplier<String> baseUrl) {
        this.lock = lock;
        this.albumTemplates = albumTemplates;
        this.headTemplates = new ShortFilmTemplateEndpoints(seed, baseUrl);
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        switch (path) {
            case "/video/template/table": {
                JsonArray table = new JsonArray();
                if ("head".equals(p.get("type"))) {
                    JsonObject heads = JsonParser.parseString(headTemplates.handle("/video/template/category_table", null)).getAsJsonObject();
                    for (JsonElement cat : heads.getAsJsonObject("data").getAsJsonArray("category_list")) {
                        table.addAll(cat.getAsJsonObject().getAsJsonArray("table_list"));
                    }
                }
                return table(table);
            }
            case "/v1/newalbum/template/table": {
                int page = p.containsKey("page") && p.get("page").matches("\\d+") ? Integer.parseInt(p.get("page")) : 0;
                JsonArray table = new JsonArray();
                int i = 0;
                for (JsonObject t : albumTemplates.templates.values()) {
                    if (i++ / PAGE == page) table.add(albumTemplates.template(t));
                }
                return table(table);
            }
            case "/newalbum/text/style/table":
            case "/newalbum/text/color/table":
            case "/video/text/color/table":
                return table(new JsonArray());
            case "/video/config": {
                JsonObject data = new JsonObject();
                data.add("add_items", new JsonArray());
                return ok(data);
            }
            case "/matting/sticker/list": {
                JsonObject data = new JsonObject();
                data.add("list", new JsonArray());
                return ok(data);
            }
            case "/matting/template/tips":
            case "/newalbum/template/tips": {
                if (me == null) return error(401, "请先登录");
                JsonObject data = new JsonObject();
                synchronized (lock) {
                    if (tipsGiven.add(path + "|" + me)) data.addProperty("kind", "guide");
                }
                return ok(data);
            }
            case "/v3/video/cloud/ask":
            case "/v1/story/cloud/ask": {
                JsonObject data = new JsonObject();
                data.addProperty("cloud", false);
                return ok(data);
            }
            default:
                if ((m = NO_TOPIC.matcher(path)).matches()) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", Integer.parseInt(m.group(1)));
                    return ok(data);
                }
                return null;
        }
    }

    private static String table(JsonArray table) {
        JsonObject data = new JsonObject();
        data.add("table", table);
        return ok(data);
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
