// Part of the stand-in for the app's backend server, which cannot be had here: the old-photo repair
// (OldPhotoChooseBorderActivity, OldPhotoRepairActivity/2, OldPhotoCompareActivity).
// - POST /photo/detection (photo_path, photo_etag, src, storage): a repair task of the photo uploaded
//   under photo_path (UploadEndpoints' bucket), answered with its task_id and the photo's four corners
//   as the border points (top-left, top-right, bottom-right, bottom-left, in the photo's pixels). A
//   photo not uploaded or not a picture is refused.
// - POST /photo/radon_transform (task_id, points): the photo cut to the points' bounding box becomes
//   the task's "before" picture, kept in the bucket and answered as fix_photo_path/fix_photo_url.
// - POST /photo/create_task (task_id): the repair starts. POST /photo/activity/create_task (photo_path,
//   ...): a task of the whole uploaded photo that starts at once, answered with its taskId.
// - GET /photo/task_status (task_id, progress): each poll moves the repair on by half; when done
//   (status 5, progress 100) the "after" picture is made from the before one with its contrast
//   raised (the pixel values spread 1.4 times about the middle grey) and kept in the bucket.
// - GET /photo/task_detail (task_id): the before and after pictures (paths and urls), pay state and
//   rotation; no faces. The after picture's download url (GET /photo/download/{task_id}) gives the
//   picture only once the task is paid (403 before).
// - GET /photo/fix_pay (task_id): pays the repair when the signed-in user may: a paid task stays paid;
//   a VIP (vip 1, which only a paid order turns on) repairs without limit; else each user has
//   FREE_REPAIRS free repairs (kept on the user as old_photo_free_used), and one is used. Then
//   pay_status 1 with the popup's title; when none is left, pay_status 0 with the repair-count popup
//   (free repairs used up, share or VIP): its share button opens the share sheet of the task (route
//   url_share, kind old_photo), its VIP button the VIP center (route member_center). 401 signed out.
// - share(task_id, user), for HubEndpoints' POST /common/share of kind old_photo: the user's repaired
//   task as what is shared (its repaired picture's url as the cover); null for a task not the user's
//   or not repaired.
// POST /photo/fixed_task_rotate (task_id, rotate) keeps the rotation; POST /photo/fixed_task_delete
// (task_id) drops the task.
// A task made by a signed-in user is that user's (owner): another user's asks about it answer 404.
// handle() answers these paths, null for others; tasks are kept for the server's life.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class OldPhotoEndpoints {
    static final Map<String, JsonObject> tasks = new HashMap<>();  // package access, the repaired photos list (RepairedPhotoEndpoints) reads them
    private static final AtomicInteger nextId = new AtomicInteger(100);
    /** The free repairs each user has. */
    static final int FREE_REPAIRS = 1;

    private final Supplier<String> baseUrl;
    private final Object lock;
    private final Map<Integer, JsonObject> users;  // the router's users, read under its lock

    public OldPhotoEndpoints(Supplier<String> baseUrl, Object lock, Map<Integer, JsonObject> users) {
        this.baseUrl = baseUrl;
        this.lock = lock;
        this.users = users;
    }

    /** body: the request's JSON body; params: its query (and body) values; me: the signed-in user or null. */
    public String handle(String path, String body, Map<String, String> params, Integer me) {
        if (!path.startsWith("/photo/")) {
            return null;
        }
        JsonObject in = parse(body);
        String asked = path.equals("/photo/task_status") || path.equals("/photo/task_detail") || path.equals("/photo/fix_pay")
                ? params.get("task_id") : str(in, "task_id");
        synchronized (tasks) {
            JsonObject of = asked == null ? null : tasks.get(asked);
            if (of != null && of.has("owner") && (me == null || of.get("owner").getAsInt() != me)) return error(404, "任务不存在");
            switch (path) {
                case "/photo/detection":
                    return detection(str(in, "photo_path"), me);
                case "/photo/activity/create_task": {
                    String out = detection(str(in, "photo_path"), me);
                    JsonObject answer = parse(out);
                    if (answer.get("state").getAsInt() != 200) return out;
                    String id = answer.getAsJsonObject("data").get("task_id").getAsString();
                    JsonObject task = tasks.get(id);
                    task.addProperty("input_key", task.get("photo_key").getAsString());
                    task.addProperty("status", 1);
                    JsonObject data = new JsonObject();
                    data.addProperty("task_id", Integer.parseInt(id));
                    return ok(data);
                }
                case "/photo/radon_transform":
                    return radon(in);
                case "/photo/create_task": {
                    JsonObject task = tasks.get(str(in, "task_id"));
                    if (task == null) return error(404, "任务不存在");
                    if (!task.has("input_key")) task.addProperty("input_key", task.get("photo_key").getAsString());
                    task.addProperty("status", 1);
                    task.addProperty("progress", 0);
                    return ok(new JsonObject());
                }
                case "/photo/task_status":
                    return status(params.get("task_id"));
                case "/photo/task_detail":
                    return detail(params.get("task_id"));
                case "/photo/fix_pay":
                    return fixPay(params.get("task_id"), me);
                case "/photo/fixed_task_rotate": {
                    JsonObject task = tasks.get(str(in, "task_id"));
                    if (task == null) return error(404, "任务不存在");
                    task.addProperty("rotate", in.has("rotate") ? in.get("rotate").getAsInt() : 0);
                    return ok(new JsonObject());
                }
                case "/photo/fixed_task_delete":
                    return tasks.remove(str(in, "task_id")) == null ? error(404, "任务不存在") : ok(new JsonObject());
                default:
                    return null;
            }
        }
    }

    private String detection(String photoPath, Integer me) {
        byte[] bytes = photoPath == null ? null : object(photoPath);
        if (bytes == null) return error(404, "照片还没有上传");
        BufferedImage image = read(bytes);
        if (image == null) return error(400, "照片无法识别");
        String id = String.valueOf(nextId.incrementAndGet());
        JsonObject task = new JsonObject();
        task.addProperty("photo_key", key(photoPath));
        task.addProperty("status", 0);
        task.addProperty("progress", 0);
        task.addProperty("rotate", 0);
        if (me != null) task.addProperty("owner", me);
        tasks.put(id, task);
        int w = image.getWidth(), h = image.getHeight();
        JsonArray points = new JsonArray();
        points.add(point(0, 0));
        points.add(point(w, 0));
        points.add(point(w, h));
        points.add(point(0, h));
        JsonObject data = new JsonObject();
        data.addProperty("task_id", id);
        data.add("points", points);
        return ok(data);
    }

    private String radon(JsonObject in) {
        String id = str(in, "task_id");
        JsonObject task = tasks.get(id);
        if (task == null) return error(404, "任务不存在");
        BufferedImage image = read(object(task.get("photo_key").getAsString()));
        if (image == null) return error(400, "照片无法识别");
        float left = image.getWidth(), top = image.getHeight(), right = 0, bottom = 0;
        JsonArray points = in.has("points") && in.get("points").isJsonArray() ? in.getAsJsonArray("points") : new JsonArray();
        for (JsonElement e : points) {
            if (!e.isJsonObject()) continue;
            float x = e.getAsJsonObject().get("x").getAsFloat(), y = e.getAsJsonObject().get("y").getAsFloat();
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        int x0 = clamp((int) left, image.getWidth() - 1), y0 = clamp((int) top, image.getHeight() - 1);
        int x1 = clamp((int) Math.ceil(right), image.getWidth()), y1 = clamp((int) Math.ceil(bottom), image.getHeight());
        BufferedImage cut = x1 - x0 > 1 && y1 - y0 > 1 ? image.getSubimage(x0, y0, x1 - x0, y1 - y0) : image;
        String inputKey = "old_photo/" + id + "/input.jpg";
        UploadEndpoints.keep(inputKey, jpeg(cut));
        task.addProperty("input_key", inputKey);
        JsonObject data = new JsonObject();
        data.addProperty("fix_photo_path", inputKey);
        data.addProperty("fix_photo_url", url(inputKey));
        return ok(data);
    }

    private String status(String id) {
        JsonObject task = id == null ? null : tasks.get(id);
        if (task == null) return error(404, "任务不存在");
        if (task.get("status").getAsInt() == 0) return error(400, "修复还没有开始");
        int progress = Math.min(100, task.get("progress").getAsInt() + 50);
        if (progress == 100 && !task.has("output_key")) {
            BufferedImage before = read(object(task.get("input_key").getAsString()));
            if (before == null) return error(500, "修复失败");
            String outputKey = "old_photo/" + id + "/output.jpg";
            UploadEndpoints.keep(outputKey, jpeg(contrast(before)));
            task.addProperty("output_key", outputKey);
        }
        task.addProperty("progress", progress);
        task.addProperty("status", progress == 100 ? 5 : 1);
        JsonObject data = new JsonObject();
        data.addProperty("status", task.get("status").getAsInt());
        data.addProperty("progress", progress);
        return ok(data);
    }

    String detail(String id) {  // package access, the photo page's detail
        JsonObject task = id == null ? null : tasks.get(id);
        if (task == null) return error(404, "任务不存在");
        if (!task.has("output_key")) return error(400, "修复还没有完成");
        String input = task.get("input_key").getAsString(), output = task.get("output_key").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("title", "修复后");
        data.addProperty("input_photo_path", input);
        data.addProperty("input_photo_url", url(input));
        data.addProperty("output_photo_path", output);
        data.addProperty("output_photo_url", url(output));
        data.addProperty("output_photo_download_url", baseUrl.get() + "/photo/download/" + id);
        data.addProperty("pay_status", paid(task) ? 1 : 0);
        data.addProperty("rotate", task.get("rotate").getAsInt());
        data.add("ai_tips", new JsonObject());
        data.add("face_list", new JsonArray());
        return ok(data);
    }

    static boolean paid(JsonObject task) {
        return task.has("paid") && task.get("paid").getAsBoolean();
    }

    private String fixPay(String id, Integer me) {
        JsonObject task = id == null ? null : tasks.get(id);
        if (task == null) return error(404, "任务不存在");
        if (me == null) return error(401, "请先登录");
        int vip, used;
        String title;
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(401, "请先登录");
            vip = user.has("vip") ? user.get("vip").getAsInt() : 0;
            used = user.has("old_photo_free_used") ? user.get("old_photo_free_used").getAsInt() : 0;
            if (paid(task)) {
                title = "修复已支付";
            } else if (vip == 1) {
                title = "会员无限次修复";
            } else if (used < FREE_REPAIRS) {
                user.addProperty("old_photo_free_used", ++used);
                title = "已使用免费修复，剩余" + (FREE_REPAIRS - used) + "次";
            } else {
                title = null;
            }
            if (title != null) task.addProperty("paid", true);
        }
        JsonObject pop = new JsonObject();
        pop.addProperty("title", title != null ? title : "免费修复次数已用完");
        pop.addProperty("left_text", "分享得次数");
        pop.addProperty("left_detail", "分享给好友");
        pop.addProperty("right_text", "开通会员");
        pop.addProperty("right_detail", "会员无限次修复");
        JsonObject share = new JsonObject();
        share.addProperty("kind", "old_photo");
        share.addProperty("place", "old_photo");
        share.addProperty("id", id);
        pop.add("left_route", route("url_share", share));
        pop.add("right_route", route("member_center", null));
        pop.addProperty("is_first_share", 1);
        pop.addProperty("vip_status", vip);
        JsonObject data = new JsonObject();
        data.addProperty("pay_status", title != null ? 1 : 0);
        data.add("pop_info", pop);
        return ok(data);
    }

    /** The user's repaired task as shared (title, cover: its repaired picture); null for none. */
    JsonObject share(String id, Integer me) {
        JsonObject task;
        synchronized (tasks) {
            task = id == null ? null : tasks.get(id);
        }
        if (task == null || !task.has("output_key") || !task.has("owner") || task.get("owner").getAsInt() != me) return null;
        JsonObject shared = new JsonObject();
        shared.addProperty("title", "老照片修复");
        shared.addProperty("cover", url(task.get("output_key").getAsString()));
        return shared;
    }

    /** GET /photo/download/{task_id}: the repaired picture, once the task is paid (403 before, 404 for none). */
    public static void download(com.sun.net.httpserver.HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/photo/download/".length());
        byte[] out;
        int status;
        synchronized (tasks) {
            JsonObject task = tasks.get(id);
            out = task == null || !task.has("output_key") ? null : object(task.get("output_key").getAsString());
            status = out == null ? 404 : paid(task) ? 200 : 403;
        }
        System.out.println("[stand-in] GET /photo/download/" + id + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "image/jpeg" : "text/plain");
        byte[] body = status == 200 ? out : (status == 403 ? "unpaid" : "not found").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        try (java.io.OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The picture with its contrast raised: each channel spread 1.4 times about the middle grey. */
    private static BufferedImage contrast(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int rgb = src.getRGB(x, y);
                int r = spread((rgb >> 16) & 0xff), g = spread((rgb >> 8) & 0xff), b = spread(rgb & 0xff);
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    private static int spread(int v) {
        return Math.max(0, Math.min(255, Math.round((v - 128) * 1.4f + 128)));
    }

    private static byte[] object(String path) {
        return UploadEndpoints.object(key(path));
    }

    private static String key(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private String url(String key) {
        return baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + key;
    }

    private static BufferedImage read(byte[] bytes) {
        if (bytes == null) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] jpeg(BufferedImage image) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(max, v));
    }

    private static JsonObject route(String page, JsonObject data) {
        JsonObject route = new JsonObject();
        route.addProperty("page", page);
        if (data != null) route.add("data", data);
        return route;
    }

    private static JsonObject point(float x, float y) {
        JsonObject p = new JsonObject();
        p.addProperty("x", x);
        p.addProperty("y", y);
        return p;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = body == null || body.isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String ok(JsonElement data) {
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
