// Part of the stand-in for the app's backend server, which cannot be had here: the post
// bar page of the older screens (PostDetailAbstractActivity / PostDetailVideoActivity and what it
// opens), answered from what the stand-in holds: the seed's "post_bars" (the same objects SearchFeedbackEndpoints
// edits), their members ("post_bar_members"; a bar's "user_id" is its creator, rank 30) and their
// feed ("post_bar_items": a held work, "video", or a status with its text, "status").
// - POST /v2/postx/{id}/info (JSON: post {sign_info}, feeds {order popularity|latest, filter mine,
//   start, length}): the bar as the signed-in user sees it (followed, rank, counts, today's signs,
//   its routine still to come) and that page of its feed: pinned first, then by likes (popularity)
//   or newest first; "mine" only the user's items. 404 for a bar not held.
// - Items: GET /postx_item/{id}/refresh (likes, comments), /like, /unlike, /top (a manager),
//   /delete (a manager or the writer); POST /postx_item/{id}/vote (a member, once).
// - The bar: POST /post/{id}/follow, /unfollow (not the creator), /sign (a member, once),
//   /dissolution (the creator), /invite (user_id: a held user becomes a member); GET
//   /post/{id}/signed_members, /v2/post/{id}/members (kind members: creator, admin, users),
//   /post/{id}/contribution (points: 2 a sign, 5 a manager's, 10 the creator's), /post/{id}/promote
//   (approve_admin or ban = a user id; the creator only); POST /post/{id}/upload_video (JSON video_id:
//   a held work of the user, as an item), /post/{id}/upload_statuses (JSON info, photos: a status).
// - Routines: POST /post/{id}/routine/create (a manager: theme, start_time, end_time, address, desc,
//   phone), GET /post/{id}/routines (ongoing: not yet ended; past, paged by seq), GET
//   /routine/{id}/info, /join, /quit, /members.
// - POST /post/{id}/info: the bar alone as data (net.PostApi.getPostInfo, the collection_edit jump).
// Without a login token the acting paths answer 401. Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostBarEndpoints {
    private static final Pattern BAR = Pattern.compile("/(?:v2/postx|v2/post|postbar|post)/(\\d+)/([a-z_/]+)");  // postbar (ApiHandler.invitePost)
    private static final Pattern ITEM = Pattern.compile("/postx_item/(\\d+)/([a-z_]+)");
    private static final Pattern ROUTINE = Pattern.compile("/routine/(\\d+)/([a-z_]+)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final List<JsonObject> bars = new ArrayList<>();
    private final Map<Integer, Map<Integer, String>> members = new LinkedHashMap<>();  // bar -> user -> rank
    private final List<JsonObject> items = new ArrayList<>();
    private final Map<Integer, Set<Integer>> signs = new LinkedHashMap<>();  // bar -> users signed today
    private final Map<Integer, Map<Integer, Integer>> points = new LinkedHashMap<>();  // bar -> user -> points
    private final List<JsonObject> routines = new ArrayList<>();
    private int nextItemId = 7301;
    private int nextRoutineId = 7401;
    private long clock = 1;

    /** lock guards the router's users and works, which the router changes under it. */
    public PostBarEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                              JsonArray seedBars, JsonArray seedMembers, JsonArray seedItems) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        for (JsonElement e : seedBars) {
            JsonObject bar = e.getAsJsonObject();
            bars.add(bar);
            Map<Integer, String> ranks = new LinkedHashMap<>();
            if (bar.has("user_id")) ranks.put(bar.get("user_id").getAsInt(), "30");
            members.put(bar.get("id").getAsInt(), ranks);
        }
        for (JsonElement e : seedMembers) {
            JsonObject m = e.getAsJsonObject();
            Map<Integer, String> ranks = members.get(m.get("post_bar_id").getAsInt());
            if (ranks != null) ranks.putIfAbsent(m.get("user_id").getAsInt(), m.has("rank") ? m.get("rank").getAsString() : "10");
        }
        for (JsonElement e : seedItems) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("seq", clock++);
            items.add(item);
        }
    }

    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if ((m = ITEM.matcher(path)).matches()) return item(Integer.parseInt(m.group(1)), m.group(2), me);
        if ((m = ROUTINE.matcher(path)).matches()) return routine(Integer.parseInt(m.group(1)), m.group(2), me);
        if ((m = BAR.matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            String action = m.group(2);
            if (!action.matches("info|follow|unfollow|sign|signed_members|members|contribution|promote|dissolution|invite|upload_video|upload_statuses|routine/create|routines")) return null;
            JsonObject bar = bar(id);
            if (bar == null) return error(404, "post bar not found");
            if (path.startsWith("/post/") && "info".equals(action)) return ok(barJson(bar, id, me));  // net.PostApi.getPostInfo (POST /post/{id}/info) reads data as the bar
            return bar(bar, id, action, p, me);
        }
        return null;
    }

    private String bar(JsonObject bar, int id, String action, Map<String, String> p, Integer me) {
        Map<Integer, String> ranks = members.get(id);
        switch (action) {
            case "info": {
                JsonObject data = new JsonObject();
                data.add("post", barJson(bar, id, me));
                if (p.containsKey("feeds")) data.add("feeds", feeds(id, JsonParser.parseString(p.get("feeds")).getAsJsonObject(), me));
                return ok(data);
            }
            case "members": {
                JsonObject data = new JsonObject();
                JsonArray creator = new JsonArray(), admin = new JsonArray(), plain = new JsonArray();
                for (Map.Entry<Integer, String> e : ranks.entrySet()) {
                    JsonObject u = user(e.getKey());
                    if (u == null) continue;
                    ("30".equals(e.getValue()) ? creator : "20".equals(e.getValue()) ? admin : plain).add(u);
                }
                data.add("creator", creator);
                data.add("admin", admin);
                data.add("users", p.containsKey("seq") && p.get("seq") != null && !p.get("seq").isEmpty() ? new JsonArray() : plain);
                return ok(data);
            }
            case "signed_members":
                return ok(usersData("members", signs.getOrDefault(id, new LinkedHashSet<>()), p));
            case "contribution": {
                JsonObject data = new JsonObject();
                JsonArray others = new JsonArray();
                List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(points.getOrDefault(id, new LinkedHashMap<>()).entrySet());
                ranked.sort((a, b) -> b.getValue() - a.getValue());
                for (Map.Entry<Integer, Integer> e : ranked) {
                    JsonObject u = user(e.getKey());
                    if (u == null) continue;
                    u.addProperty("point", e.getValue());
                    if (me != null && e.getKey().equals(me)) data.add("mine", u);
                    else others.add(u);
                }
                data.add("others", others);
                return ok(data);
            }
            default:
                break;
        }
        if (me == null) return error(401, "login required");
        String rank = ranks.get(me);
        switch (action) {
            case "follow":
                ranks.putIfAbsent(me, "10");
                return ok(new JsonObject());
            case "unfollow":
                if ("30".equals(rank)) return error(403, "the creator can not leave");
                ranks.remove(me);
                return ok(new JsonObject());
            case "sign": {
                if (rank == null) return error(403, "not a member");
                Set<Integer> signed = signs.computeIfAbsent(id, k -> new LinkedHashSet<>());
                if (!signed.add(me)) return error(403, "signed already");
                points.computeIfAbsent(id, k -> new LinkedHashMap<>()).merge(me, "30".equals(rank) ? 10 : "20".equals(rank) ? 5 : 2, Integer::sum);
                return ok(new JsonObject());
            }
            case "dissolution":
                if (!"30".equals(rank)) return error(40105, "only the creator may dissolve");
                bars.remove(bar);
                members.remove(id);
                items.removeIf(i -> i.get("post_bar_id").getAsInt() == id);
                return ok(new JsonObject());
            case "invite": {
                if (rank == null) return error(403, "not a member");
                int who = Integer.parseInt(p.getOrDefault("user_id", "0"));
                if (user(who) == null) return error(404, "user not found");
                ranks.putIfAbsent(who, "10");
                return ok(new JsonObject());
            }
            case "promote": {
                if (!"30".equals(rank)) return error(403, "not the creator");
                if (p.containsKey("approve_admin")) {
                    int who = Integer.parseInt(p.get("approve_admin"));
                    if (!ranks.containsKey(who)) return error(404, "not a member");
                    ranks.put(who, "20");
                } else if (p.containsKey("ban")) {
                    int who = Integer.parseInt(p.get("ban"));
                    if ("30".equals(ranks.get(who))) return error(403, "the creator stays");
                    ranks.remove(who);
                } else {
                    return error(400, "no action");
                }
                return ok(new JsonObject());
            }
            case "upload_video": {
                if (rank == null) return error(403, "not a member");
                int work = Integer.parseInt(p.getOrDefault("video_id", "0"));
                synchronized (lock) {
                    JsonObject post = posts.get(work);
                    if (post == null || post.get("user_id").getAsInt() != me) return error(404, "work not found");
                }
                JsonObject item = newItem(id, me, "video");
                item.addProperty("work_id", work);
                return ok(new JsonObject());
            }
            case "upload_statuses": {
                if (rank == null) return error(403, "not a member");
                JsonObject item = newItem(id, me, "status");
                item.addProperty("info", p.getOrDefault("info", ""));
                if (p.containsKey("photos")) item.add("photos", JsonParser.parseString(p.get("photos")));
                return ok(new JsonObject());
            }
            case "routine/create": {
                if (!"30".equals(rank) && !"20".equals(rank)) return error(403, "not a manager");
                for (String key : new String[]{"theme", "start_time", "end_time", "address", "desc", "phone"}) {
                    if (p.getOrDefault(key, "").trim().isEmpty()) return error(400, key + " required");
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", nextRoutineId++);
                r.addProperty("post_id", id);
                for (String key : new String[]{"theme", "start_time", "end_time", "address", "desc", "phone"}) r.addProperty(key, p.get(key));
                r.addProperty("creator_id", me);
                r.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
                r.addProperty("seq", clock++);
                r.add("member_ids", new JsonArray());
                routines.add(r);
                JsonObject data = new JsonObject();
                data.addProperty("id", r.get("id").getAsInt());
                return ok(data);
            }
            case "routines": {
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                long after = p.containsKey("seq") ? Long.parseLong(p.get("seq")) : Long.MAX_VALUE;
                int length = Integer.parseInt(p.getOrDefault("length", "20"));
                JsonArray ongoing = new JsonArray(), past = new JsonArray();
                for (int i = routines.size() - 1; i >= 0; i--) {
                    JsonObject r = routines.get(i);
                    if (r.get("post_id").getAsInt() != id) continue;
                    boolean over = r.get("end_time").getAsString().compareTo(now) < 0;
                    if (!over && !p.containsKey("seq")) ongoing.add(routineJson(r, me));
                    else if (over && r.get("seq").getAsLong() < after && past.size() < length) past.add(routineJson(r, me));
                }
                JsonObject data = new JsonObject();
                data.add("ongoing", ongoing);
                data.add("past", past);
                return ok(data);
            }
            default:
                return null;
        }
    }

    private String item(int id, String action, Integer me) {
        JsonObject item = null;
        for (JsonObject i : items) if (i.get("id").getAsInt() == id) item = i;
        if (item == null) return error(404, "item not found");
        int barId = item.get("post_bar_id").getAsInt();
        if (action.equals("refresh")) {
            JsonObject data = itemJson(item, me);
            data.add("liker_count", data.get("like_count"));
            return ok(data);
        }
        if (me == null) return error(401, "login required");
        String rank = members.getOrDefault(barId, new LinkedHashMap<>()).get(me);
        JsonArray likes = item.has("like_user_ids") ? item.getAsJsonArray("like_user_ids") : new JsonArray();
        item.add("like_user_ids", likes);
        switch (action) {
            case "like":
                if (!likes.contains(new com.google.gson.JsonPrimitive(me))) likes.add(me);
                return ok(new JsonObject());
            case "unlike":
                likes.remove(new com.google.gson.JsonPrimitive(me));
                return ok(new JsonObject());
            case "top":
                if (!"30".equals(rank) && !"20".equals(rank)) return error(403, "not a manager");
                item.addProperty("top", clock++);
                return ok(new JsonObject());
            case "delete":
                if (!"30".equals(rank) && !"20".equals(rank) && item.get("user_id").getAsInt() != me) return error(403, "not allowed");
                items.remove(item);
                return ok(new JsonObject());
            case "vote": {
                if (rank == null) return error(403, "not a member");
                JsonArray votes = item.has("vote_user_ids") ? item.getAsJsonArray("vote_user_ids") : new JsonArray();
                item.add("vote_user_ids", votes);
                if (votes.contains(new com.google.gson.JsonPrimitive(me))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("msg", "已经投过票了");
                    JsonObject answer = new JsonObject();
                    answer.addProperty("state", 403);
                    answer.add("data", data);
                    return answer.toString();
                }
                votes.add(me);
                return ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    private String routine(int id, String action, Integer me) {
        JsonObject r = null;
        for (JsonObject each : routines) if (each.get("id").getAsInt() == id) r = each;
        if (r == null) return error(404, "routine not found");
        JsonArray joined = r.getAsJsonArray("member_ids");
        switch (action) {
            case "info":
                return ok(routineJson(r, me));
            case "members": {
                Set<Integer> ids = new LinkedHashSet<>();
                for (JsonElement e : joined) ids.add(e.getAsInt());
                return ok(usersData("members", ids, new LinkedHashMap<>()));
            }
            case "join":
            case "quit":
                if (me == null) return error(401, "login required");
                if (action.equals("join")) {
                    if (!joined.contains(new com.google.gson.JsonPrimitive(me))) joined.add(me);
                } else {
                    joined.remove(new com.google.gson.JsonPrimitive(me));
                }
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    /** The bars the user is a member of, as barJson gives them. */
    public synchronized JsonArray barsOf(int user) {
        JsonArray out = new JsonArray();
        for (JsonObject b : bars) if (members.get(b.get("id").getAsInt()).containsKey(user)) out.add(barJson(b, b.get("id").getAsInt(), user));
        return out;
    }

    /** Holds a new bar (its "user_id" the creator), answering its id. */
    public synchronized int add(JsonObject bar) {
        int id = 7002;
        for (JsonObject b : bars) id = Math.max(id, b.get("id").getAsInt());
        bar.addProperty("id", ++id);
        bars.add(bar);
        members.put(id, new LinkedHashMap<>(Map.of(bar.get("user_id").getAsInt(), "30")));
        return id;
    }

    private JsonObject barJson(JsonObject bar, int id, Integer me) {
        Map<Integer, String> ranks = members.get(id);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("name", bar.get("name").getAsString());
        out.addProperty("info", bar.has("info") ? bar.get("info").getAsString() : "");
        out.addProperty("icon_path", bar.has("icon") ? bar.get("icon").getAsString() : "");
        out.addProperty("logo_path", bar.has("logo") ? bar.get("logo").getAsString() : (bar.has("icon") ? bar.get("icon").getAsString() : ""));
        if (bar.has("rules")) out.addProperty("rules", bar.get("rules").toString());
        out.addProperty("kind", "post");
        out.addProperty("is_first", false);
        out.addProperty("accessible_by_all", true);
        out.addProperty("admin_approve", false);
        out.addProperty("followed", me != null && ranks.containsKey(me));
        out.addProperty("rank", me != null && ranks.containsKey(me) ? ranks.get(me) : "");
        out.addProperty("followers_count", ranks.size());
        int videos = 0, statuses = 0;
        for (JsonObject i : items) {
            if (i.get("post_bar_id").getAsInt() != id) continue;
            if ("status".equals(i.get("feed_type").getAsString())) statuses++;
            else videos++;
        }
        out.addProperty("videos_count", videos);
        out.addProperty("statuses_count", statuses);
        out.addProperty("photos_count", 0);
        Set<Integer> signed = signs.getOrDefault(id, new LinkedHashSet<>());
        out.addProperty("signed_count", signed.size());
        out.addProperty("is_signed", me != null && signed.contains(me));
        out.addProperty("voted_count", 0);
        out.addProperty("point", me == null ? 0 : points.getOrDefault(id, new LinkedHashMap<>()).getOrDefault(me, 0));
        if (bar.has("user_id")) {
            JsonObject creator = user(bar.get("user_id").getAsInt());
            if (creator != null) out.add("user", creator);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        for (int i = routines.size() - 1; i >= 0; i--) {
            JsonObject r = routines.get(i);
            if (r.get("post_id").getAsInt() == id && r.get("end_time").getAsString().compareTo(now) >= 0) {
                out.add("routine", routineJson(r, me));
                break;
            }
        }
        return out;
    }

    private JsonArray feeds(int id, JsonObject ask, Integer me) {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject i : items) {
            if (i.get("post_bar_id").getAsInt() != id) continue;
            if (ask.has("filter") && "mine".equals(ask.get("filter").getAsString()) && (me == null || i.get("user_id").getAsInt() != me)) continue;
            page.add(i);
        }
        boolean latest = ask.has("order") && "latest".equals(ask.get("order").getAsString());
        page.sort((a, b) -> {
            long ta = a.has("top") ? a.get("top").getAsLong() : 0, tb = b.has("top") ? b.get("top").getAsLong() : 0;
            if (!latest && ta != tb) return Long.compare(tb, ta);
            if (!latest) {
                int la = a.has("like_user_ids") ? a.getAsJsonArray("like_user_ids").size() : 0;
                int lb = b.has("like_user_ids") ? b.getAsJsonArray("like_user_ids").size() : 0;
                if (la != lb) return lb - la;
            }
            return Long.compare(b.get("seq").getAsLong(), a.get("seq").getAsLong());
        });
        int start = ask.has("start") ? Integer.parseInt(ask.get("start").getAsString()) : 0;
        int length = ask.has("length") ? Integer.parseInt(ask.get("length").getAsString()) : 20;
        JsonArray out = new JsonArray();
        for (int i = start; i < page.size() && i < start + length; i++) out.add(itemJson(page.get(i), me));
        return out;
    }

    private JsonObject itemJson(JsonObject item, Integer me) {
        JsonObject out = new JsonObject();
        out.addProperty("item_id", item.get("id").getAsInt());
        String type = item.get("feed_type").getAsString();
        out.addProperty("feed_type", type);
        JsonArray likes = item.has("like_user_ids") ? item.getAsJsonArray("like_user_ids") : new JsonArray();
        out.addProperty("like_count", likes.size());
        out.addProperty("liked", me != null && likes.contains(new com.google.gson.JsonPrimitive(me)));
        out.addProperty("comment_count", 0);
        JsonObject writer = user(item.get("user_id").getAsInt());
        if (writer != null) out.add("user", writer);
        JsonObject feed = new JsonObject();
        if ("status".equals(type)) {
            feed.addProperty("id", item.get("id").getAsInt());
            feed.addProperty("info", item.has("info") ? item.get("info").getAsString() : "");
            if (item.has("photos")) feed.add("photos", item.get("photos"));
        } else {
            synchronized (lock) {
                JsonObject work = posts.get(item.get("work_id").getAsInt());
                feed.addProperty("id", item.get("work_id").getAsInt());
                feed.addProperty("name", work != null && work.has("title") ? work.get("title").getAsString() : "");
                feed.addProperty("logo_path", work != null && work.has("cover") ? work.get("cover").getAsString() : "");
                if (work != null && work.has("mp4")) feed.addProperty("mp4_path", work.get("mp4").getAsString());
            }
        }
        feed.addProperty("seq", item.get("seq").getAsString());
        out.add("feed", feed);
        return out;
    }

    private JsonObject routineJson(JsonObject r, Integer me) {
        JsonObject out = r.deepCopy();
        out.remove("member_ids");
        out.remove("creator_id");
        JsonArray joined = r.getAsJsonArray("member_ids");
        JsonArray members = new JsonArray();
        for (JsonElement e : joined) {
            JsonObject u = user(e.getAsInt());
            if (u != null) members.add(u);
        }
        out.add("members", members);
        out.addProperty("member_count", joined.size());
        out.addProperty("message_count", 0);
        out.addProperty("joined", me != null && joined.contains(new com.google.gson.JsonPrimitive(me)));
        JsonObject creator = user(r.get("creator_id").getAsInt());
        if (creator != null) out.add("creator", creator);
        out.addProperty("seq", r.get("seq").getAsString());
        return out;
    }

    private JsonObject usersData(String key, Set<Integer> ids, Map<String, String> p) {
        JsonArray list = new JsonArray();
        if (!p.containsKey("seq")) {
            for (Integer id : ids) {
                JsonObject u = user(id);
                if (u != null) list.add(u);
            }
        }
        JsonObject data = new JsonObject();
        data.add(key, list);
        return data;
    }

    /** A held bar (seed or made since), for SearchFeedbackEndpoints' edit. */
    public synchronized JsonObject held(int id) {
        return bar(id);
    }

    private JsonObject bar(int id) {
        for (JsonObject b : bars) if (b.get("id").getAsInt() == id) return b;
        return null;
    }

    /** A user as the app's lists read one (ServerHandler.parseUser): id, name, icon. */
    private JsonObject user(int id) {
        synchronized (lock) {
            JsonObject u = users.get(id);
            if (u == null) return null;
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
            out.addProperty("icon", u.has("icon") ? u.get("icon").getAsString() : "");
            return out;
        }
    }

    private JsonObject newItem(int barId, int me, String type) {
        JsonObject item = new JsonObject();
        item.addProperty("id", nextItemId++);
        item.addProperty("post_bar_id", barId);
        item.addProperty("user_id", me);
        item.addProperty("feed_type", type);
        item.addProperty("seq", clock++);
        items.add(item);
        return item;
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
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        data.addProperty("err_msg", msg);
        answer.add("data", data);
        return answer.toString();
    }
}
