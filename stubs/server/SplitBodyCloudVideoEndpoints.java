// Part of the stand-in for the app's backend server, which cannot be had here: the
// split-body video that the cloud makes (SplitbodyCreateVideoActivity, through VideoCloudCreateManager).
// MediaEndpoints keeps the job and answers its state; this adds the sources it needs and what the made video is:
// - POST /matting/cloud/ask: source_check names each source of the request (the body's segments, the
//   background) by its etag, each to be sent as it is (no path held: the stand-in keeps no sources between jobs).
// - POST /matting/cloud/source/upload: the sources sent (the body's segments and the background, each
//   uploaded to the bucket under its path) are kept for the job's temp_id; MediaEndpoints answers.
// - GET /matting/cloud/video/check: once MediaEndpoints answers the job done (video_state 3), the video
//   is made: an MP4 of the job's length (header only, as the player stand-ins decode no frames) kept in
//   the bucket under the mp4_path the app asked for, and its cover, the body's picture drawn over the
//   background's (at the video's size), kept beside it; the answer names them (mp4_url, logo_path, and
//   cdn, the bucket's address, that the app joins logo_path to).
// handle() answers these three paths (through MediaEndpoints) and returns null for every other path.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class SplitBodyCloudVideoEndpoints {
    private static final Map<String, JsonObject> sources = new HashMap<>();  // temp_id -> user_data sent

    private final MediaEndpoints media;
    private final Supplier<String> baseUrl;

    public SplitBodyCloudVideoEndpoints(MediaEndpoints media, Supplier<String> baseUrl) {
        this.media = media;
        this.baseUrl = baseUrl;
    }

    public String handle(String path, String body, Map<String, String> params, Integer me) {
        if ("/matting/cloud/ask".equals(path)) {
            String text = media.handle(path, body, params, me);
            JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            JsonObject userData = request.has("user_data") && request.get("user_data").isJsonObject() ? request.getAsJsonObject("user_data") : new JsonObject();
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            JsonObject check = new JsonObject();  // each source it names is asked for (sent as it is)
            if (userData.has("segments")) {
                for (JsonElement segment : userData.getAsJsonArray("segments")) check.add(etag(segment.getAsJsonObject()), wanted());
            }
            if (userData.has("background") && userData.get("background").isJsonObject() && userData.getAsJsonObject("background").has("data")) {
                check.add(etag(userData.getAsJsonObject("background").getAsJsonObject("data")), wanted());
            }
            check.remove("");
            answer.getAsJsonObject("data").add("source_check", check);
            return answer.toString();
        }
        if ("/matting/cloud/source/upload".equals(path)) {
            String text = media.handle(path, body, params, me);
            JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            if (answer.get("state").getAsInt() == 200 && request.has("user_data") && request.get("user_data").isJsonObject()) {
                synchronized (sources) {
                    sources.put(answer.getAsJsonObject("data").get("temp_id").getAsString(), request.getAsJsonObject("user_data"));
                }
            }
            return text;
        }
        if (!"/matting/cloud/video/check".equals(path)) return null;
        String text = media.handle(path, body, params, me);
        JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
        JsonObject data = answer.has("data") ? answer.getAsJsonObject("data") : null;
        JsonObject userData;
        synchronized (sources) {
            userData = sources.get(params.get("temp_id"));
        }
        if (data == null || data.get("video_state").getAsInt() != 3 || userData == null) return text;
        String mp4 = data.get("mp4_path").getAsString().replaceFirst("^/", "");
        String logo = mp4.replaceFirst("\\.[^./]*$", "") + ".jpg";
        try {
            UploadEndpoints.keep(mp4, WorkVideoFileEndpoints.mp4(data.get("duration").getAsInt() * 1000L));
            byte[] cover = cover(userData, data.get("mp4_width").getAsInt(), data.get("mp4_height").getAsInt());
            if (cover != null) {
                UploadEndpoints.keep(logo, cover);
                data.addProperty("logo_path", logo);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        data.addProperty("mp4_url", baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + mp4);
        data.addProperty("cdn", baseUrl.get() + "/" + UploadEndpoints.BUCKET);
        return answer.toString();
    }

    /** The first segment's picture (the body) over the background's, at the video's size (else the body's); null when no picture is held. */
    private static byte[] cover(JsonObject userData, int width, int height) throws IOException {
        BufferedImage body = picture(userData.has("segments") && userData.getAsJsonArray("segments").size() > 0
                ? userData.getAsJsonArray("segments").get(0).getAsJsonObject().get("path") : null);
        BufferedImage background = picture(userData.has("background") && userData.get("background").isJsonObject()
                && userData.getAsJsonObject("background").has("data")
                ? userData.getAsJsonObject("background").getAsJsonObject("data").get("path") : null);
        if (body == null && background == null) return null;
        BufferedImage first = background != null ? background : body;
        int w = width > 0 ? width : first.getWidth(), h = height > 0 ? height : first.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        if (background != null) g.drawImage(background, 0, 0, w, h, null);
        if (body != null) {
            double scale = Math.min((double) w / body.getWidth(), (double) h / body.getHeight());
            int bw = (int) (body.getWidth() * scale), bh = (int) (body.getHeight() * scale);
            g.drawImage(body, (w - bw) / 2, h - bh, bw, bh, null);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static String etag(JsonObject source) {
        return source.has("etag") && !source.get("etag").isJsonNull() ? source.get("etag").getAsString() : "";
    }

    private static JsonObject wanted() {
        JsonObject info = new JsonObject();
        info.addProperty("path", "");
        info.addProperty("is_convert", false);
        info.addProperty("is_crop", false);
        return info;
    }

    private static BufferedImage picture(JsonElement path) throws IOException {
        if (path == null || path.isJsonNull()) return null;
        byte[] bytes = UploadEndpoints.object(path.getAsString().replaceFirst("^/", ""));
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
