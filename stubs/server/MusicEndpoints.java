// Part of the stand-in for the app's backend server, which cannot be had here (music part): a music
// material's upload (MusicUploadActivity). POST /v1/cloud/material/upload/prepare answers the storage
// the prepared files go to (the upload stand-in's, signed by /cv_common/upload/signature) with the
// files as they were sent; POST /workroom/material/publish keeps the material (its title, the user
// who published it and its files) when each file is one the storage holds, and answers its
// material_upload_id. Both need a signed-in user (401 otherwise), as the server's other writes do.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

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
