// Part of the stand-in for the app's backend server, which cannot be had here: the split-body maker's
// cut-out of the body (NewPhotoAndVideoSelectActivity3, SplitBodyMainEditActivity) and the definition check
// before a video is made.
// - POST /matting/photo/process (photo_path, photo_etag, type, storage, template_id): a cut-out task of
//   the photo uploaded under photo_path (UploadEndpoints' bucket), answered pending (state 1) with its
//   temp_id; a photo not uploaded or not a picture is refused.
// - GET /matting/photo/check (temp_id): the cut-out is made from the photo sent: a PNG of its pixels
//   inside the ellipse the picture spans, clear outside; kept in the bucket and answered done (state 3)
//   with its photo_path, photo_url and md5. A task it does not hold is refused.
// - POST /v1/matting/hd/ask (the split-body video), /v1/video/hd/ask (the short film) and /v1/newalbum/hd/ask
//   (the album maker's 发布, StudioPreviewActivity.submitAlbumAsk) (duration, user_data): whether the video may
//   be made (a length over 0) and the definitions the user may pick: HD and full HD for a VIP (who is asked
//   which), the normal one for others. POST /v1/photo/hd/ask (the repaired photo's video, FixedPhotoAlbumActivity)
//   is answered alike, its length being that of the photos of its user_data.
// handle() answers these paths, null for others; tasks are kept for the server's life.
package server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class SplitBodyMattingEndpoints {
    private static final Map<String, String> tasks = new HashMap<>();  // temp_id -> the photo's key
    private static int nextId = 300;

    private final Map<Integer, JsonObject> users;
    private final Supplier<String> baseUrl;

    public SplitBodyMattingEndpoints(Map<Integer, JsonObject> users, Supplier<String> baseUrl) {
        this.users = users;
        this.baseUrl = baseUrl;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        synchronized (tasks) {
            switch (path) {
                case "/matting/photo/process": {
                    String key = params.get("photo_path") == null ? null : params.get("photo_path").replaceFirst("^/", "");
                    byte[] bytes = key == null ? null : UploadEndpoints.object(key);
                    if (bytes == null) return error(404, "照片还没有上传");
                    if (read(bytes) == null) return error(400, "照片无法识别");
                    String id = "body" + (++nextId);
                    tasks.put(id, key);
                    JsonObject data = new JsonObject();
                    data.addProperty("state", 1);
                    data.addProperty("temp_id", id);
                    return ok(data);
                }
                case "/matting/photo/check": {
                    String id = params.get("temp_id");
                    String key = id == null ? null : tasks.get(id);
                    if (key == null) return error(404, "任务不存在");
                    String out = "matting/" + id + "/body.png";
                    byte[] png = UploadEndpoints.object(out);
                    if (png == null) {
                        png = cutOut(read(UploadEndpoints.object(key)));
                        UploadEndpoints.keep(out, png);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("state", 3);
                    data.addProperty("temp_id", id);
                    data.addProperty("kind", "photo");
                    data.addProperty("photo_path", out);
                    data.addProperty("photo_url", baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + out);
                    data.addProperty("md5", md5(png));
                    return ok(data);
                }
                case "/v1/photo/hd/ask":  // the repaired photo's video sends duration 0: its length is its photos', three seconds each, as MediaEndpoints makes it
                    params.put("duration", String.valueOf(3 * segments(params.get("user_data"))));
                case "/v1/matting/hd/ask":
                case "/v1/video/hd/ask":
                case "/v1/newalbum/hd/ask": {
                    JsonObject user = me == null ? null : users.get(me);
                    boolean vip = user != null && user.has("vip") && user.get("vip").getAsInt() > 0;
                    int duration = params.get("duration") == null ? 0 : (int) Double.parseDouble(params.get("duration"));
                    JsonObject data = new JsonObject();
                    data.addProperty("vip", vip ? 1 : 0);
                    data.addProperty("available", duration > 0);
                    data.addProperty("hd", vip);
                    data.addProperty("fhd", vip);
                    data.addProperty("show_pop", vip);
                    if (duration <= 0) {
                        JsonObject alert = new JsonObject();
                        alert.addProperty("title", "");
                        alert.addProperty("content", "视频时长为0，无法生成");
                        alert.addProperty("ok_text", "知道了");
                        alert.addProperty("cancel_text", "");
                        data.add("alert_config", alert);
                    }
                    return ok(data);
                }
                default:
                    return null;
            }
        }
    }

    /** The photos a video's user_data (JSON) holds, its segments. */
    private static int segments(String userData) {
        JsonObject data = userData == null ? null : com.google.gson.JsonParser.parseString(userData).getAsJsonObject();
        return data == null || !data.has("segments") ? 0 : data.getAsJsonArray("segments").size();
    }

    /** The picture's pixels inside the ellipse it spans, clear outside, as a PNG. */
    private static byte[] cutOut(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5) / w * 2 - 1, dy = (y + 0.5) / h * 2 - 1;
                if (dx * dx + dy * dy <= 1) out.setRGB(x, y, 0xFF000000 | src.getRGB(x, y));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
