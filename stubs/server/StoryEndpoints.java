// Part of the stand-in for the app's backend server, which cannot be had here: the stories and the
// landing music guide.
// - Stories are seed.json's "story_topics" ({story_id, title, count, content}); their works are seed.json's
//   "story_works" ({story_id, video_id}, works the stand-in holds) and every story work published since
//   (POST /story/{video_id}/conf/save {story_id, story_name, conf}: kept on the work, with its conf).
//   GET /story/info?video_id=: the story of that work ({story_id, story_name, story_desc, story_total_count_desc,
//   video_times}); a work in no story is refused. GET /story/explore?start=&length=: a page of the stories, each
//   with its works (banners: none are kept). GET /story/{story_id}/video_list?seq=&length=&strategy=: the story's
//   works still held, most liked first (strategy 人气/hottest) or newest first, those after seq. GET
//   /story/{video_id}/conf/get: the conf kept for the work.
// - GET /landing/similar: seed.json's "landing_musics" ({id, music_id, video_ids}): each row's music from
//   "musics" (its audio the short silent file the maker endpoints serve), and the listed works still held,
//   counted, with their covers.
// Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoryEndpoints {
    private static final Pattern VIDEO_LIST = Pattern.compile("/story/(\\d+)/video_list");
    private static final Pattern CONF_SAVE = Pattern.compile("/story/(\\d+)/conf/save");
    private static final Pattern CONF_GET = Pattern.compile("/story/(\\d+)/conf/get");

    private final BackendStandIn server;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Set<String> likes;
    private final List<JsonObject> stories = new ArrayList<>();
    private final List<JsonObject> landing = new ArrayList<>();
    private final Map<String, JsonObject> musics = new LinkedHashMap<>();
    /** work id -> its story id, in the order the works joined */
    private final Map<Integer, Integer> storyOf = new LinkedHashMap<>();
    /** work id -> the story conf saved with it */
    private final Map<Integer, JsonElement> confs = new LinkedHashMap<>();

    public StoryEndpoints(BackendStandIn server, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> likes, JsonObject seed) {
        this.server = server;
        this.users = users;
        this.posts = posts;
        this.likes = likes;
        for (JsonElement e : array(seed, "story_topics")) stories.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "story_works")) {
            JsonObject w = e.getAsJsonObject();
            storyOf.put(w.get("video_id").getAsInt(), w.get("story_id").getAsInt());
        }
        for (JsonElement e : array(seed, "landing_musics")) landing.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "musics")) musics.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        synchronized (server) {
            if (path.equals("/landing/similar")) return ok(landing());
            if (path.equals("/story/explore")) return ok(explore(number(params.get("start"), 0), number(params.get("length"), 6)));
            if (path.equals("/story/info")) {
                Integer storyId = storyOf.get(number(params.get("video_id"), -1));
                JsonObject story = storyId == null ? null : story(storyId);
                return story == null ? refused("这个作品不属于任何故事") : ok(story);
            }
            Matcher m = VIDEO_LIST.matcher(path);
            if (m.matches()) {
                return ok(videoList(Integer.parseInt(m.group(1)), number(params.get("seq"), 0),
                        number(params.get("length"), 20), params.getOrDefault("strategy", "newest")));
            }
            m = CONF_SAVE.matcher(path);
            if (m.matches()) {
                int videoId = Integer.parseInt(m.group(1));
                int storyId = number(params.get("story_id"), -1);
                if (!posts.containsKey(videoId) || story(storyId) == null) return refused("故事或作品不存在");
                storyOf.put(videoId, storyId);
                if (params.containsKey("conf")) confs.put(videoId, JsonParser.parseString(params.get("conf")));
                return ok(new JsonObject());
            }
            m = CONF_GET.matcher(path);
            if (m.matches()) {
                JsonElement conf = confs.get(Integer.parseInt(m.group(1)));
                return conf == null ? refused("没有这个作品的故事配置") : ok(conf);
            }
            return null;
        }
    }

    private JsonArray landing() {
        JsonArray rows = new JsonArray();
        for (JsonObject row : landing) {
            JsonObject music = musics.get(row.get("music_id").getAsString());
            if (music == null) continue;
            JsonObject m = music.deepCopy();
            m.addProperty("audio_url", server.baseUrl() + "/files/audio/silent.wav");
            m.addProperty("audio_path", "/music/" + m.get("id").getAsString() + ".wav");
            JsonArray videos = new JsonArray();
            for (JsonElement id : array(row, "video_ids")) {
                JsonObject post = posts.get(id.getAsInt());
                if (post == null) continue;
                JsonObject v = new JsonObject();
                v.addProperty("id", String.valueOf(id.getAsInt()));
                v.addProperty("logo_url", cover(post));
                videos.add(v);
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", row.get("id").getAsString());
            out.addProperty("count", videos.size());
            out.add("music", m);
            out.add("template", new JsonObject());
            out.add("videoList", videos);
            rows.add(out);
        }
        return rows;
    }

    private JsonObject explore(int start, int length) {
        JsonArray list = new JsonArray();
        for (int i = start; i < stories.size() && i < start + length; i++) {
            list.add(story(stories.get(i).get("story_id").getAsInt()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", "故事");
        data.addProperty("total_count_desc", worksHeld(-1).size() + "个故事作品");
        data.add("banners", new JsonArray());
        data.add("story_list", list);
        return data;
    }

    /** The story with its works, or null when no story has this id. */
    private JsonObject story(int storyId) {
        for (JsonObject s : stories) {
            if (s.get("story_id").getAsInt() != storyId) continue;
            JsonObject out = new JsonObject();
            out.addProperty("story_id", storyId);
            out.addProperty("story_name", s.get("title").getAsString());
            out.addProperty("story_desc", s.has("content") ? s.get("content").getAsString() : "");
            List<Integer> works = worksHeld(storyId);
            out.addProperty("story_total_count_desc", works.size() + "个作品");
            JsonArray videos = new JsonArray();
            for (int i = 0; i < works.size(); i++) videos.add(video(works.get(i), i + 1));
            out.add("video_times", videos);
            return out;
        }
        return null;
    }

    private JsonObject videoList(int storyId, int seq, int length, String strategy) {
        List<Integer> works = worksHeld(storyId);
        if ("人气".equals(strategy) || "hottest".equals(strategy)) {
            works.sort(Comparator.comparingInt(this::likeCount).reversed());
        } else {
            works.sort(Comparator.reverseOrder());
        }
        JsonArray videos = new JsonArray();
        for (int i = seq; i < works.size() && videos.size() < length; i++) videos.add(video(works.get(i), i + 1));
        JsonObject data = new JsonObject();
        data.add("video_list", videos);
        return data;
    }

    /** The works of the story (-1: of every story) the stand-in still holds. */
    private List<Integer> worksHeld(int storyId) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : storyOf.entrySet()) {
            if ((storyId == -1 || e.getValue() == storyId) && posts.containsKey(e.getKey())) ids.add(e.getKey());
        }
        return ids;
    }

    private JsonObject video(int id, int seq) {
        JsonObject post = posts.get(id);
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("seq", seq);
        v.addProperty("title", post.has("title") ? post.get("title").getAsString() : "");
        v.addProperty("logo_url", cover(post));
        v.addProperty("like_count", likeCount(id));
        v.addProperty("count", likeCount(id));
        JsonObject author = users.get(post.get("user_id").getAsInt());
        if (author != null) {
            JsonObject u = new JsonObject();
            u.addProperty("id", author.get("user_id").getAsInt());
            u.addProperty("name", author.has("name") ? author.get("name").getAsString() : "");
            u.addProperty("icon_url", author.has("icon") ? author.get("icon").getAsString() : "");
            v.add("user", u);
        }
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        route.add("data", data);
        v.add("route", route);
        return v;
    }

    private String cover(JsonObject post) {
        return post.has("cover") ? post.get("cover").getAsString() : "";
    }

    private int likeCount(int id) {
        int n = 0;
        for (String like : likes) {
            if (like.endsWith(":post:" + id) || like.endsWith(":video:" + id)) n++;
        }
        return n;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String refused(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 400);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
