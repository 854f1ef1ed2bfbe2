// Part of the stand-in for the app's backend server, which cannot be had here: the videos made in
// the cloud, from photos (app.media3.VideoMaker) and from a split-body (matting) edit
// (app.config2.VideoCloudCreateManager), and the record of a material put in the user's cloud
// (media.CloudUploadTask). A job keeps the request the app sends (title, photos or segments,
// template, hd, the storage position it asked for); each check of a running job moves it on by
// half, and the second check finds it done. A photo video is named by the title, takes three
// seconds a photo, is made at the first photo's size and kept in the bucket under the job's id (an
// MP4 of its length, served at its mp4_url), and its cover is the first photo; a split-body video
// is kept where the request names, at the size it asks, as long as its segments. A job with no
// photos or segments fails, a killed job reports failed. handle() answers these paths for the user
// of the request's login token and returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class MediaEndpoints {
    private static final String STORAGE = "qcloud";
    private final Object lock;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();   // temp_id -> job
    private final Map<Integer, List<JsonObject>> materials = new LinkedHashMap<>();   // user -> cloud files
    private final Supplier<String> baseUrl;
    private int nextJob;

    public MediaEndpoints(Object lock, Supplier<String> baseUrl) {
        this.lock = lock;
        this.baseUrl = baseUrl;
    }

    /** The bytes the user's material records take (their file_size), for the cloud space page. */
    public long materialBytes(int user) {
        synchronized (lock) {
            long bytes = 0;
            for (JsonObject f : materials.getOrDefault(user, new ArrayList<>())) {
                if (f.has("file_size")) bytes += f.get("file_size").getAsLong();
            }
            return bytes;
        }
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
                case "/matting/cloud/ask": {
                    String tempId = "matting" + (++nextJob);
                    JsonObject job = new JsonObject();
                    job.addProperty("user_id", me);
                    job.addProperty("progress", 0);
                    job.addProperty("video_state", 0);  // waiting for its sources
                    jobs.put(tempId, job);
                    JsonObject data = new JsonObject();
                    data.addProperty("temp_id", tempId);
                    data.addProperty("position", STORAGE);
                    data.addProperty("cloud", true);
                    return ok(data).toString();
                }
                case "/matting/cloud/source/upload":
                    return mattingSources(body).toString();
                case "/photo/cloud/video/check":
                case "/matting/cloud/video/check":
                    return check(params.get("temp_id")).toString();
                case "/photo/cloud/video/kill":
                case "/v2/video/cloud/video/kill": {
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
        job.addProperty("user_id", me);
        if (segments.size() > 0) {
            JsonObject video = new JsonObject();
            JsonObject cover = segments.get(0).getAsJsonObject();
            String mp4 = "photo_cloud/" + tempId + ".mp4", logo = text(cover.get("path")).replaceFirst("^/", "");
            BufferedImage photo = picture(UploadEndpoints.object(logo));
            try {
                UploadEndpoints.keep(mp4, WorkVideoFileEndpoints.mp4(3000L * segments.size()));
            } catch (IOException e) {
                return error(500, "video not made");
            }
            video.addProperty("name", text(userData.get("title")));
            video.addProperty("duration", 3 * segments.size());
            video.addProperty("mp4_path", mp4);
            video.addProperty("mp4_url", baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + mp4);
            video.addProperty("mp4_etag", tempId);
            video.addProperty("mp4_width", photo == null ? 0 : photo.getWidth());
            video.addProperty("mp4_height", photo == null ? 0 : photo.getHeight());
            video.addProperty("logo_path", text(cover.get("path")));
            video.addProperty("logo_url", baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + logo);
            video.addProperty("logo_etag", text(cover.get("etag")));
            video.addProperty("storage", request.has("position") ? text(request.get("position")) : STORAGE);
            job.add("video", video);
        }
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
            for (Map.Entry<String, JsonElement> e : job.getAsJsonObject("video").entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
        return ok(data);
    }

    /** The sources of a split-body job asked for before: kept, and the job runs (no segments: fails). */
    private JsonObject mattingSources(String body) {
        if (!body.startsWith("{")) return error(400, "request missing");
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String tempId = request.has("temp_id") ? text(request.get("temp_id")) : "";
        JsonObject job = jobs.get(tempId);
        if (job == null) return error(404, "no such video");
        JsonObject userData = request.has("user_data") && request.get("user_data").isJsonObject()
                ? request.getAsJsonObject("user_data") : new JsonObject();
        JsonArray segments = userData.has("segments") && userData.get("segments").isJsonArray()
                ? userData.getAsJsonArray("segments") : new JsonArray();
        JsonObject info = request.has("mp4_info") && request.get("mp4_info").isJsonObject()
                ? request.getAsJsonObject("mp4_info") : new JsonObject();
        double seconds = 0;
        for (JsonElement segment : segments) {
            JsonObject o = segment.getAsJsonObject();
            seconds += Math.max(0, (o.has("end") ? o.get("end").getAsDouble() : 0) - (o.has("start") ? o.get("start").getAsDouble() : 0));
        }
        String path = text(request.get("mp4_path"));
        JsonObject video = new JsonObject();
        video.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
        video.addProperty("duration", (int) Math.round(seconds));
        video.addProperty("mp4_path", path);
        video.addProperty("mp4_etag", tempId);
        video.addProperty("mp4_width", info.has("width_pixel") ? info.get("width_pixel").getAsInt() : 0);
        video.addProperty("mp4_height", info.has("height_pixel") ? info.get("height_pixel").getAsInt() : 0);
        video.addProperty("storage", request.has("position") ? text(request.get("position")) : STORAGE);
        job.add("video", video);
        job.addProperty("video_state", segments.size() == 0 ? 2 : 1);
        JsonObject data = new JsonObject();
        data.addProperty("temp_id", tempId);
        data.addProperty("video_state", job.get("video_state").getAsInt());
        return ok(data);
    }

    private static BufferedImage picture(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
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
