// Part of the stand-in for the app's backend server, which cannot be had here: the endpoints of the
// older screens of cn.galvivo.ui, answered from what the stand-in holds.
// - Search (POST /search/{user|post_bar}: kw, page, length): the held users by name, the post bars
//   (the seed's "post_bars") by name or info; a page is 1-based, of length items; a blank word is
//   refused (400).
// - The feedback thread of the signed-in user: POST /v2/user/feedback (content, extra, storage)
//   keeps a message; GET /v2/user/feedbacks (seq, length, style) answers {feedbacks: [...]}, newest
//   first: the newest length messages, or with style "oldest" the length messages before seq;
//   POST /v2/user/feedbacks/clear empties it. Without a login token they answer 401.
// - A post bar's edit (POST /post/{id}/edit: name, info, rules as a JSON array string): kept on
//   the post bar; only its creator (the seed's "user_id") may edit it (401 signed out, 403 another
//   user, 404 no such bar).
// - A post bar's vote: GET /post/{id}/vote_works (start, length) answers the works entered (the
//   seed's "vote_works" of the bar: an entry id and a held work), most votes first, each with its
//   vote count and whether the signed-in user voted for it; POST /post/vote_work/{id}/vote keeps
//   the signed-in user's one vote for an entry (401 signed out, 404 no such entry, 403 a second vote).
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchFeedbackEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, java.util.Set<Integer>> votes = new LinkedHashMap<>();  // entry -> users who voted
    private final List<JsonObject> postBars = new ArrayList<>();
    private final Map<Integer, List<JsonObject>> feedbacks = new LinkedHashMap<>();  // user -> messages, oldest first
    private int nextSeq = 1;

    /** lock guards the router's users, which the router changes under it. */
    public SearchFeedbackEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, JsonArray seedPostBars) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        for (JsonElement e : seedPostBars) postBars.add(e.getAsJsonObject());
    }

    /** me: the user of the request's login token, null when there is none. */
    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        switch (path) {
            case "/search/user":
            case "/search/post_bar":
                return search(path, p);
            case "/v2/user/feedback":
                if (me == null) return error(401, "login required");
                if (p.getOrDefault("content", "").trim().isEmpty()) return error(400, "content required");
                JsonObject message = new JsonObject();
                message.addProperty("seq", nextSeq++);
                message.addProperty("action", 1);
                message.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                message.add("user", writer(me));
                JsonObject content = new JsonObject();
                content.addProperty("text", p.get("content"));
                message.add("content", content);
                if (p.containsKey("extra")) message.addProperty("extra", p.get("extra"));
                if (p.containsKey("storage")) message.addProperty("storage", p.get("storage"));
                feedbacks.computeIfAbsent(me, k -> new ArrayList<>()).add(message);
                return ok(message);
            case "/v2/user/feedbacks":
                if (me == null) return error(401, "login required");
                List<JsonObject> thread = feedbacks.getOrDefault(me, new ArrayList<>());
                int length = Integer.parseInt(p.getOrDefault("length", "20"));
                int end = thread.size();
                if ("oldest".equals(p.get("style")) && p.containsKey("seq")) {
                    int seq = Integer.parseInt(p.get("seq"));
                    end = 0;
                    while (end < thread.size() && thread.get(end).get("seq").getAsInt() < seq) end++;
                }
                JsonArray page = new JsonArray();
                for (int i = end - 1; i >= 0 && i >= end - length; i--) page.add(thread.get(i));
                JsonObject data = new JsonObject();
                data.add("feedbacks", page);
                return ok(data);
            case "/v2/user/feedbacks/clear":
                if (me == null) return error(401, "login required");
                feedbacks.remove(me);
                return ok(new JsonObject());
            default:
                java.util.regex.Matcher m = EDIT.matcher(path);
                if (m.matches()) return edit(Integer.parseInt(m.group(1)), p, me);
                if ((m = VOTE_WORKS.matcher(path)).matches()) return voteWorks(Integer.parseInt(m.group(1)), p, me);
                if ((m = VOTE.matcher(path)).matches()) return vote(Integer.parseInt(m.group(1)), me);
                return null;
        }
    }

    private static final java.util.regex.Pattern EDIT = java.util.regex.Pattern.compile("/post/(\\d+)/edit");
    public java.util.function.IntFunction<JsonObject> heldElsewhere = id -> null;  // the bars made since the start (PostBarEndpoints holds them)

    private String edit(int id, Map<String, String> p, Integer me) {
        if (me == null) return error(401, "login required");
        JsonObject bar = null;
        for (JsonObject b : postBars) if (b.get("id").getAsInt() == id) bar = b;
        if (bar == null) bar = heldElsewhere.apply(id);
        if (bar == null) return error(404, "post bar not found");
        if (!bar.has("user_id") || bar.get("user_id").getAsInt() != me) return error(403, "not the creator");
        if (p.containsKey("name")) bar.addProperty("name", p.get("name"));
        if (p.containsKey("info")) bar.addProperty("info", p.get("info"));
        if (p.containsKey("rules")) bar.add("rules", com.google.gson.JsonParser.parseString(p.get("rules")).getAsJsonArray());
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ok(data);
    }

    private static final java.util.regex.Pattern VOTE_WORKS = java.util.regex.Pattern.compile("/post/(\\d+)/vote_works");
    private static final java.util.regex.Pattern VOTE = java.util.regex.Pattern.compile("/post/vote_work/(\\d+)/vote");

    private String voteWorks(int barId, Map<String, String> p, Integer me) {
        JsonObject bar = null;
        for (JsonObject b : postBars) if (b.get("id").getAsInt() == barId) bar = b;
        if (bar == null) return error(404, "post bar not found");
        List<JsonObject> entries = new ArrayList<>();
        if (bar.has("vote_works")) {
            for (JsonElement e : bar.getAsJsonArray("vote_works")) {
                JsonObject entry = e.getAsJsonObject();
                int id = entry.get("id").getAsInt();
                java.util.Set<Integer> voters = votes.getOrDefault(id, java.util.Collections.emptySet());
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("vote_count", voters.size());
                item.addProperty("voted", me != null && voters.contains(me));
                JsonObject work = new JsonObject();
                synchronized (lock) {
                    JsonObject post = posts.get(entry.get("work_id").getAsInt());
                    work.addProperty("id", entry.get("work_id").getAsInt());
                    work.addProperty("name", post != null && post.has("title") ? post.get("title").getAsString() : "");
                    work.addProperty("logo_path", post != null && post.has("cover") ? post.get("cover").getAsString() : "");
                }
                item.add("work", work);
                entries.add(item);
            }
        }
        entries.sort((a, b) -> b.get("vote_count").getAsInt() - a.get("vote_count").getAsInt());
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int length = Integer.parseInt(p.getOrDefault("length", "20"));
        JsonArray data = new JsonArray();
        for (int i = start; i >= 0 && i < entries.size() && i < start + length; i++) data.add(entries.get(i));
        return ok(data);
    }

    private String vote(int entryId, Integer me) {
        if (me == null) return error(401, "请先登录");
        boolean found = false;
        for (JsonObject b : postBars) {
            if (!b.has("vote_works")) continue;
            for (JsonElement e : b.getAsJsonArray("vote_works")) if (e.getAsJsonObject().get("id").getAsInt() == entryId) found = true;
        }
        if (!found) return error(404, "作品不在投票中");
        if (!votes.computeIfAbsent(entryId, k -> new java.util.LinkedHashSet<>()).add(me)) return error(403, "已经投过票了");
        return ok(new JsonObject());
    }

    private String search(String path, Map<String, String> p) {
        String word = p.getOrDefault("kw", "").trim().toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int length = Integer.parseInt(p.getOrDefault("length", "20"));
        if (word.isEmpty()) {
            return error(400, "kw required");
        }
        List<JsonObject> found = new ArrayList<>();
        if (path.equals("/search/user")) {
            synchronized (lock) {
                for (JsonObject u : users.values()) {
                    if (holds(u, "name", word)) found.add(user(u));
                }
            }
        } else {
            for (JsonObject b : postBars) {
                if (holds(b, "name", word) || holds(b, "info", word)) found.add(b);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * length; i >= 0 && i < found.size() && i < page * length; i++) data.add(found.get(i));
        return ok(data);
    }

    private static boolean holds(JsonObject o, String key, String word) {
        return o.has(key) && o.get(key).getAsString().toLowerCase(Locale.ROOT).contains(word);
    }

    /** A user as the lists read one: id, name, icon, info. */
    private static JsonObject user(JsonObject u) {
        JsonObject out = new JsonObject();
        out.addProperty("id", u.get("user_id").getAsInt());
        out.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
        out.addProperty("icon", u.has("icon") ? u.get("icon").getAsString() : "");
        if (u.has("info")) out.add("info", u.get("info"));
        return out;
    }

    /** The writer of a feedback message: id, name, icon_url. */
    private JsonObject writer(int me) {
        JsonObject out = new JsonObject();
        out.addProperty("id", me);
        synchronized (lock) {
            JsonObject u = users.get(me);
            out.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
            out.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        }
        return out;
    }

    private static String ok(JsonElement data) {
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
