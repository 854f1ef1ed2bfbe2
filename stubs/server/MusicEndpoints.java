// Part of the stand-in for the app's backend server, which cannot be had here: a music
// material's upload (MusicUploadActivity). POST /v1/cloud/material/upload/prepare answers the storage
// the prepared files go to (the upload stand-in's, signed by /cv_common/upload/signature) with the
// files as they were sent; POST /workroom/material/publish keeps the material (its title, the user
// who published it and its files) when each file is one the storage holds, and answers its
// material_upload_id. Both need a signed-in user (401 otherwise), as the server's other writes do.
// The MV music picker's lists answer from the seed songs the music library keeps
// (SvRecordEndpoints): GET /audio_v2/mv/list a page of them (start, length), GET /audio_v2/mv/fq the
// songs whose name or artist holds w; the seed holds no MV categories, so GET /audio_v2/mv/{cat_id}/list
// finds no songs. The picker's font tab asks GET /video/text/font/table: the seed holds no text fonts,
// so its table is empty.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicEndpoints {

    private static final List<JsonObject> published = new ArrayList<>();

    /** The materials published so far, oldest first. */
    public static synchronized List<JsonObject> published() {
        return new ArrayList<>(published);
    }

    public static synchronized String handle(String path, String body, Integer me) {
        if (!path.equals("/v1/cloud/material/upload/prepare") && !path.equals("/workroom/material/publish")) {
            return null;
        }
        if (me == null) {
            return error(401, "请先登录");
        }
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (path.equals("/v1/cloud/material/upload/prepare")) {
            JsonObject data = new JsonObject();
            data.addProperty("storage", "qcloud");
            data.add("file_list", req.has("file_list") ? req.getAsJsonArray("file_list") : new JsonArray());
            return ok(data);
        }
        JsonArray materials = req.has("materials") ? req.getAsJsonArray("materials") : new JsonArray();
        if (materials.size() == 0) {
            return error(400, "没有要发布的素材");
        }
        for (JsonElement e : materials) {
            JsonObject m = e.getAsJsonObject();
            String key = m.has("path") ? m.get("path").getAsString() : "";
            if (UploadEndpoints.object(key.startsWith("/") ? key.substring(1) : key) == null) {
                return error(400, "素材文件未上传");
            }
        }
        JsonObject material = new JsonObject();
        String id = String.valueOf(published.size() + 1);
        material.addProperty("material_upload_id", id);
        material.addProperty("user_id", me);
        material.add("title", req.get("title"));
        material.add("materials", materials);
        published.add(material);
        JsonObject data = new JsonObject();
        data.addProperty("material_upload_id", id);
        return ok(data);
    }

    /** The MV music lists (mv_list) over the music library's songs and the text fonts, else null. */
    public static String mv(String path, Map<String, String> params, SvRecordEndpoints library) {
        if (path.equals("/video/text/font/table")) {
            JsonObject data = new JsonObject();
            data.add("table", new JsonArray());
            return ok(data);
        }
        if (!path.startsWith("/audio_v2/mv/")) {
            return null;
        }
        String text;
        if (path.equals("/audio_v2/mv/list")) {
            text = library.handle("/audio_v2/list", params, null);
        } else if (path.equals("/audio_v2/mv/fq")) {
            text = library.handle("/audio_v2/fq", params, null);
        } else if (path.matches("/audio_v2/mv/[^/]+/list")) {
            JsonObject data = new JsonObject();
            data.add("mv_list", new JsonArray());
            return ok(data);
        } else {
            return null;
        }
        JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
        JsonObject data = answer.getAsJsonObject("data");
        data.add("mv_list", data.remove("music_list"));
        return answer.toString();
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
