// Part of the stand-in for the app's backend server, which cannot be had here (r5 works5): the
// short-film template table the template chooser ShortFilmTemplateCategoryActivity reads
// (GET /video/template/category_table?render_version=&place=: the answer's data is the
// ShortFilmTemplateCategoryEntity, its category_list) from seed.json's
// "short_film_template_categories": each category's templates (table_list), each template's
// cover, preview picture and logo the PNG MakerEndpoints serves under /files/cover/ by number.
// The built-in head template d0001 names the app's own head config. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

public class R5_works5_Endpoints {
    private final JsonArray categories;
    private final Supplier<String> baseUrl;

    public R5_works5_Endpoints(JsonObject seed, Supplier<String> baseUrl) {
        this.categories = seed.has("short_film_template_categories")
                ? seed.getAsJsonArray("short_film_template_categories") : new JsonArray();
        this.baseUrl = baseUrl;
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
                JsonObject template = t.getAsJsonObject().deepCopy();
                if (template.has("cover")) {
                    String cover = baseUrl.get() + "/files/cover/" + template.remove("cover").getAsString() + ".png";
                    template.addProperty("logo_url", cover);
                    template.addProperty("mp4_logo_url", cover);
                }
                table.add(template);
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
}
