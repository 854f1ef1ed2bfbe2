// Part of the stand-in for the app's backend server, which cannot be had here: the photo cloud
// video (app.media3.VideoMaker) and the record of a material put in the user's cloud
// (media.CloudUploadTask). A photo video job keeps the request the app sends (title, photos,
// template, hd, the storage position it asked for); each check of a running job moves it on by
// half, and the second check finds it done: the video is named by the title, takes three seconds
// a photo, is kept under the job's id, and its cover is the first photo. A job with no photos
// fails, a killed job reports failed. handle() answers these paths for the user of the request's
// login token and returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaEndpoints {
    private static final String STORAGE = "qcloud";
    private final Object lock;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();   // temp_id -> job
    private final Map<Integer, List<JsonObject>> materials = new LinkedHashMap<>();   // user -> cloud files
    private int nextJob;

    public MediaEndpoints(Object lock) {
        this.lock = lock;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, String body, Map<String, String> params, Integer me) {
        synchronized (lock) {
            switch (path) {
                case "/photo/cloud/ask": {
                    JsonObject data = new JsonObject();
                    data.addProperty("position", STORAGE);
                    data.addProperty("cloud", true);
                    return ok(data).toString();
                }
                case "/photo/cloud/source/upload":
                    return createJob(body, me).toString();
                case "/photo/cloud/video/check":
                    return check(params.get("temp_id")).toString();
                case "/photo/cloud/video/kill": {
                    JsonObject job = jobs.get(params.get("temp_id"));
                    if (job == null) return error(404, "no such video").toString();
                    job.addProperty("killed", true);
                    return ok(new JsonObject()).toString();
                }
                case "/v1/cloud/material/upload/success": {
                    if (me == null) return error(401, "please log in").toString();
                    JsonObject file = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
                    if (!file.has("file_path")) return error(400, "file_path missing").toString();
                    materials.computeIfAbsent(me, k -> new ArrayList<>()).add(file);
                    return ok(new JsonObject()).toString();
                }
                default:
                    return null;
            }
        }
    }

    private JsonObject createJob(String body, Integer me) {
        if (!body.startsWith("{")) return error(400, "request missing");
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject userData = request.has("user_data") && request.get("user_data").isJsonObject()
                ? request.getAsJsonObject("user_data") : new JsonObject();
        JsonArray segments = userData.has("segments") && userData.get("segments").isJsonArray()
                ? userData.getAsJsonArray("segments") : new JsonArray();
        String tempId = "photo" + (++nextJob);
        JsonObject job = new JsonObject();
        job.add("request", request);
        job.addProperty("user_id", me);
        job.addProperty("progress", 0);
        job.addProperty("video_state", segments.size() == 0 ? 2 : 1);
        jobs.put(tempId, job);
        JsonObject data = new JsonObject();
        data.addProperty("temp_id", tempId);
        data.addProperty("video_state", job.get("video_state").getAsInt());
        return ok(data);
    }

    private JsonObject check(String tempId) {
        JsonObject job = tempId == null ? null : jobs.get(tempId);
        if (job == null) return error(404, "no such video");
        if (job.has("killed")) job.addProperty("video_state", 2);
        if (job.get("video_state").getAsInt() == 1) {
            int progress = job.get("progress").getAsInt() + 50;
            job.addProperty("progress", progress);
            if (progress >= 100) job.addProperty("video_state", 3);
        }
        JsonObject data = new JsonObject();
        data.addProperty("video_state", job.get("video_state").getAsInt());
        data.addProperty("progress", Math.min(job.get("progress").getAsInt(), 99));
        data.addProperty("fake_freq", 0);
        if (job.get("video_state").getAsInt() == 3) {
            JsonObject request = job.getAsJsonObject("request");
            JsonObject userData = request.getAsJsonObject("user_data");
            JsonArray segments = userData.getAsJsonArray("segments");
            JsonObject cover = segments.get(0).getAsJsonObject();
            data.addProperty("name", text(userData.get("title")));
            data.addProperty("duration", 3 * segments.size());
            data.addProperty("mp4_path", "photo_cloud/" + tempId + ".mp4");
            data.addProperty("mp4_etag", tempId);
            data.addProperty("logo_path", text(cover.get("path")));
            data.addProperty("logo_etag", text(cover.get("etag")));
            data.addProperty("storage", request.has("position") ? text(request.get("position")) : STORAGE);
        }
        return ok(data);
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }
}
