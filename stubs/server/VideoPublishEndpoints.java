// Part of the stand-in for the app's backend server, which cannot be had here: publishing a made
// work (the short-film publish page, ServerApi's saveSlide/syncSlideUploadState/getDefaultLocation/
// refreshShareChannels).
// - POST /v2/video/create (name, desc, user_text, mp4/logo/config paths and etags, duration,
//   storage, place, tag_id, privacy_type, template_id, topic_id, location): a work of the signed-in user in the posts BackendStandIn
//   keeps (kind "video", its title the name), answered with its id; no mp4 path is refused. The
//   location given becomes the user's default location. A logo or mp4 path the bucket holds gives
//   the work its cover and mp4_url (the bucket's url of that file).
// - POST /v2/video/{id}/update (the same fields): the owner's work takes them; another's is refused.
// - GET /v1/user/default_location: the location of the user's last work that had one (empty when
//   none).
// - GET /v1/user/share_channels: the channels a signed-in user can share to (all five).
// - GET /video/hot/categories, GET /video/hot/tags (category_id): the hot tag picker's categories
//   and a category's tags, from the seed data's hot_video_categories.
// handle() answers these paths for the user of the request's login token, null for other paths.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VideoPublishEndpoints {
    private static final Pattern UPDATE = Pattern.compile("/v2/video/(\\d+)/update");
    private static final String[] FIELDS = {"name", "desc", "user_text", "mp4_path", "mp4_etag", "logo_path",
            "logo_etag", "config_path", "duration", "storage", "place", "tag_id", "privacy_type", "template_id", "topic_id"};

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final AtomicInteger nextId;
    private final Supplier<String> baseUrl;

    VideoPublishEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, AtomicInteger nextId,
                          Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.nextId = nextId;
        this.baseUrl = baseUrl;
    }

    String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/video/hot/categories") || path.equals("/video/hot/tags")) {
            return hot(path, p);
        }
        Matcher m = UPDATE.matcher(path);
        if (!path.equals("/v2/video/create") && !m.matches() && !path.equals("/v1/user/default_location")
                && !path.equals("/v1/user/share_channels")) {
            return null;
        }
        if (me == null) return error(401, "请先登录");
        synchronized (lock) {
            if (path.equals("/v1/user/share_channels")) {
                JsonObject data = new JsonObject();
                for (String channel : new String[]{"group", "friend", "moments", "wechat", "qq"}) {
                    data.addProperty(channel, true);
                }
                return ok(data);
            }
            if (path.equals("/v1/user/default_location")) {
                JsonObject user = users.get(me);
                return ok(user != null && user.has("default_location") ? user.getAsJsonObject("default_location") : new JsonObject());
            }
            if (m.matches()) {
                JsonObject post = posts.get(Integer.parseInt(m.group(1)));
                if (post == null) return error(404, "作品不存在");
                if (!post.has("user_id") || post.get("user_id").getAsInt() != me) return error(403, "不是你的作品");
                fill(post, p, me);
                return ok(new JsonObject());
            }
            if (p.getOrDefault("mp4_path", "").isEmpty()) return error(400, "视频还没有上传");
            JsonObject post = new JsonObject();
            post.addProperty("id", nextId.incrementAndGet());
            post.addProperty("user_id", me);
            post.addProperty("kind", "video");
            post.addProperty("created_at", System.currentTimeMillis() / 1000);
            fill(post, p, me);
            posts.put(post.get("id").getAsInt(), post);
            JsonObject data = new JsonObject();
            data.addProperty("id", post.get("id").getAsInt());
            return ok(data);
        }
    }

    private void fill(JsonObject post, Map<String, String> p, Integer me) {
        for (String field : FIELDS) {
            if (p.containsKey(field)) post.addProperty(field, p.get(field));
        }
        if (p.containsKey("name")) post.addProperty("title", p.get("name"));
        for (String[] file : new String[][]{{"logo_path", "cover"}, {"mp4_path", "mp4_url"}}) {
            String key = p.getOrDefault(file[0], "").replaceFirst("^/", "");
            if (UploadEndpoints.object(key) != null) post.addProperty(file[1], baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + key);
        }
        String location = p.get("location");
        if (location != null && location.startsWith("{")) {
            JsonObject place = JsonParser.parseString(location).getAsJsonObject();
            post.add("location", place);
            JsonObject user = users.get(me);
            if (user != null) user.add("default_location", place);
        }
    }

    private static String hot(String path, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArray("hot_video_categories")) {
            JsonObject category = e.getAsJsonObject();
            if (path.equals("/video/hot/categories")) {
                JsonObject item = category.deepCopy();
                item.remove("tags");
                out.add(item);
            } else if (category.get("category_id").getAsString().equals(p.get("category_id")) && category.has("tags")) {
                out.addAll(category.getAsJsonArray("tags"));
            }
        }
        return ok(out);
    }

    private static JsonArray seedArray(String key) {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("galvivo.seed",
                    "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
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
